package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dialog.BonusDialog;
import com.nordemex.plex.dialog.MailDialog;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 6-10: the Home screen's login bonus and sync, mail, video gift, share and trial buttons. */
public class HomeActivityTest extends AppTest {

	private static final String USER_ITEMS = "SELECT ITEM_SUMMON + ITEM_MASTER + ITEM_RARE + GEM FROM T_USER";

	/** Job 6: on a new day Home grants the next M_BONUS row, and the sync stores the server's mail and sync date. */
	@Test
	public void loginOnANewDayGrantsTheNextBonusAndSyncStoresMail() throws Exception {
		Intent home = registerPastOpening();
		db().execSQL("UPDATE T_USER SET LOGIN_DAY = ?", new Object[] {day(-1)});
		reloadUser();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();

		assertTrue(ShadowDialog.getLatestDialog() instanceof BonusDialog);
		// M_BONUS row at index LOGIN_CNT 1 is BONUS_ID 2: 5 gems on the 10 a new user has
		assertEquals(15, queryInt("SELECT GEM FROM T_USER"));
		assertEquals(2, queryInt("SELECT LOGIN_CNT FROM T_USER"));
		assertEquals(day(0), queryInt("SELECT LOGIN_DAY FROM T_USER"));

		waitUntil(() -> queryInt("SELECT COUNT(*) FROM T_MAIL WHERE GET_FLG = 0") == 4, 20000);
		assertEquals(4, queryInt("SELECT MAIL_ID FROM T_USER"));
		assertEquals(200, queryInt("SELECT SP FROM T_USER"));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_USER WHERE SYNC_DATE LIKE ?",
				new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "%"));
		assertEquals("4", ((TextView) activity.findViewById(R.id.txt_unget)).getText().toString());
		assertEquals(15, queryInt("SELECT GEM FROM T_USER"));
	}

	/** Job 6: a second visit on the day of the last login shows no bonus and grants nothing. */
	@Test
	public void loginOnTheSameDayGrantsNoBonus() throws Exception {
		Intent home = registerPastOpening();
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		waitUntil(() -> queryInt("SELECT COUNT(*) FROM T_MAIL") == 4, 20000);

		assertFalse(ShadowDialog.getLatestDialog() instanceof BonusDialog);
		assertEquals(1, queryInt("SELECT LOGIN_CNT FROM T_USER"));
		assertEquals(10, queryInt("SELECT GEM FROM T_USER"));
	}

	/** Job 6: Home syncs at most every 10 minutes; a later visit syncs again. */
	@Test
	public void syncWaitsTenMinutesBetweenCalls() throws Exception {
		Intent home = registerPastOpening();
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		waitUntil(() -> queryInt("SELECT COUNT(*) FROM T_MAIL") == 4, 20000);
		forgetMail();

		Robolectric.buildActivity(HomeActivity.class, home).setup();
		pump(1000);
		assertEquals(0, queryInt("SELECT COUNT(*) FROM T_MAIL"));

		PreferenceUtils.setLong(app(), "SYSTEM_DATE", System.currentTimeMillis() - 11 * 60000);
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		waitUntil(() -> queryInt("SELECT COUNT(*) FROM T_MAIL") == 4, 20000);
	}

	/** Job 7: mail opens from rl_mail; tapping an unclaimed gift grants it once and marks it taken. */
	@Test
	public void claimingMailGrantsTheGiftOnce() throws Exception {
		HomeActivity activity = syncedHome();
		activity.findViewById(R.id.rl_mail).performClick();
		MailDialog dialog = (MailDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.lst_main);

		// newest first: 4 gem 10, 3 SP gift (nothing stored), 2 unit 5, 1 coin 1000
		list.performItemClick(null, 3, 3);
		assertEquals(1, queryInt("SELECT GET_FLG FROM T_MAIL WHERE MAIL_ID = 1"));
		assertEquals(1000, queryInt("SELECT COIN FROM T_USER"));
		assertEquals(1000, Global.tUserDto.coin.intValue());
		assertEquals(app().getString(R.string.get_mail), toastText());
		assertEquals("3", ((TextView) activity.findViewById(R.id.txt_unget)).getText().toString());

		list.performItemClick(null, 3, 3);
		assertEquals(1000, queryInt("SELECT COIN FROM T_USER"));
	}

	/** Job 7: a unit gift adds the unit to the player's units. */
	@Test
	public void claimingAUnitMailAddsTheUnit() throws Exception {
		HomeActivity activity = syncedHome();
		activity.findViewById(R.id.rl_mail).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lst_main);

		assertEquals(0, queryInt("SELECT COUNT(*) FROM T_UNIT WHERE UNIT_ID = 5"));
		list.performItemClick(null, 2, 2);
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_UNIT WHERE UNIT_ID = 5"));
		assertEquals(1, queryInt("SELECT GET_FLG FROM T_MAIL WHERE MAIL_ID = 2"));
	}

	/** Job 8: the video button plays the loaded ad; the day's gift it drew lands in T_USER and the toast names it. */
	@Test
	public void watchingTheVideoGrantsAGift() throws Exception {
		HomeActivity activity = syncedHome();
		String[] columns = {"ITEM_SUMMON", "ITEM_MASTER", "ITEM_RARE", "GEM"};
		String[] gifts = {app().getString(R.string.item_type_7), app().getString(R.string.item_type_13),
				app().getString(R.string.item_type_11), "5 " + app().getString(R.string.gem)};
		int[] amounts = {1, 1, 1, 5};
		int[] before = new int[4];
		for (int i = 0; i < 4; i++) {
			before[i] = queryInt("SELECT " + columns[i] + " FROM T_USER");
		}
		activity.findViewById(R.id.rl_video).performClick();

		String toast = toastText();
		for (int i = 0; i < 4; i++) {
			boolean drawn = toast.equals(app().getString(R.string.get_item, gifts[i]));
			assertEquals(toast, before[i] + (drawn ? amounts[i] : 0), queryInt("SELECT " + columns[i] + " FROM T_USER"));
		}
		assertTrue(toast, queryInt(USER_ITEMS) > before[0] + before[1] + before[2] + before[3]);
		assertEquals(queryInt("SELECT GEM FROM T_USER"), Global.tUserDto.gem.intValue());
	}

	/** Job 8: a tap before the ad has loaded only says so. */
	@Test
	public void videoTapBeforeTheAdLoadsShowsAToast() throws Exception {
		Intent home = registerPastOpening();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).create().start().resume().get();
		int before = queryInt(USER_ITEMS);
		activity.findViewById(R.id.rl_video).performClick();

		assertEquals("video ad loading...", toastText());
		assertEquals(before, queryInt(USER_ITEMS));
	}

	/** Job 8: after a gift the next one waits three minutes: no ad is loaded and the button is off. */
	@Test
	public void afterAVideoGiftTheNextWaitsThreeMinutes() throws Exception {
		Intent home = registerPastOpening();
		Robolectric.buildActivity(HomeActivity.class, home).setup().get().findViewById(R.id.rl_video).performClick();
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class, home).setup().get();

		assertEquals("0:03:00", ((TextView) again.findViewById(R.id.txt_video)).getText().toString());
		assertFalse(again.findViewById(R.id.rl_video).isEnabled());
	}

	/** Job 9: sharing sends the party's power to user_share_insert and starts a share with the server's text. */
	@Test
	public void shareSendsThePartyPower() throws Exception {
		HomeActivity activity = syncedHome();
		activity.findViewById(R.id.rl_twitter).performClick();

		Intent share = nextShare(activity);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.matches("Power [1-9]\\d* http://127\\.0\\.0\\.1:\\d+/share/\\d+"));
		assertEquals("text/plain", share.getType());
	}

	/** Job 9: with an empty party the plain share text goes out at once, without the server. */
	@Test
	public void shareWithAnEmptyPartySharesThePlainText() throws Exception {
		HomeActivity activity = syncedHome();
		db().execSQL("DELETE FROM T_PARTY");
		activity.findViewById(R.id.rl_twitter).performClick();

		Intent share = shadowOf(activity).getNextStartedActivity();
		assertNotNull(share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app().getString(R.string.share_2), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Job 10: the trial button only says it is coming. */
	@Test
	public void trialShowsTheWaitToast() throws Exception {
		HomeActivity activity = syncedHome();
		activity.findViewById(R.id.rl_trial).performClick();
		assertEquals(app().getString(R.string.trial_wait), toastText());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// --- helpers ---

	/** A registered user who has seen the opening (job 3 sets IS_OPENING), so Home runs its own onResume. */
	private static Intent registerPastOpening() throws Exception {
		Intent home = register("Thome");
		PreferenceUtils.setBoolean(app(), "IS_OPENING", true);
		return home;
	}

	private HomeActivity syncedHome() throws Exception {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, registerPastOpening()).setup().get();
		waitUntil(() -> queryInt("SELECT COUNT(*) FROM T_MAIL") == 4, 20000);
		return activity;
	}

	private static void forgetMail() {
		db().execSQL("DELETE FROM T_MAIL");
		db().execSQL("UPDATE T_USER SET MAIL_ID = 0");
		reloadUser();
	}

	private static void reloadUser() {
		Global.tUserDto = null;
		CacheUtil.setUser(app());
	}

	private static int day(int offset) {
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offset * 86400000L)));
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent nextShare(Activity from) throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent next;
			while ((next = shadowOf(from).getNextStartedActivity()) != null) {
				if (Intent.ACTION_SEND.equals(next.getAction())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		}, 20000);
		return found[0];
	}
}
