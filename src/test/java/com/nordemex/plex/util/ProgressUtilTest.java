package com.nordemex.plex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.activity.HomeActivity;
import com.nordemex.plex.activity.MainActivity;
import com.nordemex.plex.dialog.ProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The progress overlay every server call turns on and its reply (or error) turns off. */
public class ProgressUtilTest extends AppTest {

	/** Job 2's server chain: one overlay while it runs (a second on is a no-op), gone when Home opens. */
	@Test
	public void progressShowsOnceWhileRegisteringAndIsGoneWhenHomeOpens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_new_game).performClick();
		((EditText) main.findViewById(R.id.edt_nickname)).setText("Progress");
		main.findViewById(R.id.btn_register).performClick();
		ProgressUtil.on();
		ProgressUtil.on(main);

		List<Dialog> shown = progressDialogs();
		assertEquals(1, shown.size());
		assertTrue(shown.get(0).isShowing());

		nextStarted(main, HomeActivity.class);
		assertFalse(shown.get(0).isShowing());
	}

	/** off with nothing shown and on with no or a finishing activity do nothing; after off, on shows a new overlay. */
	@Test
	public void offIsNullSafeAndOnSkipsAFinishingActivity() throws Exception {
		ProgressUtil.off();
		ProgressUtil.on(null);
		MainActivity gone = Robolectric.buildActivity(MainActivity.class).setup().get();
		gone.finish();
		ProgressUtil.on(gone);
		assertEquals(0, progressDialogs().size());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgressUtil.on(main);
		ProgressUtil.off();
		ProgressUtil.off();
		ProgressUtil.on(main);
		List<Dialog> shown = progressDialogs();
		assertEquals(2, shown.size());
		assertTrue(shown.get(1).isShowing() && !shown.get(0).isShowing());
	}

	private static List<Dialog> progressDialogs() {
		List<Dialog> ret = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				ret.add(d);
			}
		}
		return ret;
	}
}
