/*
 * Drives the gear screen through Robolectric and checks its effects both in the database and in
 * the on-screen coin headers. Each test seeds its state through openEquip, which reaches
 * EquipActivity by tapping rl_item on Home. Each test then taps views, accepts the ActionDialog
 * through confirm, and reads T_EQUIP, T_USER and T_PLATE with queryInt. The header helper reads
 * the coin label from either a dialog or an activity, so both screens can be checked for the same
 * total.
 */
package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dialog.EquipDialog;
import com.nordemex.plex.dialog.PlateListDialog;

import org.junit.Test;
import org.robolectric.Robolectric;


public class EquipActivityTest extends AppTest {

	/** Job 25: Home rl_item → tap the gear → open slot 2 (10,000 coins), then fit a plate into slot 1 (100 coins, the plate is used up). */
	@Test
	public void openingSlotTwoAndFittingAPlateChargeCoins() throws Exception {
		// 10100 coins covers slot 2 (10,000) plus one fitting (100), so the balance is expected to
		// fall to exactly 100 and then to 0.
		EquipActivity equip = openEquip(register("Smith"), 10100);
		((GridView) equip.findViewById(R.id.grd_main)).performItemClick(null, 0, 0);
		EquipDialog dialog = shown(EquipDialog.class);
		dialog.findViewById(R.id.ll_skill_2).performClick();
		confirm();
		// Opening slot 2 is seen as gear 5's LV rising from 1 to 2.
		assertEquals(2, queryInt("SELECT LV FROM T_EQUIP WHERE EQUIP_ID = 5"));
		assertEquals(100, queryInt("SELECT COIN FROM T_USER"));
		assertEquals("100 G", header(dialog));
		assertEquals("100 G", header(equip));
		dialog.findViewById(R.id.ll_skill_1).performClick();
		((ListView) shown(PlateListDialog.class).findViewById(R.id.lst_main)).performItemClick(null, 0, 0);
		// Row 0 is plate 1, so slot 1 should take its skill 2, type 1, LV 1.
		confirm();
		assertEquals(2, queryInt("SELECT SKILL_ID_1 FROM T_EQUIP WHERE EQUIP_ID = 5 AND SKILL_TYPE_1 = 1 AND LV_1 = 1"));
		assertEquals(0, queryInt("SELECT COIN FROM T_USER"));
		// Of the two seeded plates, only the one not fitted remains.
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_PLATE"));
		assertEquals("0 G", header(dialog));
		assertEquals("0 G", header(equip));
	}

	/** Slot 3 can't be bought before slot 2, and slot 2 needs the full 10,000 coins (short_coin, nothing charged). */
	@Test
	public void slotsOpenInOrderAndOnlyWithEnoughCoins() throws Exception {
		// 9999 is one coin short of slot 2's 10,000 price.
		EquipActivity equip = openEquip(register("Smith"), 9999);
		((GridView) equip.findViewById(R.id.grd_main)).performItemClick(null, 0, 0);
		EquipDialog dialog = shown(EquipDialog.class);
		dialog.findViewById(R.id.ll_skill_3).performClick();
		// Tapping slot 3 while slot 2 is closed must not even raise a confirmation.
		assertNull(shown(ActionDialog.class));
		dialog.findViewById(R.id.ll_skill_2).performClick();
		confirm();
		// After confirming with too few coins, only the short_coin toast appears, and LV and COIN
		// stay as seeded.
		assertEquals(equip.getString(R.string.short_coin), toastText());
		assertEquals(1, queryInt("SELECT LV FROM T_EQUIP WHERE EQUIP_ID = 5"));
		assertEquals(9999, queryInt("SELECT COIN FROM T_USER"));
	}

	/** Job 26: ll_plate → the plate list in sell mode; nothing selected sells nothing; a selected plate goes for rank x SP x LV x 10 coins. */
	@Test
	public void sellingASelectedPlateDeletesItForCoins() throws Exception {
		EquipActivity equip = openEquip(register("Seller"), 0);
		equip.findViewById(R.id.ll_plate).performClick();
		PlateListDialog plates = shown(PlateListDialog.class);
		plates.findViewById(R.id.ll_sell).performClick();
		// With nothing selected, ll_sell shows no confirmation.
		assertNull(shown(ActionDialog.class));
		((ListView) plates.findViewById(R.id.lst_main)).performItemClick(null, 0, 0);
		plates.findViewById(R.id.ll_sell).performClick();
		confirm();
		assertEquals(0, queryInt("SELECT COUNT(*) FROM T_PLATE WHERE PLATE_ID = 1"));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_PLATE WHERE PLATE_ID = 2"));
		// Plate 1 has rank 2 and LV 1, so by the rank x SP x LV x 10 rule 2 x 20 x 1 x 10 = 400
		// coins are added to COIN and TOTAL_COIN, both starting from 0.
		assertEquals(2 * 20 * 1 * 10, queryInt("SELECT COIN FROM T_USER"));
		assertEquals(2 * 20 * 1 * 10, queryInt("SELECT TOTAL_COIN FROM T_USER"));

		// a second sale in the same list adds to both totals
		((ListView) plates.findViewById(R.id.lst_main)).performItemClick(null, 0, 0);
		plates.findViewById(R.id.ll_sell).performClick();
		confirm();
		int coin = queryInt("SELECT COIN FROM T_USER");
		// Row 0 is now plate 2, so only a rise above 400 and equal totals are asserted.
		assertTrue(coin > 2 * 20 * 1 * 10);
		assertEquals(coin, queryInt("SELECT TOTAL_COIN FROM T_USER"));
		plates.findViewById(R.id.btn_close).performClick();
		// Gives the close time to settle before EquipActivity's header is read.
		pump(100);
		assertEquals(coin + " G", header(equip));
	}

	/**
	 * Gear 5 at LV 1 and two plates (1: battle skill 2, rank 2, LV 1, listed first; 2: battle skill 3, rank 1, LV 2), the
	 * user's coins set; then Home rl_item → EquipActivity.
	 */
	private static EquipActivity openEquip(Intent homeIntent, int coin) throws Exception {
		db().execSQL("INSERT INTO T_EQUIP (EQUIP_ID, LV) VALUES (?, ?)", new Object[] {5, 1});
		String sql = "INSERT INTO T_PLATE (PLATE_ID, SKILL_ID, SKILL_TYPE, SKILL_LV, RANK, INS_DATE) VALUES (?, ?, ?, ?, ?, ?)";
		db().execSQL(sql, new Object[] {1, 2, 1, 1, 2, "2026/01/01 10:00:00"});
		db().execSQL(sql, new Object[] {2, 3, 1, 2, 1, "2026/01/01 10:00:00"});
		// Coins are set before Home and EquipActivity are built so that both screens read the
		// seeded value.
		updateUser("UPDATE T_USER SET COIN = ?", coin);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		home.findViewById(R.id.rl_item).performClick();
		// Tapping rl_item only records the intent; nextStarted fetches it, and a separate
		// controller builds the activity.
		return Robolectric.buildActivity(EquipActivity.class, nextStarted(home, EquipActivity.class)).setup().get();
	}

	private static String header(Object screen) {
		// Dialogs have their own window, so the label is looked up in whichever screen's decor
		// view is passed.
		View root = screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : ((Activity) screen).getWindow().getDecorView();
		return ((TextView) root.findViewById(R.id.txt_header_option)).getText().toString();
	}

	private static void confirm() {
		// If no ActionDialog is showing, shown returns null and this call throws.
		shown(ActionDialog.class).btnPositive.performClick();
	}
}
