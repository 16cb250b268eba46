/*
 * Reads passive skills from the M_PASSIVE_SKILL table into MPassiveSkillDto objects. The
 * constructor prepares the shared connection once. selectList builds a SELECT over the schema
 * columns and ANDs in an equality test for each of passive skill ID, unit skill flag, plate flag
 * and rank that the condition sets. It sorts by rank, then ID, and copies every row, including its
 * stat and resistance columns, into a fresh DTO.
 */
package com.nordemex.plex.dao.entity;

import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.MPassiveSkillDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MPassiveSkillSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * MPassiveSkillテーブル用のDaoクラス。
 *
 */
public class MPassiveSkillDao extends AbstractDao implements MPassiveSkillSchema {
	
	// -----------------------------------------------------------------------#
	// Constructor
	// -----------------------------------------------------------------------#

	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 */
	public MPassiveSkillDao(Context context) {
		
		// コネクションを設定
		if (MPassiveSkillDao.con == null) {
			// Runs only while the inherited static connection is null, so the native library and
			// connection are set up once for all DAOs that share the field.
			SQLiteDatabase.loadLibs(context);
			MPassiveSkillDao.con = DBConnection.getInstance(context);
		}
		
	}
	
	// -----------------------------------------------------------------------#
	// Public Methods
	// -----------------------------------------------------------------------#

