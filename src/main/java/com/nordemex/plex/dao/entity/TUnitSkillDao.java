/*
 * Reads and writes T_UNIT_SKILL, whose rows give a unit's skills with type, level and a glow flag,
 * using the same optional-handle pattern as TUnitDao. A null database means the method opens one
 * from the inherited con and runs each write in its own transaction. selectAll can limit rows to a
 * list of unit ids and sorts by unit, then skill type. update targets one row by TID, and delete
 * removes every row of one unit.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.ConditionDto;
import com.nordemex.plex.dto.entity.TUnitSkillDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.TUnitSkillSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Dao of table [T_UNIT_SKILL]
 */

public class TUnitSkillDao extends AbstractDao implements TUnitSkillSchema {

	/**
	 * Sets con only when it is still null, after loading the SQCipher native libraries.
	 */
	public TUnitSkillDao(Context context) {
		if (con == null) {
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}

	/**
	 * Get all.
	 */
	public List<TUnitSkillDto> selectAll(SQLiteDatabase db, ConditionDto conditionDto) {
		// Row holder for the cursor loop; it is replaced after each add so each list entry is its
		// own object.
		TUnitSkillDto tUnitSkillDto = new TUnitSkillDto();
		// Build SQL
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		for (int i = 0; i < COLUM_LIST.length; i++) {
			sql.append(COLUM_LIST[i]);
			if (i < COLUM_LIST.length - 1) {
				sql.append(",");
			}
		}
		sql.append(" FROM " + "T_UNIT_SKILL");
		sql.append(" WHERE 1=1 ");
		// Condition
		if (conditionDto != null) {
			// KEY
			if (conditionDto.generalIdList != null && conditionDto.generalIdList.size() > 0) {
				// The size check matters: with an empty list, substring(1) on "" would throw, so
				// no IN clause is added and all rows are returned.
				StringBuilder inSql = new StringBuilder();
				for (Integer id : conditionDto.generalIdList) {
					// Every id is preceded by a comma and substring(1) drops the first one, e.g.
					// ids [3,5] give ",3,5" and then "UNIT_ID IN (3,5)".
					inSql.append(",");
					inSql.append(id);
				}
				sql.append(" AND ");
				sql.append("UNIT_ID");
				sql.append(" IN (");
				sql.append(inSql.toString().substring(1));
				sql.append(")");
			}
		}

		// Sorting by UNIT_ID, then SKILL_TYPE, keeps a unit's skills together in skill-type order.
		sql.append(" ORDER BY ");
		sql.append("UNIT_ID");
		sql.append(",");
		sql.append("SKILL_TYPE");
		// SQL Execute
		Cursor cursor = null;
		if (db == null) {
			SQLiteDatabase con = this.con.getReadableDatabase("DB_PASSWORD");
			cursor = con.rawQuery(sql.toString(), null);
		} else {
			cursor = db.rawQuery(sql.toString(), null);
		}
		// Result set
		List<TUnitSkillDto> dtoList = new ArrayList<TUnitSkillDto>();
		if (cursor.moveToFirst()) {
			do {
				tUnitSkillDto.tid = cursor.getInt(cursor.getColumnIndex("TID"));
				tUnitSkillDto.unitId = cursor.getInt(cursor.getColumnIndex("UNIT_ID"));
				tUnitSkillDto.skillId = cursor.getInt(cursor.getColumnIndex("SKILL_ID"));
				tUnitSkillDto.skillType = cursor.getInt(cursor.getColumnIndex("SKILL_TYPE"));
				tUnitSkillDto.skillLv = cursor.getInt(cursor.getColumnIndex("SKILL_LV"));
				tUnitSkillDto.glowFlg = cursor.getInt(cursor.getColumnIndex("GLOW_FLG"));
				dtoList.add(tUnitSkillDto);
				tUnitSkillDto = new TUnitSkillDto();
			} while (cursor.moveToNext());
		}
		// Return
		cursor.close();
		return dtoList;
	}

	/**
	 * Insert.
	 */
	public void insert(SQLiteDatabase db, TUnitSkillDto rec) {
		// The data to be registered
		ContentValues values = new ContentValues();
		// TID is put only when positive; a null or non-positive tid leaves the column out, so its
		// value is left to the table.
		if (rec.tid != null && rec.tid > 0) {
			values.put("TID", rec.tid);
		}
		values.put("UNIT_ID", rec.unitId);
		values.put("SKILL_ID", rec.skillId);
		values.put("SKILL_TYPE", rec.skillType);
		values.put("SKILL_LV", rec.skillLv);
		values.put("GLOW_FLG", rec.glowFlg);

		// The insert is committed only if insertOrThrow returns; on failure the transaction rolls
		// back and the exception propagates.
		if (db == null) {
			SQLiteDatabase con = this.con.getWritableDatabase("DB_PASSWORD");
			con.beginTransaction();
			try {
				con.insertOrThrow("T_UNIT_SKILL", null, values);
				con.setTransactionSuccessful();
			} finally {
				con.endTransaction();
			}
		} else {
			db.insertOrThrow("T_UNIT_SKILL", null, values);
		}
	}

	/**
	 * Update.
	 */
	public void update(SQLiteDatabase db, TUnitSkillDto rec) {
		// The data to be registered
		ContentValues values = new ContentValues();
		// Value
		if (rec.unitId != null) {
			// Only non-null fields among UNIT_ID, SKILL_ID, SKILL_TYPE and SKILL_LV are written;
			// GLOW_FLG is not among the columns this method sets.
			values.put("UNIT_ID", rec.unitId);
		}
		if (rec.skillId != null) {
			values.put("SKILL_ID", rec.skillId);
		}
		if (rec.skillType != null) {
			values.put("SKILL_TYPE", rec.skillType);
		}
		if (rec.skillLv != null) {
			values.put("SKILL_LV", rec.skillLv);
		}
		// Update condition
		String whereConditions = "TID" + " = " + rec.tid;
		// SQL execute.
		if (db == null) {
			// The target row is the one whose TID equals rec.tid, e.g. tid 40 gives "TID = 40"; if
			// there is no such row, nothing changes.
			SQLiteDatabase con = this.con.getWritableDatabase("DB_PASSWORD");
			con.beginTransaction();
			try {
				con.update("T_UNIT_SKILL", values, whereConditions, null);
				con.setTransactionSuccessful();
			} finally {
				con.endTransaction();
			}
		} else {
			db.update("T_UNIT_SKILL", values, whereConditions, null);
		}
	}

	/**
	 * Delete all skills of a unit.
	 */
	public void delete(SQLiteDatabase db, int unitId) {
		// Delete condition
		String whereConditions = "UNIT_ID" + " = " + Integer.toString(unitId);
		// SQL execute.
		if (db == null) {
			// Removes every skill row of the unit, e.g. unitId 3 deletes all rows with UNIT_ID =
			// 3; a unit with no rows is not an error.
			SQLiteDatabase con = this.con.getWritableDatabase("DB_PASSWORD");
			con.beginTransaction();
			try {
				con.delete("T_UNIT_SKILL", whereConditions, null);
				con.setTransactionSuccessful();
			} finally {
				con.endTransaction();
			}
		} else {
			db.delete("T_UNIT_SKILL", whereConditions, null);
		}
	}
}
