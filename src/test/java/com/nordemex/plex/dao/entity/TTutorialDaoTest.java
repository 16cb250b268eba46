package com.nordemex.plex.dao.entity;

import static org.junit.Assert.assertEquals;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.dto.entity.TTutorialDto;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** T_TUTORIAL as registration, restore and the one-time tutorial dialogs (TutorialUtil) use it. */
public class TTutorialDaoTest extends AppTest {

	private final TTutorialDao dao = new TTutorialDao(RuntimeEnvironment.getApplication());

	/** The row registration writes reads as fifty zero flags; an update writes only the flags it sets. */
	@Test
	public void updateWritesOnlyTheFlagsSetAndKeepsTheOthers() throws Exception {
		register("Tutor");
		List<TTutorialDto> rows = dao.selectAll(null);
		assertEquals(1, rows.size());
		for (int i = 1; i <= 50; i++) {
			assertEquals("x" + i, Integer.valueOf(0), flag(rows.get(0), i));
		}

		TTutorialDto shown = new TTutorialDto();
		shown.x3 = 1;
		shown.x50 = 1;
		dao.update(null, shown);
		TTutorialDto next = new TTutorialDto();
		next.x7 = 1;
		dao.update(null, next);
		dao.update(null, new TTutorialDto());

		TTutorialDto read = dao.selectAll(null).get(0);
		for (int i = 1; i <= 50; i++) {
			assertEquals("x" + i, Integer.valueOf(i == 3 || i == 7 || i == 50 ? 1 : 0), flag(read, i));
		}
	}

	/** A restore inserts the backup's flags (null as 0) in the caller's transaction: a rollback leaves no row. */
	@Test
	public void insertStoresTheGivenFlagsWithNullAsZeroInTheCallersTransaction() throws Exception {
		register("Restore");
		SQLiteDatabase db = db();
		db.delete("T_TUTORIAL", null, null);
		TTutorialDto backup = new TTutorialDto();
		backup.x2 = 1;
		backup.x41 = 1;

		db.beginTransaction();
		try {
			dao.insert(db, backup);
		} finally {
			db.endTransaction();
		}
		assertEquals(0, dao.selectAll(null).size());

		db.beginTransaction();
		try {
			dao.insert(db, backup);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		TTutorialDto read = dao.selectAll(null).get(0);
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_TUTORIAL"));
		for (int i = 1; i <= 50; i++) {
			assertEquals("x" + i, Integer.valueOf(i == 2 || i == 41 ? 1 : 0), flag(read, i));
		}
	}

	private static Integer flag(TTutorialDto dto, int no) throws Exception {
		return (Integer) TTutorialDto.class.getField("x" + no).get(dto);
	}
}
