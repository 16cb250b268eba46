package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nordemex.plex.AppTest;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	/** Job 2: a new user registers and Home opens with the opening, the database built and the user stored. */
	@Test
	public void registerBuildsTheDatabaseAndOpensHome() throws Exception {
		Intent home = register("Tester");
		assertTrue(home.getBooleanExtra("ARG_OPENING", false));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_USER WHERE NAME = ?", "Tester"));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_TUTORIAL"));
		assertTrue(queryInt("SELECT COUNT(*) FROM M_UNIT") >= 95);
	}

}
