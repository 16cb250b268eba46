/*
 * Robolectric tests for the unit grid and the screens reached from it. They cover sorting and
 * opening a unit, picking a unit for a party slot from UnitEditActivity, removing a unit in remove
 * mode, and reading bond rows in BondActivity. Each test seeds T_UNIT rows straight through db()
 * and clicks the views a player would. It then checks the adapters' items and the T_PARTY or
 * T_UNIT rows the clicks wrote. Units are found by id in the grid adapter rather than by fixed
 * position, since the sort order and items without a unit decide where a unit lands.
 */
package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dialog.StatusDialog;
import com.nordemex.plex.dialog.UnitDetailDialog;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.UnitMatchDto;

import org.junit.Test;
import org.robolectric.Robolectric;


public class UnitListActivityTest extends AppTest {

	/** Job 20: Home rl_unit → the list (level sort, then rank sort), long-press → quick view, tap → detail → btn_status. */
	@Test
	public void unitListSortsAndOpensQuickViewDetailAndStatus() throws Exception {
		HomeActivity home = home(register("Browser"));
		home.findViewById(R.id.rl_unit).performClick();
		UnitListActivity list = Robolectric.buildActivity(UnitListActivity.class, nextStarted(home, UnitListActivity.class)).setup().get();
		GridView grid = list.findViewById(R.id.grd_main);
		// Under the starting level sort unit 1 leads; after one tap on ll_sort the label reads
		// Rank and unit 4 leads, read from the same grid's adapter.
		assertEquals(1, unitAt(grid, 0));
		list.findViewById(R.id.ll_sort).performClick();
		assertEquals("Rank", ((TextView) list.findViewById(R.id.txt_sort)).getText().toString());
		assertEquals(4, unitAt(grid, 0));
		// The long-press goes straight to the grid's listener with a null view.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, indexOf(grid, 1), 0);
		assertNotNull(shown(UnitDetailDialog.class));
		grid.performItemClick(null, indexOf(grid, 1), 0);
		Intent detailIntent = nextStarted(list, UnitDetailActivity.class);
		// The tapped unit's id reaches the detail screen only through the ARG_UNIT_ID extra.
		assertEquals(1, detailIntent.getIntExtra("ARG_UNIT_ID", 0));
		UnitDetailActivity detail = Robolectric.buildActivity(UnitDetailActivity.class, detailIntent).setup().get();
		detail.findViewById(R.id.btn_status).performClick();
		assertNotNull(shown(StatusDialog.class));
	}

	/** Job 23: Home rl_edit → UnitEditActivity, tap the empty second slot → the list in edit mode → the picked unit is saved in slot 2. */
	@Test
	public void editPutsThePickedUnitIntoTheActivePartySlot() throws Exception {
		Intent homeIntent = register("Editor");
		// Unit 2 gives the list a unit outside the party; unit 1 already sits in slot 1, as the
		// last assertion confirms.
		addUnit(2, 1);
		UnitListActivity list = pickFor(homeIntent, R.id.img_unit_main_2);
		GridView grid = list.findViewById(R.id.grd_main);
		grid.performItemClick(null, indexOf(grid, 2), 0);
		// In edit mode a pick closes the list with RESULT_OK instead of opening the detail screen.
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// SORT holds the slot number, 2 here, and the row is written with ASSIST_FLG 0 for this
		// main slot.
		assertEquals(2, queryInt("SELECT SORT FROM T_PARTY WHERE NO = 1 AND UNIT_ID = 2 AND ASSIST_FLG = 0"));
		assertEquals(1, queryInt("SELECT SORT FROM T_PARTY WHERE NO = 1 AND UNIT_ID = 1"));
	}

	/** A unit picked for another slot leaves its old slot: the party never holds it twice. */
	@Test
	public void pickingAUnitAlreadyInThePartyMovesIt() throws Exception {
		UnitListActivity list = pickFor(register("Editor"), R.id.img_unit_main_3);
		GridView grid = list.findViewById(R.id.grd_main);
		grid.performItemClick(null, indexOf(grid, 1), 0);
		// One row for party 1 with SORT 3: unit 1 moved from slot 1 to slot 3 rather than being
		// copied.
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_PARTY WHERE NO = 1"));
		assertEquals(3, queryInt("SELECT SORT FROM T_PARTY WHERE NO = 1 AND UNIT_ID = 1"));
	}

