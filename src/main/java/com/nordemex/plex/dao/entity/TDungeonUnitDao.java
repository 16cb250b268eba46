/*
 * Stores the units taken into a dungeon in T_DUNGEON_UNIT, one row per UNIT_ID, with level,
 * current and maximum HP and AP, combat stats, an assist flag and a sort value. selectAll and
 * insert move every column between the table and TDungeonUnitDto. update writes back only the
 * stats the DTO has set, keyed by UNIT_ID, and delete clears the table. Each method runs on the
 * caller's database when one is passed, so a delete followed by inserts can share one transaction;
 * otherwise it opens its own.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.TDungeonUnitDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.TDungeonUnitSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TDungeonUnitDao extends AbstractDao implements TDungeonUnitSchema {

	//=========================================================================
	// コンストラクタ
	//=========================================================================
	public TDungeonUnitDao(Context con){
		// The SQLCipher libraries are loaded and con is set only while the inherited con field is
		// still null.
		if (this.con == null) {
			SQLiteDatabase.loadLibs(con);
			this.con = DBConnection.getInstance(con);
		}
	}

	//=========================================================================
	// ダンジョンユニット情報取得(全てのデータ)
	//=========================================================================
	public List<TDungeonUnitDto> selectAll(SQLiteDatabase db){
		// One DTO is filled per row and then replaced, so each list entry is a distinct object.
		TDungeonUnitDto dto = new TDungeonUnitDto();
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		for(int i = 0; i < COLUM_LIST.length; i++){
			query.append(COLUM_LIST[i]);
			if(i < COLUM_LIST.length - 1){
				query.append(",");
			}
		}
		query.append(" FROM ");
		query.append("T_DUNGEON_UNIT");
		// No condition or ORDER BY is added, so every unit is returned in the cursor's order. SORT
		// is read into the DTO but does not order the list.
		query.append(" WHERE 1=1 ");

		Cursor cursor;
		if (db == null) {
			cursor = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(query.toString(), null);
		} else {
			cursor = db.rawQuery(query.toString(), null);
		}

		List<TDungeonUnitDto> result = new ArrayList<>();
		// An empty table returns an empty list, not null.
		if(cursor.moveToFirst()){
			do{
				dto.unitId = cursor.getInt(cursor.getColumnIndex("UNIT_ID"));
				dto.lv = cursor.getInt(cursor.getColumnIndex("LV"));
				dto.hp = cursor.getInt(cursor.getColumnIndex("HP"));
				dto.maxHp = cursor.getInt(cursor.getColumnIndex("MAX_HP"));
				dto.ap = cursor.getInt(cursor.getColumnIndex("AP"));
				dto.maxAp = cursor.getInt(cursor.getColumnIndex("MAX_AP"));
				dto.pAtk = cursor.getInt(cursor.getColumnIndex("P_ATK"));
				dto.mAtk = cursor.getInt(cursor.getColumnIndex("M_ATK"));
				dto.pDef = cursor.getInt(cursor.getColumnIndex("P_DEF"));
				dto.mDef = cursor.getInt(cursor.getColumnIndex("M_DEF"));
				dto.hit = cursor.getInt(cursor.getColumnIndex("HIT"));
				dto.avd = cursor.getInt(cursor.getColumnIndex("AVD"));
				dto.crt = cursor.getInt(cursor.getColumnIndex("CRT"));
				dto.assistFlg = cursor.getInt(cursor.getColumnIndex("ASSIST_FLG"));
				dto.sort = cursor.getInt(cursor.getColumnIndex("SORT"));
				result.add(dto);
				dto = new TDungeonUnitDto();

			}while(cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	//=========================================================================
	// ダンジョンユニット登録
	//=========================================================================
	public void insert(SQLiteDatabase db, TDungeonUnitDto dto){
		// All fifteen columns, including UNIT_ID, ASSIST_FLG and SORT, are written here; update
		// never writes those three.
		ContentValues values = new ContentValues();

		// 登録内容
		values.put("UNIT_ID", dto.unitId);
		values.put("LV", dto.lv);
		values.put("HP", dto.hp);
		values.put("MAX_HP", dto.maxHp);
		values.put("AP", dto.ap);
		values.put("MAX_AP", dto.maxAp);
		values.put("P_ATK", dto.pAtk);
		values.put("M_ATK", dto.mAtk);
		values.put("P_DEF", dto.pDef);
		values.put("M_DEF", dto.mDef);
		values.put("HIT", dto.hit);
		values.put("AVD", dto.avd);
		values.put("CRT", dto.crt);
		values.put("ASSIST_FLG", dto.assistFlg);
		values.put("SORT", dto.sort);

		// Without a caller's database, the insert commits only if insertOrThrow returns; any
		// SQLException rolls it back in the finally block.
		if (db == null) {
			SQLiteDatabase writable_db = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			// TABLEの更新をON
			writable_db.beginTransaction();
			 try{
				// INSERT
				writable_db.insertOrThrow("T_DUNGEON_UNIT", null, values);
				// TABLEの更新の正常終了を通知
				writable_db.setTransactionSuccessful();
		    }finally{
				// TABLEの更新結果を確定(トランザクション処理終了)
		    	writable_db.endTransaction();
		    }
		} else {
			// With a caller's database, the insert joins whatever transaction the caller has open.
			db.insertOrThrow("T_DUNGEON_UNIT", null, values);
		}
	}

	//=========================================================================
	// ダンジョンユニット情報更新
	//=========================================================================
	public void update(SQLiteDatabase db, TDungeonUnitDto dto){
		ContentValues values = new ContentValues();

		// 登録内容
		if(dto.lv != null){
			values.put("LV", dto.lv);
		}
		if(dto.hp != null){
			values.put("HP", dto.hp);
		}
		if(dto.maxHp != null){
			values.put("MAX_HP", dto.maxHp);
		}
		if(dto.ap != null){
			values.put("AP", dto.ap);
		}
		if(dto.maxAp != null){
			values.put("MAX_AP", dto.maxAp);
		}
		if(dto.pAtk != null){
			values.put("P_ATK", dto.pAtk);
		}
		if(dto.mAtk != null){
			values.put("M_ATK", dto.mAtk);
		}
		if(dto.pDef != null){
			values.put("P_DEF", dto.pDef);
		}
		if(dto.mDef != null){
			values.put("M_DEF", dto.mDef);
		}
		if(dto.hit != null){
			values.put("HIT", dto.hit);
		}
		if(dto.avd != null){
			values.put("AVD", dto.avd);
		}
		if(dto.crt != null){
			values.put("CRT", dto.crt);
		}

		// 更新条件
		String where = "UNIT_ID = " + dto.unitId;

		if (db == null) {
			SQLiteDatabase writable_db = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			// TABLEの更新をON
			writable_db.beginTransaction();
			 try{
				// UPDATE
				writable_db.update("T_DUNGEON_UNIT", values, where, null);
				// TABLEのUPDATEの正常終了を通知
				writable_db.setTransactionSuccessful();
		    }finally{
				// TABLEの更新結果を確定(トランザクション処理終了)
		    	writable_db.endTransaction();
		    }
		} else {
			db.update("T_DUNGEON_UNIT", values, where, null);
		}
	}

	//=========================================================================
	// ダンジョンユニット情報削除(全件削除)
	//=========================================================================
	public void delete(SQLiteDatabase db){
		// No UNIT_ID or other condition is built, so the delete is not narrowed to any unit.
		String where = "";

		// A missing caller database gets its own transaction, so a failed delete is rolled back; a
		// passed one leaves commit to the caller.
		if (db == null) {
			SQLiteDatabase writable_db = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			// TABLEの更新をON
			writable_db.beginTransaction();
			 try{
				// DELETE
				writable_db.delete("T_DUNGEON_UNIT", where, null);
				// TABLEの更新の正常終了を通知
				writable_db.setTransactionSuccessful();
		    }finally{
				// TABLEの更新結果を確定(トランザクション処理終了)
		    	writable_db.endTransaction();
		    }
		} else {
			db.delete("T_DUNGEON_UNIT", where, null);
		}
	}
}