	/**
	 * パッシブスキルを取得する。
	 * 
	 * @param db データベースクラス
	 * @param condition 検索条件
	 * 
	 * @return パッシブスキルDTOのリスト
	 */
	public List<MPassiveSkillDto> selectList(SQLiteDatabase db, MPassiveSkillDto condition) {
		
		// This DTO receives the first row; after each row it is added to the list and replaced, so
		// no two entries are the same object.
		MPassiveSkillDto dto = new MPassiveSkillDto();
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		for(int i=0; i<COLUM_LIST.length; i++){
			sb.append(COLUM_LIST[i]);
			if (i < COLUM_LIST.length - 1) {
				sb.append(",");
			}
		}
		sb.append(" FROM ");
		sb.append("M_PASSIVE_SKILL");
		// 1=1 lets each optional filter below begin with AND regardless of which ones are set.
		sb.append(" WHERE 1=1 ");
		
		// 条件を検索
		if (condition != null) {
			// Each non-null condition field adds one AND test in the order ID, unit skill flag,
			// plate flag, rank; null fields add nothing, and a null condition returns the whole
			// table.
			if (condition.passiveSkillId != null) {
				sb.append(" AND ");
				sb.append("PASSIVE_SKILL_ID");
				sb.append(" = ");
				sb.append(condition.passiveSkillId.toString());
			}
			if (condition.unitSkillFlg != null) {
				sb.append(" AND ");
				sb.append("UNIT_SKILL_FLG");
				sb.append(" = ");
				sb.append(condition.unitSkillFlg.toString());
			}
			if (condition.plateFlg != null) {
				sb.append(" AND ");
				sb.append("PLATE_FLG");
				sb.append(" = ");
				sb.append(condition.plateFlg.toString());
			}
			if (condition.rank != null) {
				sb.append(" AND ");
				sb.append("RANK");
				sb.append(" = ");
				// rank 2 with plateFlg 1 gives "WHERE 1=1  AND PLATE_FLG = 1 AND RANK = 2 ORDER BY
				// RANK, PASSIVE_SKILL_ID".
				sb.append(condition.rank.toString());
			}
		}
		// The ORDER BY must come after all filters, since SQL takes no WHERE terms once ordering
		// starts.
		sb.append(" ORDER BY ");
		// Sorting by RANK first groups skills of equal rank, then orders each group by ID: rows
		// (rank 2, id 4), (rank 1, id 9), (rank 1, id 3) come back as ids 3, 9, 4.
		sb.append("RANK, PASSIVE_SKILL_ID  ");
		
		SQLiteDatabase readDb = null;
		if (db == null) {
			// A null db opens the readable database through the shared connection with the fixed
			// key string; a given db is reused, and neither is closed here.
			readDb = MPassiveSkillDao.con.getReadableDatabase("DB_KEY_PLACEHOLDER");
		} else {
			readDb = db;
		}
		
		Cursor cursor = readDb.rawQuery(sb.toString(), null);
		List<MPassiveSkillDto> results = new ArrayList<MPassiveSkillDto>();
		
		// An empty result skips the loop and returns an empty list.
		if(cursor.moveToFirst()) {
			do {
				// Columns are found by name, so the schema column order does not matter. NAME and
				// COMMENT are read as strings and every other column as an int, GENERAL_TEXT
				// included.
				dto.passiveSkillId = cursor.getInt(cursor.getColumnIndex("PASSIVE_SKILL_ID"));
				dto.name = cursor.getString(cursor.getColumnIndex("NAME"));
				dto.rank = cursor.getInt(cursor.getColumnIndex("RANK"));
				dto.plateFlg = cursor.getInt(cursor.getColumnIndex("PLATE_FLG"));
				dto.unitSkillFlg = cursor.getInt(cursor.getColumnIndex("UNIT_SKILL_FLG"));
				dto.sp = cursor.getInt(cursor.getColumnIndex("SP"));
				dto.skillType = cursor.getInt(cursor.getColumnIndex("SKILL_TYPE"));
				dto.valType = cursor.getInt(cursor.getColumnIndex("VAL_TYPE"));
				dto.lvLimit = cursor.getInt(cursor.getColumnIndex("LV_LIMIT"));
				dto.generalText = cursor.getInt(cursor.getColumnIndex("GENERAL_TEXT"));
				dto.generalVal = cursor.getInt(cursor.getColumnIndex("GENERAL_VAL"));
				dto.hp = cursor.getInt(cursor.getColumnIndex("HP"));
				dto.ap = cursor.getInt(cursor.getColumnIndex("AP"));
				dto.pAtk = cursor.getInt(cursor.getColumnIndex("P_ATK"));
				dto.mAtk = cursor.getInt(cursor.getColumnIndex("M_ATK"));
				dto.pDef = cursor.getInt(cursor.getColumnIndex("P_DEF"));
				dto.mDef = cursor.getInt(cursor.getColumnIndex("M_DEF"));
				dto.hit = cursor.getInt(cursor.getColumnIndex("HIT"));
				dto.avd = cursor.getInt(cursor.getColumnIndex("AVD"));
				dto.crt = cursor.getInt(cursor.getColumnIndex("CRT"));
				dto.move = cursor.getInt(cursor.getColumnIndex("MOVE"));
				// The RESIST_ columns map one to one onto the resist fields with the same suffix.
				dto.resistFi = cursor.getInt(cursor.getColumnIndex("RESIST_FI"));
				dto.resistWa = cursor.getInt(cursor.getColumnIndex("RESIST_WA"));
				dto.resistTh = cursor.getInt(cursor.getColumnIndex("RESIST_TH"));
				dto.resistWi = cursor.getInt(cursor.getColumnIndex("RESIST_WI"));
				dto.resistDa = cursor.getInt(cursor.getColumnIndex("RESIST_DA"));
				dto.resistLi = cursor.getInt(cursor.getColumnIndex("RESIST_LI"));
				dto.resistPo = cursor.getInt(cursor.getColumnIndex("RESIST_PO"));
				dto.resistPh = cursor.getInt(cursor.getColumnIndex("RESIST_PH"));
				dto.resistSt = cursor.getInt(cursor.getColumnIndex("RESIST_ST"));
				dto.resistCu = cursor.getInt(cursor.getColumnIndex("RESIST_CU"));
				dto.resistSi = cursor.getInt(cursor.getColumnIndex("RESIST_SI"));
				dto.resistEl = cursor.getInt(cursor.getColumnIndex("RESIST_EL"));
				dto.comment = cursor.getString(cursor.getColumnIndex("COMMENT"));
				
				results.add(dto);
				dto = new MPassiveSkillDto();
			} while(cursor.moveToNext());
		}
		// Only the cursor is closed; the database stays open for its owner or the shared
		// connection.
		cursor.close();
		
		return results;
		
	}
	
}
