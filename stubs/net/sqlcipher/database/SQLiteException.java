/*
 * Stand-in for SQLCipher's SQLiteException: Android's own, under SQLCipher's name.
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {

	public SQLiteException(String message) {
		super(message);
	}
}
