/*
 * Checks, through the sqlite_master catalogue, whether tables exist, using either the caller's
 * database or one opened from the shared static connection.
 */
package com.nordemex.plex.dao;

import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.helper.DBConnection;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.lang.StringUtils;

public class CommonDao extends AbstractDao{

	// コンストラクタ
	public CommonDao(Context tmpCtx){
		if(con == null){
			SQLiteDatabase.loadLibs(tmpCtx);
			con = DBConnection.getInstance(tmpCtx);
		}
	}

	/**
	 * テーブルの存在チェック
	 *
	 * @param db			データベース(nullの場合は内部の接続を使用)
	 * @param tableName		テーブル名
	 * @return boolean		存在フラグ
	 */
	public boolean existsTable(SQLiteDatabase db,String tableName){
		// SQL作成
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(*) AS CNT FROM ");
		sql.append("sqlite_master");
		sql.append(" WHERE ");
		sql.append("TYPE = 'table'");

		// WHERE句
		// TableName…ない場合はデータベース内状況の確認、存在する場合はそのテーブルだけの存在確認
		String[] args = null;
		// A non-empty name limits the count to that table and is bound as a parameter. A null or
		// empty name counts all tables, so the result then says whether the database has any
		// table.
		if(StringUtils.isNotEmpty(tableName)){
			sql.append(" AND ");
			sql.append("NAME");
			sql.append(" = ?");
			args = new String[]{ tableName };
		}

		Cursor cursor = null;
		if(db == null){
			String key = "DB_PASSPHRASE_PLACEHOLDER";

			cursor = con.getReadableDatabase(key).rawQuery(sql.toString(), args);
		}else{
			cursor = db.rawQuery(sql.toString(), args);
		}

		// 行が取得できない場合は true
		boolean exists = true;
		// COUNT(*) yields one row, so a count of 0 gives false and any other count gives true;
		// true also stands if no row comes back.
		if(cursor.moveToFirst()){
			exists = cursor.getInt(cursor.getColumnIndex("CNT")) != 0;
		}

		cursor.close();

		return exists;
	}

}
