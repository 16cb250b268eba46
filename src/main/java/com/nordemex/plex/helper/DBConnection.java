/*
 * Provides one shared SQLCipher open helper for the "plex.db" database at
 * Constant.DATABASE_VERSION; getInstance creates it lazily on first use and returns the same
 * object afterwards. onCreate and onUpgrade are empty, so opening the database creates or upgrades
 * no tables here.
 */
package com.nordemex.plex.helper;

import android.content.Context;

import com.nordemex.plex.constant.Constant;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * DBコネクション
 */
public class DBConnection extends SQLiteOpenHelper {

	/** コネクション */
	private static volatile DBConnection dbConnection;
	/** コンテキスト */
	private static Context context;
	/**
	 * インスタンス取得
	 * @param context
	 */
	public static DBConnection getInstance(Context context) {
		// Double-checked locking on the volatile field creates the instance at most once; only the
		// first caller's context is used and later contexts are ignored.
		if (dbConnection == null) {
			synchronized (DBConnection.class) {
				if (dbConnection == null) {
					dbConnection = new DBConnection(context);
				}
			}
		}
		return dbConnection;
	}
	private DBConnection(Context context) {
		super(context, "plex.db", null, Constant.DATABASE_VERSION);
		DBConnection.context = context;
	}
	/**
	 * DB生成時のイベント
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	/**
	 * DBのバージョンアップ時のイベント
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
