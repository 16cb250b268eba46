/*
 * Reads battle-skill rows from the M_BATTLE_SKILL table into MBattleSkillDto objects. The
 * constructor prepares the shared connection once. selectList builds a SELECT over the schema's
 * column list and narrows it by whichever of battle skill ID and plate flag the condition carries.
 * It then runs the query on the given database or a newly opened readable one and copies each row
 * into its own DTO.
 */
package com.nordemex.plex.dao.entity;

import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MBattleSkillSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * MBattleSkillテーブル用のDaoクラス。
 *
 */
public class MBattleSkillDao extends AbstractDao implements MBattleSkillSchema {
	
	// -----------------------------------------------------------------------#
	// Constructor
	// -----------------------------------------------------------------------#

	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 */
	public MBattleSkillDao(Context context) {
		
		// コネクションを設定
		if (MBattleSkillDao.con == null) {
			// con is a static field inherited rather than declared here, so library loading and
			// connection setup run only while it is still null, and any DAO sharing that field
			// reuses the result.
			SQLiteDatabase.loadLibs(context);
			MBattleSkillDao.con = DBConnection.getInstance(context);
		}
		
	}
	
	// -----------------------------------------------------------------------#
	// Public Methods
	// -----------------------------------------------------------------------#

	/**
	 * 戦技を取得する。
	 * 
	 * @param db データベースクラス
	 * @param condition 検索条件
	 * 
	 * @return 戦技DTOのリスト
	 */
	public List<MBattleSkillDto> selectList(SQLiteDatabase db, MBattleSkillDto condition) {
		// The row loop fills this DTO, adds it to the list, then swaps in a new one, so list
		// entries never share an object.
		MBattleSkillDto dto = new MBattleSkillDto();
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		for (int i=0; i<COLUM_LIST.length; i++) {
			sb.append(COLUM_LIST[i]);
			if (i < COLUM_LIST.length - 1) {
				sb.append(",");
			}
		}
		sb.append(" FROM ");
		sb.append("M_BATTLE_SKILL");
		// The always-true 1=1 lets each optional filter below begin with AND; with a null
		// condition or no set fields, the whole table is returned.
		sb.append(" WHERE 1=1 ");
		
		// 条件を検索
		if (condition != null) {
			if (condition.battleSkillId != null) {
				sb.append(" AND ");
				sb.append("BATTLE_SKILL_ID");
				sb.append(" = ");
				// The number's text goes straight into the SQL: battleSkillId 12 with plateFlg 1
				// gives "WHERE 1=1  AND BATTLE_SKILL_ID = 12 AND PLATE_FLG = 1". No ORDER BY is
				// added, so row order is left to the database.
				sb.append(condition.battleSkillId.toString());
			}
			if (condition.plateFlg != null) {
				sb.append(" AND ");
				sb.append("PLATE_FLG");
				sb.append(" = ");
				sb.append(condition.plateFlg.toString());
			}
		}
		
		SQLiteDatabase readDb = null;
		if (db == null) {
			// A null db opens the readable database through the shared connection with the fixed
			// key string; a passed-in db is used as is, and neither is closed here.
			readDb = MBattleSkillDao.con.getReadableDatabase("DB_KEY_PLACEHOLDER");
		} else {
			readDb = db;
		}
		Cursor cursor = readDb.rawQuery(sb.toString(), null);
		List<MBattleSkillDto> results = new ArrayList<MBattleSkillDto>();
		
		// moveToFirst is false on an empty result, so the caller gets an empty list, not null.
		if(cursor.moveToFirst()) {
			do {
				dto.battleSkillId = cursor.getInt(cursor.getColumnIndex("BATTLE_SKILL_ID"));
				dto.name = cursor.getString(cursor.getColumnIndex("NAME"));
				dto.rank = cursor.getInt(cursor.getColumnIndex("RANK"));
				dto.plateFlg = cursor.getInt(cursor.getColumnIndex("PLATE_FLG"));
				dto.keepFlg = cursor.getInt(cursor.getColumnIndex("KEEP_FLG"));
				dto.sp = cursor.getInt(cursor.getColumnIndex("SP"));
				dto.ap = cursor.getInt(cursor.getColumnIndex("AP"));
				dto.comment = cursor.getString(cursor.getColumnIndex("COMMENT"));
				
				results.add(dto);
				dto = new MBattleSkillDto();
			} while(cursor.moveToNext());
		}
		// Only the cursor is released; the DTOs already hold the copied column values.
		cursor.close();
		
		return results;
		
	}

}
