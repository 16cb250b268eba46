package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.api.response.child.UserStage;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dto.BattleInfoDto;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.fragment.QuestRankingFragment;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.UnitStatusUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class BattleResultActivityTest extends AppTest {

	private static final String NAME = "Resulter";

	@Before
	public void registerPlayer() throws Exception {
		register(NAME);
	}

	/** Job 14: a won first clear marks the stage cleared, unlocks the next one only, adds the rewards and kills, shows the rank. */
	@Test
	public void wonStageIsRecordedUnlocksNextStageAndReflectsRewards() throws Exception {
		int coin = queryInt("SELECT COIN FROM T_USER"), gem = queryInt("SELECT GEM FROM T_USER"), sp = queryInt("SELECT SP FROM T_USER");
		BattleResultActivity result = Robolectric.buildActivity(BattleResultActivity.class, battleEnd(true, 4, 900)).setup().get();

		assertEquals(1, queryInt("SELECT NORMAL FROM T_STAGE WHERE STAGE_ID = ?", "1"));
		assertEquals(0, queryInt("SELECT NORMAL FROM T_STAGE WHERE STAGE_ID = ?", "2"));
		assertEquals(-1, queryInt("SELECT NORMAL FROM T_STAGE WHERE STAGE_ID = ?", "3"));
		assertEquals(4, queryInt("SELECT NORMAL_TURN FROM T_STAGE WHERE STAGE_ID = ?", "1"));
		assertEquals(900, queryInt("SELECT NORMAL_DAMAGE FROM T_STAGE WHERE STAGE_ID = ?", "1"));
		assertEquals(coin + 100, queryInt("SELECT COIN FROM T_USER"));
		assertEquals(gem + 5, queryInt("SELECT GEM FROM T_USER"));
		assertEquals(sp + 20, queryInt("SELECT SP FROM T_USER"));
		assertEquals(2, queryInt("SELECT ENEMY_CNT FROM T_USER"));
		assertEquals(900, queryInt("SELECT MAX_DAMAGE FROM T_USER"));
		assertEquals(View.VISIBLE, result.findViewById(R.id.img_clear).getVisibility());
		assertEquals(3 + 1, ((ListView) result.findViewById(R.id.lst_main)).getAdapter().getCount()); // rewards and the footer
		TextView rank = result.findViewById(R.id.txt_ranking);
		waitUntil(() -> rank.getText().toString().matches("\\d+"), 10000);
	}

	/** A lost battle records nothing: no clear, no unlock, no kills, no rewards, no rank. */
	@Test
	public void lostBattleRecordsNothing() throws Exception {
		int coin = queryInt("SELECT COIN FROM T_USER");
		BattleResultActivity result = Robolectric.buildActivity(BattleResultActivity.class, battleEnd(false, 4, 900)).setup().get();
		pump(500);
		assertEquals(0, queryInt("SELECT NORMAL FROM T_STAGE WHERE STAGE_ID = ?", "1"));
		assertEquals(-1, queryInt("SELECT NORMAL FROM T_STAGE WHERE STAGE_ID = ?", "2"));
		assertEquals(coin, queryInt("SELECT COIN FROM T_USER"));
		assertEquals(0, queryInt("SELECT ENEMY_CNT FROM T_USER"));
		assertEquals(View.GONE, result.findViewById(R.id.img_clear).getVisibility());
		assertEquals("-", ((TextView) result.findViewById(R.id.txt_ranking)).getText().toString());
	}

	/** Winning a cleared stage again keeps the unlocked next stage and still commits the result (no duplicate unlock). */
	@Test
	public void replayOfClearedStageStillCommits() throws Exception {
		Robolectric.buildActivity(BattleResultActivity.class, battleEnd(true, 4, 900)).setup();
		Robolectric.buildActivity(BattleResultActivity.class, battleEnd(true, 3, 1200)).setup();
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_STAGE WHERE STAGE_ID = ?", "2"));
		assertEquals(4, queryInt("SELECT ENEMY_CNT FROM T_USER"));
		assertEquals(1200, queryInt("SELECT MAX_DAMAGE FROM T_USER"));
	}

	/** Job 14 repeat + job 15: repeat reopens this stage's detail, whose ranking button lists the run just sent. */
	@Test
	public void repeatReopensStageAndRankingListsThisRun() throws Exception {
		BattleResultActivity result = Robolectric.buildActivity(BattleResultActivity.class, battleEnd(true, 4, 900)).setup().get();
		TextView rank = result.findViewById(R.id.txt_ranking);
		waitUntil(() -> rank.getText().toString().matches("\\d+"), 10000);
		result.findViewById(R.id.btn_repeat).performClick();
		assertTrue(result.isFinishing());

		QuestActivity quest = Robolectric.buildActivity(QuestActivity.class, nextStarted(result, QuestActivity.class)).setup().get();
		pump(100);
		assertEquals("STAGE  1", ((TextView) quest.findViewById(R.id.txt_name)).getText().toString());
		quest.findViewById(R.id.ll_ranking).performClick();
		pump(100);
		View ranking = quest.getSupportFragmentManager().findFragmentByTag(QuestRankingFragment.class.getSimpleName()).getView();
		ListView list = ranking.findViewById(R.id.lst_main);
		waitUntil(() -> list.getAdapter() != null, 10000);
		UserStage mine = null;
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount() - 1; i++) {
			UserStage s = (UserStage) adapter.getItem(i);
			if (NAME.equals(s.name)) {
				mine = s;
			}
		}
		assertNotNull(mine);
		assertEquals("4", mine.turn);
		assertEquals("900", mine.damage);
		assertEquals(rank.getText().toString(), ((TextView) ranking.findViewById(R.id.txt_ranking)).getText().toString());
	}

	/** Job 14: back opens the quest list (no stage chosen), home just closes the result. */
	@Test
	public void backOpensQuestListAndHomeCloses() throws Exception {
		BattleResultActivity result = Robolectric.buildActivity(BattleResultActivity.class, battleEnd(false, 4, 900)).setup().get();
		result.findViewById(R.id.btn_back).performClick();
		Intent quest = nextStarted(result, QuestActivity.class);
		assertEquals(0, quest.getIntExtra("ARG_STAGE_ID", 0));
		assertTrue(result.isFinishing());

		result = Robolectric.buildActivity(BattleResultActivity.class, battleEnd(false, 4, 900)).setup().get();
		result.findViewById(R.id.btn_home).performClick();
		assertTrue(result.isFinishing());
		assertEquals(null, shadowOf(result).getNextStartedActivity());
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * The state a battle of normal stage 1 leaves when it ends, built as the app builds it: the stage as QuestDetailFragment's
	 * btn_start hands it on, the units as BattleActivity.onCreate loads them (battleType 1), all enemies down and
	 * battleResult set as MapPart.turnEndRun does on a clear (or a loss), and the first-clear rewards of stage 1 as
	 * BattleActivity's resultListener lists them (coin, normal gem, SP 20; no equipment, plate or item on stage 1, no
	 * drops below stage 5). Returns the intent resultListener starts BattleResultActivity with.
	 */
	private static Intent battleEnd(boolean won, int turn, int damage) throws Exception {
		QuestActivity quest = Robolectric.buildActivity(QuestActivity.class, new Intent().putExtra("ARG_STAGE_ID", 1)).setup().get();
		pump(100);
		quest.findViewById(R.id.btn_start).performClick();
		StageInfoDto stage = (StageInfoDto) nextStarted(quest, BattleActivity.class).getSerializableExtra("ARG_STAGE_INFO_DTO");

		Context context = RuntimeEnvironment.getApplication();
		Global.battleInfoDto = new BattleInfoDto();
		Global.battleInfoDto.stageInfoDto = stage;
		Global.battleInfoDto.allyUnitDtoList = UnitStatusUtil.getAllyUnitList(context, Global.tUserDto.actPartyNo, null, true, 1, 1);
		Global.battleInfoDto.enemyUnitDtoList = UnitStatusUtil.getEnemyUnitList(context, stage.mStageDto.stageId);
		for (UnitDto enemy : Global.battleInfoDto.enemyUnitDtoList) {
			enemy.deadFlg = won;
		}
		stage.turn = turn;
		Global.battleInfoDto.damageTotal = damage;
		Global.battleInfoDto.damageMax = damage;
		stage.battleResult = won ? Constant.BATTLE_RESULT_WIN : Constant.BATTLE_RESULT_LOSE;

		stage.rewardDtoList = new ArrayList<RewardDto>();
		if (won && stage.tStageDto.normal == 0) {
			stage.rewardDtoList.add(reward(4, stage.mStageDto.coin));
			stage.rewardDtoList.add(reward(5, stage.mStageDto.normalGem));
			stage.rewardDtoList.add(reward(6, 20));
		}
		return new Intent(context, BattleResultActivity.class).putExtra("ARG_STAGE_INFO_DTO", stage);
	}

	private static RewardDto reward(int type, int value) {
		RewardDto reward = new RewardDto();
		reward.type = type;
		reward.value = value;
		return reward;
	}
}
