/*
 * Loads and updates the dungeon progress row in T_DUNGEON: best and current wave, turn and damage
 * figures, HP, AP, unit data text and a status. select maps only the first row the cursor returns.
 * update writes back just the fields the DTO has set, keyed by DUNGEON_ID. Each method uses the
 * caller's SQLiteDatabase when one is passed, and otherwise opens one through the connection set
 * up in the constructor.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.TDungeonDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.TDungeonSchema;

import net.sqlcipher.database.SQLiteDatabase;

public class TDungeonDao extends AbstractDao implements TDungeonSchema {

	//=========================================================================
	// コンストラクタ
	//=========================================================================
	public TDungeonDao(Context con){
		// The SQLCipher libraries are loaded and con is set only while the inherited con field is
		// still null.
		if (this.con == null) {
			SQLiteDatabase.loadLibs(con);
			this.con = DBConnection.getInstance(con);
		}
	}

	//=========================================================================
	// ダンジョン情報取得(先頭の1件)
	//=========================================================================
	public TDungeonDto select(SQLiteDatabase db){
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		for(int i = 0; i < COLUM_LIST.length; i++){
			query.append(COLUM_LIST[i]);
			if(i < COLUM_LIST.length - 1){
				query.append(",");
			}
		}
		query.append(" FROM ");
		query.append("T_DUNGEON");
		query.append(" WHERE 1=1 ");

		Cursor cursor;
		if (db == null) {
			cursor = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(query.toString(), null);
		} else {
			cursor = db.rawQuery(query.toString(), null);
		}

		// Null is returned when the table is empty. If several rows exist, only the first one from
		// the cursor is mapped, and no ORDER BY decides which one that is.
		TDungeonDto result = null;
		if(cursor.moveToFirst()){
			result = new TDungeonDto();
			result.dungeonId = cursor.getInt(cursor.getColumnIndex("DUNGEON_ID"));
			result.bestWave = cursor.getInt(cursor.getColumnIndex("BEST_WAVE"));
			result.bestTurn = cursor.getInt(cursor.getColumnIndex("BEST_TURN"));
			result.bestMaxDamage = cursor.getInt(cursor.getColumnIndex("BEST_MAX_DAMAGE"));
			result.bestTotalDamage = cursor.getInt(cursor.getColumnIndex("BEST_TOTAL_DAMAGE"));
			result.wave = cursor.getInt(cursor.getColumnIndex("WAVE"));
			result.turn = cursor.getInt(cursor.getColumnIndex("TURN"));
			result.maxDamage = cursor.getInt(cursor.getColumnIndex("MAX_DAMAGE"));
			result.totalDamage = cursor.getInt(cursor.getColumnIndex("TOTAL_DAMAGE"));
			result.hp = cursor.getInt(cursor.getColumnIndex("HP"));
			result.ap = cursor.getInt(cursor.getColumnIndex("AP"));
			result.unitData = cursor.getString(cursor.getColumnIndex("UNIT_DATA"));
			result.status = cursor.getInt(cursor.getColumnIndex("STATUS"));
		}
		cursor.close();
		return result;
	}

	//=========================================================================
	// ダンジョン情報更新
	//=========================================================================
	public void update(SQLiteDatabase db, TDungeonDto dto){
		ContentValues values = new ContentValues();

		// 登録内容
		if(dto.bestWave != null){
			values.put("BEST_WAVE", dto.bestWave);
		}
		if(dto.bestTurn != null){
			values.put("BEST_TURN", dto.bestTurn);
		}
		if(dto.bestMaxDamage != null){
			values.put("BEST_MAX_DAMAGE", dto.bestMaxDamage);
		}
		if(dto.bestTotalDamage != null){
			values.put("BEST_TOTAL_DAMAGE", dto.bestTotalDamage);
		}
		if(dto.wave != null){
			values.put("WAVE", dto.wave);
		}
		if(dto.turn != null){
			values.put("TURN", dto.turn);
		}
		if(dto.maxDamage != null){
			values.put("MAX_DAMAGE", dto.maxDamage);
		}
		if(dto.totalDamage != null){
			values.put("TOTAL_DAMAGE", dto.totalDamage);
		}
		if(dto.hp != null){
			values.put("HP", dto.hp);
		}
		if(dto.ap != null){
			values.put("AP", dto.ap);
		}
		if(dto.unitData != null){
			values.put("UNIT_DATA", dto.unitData);
		}
		if(dto.status != null){
			values.put("STATUS", dto.status);
		}

		// 更新条件
		String where = "DUNGEON_ID = " + dto.dungeonId;

		// A missing caller database gets its own transaction, which commits only when update
		// returns normally. A passed database leaves transaction control to the caller.
		if (db == null) {
			SQLiteDatabase writable_db = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			// TABLEの更新をON
			writable_db.beginTransaction();
			 try{
				// UPDATE
				writable_db.update("T_DUNGEON", values, where, null);
				// TABLEのUPDATEの正常終了を通知
				writable_db.setTransactionSuccessful();
		    }finally{
				// TABLEの更新結果を確定(トランザクション処理終了)
		    	writable_db.endTransaction();
		    }
		} else {
			db.update("T_DUNGEON", values, where, null);
		}
	}

}
