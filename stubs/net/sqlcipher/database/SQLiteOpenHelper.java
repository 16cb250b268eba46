/*
 * Stand-in for SQLCipher's SQLiteOpenHelper: Android's own helper underneath, opened without a key
 * (SQLCipher's native library does not load on the JVM). The key argument is ignored.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper helper;
	private SQLiteDatabase database;

	public SQLiteOpenHelper(Context context, String name, Object factory, int version) {
		// The factory argument is ignored and Android's helper gets null, so cursors come from
		// Android's default factory instead of one passed in.
		helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
			}
		};
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return open(helper.getWritableDatabase());
	}

	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		return open(helper.getReadableDatabase());
	}

	private SQLiteDatabase open(android.database.sqlite.SQLiteDatabase db) {
		if (database == null || !database.isOpen()) {
			database = new SQLiteDatabase(db);
		}
		return database;
	}

	public synchronized void close() {
		helper.close();
		database = null;
	}
}
