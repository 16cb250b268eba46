/*
 * Manages T_PARTY rows, each linking a TID and a NO to a unit, with an assist flag and a sort
 * value. selectAll reads every row, insert adds one row, and delete removes rows by TID or NO. A
 * null db means the shared connection is used, with a transaction of its own for writes; a given
 * db leaves the transaction to the caller.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.TPartyDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.TPartySchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TPartyDao extends AbstractDao implements TPartySchema{

	public TPartyDao(Context context){
    	// The libraries are loaded and the connection is obtained only while con is still null.
    	if(con ==null){
    	    SQLiteDatabase.loadLibs(context);
    		con = DBConnection.getInstance(context);
    	}
	}

	/**
	 * SELECT
	 * @param db null:共有接続を使う　null以外：指定の接続を使う
	 * @return 全件のリスト
	 */
	public List<TPartyDto> selectAll(SQLiteDatabase db){

		TPartyDto tParty = new TPartyDto();

		//SQL文を作成する
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		for(int i = 0 ; i < COLUM_LIST.length ; i ++){
			sql.append(COLUM_LIST[i]);
			if(i < COLUM_LIST.length -1 ){
				sql.append(",");
			}
		}
		sql.append(" FROM ");
		sql.append("T_PARTY");

		// No filter follows 1=1, so the whole table is read.
		sql.append(" WHERE 1=1 ");

		//SQL実行
		Cursor ch = null;
		if(db == null){
			SQLiteDatabase db2 = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
			ch = db2.rawQuery(sql.toString(), null);
		}else{
			ch = db.rawQuery(sql.toString(), null);
		}

		List<TPartyDto> list = new ArrayList<TPartyDto>();

		//情報セット取り出し
		if(ch.moveToFirst()) {
			do {

				// Each row is read into the current DTO, which is replaced after it is added so
				// that the entries stay distinct.
				tParty.tid = ch.getInt(ch.getColumnIndex("TID"));
				tParty.no = ch.getInt(ch.getColumnIndex("NO"));
				tParty.unitId = ch.getInt(ch.getColumnIndex("UNIT_ID"));
				tParty.assistFlg = ch.getInt(ch.getColumnIndex("ASSIST_FLG"));
				tParty.sort = ch.getInt(ch.getColumnIndex("SORT"));

				list.add(tParty);
				tParty = new TPartyDto();
			} while(ch.moveToNext());
		}

		//カーソルのクローズ
		ch.close();

		return list;

	}

	/**
	 * INSERT
	 * @param db null:共有接続を使う　null以外：指定の接続を使う
	 * @param dto 登録内容
	 */
	public void insert(SQLiteDatabase db, TPartyDto dto){

		ContentValues values = new ContentValues();

		values.put("TID", dto.tid);
		values.put("NO", dto.no);
		values.put("UNIT_ID", dto.unitId);
		values.put("ASSIST_FLG", dto.assistFlg);
		values.put("SORT", dto.sort);

		// A null db means the insert is committed here in its own transaction; otherwise the
		// caller's transaction covers it.
		if(db == null){
			SQLiteDatabase db2 = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			db2.beginTransaction();
			try {
				db2.insertOrThrow("T_PARTY", null, values);
				db2.setTransactionSuccessful();
			} finally {
				db2.endTransaction();
			}
		}else{
			db.insertOrThrow("T_PARTY", null, values);
		}

	}

	/**
	 * DELETE（noが指定された場合はnoの条件のみ、どちらも無い場合は全件）
	 */
	public void delete(SQLiteDatabase db, Integer tid, Integer no){

		String where = "";
		// no is checked after tid and overwrites where; for example, tid 2 with no 5 gives "NO =
		// 5".
		if(tid != null){
			where = "TID" + " = " + tid.toString();
		}
		if(no != null){
			where = "NO" + " = " + no.toString();
		}

		if(db == null){
			SQLiteDatabase db2 = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			db2.beginTransaction();
			try {
				// The delete is committed only if it completes without an exception.
				db2.delete("T_PARTY", where, null);
				db2.setTransactionSuccessful();
			} finally {
				db2.endTransaction();
			}
		}else{
			db.delete("T_PARTY", where, null);
		}
	}
}
