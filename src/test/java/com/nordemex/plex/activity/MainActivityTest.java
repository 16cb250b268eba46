package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.util.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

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

	/** Job 2's check: a one-letter nickname gets nickname_error and no call is made (no database built). */
	@Test
	public void shortNicknameShowsNicknameErrorAndRegistersNothing() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_new_game).performClick();
		((EditText) main.findViewById(R.id.edt_nickname)).setText("A");
		main.findViewById(R.id.btn_register).performClick();
		assertEquals(main.getString(R.string.nickname_error), toastText());
		pump(500);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(0, queryInt("SELECT COUNT(*) FROM sqlite_master WHERE name = ?", "T_USER"));
	}

	/** Job 1: with a stored user, a tap on the title screen loads the user and opens Home without the opening. */
	@Test
	public void launchWithStoredUserTapOpensHome() throws Exception {
		register("Tester");
		Global.tUserDto = null; // a new launch: nothing in memory
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Tester", Global.tUserDto.name);
		main.findViewById(R.id.root).performClick();
		Intent home = nextStarted(main, HomeActivity.class);
		assertFalse(home.getBooleanExtra("ARG_OPENING", true));
		assertTrue(main.isFinishing());
	}

	/** Job 1's check: with no user and the server out of reach, version_get fails into the server_error toast. */
	@Test
	public void networkErrorWithoutUserShowsServerError() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_new_game).performClick();
		((EditText) main.findViewById(R.id.edt_nickname)).setText("Tester");
		String[] keys = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
		String[] saved = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			saved[i] = System.getProperty(keys[i]);
		}
		try {
			// every connection, loopback included, goes through a proxy port nobody listens on
			System.setProperty(keys[0], "127.0.0.1");
			System.setProperty(keys[1], String.valueOf(closedPort()));
			System.setProperty(keys[2], "");
			main.findViewById(R.id.btn_register).performClick();
			waitUntil(() -> main.getString(R.string.server_error).equals(toastText()), 15000);
		} finally {
			for (int i = 0; i < keys.length; i++) {
				if (saved[i] == null) {
					System.clearProperty(keys[i]);
				} else {
					System.setProperty(keys[i], saved[i]);
				}
			}
		}
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Job 1's sync (sent back to the title after MST_VER): a newer master is fetched again and its version stored. */
	@Test
	public void versionGetWithNewerMasterReloadsMasterBeforeHome() throws Exception {
		register("Tester");
		db().execSQL("UPDATE T_USER SET MST_VER = ?", new Object[] {0});
		db().execSQL("DELETE FROM M_UNIT");
		Global.isVersionGet = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		nextStarted(main, HomeActivity.class);
		assertEquals(1, queryInt("SELECT MST_VER FROM T_USER"));
		assertTrue(queryInt("SELECT COUNT(*) FROM M_UNIT") >= 95);
	}

	/** Job 4: on another device, Continue with the backup code and password restores the saved user and opens Home. */
	@Test
	public void continueWithBackupCodeRestoresTheUserAndOpensHome() throws Exception {
		Intent home = register("Mover");
		int userId = Global.tUserDto.userId;
		String code = Global.tUserDto.code;
		db().execSQL("UPDATE T_USER SET COIN = ?", new Object[] {4321});
		backUp(home, "pass1234");
		// the other device: its own preferences (no IS_DELETE), no database yet
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		db().close();
		RuntimeEnvironment.getApplication().deleteDatabase("plex.db");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_continue).performClick();
		((EditText) main.findViewById(R.id.edt_code)).setText(code);
		((EditText) main.findViewById(R.id.edt_password)).setText("pass1234");
		main.findViewById(R.id.btn_register).performClick();
		Intent next = nextStarted(main, HomeActivity.class);
		assertFalse(next.getBooleanExtra("ARG_OPENING", true));
		assertEquals(4321, queryInt("SELECT COIN FROM T_USER WHERE USER_ID = ? AND CODE = ? AND NAME = ?", "" + userId, code, "Mover"));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_TUTORIAL"));
		assertEquals(userId, (int) Global.tUserDto.userId);
		HomeActivity restored = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertFalse(restored.isFinishing());
	}

	/** Job 4's checks: a code not 6 long or a password with a symbol gets "ERROR"; a code the server lacks gets its NG. */
	@Test
	public void badCodeOrPasswordIsRefused() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_continue).performClick();
		EditText code = main.findViewById(R.id.edt_code);
		EditText password = main.findViewById(R.id.edt_password);
		code.setText("ABC");
		password.setText("pass1234");
		main.findViewById(R.id.btn_register).performClick();
		assertEquals("ERROR", toastText());
		ShadowToast.reset();
		code.setText("ABCDEF");
		password.setText("pass_1234");
		main.findViewById(R.id.btn_register).performClick();
		assertEquals("ERROR", toastText());
		pump(500);
		assertEquals(0, queryInt("SELECT COUNT(*) FROM sqlite_master WHERE name = ?", "T_USER"));
		password.setText("pass1234");
		main.findViewById(R.id.btn_register).performClick();
		waitUntil(() -> String.valueOf(toastText()).startsWith("NG : "), 15000);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(0, queryInt("SELECT COUNT(*) FROM T_USER"));
	}

	/** Job 5 as a player does it (Home, settings, backup, confirm), to make a backup to restore. */
	private static void backUp(Intent homeIntent, String password) throws Exception {
		homeIntent.putExtra("ARG_OPENING", false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		home.findViewById(R.id.rl_setting).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted(home, SettingActivity.class)).setup().get();
		setting.findViewById(R.id.btn_backup).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
		((EditText) dialog.findViewById(R.id.edt_confirm)).setText(password);
		dialog.findViewById(R.id.btn_backup).performClick();
		((ActionDialog) ShadowDialog.getLatestDialog()).btnPositive.performClick();
		nextStarted(setting, MainActivity.class);
	}

	private static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
