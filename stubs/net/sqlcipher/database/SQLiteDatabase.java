/*
 * Stand-in for SQLCipher's SQLiteDatabase. SQLCipher's native library does not load on the JVM, so every
 * call hands on to android.database.sqlite, which Robolectric runs on real SQLite. There is no encryption
 * here: the key the callers pass is ignored.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** SQLCipher loads its native library here; Android's SQLite needs nothing. */
	public static void loadLibs(Context context) {
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			return new SqlCursor(db.rawQuery(sql, selectionArgs));
		} catch (android.database.sqlite.SQLiteException e) {
			throw wrap(e);
		}
	}

	public void execSQL(String sql) {
		try {
			db.execSQL(sql);
		} catch (android.database.sqlite.SQLiteException e) {
			throw wrap(e);
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		try {
			db.execSQL(sql, bindArgs);
		} catch (android.database.sqlite.SQLiteException e) {
			throw wrap(e);
		}
	}

	public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
		try {
			return db.insertOrThrow(table, nullColumnHack, values);
		} catch (android.database.sqlite.SQLiteException e) {
			throw wrap(e);
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void close() {
		db.close();
	}

	private static SQLiteException wrap(android.database.sqlite.SQLiteException e) {
		SQLiteException wrapped = new SQLiteException(e.getMessage());
		wrapped.initCause(e);
		return wrapped;
	}

	private static class SqlCursor extends CursorWrapper implements Cursor {
		SqlCursor(android.database.Cursor cursor) {
			super(cursor);
		}
	}
}
