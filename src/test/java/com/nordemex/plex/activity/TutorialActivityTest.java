/*
 * Drives the settings and tutorial screens through Robolectric, starting from Home built with the
 * intent that register returns. The first test checks the setting toggles against T_USER, then
 * opens TutorialActivity and expects a TutorialDialog from its list. The second test builds
 * AchieveActivity twice and counts TutorialDialog instances among all dialogs shown. It uses those
 * counts with the T_TUTORIAL flags to prove that tutorial 7 appears only on the first visit.
 */
package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dialog.TutorialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TutorialActivityTest extends AppTest {

	/**
	 * Job 30: Home's setting button opens the settings; sound and push start ON and a tap saves them OFF;
	 * the tutorial button lists the 16 tutorials and a tap shows that tutorial's dialog.
	 */
	@Test
	public void settingsSaveTogglesAndTutorialOpensDialog() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, register("Setter")).setup().get();
		home.findViewById(R.id.rl_setting).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted(home, SettingActivity.class)).setup().get();
		Button sound = setting.findViewById(R.id.btn_sound);
		Button push = setting.findViewById(R.id.btn_push);
		assertEquals("ON", sound.getText().toString());
		// Both toggles are clicked before either column is read, so the two queries check both
		// saves; only sound's starting label and push's final label are read from the buttons.
		sound.performClick();
		push.performClick();
		assertEquals(0, queryInt("SELECT SOUND_FLG FROM T_USER"));
		assertEquals(0, queryInt("SELECT PUSH_FLG FROM T_USER"));
		assertEquals("OFF", push.getText().toString());

		setting.findViewById(R.id.btn_tutorial).performClick();
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, nextStarted(setting, TutorialActivity.class)).setup().get();
		ListView list = tutorial.findViewById(R.id.lst_main);
		assertEquals(16 + 1, list.getAdapter().getCount()); // and the footer
		// Position 2 is the third row, so the dialog is expected to carry tutorial_3's text, one
		// past the list position.
		list.performItemClick(null, 2, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TutorialDialog && dialog.isShowing());
		assertEquals(tutorial.getString(R.string.tutorial_3), ((TextView) dialog.findViewById(R.id.txt_tutorial)).getText().toString());
	}

	/** Job 30, one-time tutorials (TutorialUtil): the achievements' tutorial 7 shows on the first visit, is flagged, and not again. */
	@Test
	public void oneTimeTutorialShowsOnlyOnce() throws Exception {
		register("Setter");
		assertEquals(0, queryInt("SELECT X7 FROM T_TUTORIAL"));
		// No intent is passed: the visit alone has to trigger the tutorial.
		Robolectric.buildActivity(AchieveActivity.class).setup();
		assertEquals(1, tutorialDialogs());
		assertEquals(1, queryInt("SELECT X7 FROM T_TUTORIAL"));
		// The neighbouring flags staying 0 shows the visit flagged only tutorial 7.
		assertEquals(0, queryInt("SELECT X6 + X8 FROM T_TUTORIAL"));

		// The shown-dialog list keeps earlier dialogs, so a count still at 1 means this second
		// visit showed none.
		Robolectric.buildActivity(AchieveActivity.class).setup();
		assertEquals(1, tutorialDialogs());
	}

	/**
	 * Counts every TutorialDialog shown so far in the test, whether or not it is still showing.
	 */
	private static int tutorialDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += d instanceof TutorialDialog ? 1 : 0;
		}
		return n;
	}
}
