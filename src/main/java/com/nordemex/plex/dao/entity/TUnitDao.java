/*
 * Reads and writes the T_UNIT table, which holds per-unit progress and stats, through an encrypted
 * SQLite connection kept in the inherited con field. Every method takes an optional database
 * handle. When it is null, the method opens a database from con and wraps each write in its own
 * transaction. When a handle is given, the statement runs on it, so a caller can group several
 * calls. Reads map cursor columns onto TUnitDto fields by name, and selectUnitList also joins the
 * M_UNIT master table to pair each master unit with its T_UNIT row, if one exists.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MUnitDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MUnitSchema;
import com.nordemex.plex.schema.TUnitSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 *  Dao of table [T_UNIT]
 */
public class TUnitDao extends AbstractDao implements TUnitSchema {

	/**
	 * Loads the SQLCipher native libraries and fetches the DBConnection instance only when con is
	 * still null, so a con that is already set is kept as is.
	 */
	public TUnitDao(Context context) {
		if(con == null){
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}

	/**
	 * Get all.
	 */
	public List<TUnitDto> selectAll(SQLiteDatabase db){
		// Holds the row being read in the cursor loop; no filter is added after WHERE 1=1, so
		// every row of T_UNIT is returned.
		TUnitDto conditionDto = new TUnitDto();
		// Build SQL
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		// Joins COLUM_LIST with commas and no trailing comma, e.g. {"UNIT_ID","LV"} gives "SELECT
		// UNIT_ID,LV".
		for (int i = 0; i < COLUM_LIST.length; i++) {
			sql.append(COLUM_LIST[i]);
			if(i<COLUM_LIST.length-1){
				sql.append(",");
			}
		}
		sql.append(" FROM " + "T_UNIT");
		sql.append(" WHERE 1=1 ");
		// SQL Execute
		Cursor cursor = null;
		// With no handle passed in, the query runs on a readable database opened from con;
		// otherwise it runs on the caller's handle, which lets it see the caller's uncommitted
		// writes.
		if(db == null){
			SQLiteDatabase con = this.con.getReadableDatabase("DB_PASSWORD");
			cursor = con.rawQuery(sql.toString(), null);
		}else{
			cursor = db.rawQuery(sql.toString(), null);
		}
		// Result set
		List<TUnitDto> dtoList = new ArrayList<TUnitDto>();
		// moveToFirst is false for an empty table, so the loop is skipped and an empty list is
		// returned.
		if (cursor.moveToFirst()) {
			do {
				// Each column is looked up by name, so the order of COLUM_LIST does not matter,
				// but every name read here must be in that list, because getColumnIndex returns -1
				// for a column the query did not select.
				conditionDto.unitId = cursor.getInt(cursor.getColumnIndex("UNIT_ID"));
				conditionDto.masterVal = cursor.getInt(cursor.getColumnIndex("MASTER_VAL"));
				conditionDto.limitCnt = cursor.getInt(cursor.getColumnIndex("LIMIT_CNT"));
				conditionDto.enemyCnt = cursor.getInt(cursor.getColumnIndex("ENEMY_CNT"));
				conditionDto.exp = cursor.getInt(cursor.getColumnIndex("EXP"));
				conditionDto.lv = cursor.getInt(cursor.getColumnIndex("LV"));
				conditionDto.sp = cursor.getInt(cursor.getColumnIndex("SP"));
				conditionDto.hp = cursor.getInt(cursor.getColumnIndex("HP"));
				conditionDto.ap = cursor.getInt(cursor.getColumnIndex("AP"));
				conditionDto.pAtk = cursor.getInt(cursor.getColumnIndex("P_ATK"));
				conditionDto.mAtk = cursor.getInt(cursor.getColumnIndex("M_ATK"));
				conditionDto.pDef = cursor.getInt(cursor.getColumnIndex("P_DEF"));
				conditionDto.mDef = cursor.getInt(cursor.getColumnIndex("M_DEF"));
				conditionDto.hit = cursor.getInt(cursor.getColumnIndex("HIT"));
				conditionDto.avd = cursor.getInt(cursor.getColumnIndex("AVD"));
				conditionDto.crt = cursor.getInt(cursor.getColumnIndex("CRT"));
				conditionDto.aSkillLv = cursor.getInt(cursor.getColumnIndex("A_SKILL_LV"));
				conditionDto.equipId1 = cursor.getInt(cursor.getColumnIndex("EQUIP_ID_1"));
				conditionDto.equipId2 = cursor.getInt(cursor.getColumnIndex("EQUIP_ID_2"));
				conditionDto.masterGetFlg = cursor.getInt(cursor.getColumnIndex("MASTER_GET_FLG"));
				conditionDto.glowHp = cursor.getInt(cursor.getColumnIndex("GLOW_HP"));
				conditionDto.glowAp = cursor.getInt(cursor.getColumnIndex("GLOW_AP"));
				conditionDto.glowPAtk = cursor.getInt(cursor.getColumnIndex("GLOW_P_ATK"));
				conditionDto.glowMAtk = cursor.getInt(cursor.getColumnIndex("GLOW_M_ATK"));
				conditionDto.glowPDef = cursor.getInt(cursor.getColumnIndex("GLOW_P_DEF"));
				conditionDto.glowMDef = cursor.getInt(cursor.getColumnIndex("GLOW_M_DEF"));
				conditionDto.glowHit = cursor.getInt(cursor.getColumnIndex("GLOW_HIT"));
				conditionDto.glowAvd = cursor.getInt(cursor.getColumnIndex("GLOW_AVD"));
				conditionDto.glowCrt = cursor.getInt(cursor.getColumnIndex("GLOW_CRT"));
				conditionDto.awakeFlg = cursor.getInt(cursor.getColumnIndex("AWAKE_FLG"));
				dtoList.add(conditionDto);
				// A fresh dto is needed after each add; without it every list entry would be the
				// same object holding the last row's values.
				conditionDto = new TUnitDto();
			} while (cursor.moveToNext());
		}
		// Return
		cursor.close();
		return dtoList;
	}


	/**
	 * Get all master units joined with the user's unit data.
	 */
	public List<UnitDto> selectUnitList(SQLiteDatabase db, int sortKbn){
		List<UnitDto> unitDtoList = new ArrayList<UnitDto>();
		// Build SQL
		StringBuilder sql = new StringBuilder();
		// Each M_UNIT column gets an A_ alias and each T_UNIT column a B_ alias, so names both
		// tables share stay distinct in the cursor, e.g. "A.UNIT_ID AS A_UNIT_ID" and "B.UNIT_ID
		// AS B_UNIT_ID".
		sql.append("SELECT ");
		// M_UNIT
		for (int i = 0; i < MUnitSchema.COLUM_LIST.length; i++) {
			// The comma goes before every column but the first, so the list has no trailing comma.
			if(i>0){
				sql.append(",");
			}
			sql.append("A.");
			sql.append(MUnitSchema.COLUM_LIST[i]);
			sql.append(" AS A_");
			sql.append(MUnitSchema.COLUM_LIST[i]);
		}
		// T_UNIT
		for (int i = 0; i < TUnitSchema.COLUM_LIST.length; i++) {
			// The leading comma here relies on the M_UNIT loop having written at least one column
			// before it.
			sql.append(",B.");
			sql.append(TUnitSchema.COLUM_LIST[i]);
			sql.append(" AS B_");
			sql.append(TUnitSchema.COLUM_LIST[i]);
		}
		// Build JOIN
		sql.append(" FROM ");
		sql.append("M_UNIT");
		sql.append(" A");
		// A LEFT JOIN keeps every M_UNIT row; a master unit with no matching T_UNIT row comes back
		// with all of its B_ columns NULL.
		sql.append(" LEFT JOIN ");
		sql.append("T_UNIT");
		sql.append(" B ON ");
		sql.append(" A.");
		sql.append("UNIT_ID");
		sql.append(" = ");
		sql.append(" B.");
		sql.append("UNIT_ID");
		// Build sort
		if(sortKbn == 0){
			// 0: by level and rank, otherwise: by rank and id
			sql.append(" ORDER BY B.LV DESC, A.RANK DESC ");
		}else{
			// In the level sort above, SQLite treats NULL as smaller than any value, so with DESC
			// the units that have no T_UNIT row come after the owned ones; this branch ignores
			// level and sorts by rank, breaking ties by ascending unit id.
			sql.append(" ORDER BY A.RANK DESC, A.UNIT_ID ");
		}

		// Execute SQL
		Cursor cursor = null;
		if(db == null){
			SQLiteDatabase con = this.con.getReadableDatabase("DB_PASSWORD");
			cursor = con.rawQuery(sql.toString(), null);
		}else{
			cursor = db.rawQuery(sql.toString(), null);
		}

		if (cursor.moveToFirst()) {
			do {
				// A new UnitDto per row; mUnitDto is always filled from the A_ columns, whether or
				// not the unit is owned.
				UnitDto unitDto = new UnitDto();
				// General dto
				unitDto.mUnitDto = new MUnitDto();
				unitDto.mUnitDto.unitId = cursor.getInt(cursor.getColumnIndex("A_UNIT_ID"));
				unitDto.mUnitDto.name = cursor.getString(cursor.getColumnIndex("A_NAME"));
				unitDto.mUnitDto.rank = cursor.getInt(cursor.getColumnIndex("A_RANK"));
				// User general dto
				int unitId = cursor.getInt(cursor.getColumnIndex("B_UNIT_ID"));
				// A unit counts as owned only when B_UNIT_ID is positive; otherwise tUnitDto stays
				// unset. Even when owned, only level, masterVal, limitCnt and masterGetFlg are
				// copied, though every T_UNIT column was selected.
				if(unitId > 0){
					unitDto.tUnitDto = new TUnitDto();
					unitDto.tUnitDto.unitId = unitId;
					unitDto.tUnitDto.lv = cursor.getInt(cursor.getColumnIndex("B_LV"));
					unitDto.tUnitDto.masterVal = cursor.getInt(cursor.getColumnIndex("B_MASTER_VAL"));
					unitDto.tUnitDto.limitCnt = cursor.getInt(cursor.getColumnIndex("B_LIMIT_CNT"));
					unitDto.tUnitDto.masterGetFlg = cursor.getInt(cursor.getColumnIndex("B_MASTER_GET_FLG"));
				}
				unitDtoList.add(unitDto);
			} while (cursor.moveToNext());
		}
		// Return
		cursor.close();
		return unitDtoList;
	}


	/**
	 * To obtain the number of data.
	 */
	public int getCount(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(*) AS CNT FROM " + "T_UNIT");
		Cursor cursor = null;
		if(db == null){
			SQLiteDatabase con = this.con.getReadableDatabase("DB_PASSWORD");
			cursor = con.rawQuery(sql.toString(), null);
		}else{
			cursor = db.rawQuery(sql.toString(), null);
		}
		// Stays 0 if the cursor has no row.
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(cursor.getColumnIndex("CNT"));
		}
		cursor.close();
		return count;
	}


