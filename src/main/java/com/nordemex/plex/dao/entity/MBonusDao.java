/*
 * Loads every row of the M_BONUS table as MBonusDto objects, in ascending bonus ID order. The
 * constructor prepares the shared connection on first use. select builds the column list from the
 * schema, runs the query on the caller's database or one it opens, and maps each row into a new
 * DTO.
 */
package com.nordemex.plex.dao.entity;

import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.MBonusDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MBonusSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * MBonusテーブル用のDaoクラス。
 *
 */
public class MBonusDao extends AbstractDao implements MBonusSchema {

	// -----------------------------------------------------------------------#
	// Contructor
	// -----------------------------------------------------------------------#

	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 */
	public MBonusDao(Context context) {

		// コネクションを設定
		if (MBonusDao.con == null) {
			// Runs only while the inherited static connection is still null, so library loading
			// and connection setup happen once for all DAOs that share it.
			SQLiteDatabase.loadLibs(context);
			MBonusDao.con = DBConnection.getInstance(context);
		}
		
	}

	// -----------------------------------------------------------------------#
	// Public Methods
	// -----------------------------------------------------------------------#

	/**
	 * ボーナスを取得する。
	 * 
	 * @param db データベースクラス
	 * 
	 * @return ボーナスを格納したDTOのリスト
	 */
	public List<MBonusDto> select(SQLiteDatabase db) {

		MBonusDto dto = new MBonusDto();
		StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT ");
		for (int i=0; i<COLUM_LIST.length; i++) {
			sb.append(COLUM_LIST[i]);
			if (i < COLUM_LIST.length - 1) {
				sb.append(",");
			}
		}
		sb.append(" FROM ");
		sb.append("M_BONUS");
		// No condition follows 1=1, so every row matches.
		sb.append(" WHERE 1=1 ");
		// List order follows BONUS_ID: stored IDs 3, 1, 2 come back as 1, 2, 3.
		sb.append(" ORDER BY BONUS_ID ASC ");
		
		SQLiteDatabase readDb = null;
		if (db == null) {
			// A null db opens the readable database through the shared connection; a passed-in db
			// is used as is and left open for its owner.
			readDb = MBonusDao.con.getReadableDatabase("DB_KEY_PLACEHOLDER");
		} else {
			readDb = db;
		}
		
		Cursor cursor = readDb.rawQuery(sb.toString(), null);
		List<MBonusDto> results = new ArrayList<MBonusDto>();
		
		if(cursor.moveToFirst()) {
			do {
				// Each column is looked up by name, so this mapping does not depend on the order
				// of COLUM_LIST.
				dto.bonusId = cursor.getInt(cursor.getColumnIndex("BONUS_ID"));
				dto.loginCnt = cursor.getInt(cursor.getColumnIndex("LOGIN_CNT"));
				dto.coin = cursor.getInt(cursor.getColumnIndex("COIN"));
				dto.gem = cursor.getInt(cursor.getColumnIndex("GEM"));
				dto.unitId = cursor.getInt(cursor.getColumnIndex("UNIT_ID"));
				dto.equipId = cursor.getInt(cursor.getColumnIndex("EQUIP_ID"));
				dto.skillId = cursor.getInt(cursor.getColumnIndex("SKILL_ID"));
				dto.skillType = cursor.getInt(cursor.getColumnIndex("SKILL_TYPE"));
				dto.skillLv = cursor.getInt(cursor.getColumnIndex("SKILL_LV"));
				dto.itemType = cursor.getInt(cursor.getColumnIndex("ITEM_TYPE"));
				
				// Adding and then replacing the DTO keeps the next row from overwriting an entry
				// already in the list.
				results.add(dto);
				dto = new MBonusDto();
			} while(cursor.moveToNext());
		}
		// An empty table yields an empty list; the database itself stays open.
		cursor.close();
		
		return results;
		
	}
	
}
