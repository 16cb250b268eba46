package com.nordemex.plex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.activity.FightActivity;
import com.nordemex.plex.activity.HomeActivity;
import com.nordemex.plex.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class MyFcmListenerServiceTest extends AppTest {

	/** Job 31: a push message while the player is in Home shows its body and opens the fight screen as a new task. */
	@Test
	public void pushShowsBodyAndOpensFight() throws Exception {
		Robolectric.buildActivity(HomeActivity.class, register("Pusher")).setup();
		pump(100);
		ShadowApplication app = drainStarted();
		deliver("A match is ready");
		assertEquals("A match is ready", toastText());
		Intent fight = app.getNextStartedActivity();
		assertNotNull(fight);
		assertEquals(FightActivity.class.getName(), fight.getComponent().getClassName());
		assertTrue((fight.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/** Job 31: with push turned off in the settings a message shows nothing and opens nothing. */
	@Test
	public void pushOffIgnoresMessage() throws Exception {
		register("Pusher");
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.btn_push).performClick();
		ShadowApplication app = drainStarted();
		int toasts = ShadowToast.shownToastCount();
		deliver("A match is ready");
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(app.getNextStartedActivity());
	}

	/** Job 31: a message during the fight screen shows its body but opens no second fight screen. */
	@Test
	public void pushDuringFightOpensNoSecondFight() throws Exception {
		register("Pusher");
		Robolectric.buildActivity(FightActivity.class).setup();
		pump(100);
		ShadowApplication app = drainStarted();
		deliver("Your turn");
		assertEquals("Your turn", toastText());
		assertNull(app.getNextStartedActivity());
	}

	private static void deliver(String body) {
		Robolectric.buildService(MyFcmListenerService.class).create().get()
				.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("body", body)));
	}

	/** The application's record of started activities, emptied. */
	private static ShadowApplication drainStarted() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		while (app.getNextStartedActivity() != null) {
			// passed over
		}
		return app;
	}
}
