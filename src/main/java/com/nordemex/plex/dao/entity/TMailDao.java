/*
 * Stores mail rows in T_MAIL: a title, a comment, a receive date kept as "yyyy/MM/dd HH:mm:ss"
 * text, read and get flags, and reward columns for coin, gem, unit, equipment, skill and item
 * type. selectList filters by an optional mail id and get flag and returns the newest ids first.
 * insert fills in defaults for the date and flags, and update changes only the two flags. As in
 * the other DAOs, a null db means the shared connection is used, with a transaction of its own for
 * writes.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.TMailDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.TMailSchema;
import com.nordemex.plex.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TMailDao extends AbstractDao implements TMailSchema{


	/**
	 * コンストラクタ
	 * @param context
	 */
	public TMailDao(Context context){
    	// The native libraries are loaded and the shared connection is obtained only while con is
    	// still null.
    	if(con ==null){
    	    SQLiteDatabase.loadLibs(context);
    		con = DBConnection.getInstance(context);
    	}
	}


	/**
	 * SELECT（汎用検索）
	 * @param db null:共有接続を使う　null以外：指定の接続を使う
	 * @param paramDto 検索条件
	 * @return メールのリスト
	 */
	public List<TMailDto> selectList(SQLiteDatabase db, TMailDto paramDto){

		TMailDto tMail = new TMailDto();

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
		sql.append("T_MAIL");
		sql.append(" WHERE 1=1 ");

		//条件の指定
		if(paramDto != null){

			// Each non-null field adds one AND condition; a null paramDto, or one with both fields
			// null, returns every mail.
			if(paramDto.mailId != null){
				sql.append(" AND ");
				sql.append("MAIL_ID");
				sql.append(" = ");
				sql.append(paramDto.mailId.toString());
			}

			if(paramDto.getFlg != null){
				sql.append(" AND ");
				sql.append("GET_FLG");
				sql.append(" = ");
				sql.append(paramDto.getFlg.toString());
			}
		}

		sql.append(" ORDER BY ");
		sql.append("MAIL_ID");
		// A descending MAIL_ID puts the highest id first.
		sql.append(" DESC");



		// SQLを実行
		Cursor c = null;
		if(db == null){
			SQLiteDatabase db2 = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
			c = db2.rawQuery(sql.toString(), null);
		}else{
			c = db.rawQuery(sql.toString(), null);
		}

		List<TMailDto> list = new ArrayList<TMailDto>();

		//情報セット取り出し
		if(c.moveToFirst()){
			do{

				tMail.mailId = c.getInt(c.getColumnIndex("MAIL_ID"));
				tMail.title = c.getString(c.getColumnIndex("TITLE"));
				tMail.comment = c.getString(c.getColumnIndex("COMMENT"));
				// The date is parsed with the same pattern that insert uses to write it, so the
				// two must stay in step.
				tMail.receiveDate = DateUtil.string2date(c.getString(c.getColumnIndex("RECEIVE_DATE")), "yyyy/MM/dd HH:mm:ss");
				tMail.readFlg = c.getInt(c.getColumnIndex("READ_FLG"));
				tMail.getFlg = c.getInt(c.getColumnIndex("GET_FLG"));
				tMail.coin = c.getInt(c.getColumnIndex("COIN"));
				tMail.gem = c.getInt(c.getColumnIndex("GEM"));
				tMail.unitId = c.getInt(c.getColumnIndex("UNIT_ID"));
				tMail.equipId = c.getInt(c.getColumnIndex("EQUIP_ID"));
				tMail.skillId = c.getInt(c.getColumnIndex("SKILL_ID"));
				tMail.skillType = c.getInt(c.getColumnIndex("SKILL_TYPE"));
				tMail.skillLv = c.getInt(c.getColumnIndex("SKILL_LV"));
				tMail.itemType = c.getInt(c.getColumnIndex("ITEM_TYPE"));

				list.add(tMail);
				// A fresh DTO per row keeps the list entries separate.
				tMail = new TMailDto();
			} while(c.moveToNext());
		}

		//カーソルのクローズ
		c.close();

		return list;
	}




	/**
	 * INSERT
	 * @param db null:共有接続を使う　null以外：指定の接続を使う
	 * @param paramDto 登録内容
	 */
	public void insert(SQLiteDatabase db, TMailDto paramDto){

		ContentValues values = new ContentValues();

		values.put("MAIL_ID", paramDto.mailId);
		values.put("TITLE", paramDto.title);
		values.put("COMMENT", paramDto.comment);
		// A null receiveDate is stored as the current time in the shared date pattern.
		values.put("RECEIVE_DATE", DateUtil.date2string((paramDto.receiveDate == null)?(new Date()):paramDto.receiveDate, "yyyy/MM/dd HH:mm:ss"));
		// A null readFlg or getFlg is stored as 0 rather than left empty.
		values.put("READ_FLG", (paramDto.readFlg == null)?0:paramDto.readFlg);
		values.put("GET_FLG", (paramDto.getFlg == null)?0:paramDto.getFlg);
		values.put("COIN", paramDto.coin);
		values.put("GEM", paramDto.gem);
		values.put("UNIT_ID", paramDto.unitId);
		values.put("EQUIP_ID", paramDto.equipId);
		values.put("SKILL_ID", paramDto.skillId);
		values.put("SKILL_TYPE", paramDto.skillType);
		values.put("SKILL_LV", paramDto.skillLv);
		values.put("ITEM_TYPE", paramDto.itemType);

		if(db == null){
			SQLiteDatabase db2 = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			db2.beginTransaction();
			try {
				db2.insertOrThrow("T_MAIL", null, values);
				db2.setTransactionSuccessful();
			} finally {
				db2.endTransaction();
			}
		}else{
			db.insertOrThrow("T_MAIL", null, values);
		}
	}


	/**
	 * UPDATE
	 * @param db null:共有接続を使う　null以外：指定の接続を使う
	 * @param paramDto 更新内容（nullの項目は更新しない）
	 */
	public void update(SQLiteDatabase db, TMailDto paramDto){
		// Only READ_FLG and GET_FLG can change here, and only when they are non-null; every other
		// field of paramDto is ignored.
		ContentValues values = new ContentValues();

		if(paramDto.readFlg != null){
			values.put("READ_FLG", paramDto.readFlg);
		}

		if(paramDto.getFlg != null){
			values.put("GET_FLG", paramDto.getFlg);
		}

		// The row to update is matched by paramDto.mailId.
		String where = "MAIL_ID" + " = " + paramDto.mailId;

		if(db == null){
			SQLiteDatabase db2 = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			db2.beginTransaction();
			try {
				// The update runs inside its own transaction and is committed only if it returns
				// without an exception.
				db2.update("T_MAIL", values, where, null);
				db2.setTransactionSuccessful();
			} finally {
				db2.endTransaction();
			}
		}else{
			db.update("T_MAIL", values, where, null);
		}


	}


}