	/** Job 23's remove mode: btn_remove, then a tap on a filled slot deletes its party row instead of opening the list. */
	@Test
	public void removeModeTakesTheTappedUnitOutOfTheParty() throws Exception {
		HomeActivity home = home(register("Editor"));
		home.findViewById(R.id.rl_edit).performClick();
		UnitEditActivity edit = Robolectric.buildActivity(UnitEditActivity.class, nextStarted(home, UnitEditActivity.class)).setup().get();
		pump(100);
		// Remove mode must be switched on before the slot tap, or the tap would open the list
		// instead.
		edit.findViewById(R.id.btn_remove).performClick();
		edit.findViewById(R.id.img_unit_main_1).performClick();
		assertEquals(0, queryInt("SELECT COUNT(*) FROM T_PARTY WHERE NO = 1"));
		// Drains every intent the edit screen started and fails if any of them targets
		// UnitListActivity.
		for (Intent next; (next = shadowOf(edit).getNextStartedActivity()) != null; ) {
			assertNotEquals(UnitListActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	/** Job 24: btn_bond → BondActivity; a bond needs every member owned and an average level of 50. */
	@Test
	public void bondNeedsEveryMemberOwnedAtAverageLevelFifty() throws Exception {
		HomeActivity home = home(register("Bonder"));
		db().execSQL("UPDATE T_UNIT SET LV = ? WHERE UNIT_ID = 1", new Object[] {50});
		// Levels sit on each side of the rule: units 1 and 11 average exactly 50 and pass, units 2
		// and 12 average 49.5, and unit 13 is never added.
		addUnit(11, 50);
		addUnit(2, 60);
		addUnit(12, 39);
		addUnit(3, 99);
		home.findViewById(R.id.rl_unit).performClick();
		UnitListActivity list = Robolectric.buildActivity(UnitListActivity.class, nextStarted(home, UnitListActivity.class)).setup().get();
		list.findViewById(R.id.btn_bond).performClick();
		BondActivity bond = Robolectric.buildActivity(BondActivity.class, nextStarted(list, BondActivity.class)).setup().get();
		ListView rows = bond.findViewById(R.id.lst_main);
		// Footer rows are subtracted so only the ten bond rows are counted.
		assertEquals(10, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		assertTrue(match(rows, 0).isBond);      // units 1 and 11: 50 + 50
		assertFalse(match(rows, 1).isBond);     // units 2 and 12: 60 + 39 < 100
		assertFalse(match(rows, 2).isBond);     // unit 13 not owned
		// The failed bond still reports 99, unit 3's level.
		assertEquals(99, match(rows, 2).lv);
	}

	/** Home rl_edit → UnitEditActivity (party 1), tap a slot image → the list in edit mode for it. */
	private static UnitListActivity pickFor(Intent homeIntent, int slotImage) throws Exception {
		HomeActivity home = home(homeIntent);
		home.findViewById(R.id.rl_edit).performClick();
		UnitEditActivity edit = Robolectric.buildActivity(UnitEditActivity.class, nextStarted(home, UnitEditActivity.class)).setup().get();
		// The slot is tapped only after pump(100), the same wait the remove test uses after
		// building the edit screen.
		pump(100);
		edit.findViewById(slotImage).performClick();
		Intent pick = nextStarted(edit, UnitListActivity.class);
		// The list must arrive flagged for editing, or a tap would open the detail screen instead
		// of saving a pick.
		assertTrue(pick.getBooleanExtra("ARG_IS_EDIT", false));
		return Robolectric.buildActivity(UnitListActivity.class, pick).setup().get();
	}

	private static HomeActivity home(Intent homeIntent) {
		return Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
	}

	/** An owned unit at a level (the columns TUnitDao.insert sets; stats left 0). */
	private static void addUnit(int unitId, int lv) {
		// Every added unit gets A_SKILL_LV 1; stats and other columns keep their defaults.
		db().execSQL("INSERT INTO T_UNIT (UNIT_ID, LV, A_SKILL_LV) VALUES (?, ?, 1)", new Object[] {unitId, lv});
	}

	private static int unitAt(GridView grid, int position) {
		// Assumes the item holds a unit: a position whose mUnitDto is null would throw, unlike
		// indexOf, which skips such items.
		return ((UnitDto) grid.getAdapter().getItem(position)).mUnitDto.unitId;
	}

	/**
	 * Linear search for the first item whose unit id matches; a missing unit fails with its id in
	 * the AssertionError.
	 */
	private static int indexOf(GridView grid, int unitId) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			UnitDto dto = (UnitDto) grid.getAdapter().getItem(i);
			if (dto.mUnitDto != null && dto.mUnitDto.unitId == unitId) {
				return i;
			}
		}
		throw new AssertionError("unit " + unitId + " not listed");
	}

	private static UnitMatchDto match(ListView rows, int position) {
		// A plain cast of the adapter item, so callers pass only positions before the footers.
		return (UnitMatchDto) rows.getAdapter().getItem(position);
	}
}
