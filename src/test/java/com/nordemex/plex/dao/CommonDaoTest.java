/*
 * Checks CommonDao.existsTable on a fresh database, then again after T_WORLD_SHOP is created by
 * hand.
 */
package com.nordemex.plex.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.helper.DBConnection;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;

public class CommonDaoTest extends AppTest {

	/** The launch job's "is the database built" check: MainActivity asks for T_WORLD_SHOP. */
	@Test
	public void existsTableIsFalseOnANewDatabaseAndTrueOnceTheTableExists() {
		Context context = RuntimeEnvironment.getApplication();
		CommonDao dao = new CommonDao(context);
		// Nothing has been created yet, so the lookup with a null database must report false.
		assertFalse(dao.existsTable(null, "T_WORLD_SHOP"));

		// The table is created through DBConnection's writable database, so the later call passing
		// null still finds it.
		SQLiteDatabase db = DBConnection.getInstance(context).getWritableDatabase("key");
		db.execSQL("CREATE TABLE T_WORLD_SHOP (WORLD_SHOP_ID INTEGER PRIMARY KEY)");
		assertTrue(dao.existsTable(null, "T_WORLD_SHOP"));
		// T_USER is not created in this test, and passing db explicitly still gives false for it.
		assertFalse(dao.existsTable(db, "T_USER"));
	}
}
