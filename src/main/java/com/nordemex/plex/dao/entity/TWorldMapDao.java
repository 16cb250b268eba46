/*
 * Adds one row to T_WORLD_MAP holding a world map id, a unit id and a stage id taken from a DTO,
 * using the same optional-database and connection-fallback pattern as TUserDao.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.TWorldMapDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.TWorldMapSchema;

import net.sqlcipher.database.SQLiteDatabase;

/**
* TWorldMapDao
*
*/
public class TWorldMapDao extends AbstractDao implements TWorldMapSchema{

	/** コンストラクタ */
	public TWorldMapDao(Context context) {

		// Loads SQLCipher's native libraries and fetches the shared DBConnection only while the
		// inherited con field is null.
		if (con == null) {
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}

	/** INSERT */
	public void insert(SQLiteDatabase con, TWorldMapDto dto) {

		ContentValues values;

		values = new ContentValues();
		values.put("WORLD_MAP_ID", dto.worldMapId);
		values.put("UNIT_ID", dto.unitId);
		values.put("STAGE_ID", dto.stageId);

		//トランザクション開始
		if(con == null){
			// Nothing is deleted first, so each call adds a row. Without a caller database the
			// insert gets its own transaction; with one, it runs directly in the caller's
			// transaction.
			con = this.con.getWritableDatabase("p45L3e0x12");
			con.beginTransaction();
			try {
				con.insertOrThrow("T_WORLD_MAP", null, values);
				con.setTransactionSuccessful();
			} finally {
				con.endTransaction();
			}
		}else{
			con.insertOrThrow("T_WORLD_MAP", null, values);
		}
	}
}
