package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dialog.ActionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;


public class SummonActivityTest extends AppTest {

	/** Job 19: a ticket summon from Home draws one unit (new row or mastery up), spends the ticket and shows the result. */
	@Test
	public void ticketSummonAddsTheDrawnUnitAndSpendsTheTicket() throws Exception {
		SummonActivity summon = openSummon(register("Summoner"), "ITEM_SUMMON", 1);
		int owned = ownedUnits();
		summon.findViewById(R.id.btn_item_summon).performClick();
		confirm();
		GridView grid = summon.findViewById(R.id.grd_main);
		waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null, 60000);
		assertEquals(0, queryInt("SELECT ITEM_SUMMON FROM T_USER"));
		assertEquals(owned + 1, ownedUnits());
		assertEquals(1 + 4, grid.getAdapter().getCount());
	}

	/** Job 19's checks: no ticket → short_ticket, fewer than 30 gems (a new user has 10) → short_gem; nothing is asked. */
	@Test
	public void summonWithoutTicketsOrGemsShowsShortToasts() throws Exception {
		SummonActivity summon = openSummon(register("Summoner"), "ITEM_SUMMON", 0);
		summon.findViewById(R.id.btn_item_summon).performClick();
		assertEquals(summon.getString(R.string.short_ticket), toastText());
		summon.findViewById(R.id.btn_gem_summon).performClick();
		assertEquals(summon.getString(R.string.short_gem), toastText());
		assertNull(shown(ActionDialog.class));
		assertEquals(10, queryInt("SELECT GEM FROM T_USER"));
	}

	/** The 11-pull costs 300 gems (charged for 10 pulls), adds 30 SP per unit and draws 11 units; skip ends the animation. */
	@Test
	public void gemElevenPullChargesTenPullsAndGivesSpForEleven() throws Exception {
		SummonActivity summon = openSummon(register("Summoner"), "GEM", 300);
		int owned = ownedUnits();
		int sp = queryInt("SELECT SP FROM T_USER");
		summon.findViewById(R.id.btn_gem_summon_11).performClick();
		confirm();
		View skip = summon.findViewById(R.id.btn_skip);
		waitUntil(() -> skip.getVisibility() == View.VISIBLE, 30000);
		skip.performClick();
		GridView grid = summon.findViewById(R.id.grd_main);
		waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null, 10000);
		assertEquals(0, queryInt("SELECT GEM FROM T_USER"));
		assertEquals(sp + 330, queryInt("SELECT SP FROM T_USER"));
		assertEquals(owned + 11, ownedUnits());
		assertEquals(11 + 4, grid.getAdapter().getCount());
	}

	/** Job 19's failure path: a summon the server refuses stops the unit shadow and gives the controls back with a retry. */
	@Test
	public void refusedSummonStopsTheShadowAndOffersARetry() throws Exception {
		SummonActivity summon = openSummon(register("Summoner"), "ITEM_SUMMON", 1);
		updateUser("UPDATE T_USER SET TOKEN = ?", "unknown");
		summon.findViewById(R.id.btn_item_summon).performClick();
		confirm();
		waitUntil(() -> shown(ActionDialog.class) != null, 30000);
		assertEquals(View.GONE, summon.findViewById(R.id.img_unit_shadow).getVisibility());
		assertEquals(View.VISIBLE, summon.findViewById(R.id.ll_summon_info).getVisibility());
		assertEquals(1, queryInt("SELECT ITEM_SUMMON FROM T_USER"));
	}

	/** Home rl_summon → SummonActivity, with one T_USER counter set first (column from this class, value as a parameter). */
	private static SummonActivity openSummon(Intent homeIntent, String column, int value) throws Exception {
		updateUser("UPDATE T_USER SET " + column + " = ?", value);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		home.findViewById(R.id.rl_summon).performClick();
		return Robolectric.buildActivity(SummonActivity.class, nextStarted(home, SummonActivity.class)).setup().get();
	}

	/** Units owned plus copies drawn again: a summon adds one to this either way (insert, or mastery and limit up). */
	private static int ownedUnits() {
		return queryInt("SELECT COUNT(*) + TOTAL(LIMIT_CNT) FROM T_UNIT");
	}

	private static void confirm() {
		shown(ActionDialog.class).btnPositive.performClick();
	}
}
