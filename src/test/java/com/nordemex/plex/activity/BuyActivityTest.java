package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.RequestQueue;
import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dto.ShopDto;
import com.nordemex.plex.util.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BuyActivityTest extends AppTest {

	/**
	 * Job 27: Home's SHOP opens the shop, which lists the SKUs' titles from the billing service the host binds; a tap
	 * on an unpaid pack starts no buy intent and gives no gems and no charge log.
	 */
	@Test
	public void shopListsSkusAndUnpaidTapGivesNothing() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, register("Buyer")).setup().get();
		home.findViewById(R.id.rl_buy).performClick();
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, nextStarted(home, BuyActivity.class)).setup().get();
		pump(100);
		ListView list = buy.findViewById(R.id.lst_main);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("plex_gem_2", ((ShopDto) list.getAdapter().getItem(1)).name);
		int gem = queryInt("SELECT GEM FROM T_USER");
		List<String> sent = watchRequests();

		list.performItemClick(null, 1, 1);
		pump(500);
		assertNull(shadowOf(buy).getLastIntentSenderRequest());
		assertEquals(gem, queryInt("SELECT GEM FROM T_USER"));
		assertFalse(sent.contains("charge_log.php"));
	}

	/** Job 27: two packs marked paid each go through Play's buy intent; Play's OK adds their gems and logs each charge. */
	@Test
	public void paidPacksGoThroughTheBuyIntentToGems() throws Exception {
		BuyActivity buy = openShop();
		int gem = queryInt("SELECT GEM FROM T_USER");
		List<String> sent = watchRequests();
		buyPaid(buy, 1, "plex_gem_2");
		buyPaid(buy, 3, "plex_gem_4");
		waitUntil(() -> Collections.frequency(sent, "charge_log.php") == 2, 10000);
		assertEquals(gem + 300 + 1000, queryInt("SELECT GEM FROM T_USER"));
		assertEquals(300 + 1000, queryInt("SELECT BUY_GEM FROM T_USER"));
		assertEquals(buy.getString(R.string.buy_item, "plex_gem_4"), toastText());
	}

	/** Job 27: a purchase left unconsumed is consumed when its SKU is tapped, and gives no gems on its own. */
	@Test
	public void tapConsumesLeftoverPurchaseWithoutGems() throws Exception {
		BuyActivity buy = openShop();
		int gem = queryInt("SELECT GEM FROM T_USER");
		IInAppBillingService.Stub.setPurchase("plex_gem_1", "leftover-token");
		((ListView) buy.findViewById(R.id.lst_main)).performItemClick(null, 0, 0);
		pump(100);
		assertTrue(new IInAppBillingService.Stub().getPurchases(3, buy.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		assertEquals(gem, queryInt("SELECT GEM FROM T_USER"));
	}

	/** Job 27: a cancelled or foreign result from the buy screen changes no gems. */
	@Test
	public void cancelledOrOtherResultChangesNoGems() throws Exception {
		BuyActivity buy = openShop();
		int gem = queryInt("SELECT GEM FROM T_USER");
		buy.onActivityResult(10001, Activity.RESULT_CANCELED, purchase("plex_gem_5"));
		buy.onActivityResult(10002, Activity.RESULT_OK, purchase("plex_gem_5"));
		pump(100);
		assertEquals(gem, queryInt("SELECT GEM FROM T_USER"));
		assertEquals(0, queryInt("SELECT BUY_GEM FROM T_USER"));
	}

	/** Job 28, its check: with fewer than 10 stages the secret shop stays shut. */
	@Test
	public void secretShopWaitsForTenStages() throws Exception {
		BuyActivity buy = openShop();
		buy.findViewById(R.id.ll_secret).performClick();
		pump(100);
		assertEquals(buy.getString(R.string.secret_wait), toastText());
		assertNull(shadowOf(buy).getNextStartedActivity());
	}

	/**
	 * Job 28: with 10 stages the secret shop opens; buying shop item 2 (unit 92 for 2000 coins) adds the unit,
	 * records the purchase, takes the coins, and the item is no longer listed; a bought item is named.
	 */
	@Test
	public void secretShopBuysUnitForCoins() throws Exception {
		BuyActivity buy = openShop();
		addStagesAndCoins(10000);
		buy.findViewById(R.id.ll_secret).performClick();
		SecretActivity secret = Robolectric.buildActivity(SecretActivity.class, nextStarted(buy, SecretActivity.class)).setup().get();
		ListView list = secret.findViewById(R.id.lst_main);
		assertEquals(10 + 1, list.getAdapter().getCount()); // ten items and the footer

		list.performItemClick(null, 1, 1);
		pump(100);
		shownActionDialog().btnPositive.performClick();
		pump(100);
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_WORLD_SHOP WHERE WORLD_SHOP_ID = ?", "2"));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_UNIT WHERE UNIT_ID = ?", "92"));
		assertEquals(8000, queryInt("SELECT COIN FROM T_USER"));
		SecretActivity again = Robolectric.buildActivity(SecretActivity.class).setup().get();
		ListView rest = again.findViewById(R.id.lst_main);
		assertEquals(9 + 1, rest.getAdapter().getCount());

		// an item is named by its type: shop item 8 is a rare up item for 8000 coins
		rest.performItemClick(null, 6, 6);
		pump(100);
		shownActionDialog().btnPositive.performClick();
		pump(100);
		assertEquals(again.getString(R.string.get_item, again.getString(R.string.item_type_11)), toastText());
		assertEquals(0, queryInt("SELECT COIN FROM T_USER"));
	}

	/** Job 28, its check: too few coins → toast short_coin, no dialog and nothing bought. */
	@Test
	public void secretShopShortCoin() throws Exception {
		openShop();
		addStagesAndCoins(1500);
		SecretActivity secret = Robolectric.buildActivity(SecretActivity.class).setup().get();
		((ListView) secret.findViewById(R.id.lst_main)).performItemClick(null, 1, 1); // 2000 coins
		pump(100);
		assertEquals(secret.getString(R.string.short_coin), toastText());
		assertNull(shownActionDialog());
		assertEquals(0, queryInt("SELECT COUNT(*) FROM T_WORLD_SHOP"));
		assertEquals(1500, queryInt("SELECT COIN FROM T_USER"));
	}

	/** The dialog on screen if it is an ActionDialog. */
	private static ActionDialog shownActionDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ActionDialog && d.isShowing() ? (ActionDialog) d : null;
	}

	/** A registered user in the shop. */
	private static BuyActivity openShop() throws Exception {
		register("Buyer");
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
		pump(100);
		return buy;
	}

	/** Marks the pack paid and taps it; once its buy intent is started for request 10001, delivers Play's OK for it. */
	private static void buyPaid(BuyActivity buy, int position, String sku) {
		IntentSenderRequest before = shadowOf(buy).getLastIntentSenderRequest();
		IInAppBillingService.Stub.setPaid(sku);
		((ListView) buy.findViewById(R.id.lst_main)).performItemClick(null, position, position);
		IntentSenderRequest started = shadowOf(buy).getLastIntentSenderRequest();
		assertNotSame(before, started);
		assertEquals(10001, started.requestCode);
		buy.onActivityResult(10001, Activity.RESULT_OK, purchase(sku));
	}

	/** Play's result intent for a bought SKU. */
	private static Intent purchase(String sku) {
		return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku + "\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	/** Ten cleared stages, the user's coins set and the cached user reloaded. */
	private static void addStagesAndCoins(int coin) {
		for (int id = 1; id <= 10; id++) {
			db().execSQL("INSERT OR REPLACE INTO T_STAGE (STAGE_ID, NORMAL) VALUES (?, ?)", new Object[] {id, 1});
		}
		updateUser("UPDATE T_USER SET COIN = ?", coin);
	}

	/** The last path segment of every request the app's queue finishes from now on. */
	private static List<String> watchRequests() {
		List<String> done = new CopyOnWriteArrayList<String>();
		Global.requestQueue.addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
				String url = request.getUrl();
				done.add(url.substring(url.lastIndexOf('/') + 1));
			}
		});
		return done;
	}
}