	/**
	 * Insert.
	 */
	public void insert(SQLiteDatabase db, TUnitDto rec){
		// Set value
		ContentValues values = new ContentValues();
		// A new unit starts at level 1 with skill level 1 and zeroed counters and flag, taking
		// only the id and the base stats from rec. The EQUIP_ID, GLOW_ and AWAKE_FLG columns are
		// not put, so their values are left to the table.
		values.put("UNIT_ID", rec.unitId);
		values.put("MASTER_VAL", 0);
		values.put("LIMIT_CNT", 0);
		values.put("ENEMY_CNT", 0);
		values.put("EXP", 0);
		values.put("LV", 1);
		values.put("SP", 0);
		values.put("HP", rec.hp);
		values.put("AP", rec.ap);
		values.put("P_ATK", rec.pAtk);
		values.put("M_ATK", rec.mAtk);
		values.put("P_DEF", rec.pDef);
		values.put("M_DEF", rec.mDef);
		values.put("HIT", rec.hit);
		values.put("AVD", rec.avd);
		values.put("CRT", rec.crt);
		values.put("A_SKILL_LV", 1);
		values.put("MASTER_GET_FLG", 0);
		// SQL Execute
		if(db == null){
			SQLiteDatabase con = this.con.getWritableDatabase("DB_PASSWORD");
			// The row is committed only if insertOrThrow returns; if it throws, endTransaction in
			// the finally block rolls back and the exception reaches the caller.
			con.beginTransaction();
			try{
				con.insertOrThrow("T_UNIT", null, values);
				con.setTransactionSuccessful();
			}finally{
				con.endTransaction();
			}
		}else{
			 // On a passed handle no transaction is opened here, so committing is left to the
			 // caller.
			 db.insertOrThrow("T_UNIT", null, values);
		}
	}


