package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.fragment.QuestDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class QuestActivityTest extends AppTest {

	private Intent homeIntent;

	@Before
	public void registerPlayer() throws Exception {
		homeIntent = register("Quester");
	}

	/** Job 11: Home's quest button lists the unlocked normal stages (T_STAGE) and a tap opens that stage's detail. */
	@Test
	public void homeQuestListsUnlockedStagesAndTapOpensDetail() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		home.findViewById(R.id.rl_quest).performClick();
		QuestActivity quest = Robolectric.buildActivity(QuestActivity.class, nextStarted(home, QuestActivity.class)).setup().get();
		pump(100);

		GridView grid = quest.findViewById(R.id.grd_main);
		assertEquals(1 + 4, grid.getAdapter().getCount()); // stage 1 and four blanks
		assertEquals(1, ((StageInfoDto) grid.getAdapter().getItem(0)).mStageDto.stageId.intValue());
		grid.performItemClick(null, 1, 1); // a blank
		pump(100);
		assertNull(quest.getSupportFragmentManager().findFragmentByTag(QuestDetailFragment.class.getSimpleName()));

		grid.performItemClick(null, 0, 0);
		pump(100);
		assertNotNull(quest.getSupportFragmentManager().findFragmentByTag(QuestDetailFragment.class.getSimpleName()));
		assertEquals("STAGE  1", ((TextView) quest.findViewById(R.id.txt_name)).getText().toString());
	}

	/** Job 12: swiping to a party with units makes it the active party; an empty party's page does not. */
	@Test
	public void swipeSavesActivePartyOnlyForPartyWithUnits() throws Exception {
		db().execSQL("INSERT INTO T_PARTY (NO, UNIT_ID, ASSIST_FLG, SORT) VALUES (?, ?, ?, ?)", new Object[] {2, 1, 0, 1});
		QuestActivity quest = openDetail(1);
		ViewPager pager = quest.findViewById(R.id.vp_main);
		pager.setCurrentItem(1);
		pump(100);
		assertEquals(2, queryInt("SELECT ACT_PARTY_NO FROM T_USER"));
		pager.setCurrentItem(2);
		pump(100);
		assertEquals(2, queryInt("SELECT ACT_PARTY_NO FROM T_USER"));
	}

	/** Job 12: a toggled boost item is used up when the stage starts and the battle gets its flag; toggled twice or with none in stock, it is not. */
	@Test
	public void toggledItemIsUsedAndPassedToBattle() throws Exception {
		updateUser("UPDATE T_USER SET ITEM_DROP = ?, ITEM_EXP = ?", 2, 1);
		QuestActivity quest = openDetail(1);
		quest.findViewById(R.id.ll_item_drop).performClick();
		quest.findViewById(R.id.ll_item_exp).performClick();
		quest.findViewById(R.id.ll_item_exp).performClick();
		quest.findViewById(R.id.ll_item_rare).performClick(); // none in stock
		quest.findViewById(R.id.btn_start).performClick();

		StageInfoDto stage = (StageInfoDto) nextStarted(quest, BattleActivity.class).getSerializableExtra("ARG_STAGE_INFO_DTO");
		assertEquals(1, stage.mStageDto.stageId.intValue());
		assertTrue(stage.isItemDrop);
		assertFalse(stage.isItemExp);
		assertFalse(stage.isItemRare);
		assertEquals(1, queryInt("SELECT ITEM_DROP FROM T_USER"));
		assertEquals(1, queryInt("SELECT ITEM_EXP FROM T_USER"));
		assertEquals(0, queryInt("SELECT ITEM_RARE FROM T_USER"));
	}

	/** Job 12: a long press on a party unit opens its detail screen; coming back from it shows the party as it is now. */
	@Test
	public void longPressOpensUnitDetailAndReturnRefreshesParty() throws Exception {
		QuestActivity quest = openDetail(1);
		View unit = quest.findViewById(R.id.vp_main).findViewById(R.id.img_unit_main);
		assertTrue(unit.performLongClick());
		Intent detail = nextStarted(quest, UnitDetailActivity.class);
		assertEquals(1, detail.getIntExtra("ARG_UNIT_ID", 0));

		db().execSQL("UPDATE T_UNIT SET LV = ? WHERE UNIT_ID = ?", new Object[] {7, 1});
		shadowOf(quest).receiveResult(detail, Activity.RESULT_OK, new Intent());
		pump(100);
		TextView lv = quest.findViewById(R.id.vp_main).findViewById(R.id.txt_lv_main);
		assertEquals("7", lv.getText().toString());
	}

	/** btn_start's check: the active party has no units → quest_party_error, no battle. */
	@Test
	public void startWithEmptyPartyShowsPartyError() throws Exception {
		db().execSQL("DELETE FROM T_PARTY WHERE NO = ?", new Object[] {1});
		QuestActivity quest = openDetail(1);
		quest.findViewById(R.id.btn_start).performClick();
		assertEquals(quest.getString(R.string.quest_party_error), toastText());
		assertNull(shadowOf(quest).getNextStartedActivity());
	}

	/** btn_start on a boss stage asks NO x 2000 coins: too few → short_coin; enough → coins taken and the battle starts. */
	@Test
	public void bossStageChargesCoinsOrShowsShortCoin() throws Exception {
		QuestActivity quest = openDetail(2);
		quest.findViewById(R.id.btn_start).performClick();
		((ActionDialog) ShadowDialog.getLatestDialog()).btnPositive.performClick();
		assertEquals(quest.getString(R.string.short_coin), toastText());
		assertNull(shadowOf(quest).getNextStartedActivity());

		updateUser("UPDATE T_USER SET COIN = ?", 2500);
		quest = openDetail(2);
		quest.findViewById(R.id.btn_start).performClick();
		((ActionDialog) ShadowDialog.getLatestDialog()).btnPositive.performClick();
		assertNotNull(nextStarted(quest, BattleActivity.class));
		assertEquals(500, queryInt("SELECT COIN FROM T_USER"));
	}

	// ---------------------------------------------------------------------------------------------

	/** Changes T_USER and reloads the app's cached user, as the app does after its own updates. */
	/** The quest screen on the given tab (1 normal, 2 boss) with its first listed stage tapped. */
	private static QuestActivity openDetail(int stageType) throws Exception {
		QuestActivity quest = Robolectric.buildActivity(QuestActivity.class, new Intent()).setup().get();
		pump(100);
		if (stageType == 2) {
			quest.findViewById(R.id.txt_boss_label).performClick();
			pump(100);
		}
		((GridView) quest.findViewById(R.id.grd_main)).performItemClick(null, 0, 0);
		pump(100);
		return quest;
	}
}
