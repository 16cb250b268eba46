/*
 * Lists, inserts, updates and deletes the dungeon map cells in T_DUNGEON_MAP; each cell holds a
 * position, a map type, an object id and an activation count. Queries and deletes narrow to one
 * DUNGEON_MAP_ID only when an id is given, and update changes just ACTIVATE_CNT. Every method runs
 * on the passed database or, when that is null, on one opened through the constructor's
 * connection, with writes wrapped in their own transaction.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.TDungeonMapDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.TDungeonMapSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TDungeonMapDao extends AbstractDao implements TDungeonMapSchema {
	/**
	 * コンストラクタ
	 * @param con
	 */
	public TDungeonMapDao(Context con){
		// The SQLCipher libraries are loaded and con is set only while the inherited con field is
		// still null.
		if (this.con == null) {
			SQLiteDatabase.loadLibs(con);
			this.con = DBConnection.getInstance(con);
		}
	}

	/**
	 * ダンジョンマップ一覧取得
	 * @param dungeonMapId
	 */
	public List<TDungeonMapDto> selectList(SQLiteDatabase db, Integer dungeonMapId){
		// A fresh DTO replaces the added one after each row, so the list never holds the same
		// object twice.
		TDungeonMapDto dto = new TDungeonMapDto();
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		for(int i = 0; i < COLUM_LIST.length; i++){
			query.append(COLUM_LIST[i]);
			if(i < COLUM_LIST.length - 1){
				query.append(",");
			}
		}
		query.append(" FROM ");
		query.append("T_DUNGEON_MAP");
		query.append(" WHERE 1=1 ");

		// A null dungeonMapId leaves only WHERE 1=1 and returns every cell. An id such as 12
		// appends AND DUNGEON_MAP_ID = 12.
		if(dungeonMapId != null){
			query.append(" AND DUNGEON_MAP_ID = ");
			query.append(dungeonMapId.toString());
		}

		// クエリを実行
		Cursor cursor;
		if (db == null) {
			cursor = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(query.toString(), null);
		} else {
			cursor = db.rawQuery(query.toString(), null);
		}

		// 結果格納用のクラスに移す
		List<TDungeonMapDto> result = new ArrayList<>();
		// With no matching rows the loop is skipped and an empty list is returned.
		if(cursor.moveToFirst()){
			do{
				dto.dungeonMapId = cursor.getInt(cursor.getColumnIndex("DUNGEON_MAP_ID"));
				dto.posX = cursor.getInt(cursor.getColumnIndex("POS_X"));
				dto.posY = cursor.getInt(cursor.getColumnIndex("POS_Y"));
				dto.mapType = cursor.getInt(cursor.getColumnIndex("MAP_TYPE"));
				dto.dungeonObjectId = cursor.getInt(cursor.getColumnIndex("DUNGEON_OBJECT_ID"));
				dto.activateCnt = cursor.getInt(cursor.getColumnIndex("ACTIVATE_CNT"));
				result.add(dto);
				dto = new TDungeonMapDto();

			}while(cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * ダンジョンマップ登録
	 * @param dto
	 */
	public void insert(SQLiteDatabase db, TDungeonMapDto dto){
		// DUNGEON_MAP_ID is not put, so its value on the new row is left to the table definition.
		ContentValues values = new ContentValues();

		// 登録内容
		values.put("POS_X", dto.posX);
		values.put("POS_Y", dto.posY);
		values.put("MAP_TYPE", dto.mapType);
		values.put("DUNGEON_OBJECT_ID", dto.dungeonObjectId);
		values.put("ACTIVATE_CNT", dto.activateCnt);

		// The insert commits only if insertOrThrow returns; an exception ends the transaction
		// without setTransactionSuccessful, rolling it back.
		if (db == null) {
			SQLiteDatabase writable_db = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			// TABLEの更新をON
			writable_db.beginTransaction();
			 try{
				// INSERT
				writable_db.insertOrThrow("T_DUNGEON_MAP", null, values);
				// TABLEの更新の正常終了を通知
				writable_db.setTransactionSuccessful();
		    }finally{
				// TABLEの更新結果を確定(トランザクション処理終了)
		    	writable_db.endTransaction();
		    }
		} else {
			db.insertOrThrow("T_DUNGEON_MAP", null, values);
		}
	}

	//=========================================================================
	// ダンジョンマップ更新
	//=========================================================================
	public void update(SQLiteDatabase db, TDungeonMapDto dto){
		ContentValues values = new ContentValues();

		// 登録内容
		if(dto.activateCnt != null){
			values.put("ACTIVATE_CNT", dto.activateCnt);
		}

		// 更新条件
		String where = "DUNGEON_MAP_ID = " + dto.dungeonMapId;

		if (db == null) {
			SQLiteDatabase writable_db = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			// TABLEの更新をON
			writable_db.beginTransaction();
			 try{
				// UPDATE
				writable_db.update("T_DUNGEON_MAP", values, where, null);
				// TABLEのUPDATEの正常終了を通知
				writable_db.setTransactionSuccessful();
		    }finally{
				// TABLEの更新結果を確定(トランザクション処理終了)
		    	writable_db.endTransaction();
		    }
		} else {
			db.update("T_DUNGEON_MAP", values, where, null);
		}
	}

	/**
	 * ダンジョンマップ削除
	 * @param dungeonMapId
	 */
	public void delete(SQLiteDatabase db, Integer dungeonMapId){
		String where = "";
		// Only a non-null id narrows the delete to one DUNGEON_MAP_ID; a null id adds no id
		// condition.
		if(dungeonMapId != null){
			where = "DUNGEON_MAP_ID = " + dungeonMapId.toString();
		}

		// A missing caller database gets its own transaction; a passed one leaves commit and
		// rollback to the caller.
		if (db == null) {
			SQLiteDatabase writable_db = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			// TABLEの更新をON
			writable_db.beginTransaction();
			 try{
				// DELETE
				writable_db.delete("T_DUNGEON_MAP", where, null);
				// TABLEの更新の正常終了を通知
				writable_db.setTransactionSuccessful();
		    }finally{
				// TABLEの更新結果を確定(トランザクション処理終了)
		    	writable_db.endTransaction();
		    }
		} else {
			db.delete("T_DUNGEON_MAP", where, null);
		}
	}
}