	/**
	 * Insert(BackUp).
	 */
	public void insertBackup(SQLiteDatabase db, TUnitDto rec){
		// Set value
		ContentValues values = new ContentValues();
		// Copies every column from rec unchanged, including level, equipment and growth values, so
		// a saved row is written back as it was; a null field is stored as SQL NULL by
		// ContentValues.
		values.put("UNIT_ID", rec.unitId);
		values.put("MASTER_VAL", rec.masterVal);
		values.put("LIMIT_CNT", rec.limitCnt);
		values.put("ENEMY_CNT", rec.enemyCnt);
		values.put("EXP", rec.exp);
		values.put("LV", rec.lv);
		values.put("SP", rec.sp);
		values.put("HP", rec.hp);
		values.put("AP", rec.ap);
		values.put("P_ATK", rec.pAtk);
		values.put("M_ATK", rec.mAtk);
		values.put("P_DEF", rec.pDef);
		values.put("M_DEF", rec.mDef);
		values.put("HIT", rec.hit);
		values.put("AVD", rec.avd);
		values.put("CRT", rec.crt);
		values.put("A_SKILL_LV", rec.aSkillLv);
		values.put("EQUIP_ID_1", rec.equipId1);
		values.put("EQUIP_ID_2", rec.equipId2);
		values.put("MASTER_GET_FLG", rec.masterGetFlg);
		values.put("GLOW_HP", rec.glowHp);
		values.put("GLOW_AP", rec.glowAp);
		values.put("GLOW_P_ATK", rec.glowPAtk);
		values.put("GLOW_M_ATK", rec.glowMAtk);
		values.put("GLOW_P_DEF", rec.glowPDef);
		values.put("GLOW_M_DEF", rec.glowMDef);
		values.put("GLOW_HIT", rec.glowHit);
		values.put("GLOW_AVD", rec.glowAvd);
		values.put("GLOW_CRT", rec.glowCrt);
		values.put("AWAKE_FLG", rec.awakeFlg);
		// SQL Execute
		if(db == null){
			SQLiteDatabase con = this.con.getWritableDatabase("DB_PASSWORD");
			con.beginTransaction();
			try{
				con.insertOrThrow("T_UNIT", null, values);
				con.setTransactionSuccessful();
			}finally{
				con.endTransaction();
			}
		}else{
			 db.insertOrThrow("T_UNIT", null, values);
		}
	}


