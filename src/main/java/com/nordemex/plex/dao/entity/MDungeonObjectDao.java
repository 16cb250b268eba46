/*
 * Reads all dungeon objects from the M_DUNGEON_OBJECT table into MDungeonObjectDto objects,
 * ordered by their ID. The constructor sets up the shared connection once. selectList takes no
 * filter: it lists the schema columns, queries the passed or newly opened readable database, and
 * turns each row into a fresh DTO.
 */
package com.nordemex.plex.dao.entity;

import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.MDungeonObjectDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MDungeonObjectSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * MDungeonObjectテーブル用のDaoクラス。
 *
 */
public class MDungeonObjectDao extends AbstractDao implements MDungeonObjectSchema {
	
	// -----------------------------------------------------------------------#
	// Constructor
	// -----------------------------------------------------------------------#

	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 */
	public MDungeonObjectDao(Context context) {
		
		// コネクションを設定
		if (MDungeonObjectDao.con == null) {
			// The guard on the inherited static connection means the library is loaded and the
			// connection created only for the first DAO built while it is null.
			SQLiteDatabase.loadLibs(context);
			MDungeonObjectDao.con = DBConnection.getInstance(context);
		}
		
	}
	
	// -----------------------------------------------------------------------#
	// Public Methods
	// -----------------------------------------------------------------------#
	
	/**
	 * ダンジョンオブジェクトを取得する。
	 * 
	 * @param db データベースクラス
	 * 
	 * @return ダンジョンオブジェクトのDTOのリスト
	 */
	public List<MDungeonObjectDto> selectList(SQLiteDatabase db) {

		MDungeonObjectDto dto = new MDungeonObjectDto();
		StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT ");
		for (int i=0; i<COLUM_LIST.length; i++) {
			sb.append(COLUM_LIST[i]);
			if (i < COLUM_LIST.length - 1) {
				sb.append(",");
			}
		}
		sb.append(" FROM ");
		sb.append("M_DUNGEON_OBJECT");
		// No filter is appended, so 1=1 matches every row.
		sb.append(" WHERE 1=1 ");
		// With no direction given, SQL sorts ascending, so IDs 5, 2, 9 come back as 2, 5, 9.
		sb.append(" ORDER BY DUNGEON_OBJECT_ID");
		
		SQLiteDatabase readDb = null;
		if (db == null) {
			// Without a caller database, one is opened for reading through the shared connection;
			// either way it is not closed here.
			readDb = MDungeonObjectDao.con.getReadableDatabase("DB_KEY_PLACEHOLDER");
		} else {
			readDb = db;
		}
		
		Cursor cursor = readDb.rawQuery(sb.toString(), null);
		List<MDungeonObjectDto> results = new ArrayList<MDungeonObjectDto>();
		
		// An empty table skips the loop and returns an empty list.
		if(cursor.moveToFirst()) {
			do {
				// NAME and COMMENT are read as strings; the position, type and flag columns are
				// read as ints, each found by column name.
				dto.dungeonObjectId = cursor.getInt(cursor.getColumnIndex("DUNGEON_OBJECT_ID"));
				dto.name = cursor.getString(cursor.getColumnIndex("NAME"));
				dto.posX = cursor.getInt(cursor.getColumnIndex("POS_X"));
				dto.posY = cursor.getInt(cursor.getColumnIndex("POS_Y"));
				dto.mapType = cursor.getInt(cursor.getColumnIndex("MAP_TYPE"));
				dto.targetType = cursor.getInt(cursor.getColumnIndex("TARGET_TYPE"));
				dto.vanishFlg = cursor.getInt(cursor.getColumnIndex("VANISH_FLG"));
				dto.comment = cursor.getString(cursor.getColumnIndex("COMMENT"));
				
				results.add(dto);
				// A new DTO for every row keeps each list entry independent.
				dto = new MDungeonObjectDto();
			} while(cursor.moveToNext());
		}
		// Closing the cursor frees the result set; the returned DTOs do not depend on it.
		cursor.close();
		
		return results;
		
	}

}
