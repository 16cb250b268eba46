package com.nordemex.plex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.activity.HomeActivity;
import com.nordemex.plex.activity.MainActivity;
import com.nordemex.plex.activity.SettingActivity;
import com.nordemex.plex.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BackupDialogTest extends AppTest {

	/** Job 5: settings, backup, a password, confirm: the tables go up, the device is marked and wiped, the title returns. */
	@Test
	public void backupUploadsWipesTheTablesAndReturnsToTheTitle() throws Exception {
		SettingActivity setting = openSettings();
		Dialog dialog = openBackupDialog(setting, "abc1", "abc1");
		dialog.findViewById(R.id.btn_backup).performClick();
		((ActionDialog) ShadowDialog.getLatestDialog()).btnPositive.performClick();
		Intent title = nextStarted(setting, MainActivity.class);

		assertTrue(setting.isFinishing());
		assertTrue(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "IS_DELETE"));
		for (String table : new String[] {"T_USER", "T_TUTORIAL", "T_UNIT", "T_PARTY", "T_STAGE"}) {
			assertEquals(table, 0, queryInt("SELECT COUNT(*) FROM " + table));
		}
		// the title screen of a backed-up device refuses to start
		MainActivity main = Robolectric.buildActivity(MainActivity.class, title).setup().get();
		main.findViewById(R.id.root).performClick();
		assertEquals(main.getString(R.string.backup_info), toastText());
	}

	/** Job 5's check: a confirmation that differs from the password is refused and nothing is asked or wiped. */
	@Test
	public void passwordMismatchShowsPasswordError() throws Exception {
		SettingActivity setting = openSettings();
		Dialog dialog = openBackupDialog(setting, "abc1", "abc2");
		dialog.findViewById(R.id.btn_backup).performClick();
		assertEquals("Password error", toastText());
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "IS_DELETE"));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_USER"));
	}

	/** A registered user's Home (as a later launch opens it), then its settings button. */
	private static SettingActivity openSettings() throws Exception {
		Intent homeIntent = register("Saver");
		homeIntent.putExtra("ARG_OPENING", false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		home.findViewById(R.id.rl_setting).performClick();
		return Robolectric.buildActivity(SettingActivity.class, nextStarted(home, SettingActivity.class)).setup().get();
	}

	private static Dialog openBackupDialog(SettingActivity setting, String password, String confirm) {
		setting.findViewById(R.id.btn_backup).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BackupDialog);
		((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
		((EditText) dialog.findViewById(R.id.edt_confirm)).setText(confirm);
		return dialog;
	}
}