	/**
	 * Update.
	 */
	public void update(SQLiteDatabase db, TUnitDto rec){
		// The data to be registered
		ContentValues values = new ContentValues();
		// Set value
		if(rec.masterVal != null){
			// Only non-null fields are written, so a caller sets just the fields to change and the
			// rest keep their stored values; UNIT_ID is never written, only used to find the row.
			values.put("MASTER_VAL", rec.masterVal);
		}
		if(rec.limitCnt != null){
			values.put("LIMIT_CNT", rec.limitCnt);
		}
		if(rec.enemyCnt != null){
			values.put("ENEMY_CNT", rec.enemyCnt);
		}
		if(rec.exp != null){
			values.put("EXP", rec.exp);
		}
		if(rec.lv != null){
			values.put("LV", rec.lv);
		}
		if(rec.sp != null){
			values.put("SP", rec.sp);
		}
		if(rec.hp != null){
			values.put("HP", rec.hp);
		}
		if(rec.ap != null){
			values.put("AP", rec.ap);
		}
		if(rec.pAtk != null){
			values.put("P_ATK", rec.pAtk);
		}
		if(rec.mAtk != null){
			values.put("M_ATK", rec.mAtk);
		}
		if(rec.pDef != null){
			values.put("P_DEF", rec.pDef);
		}
		if(rec.mDef != null){
			values.put("M_DEF", rec.mDef);
		}
		if(rec.hit != null){
			values.put("HIT", rec.hit);
		}
		if(rec.avd != null){
			values.put("AVD", rec.avd);
		}
		if(rec.crt != null){
			values.put("CRT", rec.crt);
		}
		if(rec.aSkillLv != null){
			values.put("A_SKILL_LV", rec.aSkillLv);
		}
		if(rec.equipId1 != null){
			values.put("EQUIP_ID_1", rec.equipId1);
		}
		if(rec.equipId2 != null){
			values.put("EQUIP_ID_2", rec.equipId2);
		}
		if(rec.masterGetFlg != null){
			values.put("MASTER_GET_FLG", rec.masterGetFlg);
		}
			if(rec.glowHp != null){
		values.put("GLOW_HP", rec.glowHp);
			}
			if(rec.glowAp != null){
		values.put("GLOW_AP", rec.glowAp);
			}
			if(rec.glowPAtk != null){
		values.put("GLOW_P_ATK", rec.glowPAtk);
			}
			if(rec.glowMAtk != null){
		values.put("GLOW_M_ATK", rec.glowMAtk);
			}
			if(rec.glowPDef != null){
		values.put("GLOW_P_DEF", rec.glowPDef);
			}
			if(rec.glowMDef != null){
		values.put("GLOW_M_DEF", rec.glowMDef);
			}
			if(rec.glowHit != null){
		values.put("GLOW_HIT", rec.glowHit);
			}
			if(rec.glowAvd != null){
		values.put("GLOW_AVD", rec.glowAvd);
			}
			if(rec.glowCrt != null){
		values.put("GLOW_CRT", rec.glowCrt);
			}
			if(rec.awakeFlg != null){
		values.put("AWAKE_FLG", rec.awakeFlg);
			}
			// Update condition
		String whereConditions = "UNIT_ID" + " = " + rec.unitId;
		// SQL Execute
		if(db == null){
			// The row is chosen by the UNIT_ID built into the condition string, e.g. unitId 12
			// gives "UNIT_ID = 12"; if no row matches, nothing changes and no error is raised.
			SQLiteDatabase con = this.con.getWritableDatabase("DB_PASSWORD");
			con.beginTransaction();
			try{
				con.update("T_UNIT", values, whereConditions, null);
				con.setTransactionSuccessful();
			}finally{
				con.endTransaction();
			}
		}else{
			db.update("T_UNIT", values, whereConditions, null);
		}
	}


	/**
	 * Clear Equip1 on all units that have the given equipment.
	 */
	public void clearEquip1(SQLiteDatabase db, int equipId){
		// Value
		ContentValues values = new ContentValues();
		// Sets slot 1 to 0 on every row that holds equipId there, e.g. equipId 7 clears each unit
		// whose EQUIP_ID_1 is 7; slot 2 is not touched.
		values.put("EQUIP_ID_1", 0);
		// Update condition
		String whereConditions = "EQUIP_ID_1" + " = " + equipId;
		// SQL Execute
		if(db == null){
			SQLiteDatabase con = this.con.getWritableDatabase("DB_PASSWORD");
			con.beginTransaction();
			try{
				con.update("T_UNIT", values, whereConditions, null);
				con.setTransactionSuccessful();
			}finally{
				con.endTransaction();
			}
		}else{
			db.update("T_UNIT", values, whereConditions, null);
		}
	}


	/**
	 * Clear Equip2 on all units that have the given equipment.
	 */
	public void clearEquip2(SQLiteDatabase db, int equipId){
		// Value
		ContentValues values = new ContentValues();
		// Works like clearEquip1 but for slot 2, so clearing an item from both slots of every unit
		// takes both calls.
		values.put("EQUIP_ID_2", 0);
		// Update condition
		String whereConditions = "EQUIP_ID_2" + " = " + equipId;
		// SQL Execute
		if(db == null){
			SQLiteDatabase con = this.con.getWritableDatabase("DB_PASSWORD");
			con.beginTransaction();
			try{
				con.update("T_UNIT", values, whereConditions, null);
				con.setTransactionSuccessful();
			}finally{
				con.endTransaction();
			}
		}else{
			db.update("T_UNIT", values, whereConditions, null);
		}
	}
}
