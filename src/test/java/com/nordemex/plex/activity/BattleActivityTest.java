package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dialog.BattleStartDialog;
import com.nordemex.plex.dialog.StageStartDialog;
import com.nordemex.plex.dialog.SupportSkillDialog;
import com.nordemex.plex.dto.BattleInfoDto;
import com.nordemex.plex.dto.MovePosDto;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MDeployDto;
import com.nordemex.plex.dto.entity.MStageDto;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.view.BattleGLSurfaceView;
import com.nordemex.plex.view.battle.MapPart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 13: a quest stage played from QuestDetailFragment's btn_start to its result, with MapPart and the renderer stand-in. */
public class BattleActivityTest extends AppTest {

	/** Job 13 in auto mode: btn_start opens the battle, the party clears stage 1 and the result screen gets the win and the first-clear coins. */
	@Test
	public void autoBattleClearsTheStageAndOpensTheResult() throws Exception {
		newPlayer();
		db().execSQL("UPDATE M_DEPLOY SET HP = 100 WHERE STAGE_ID = 1");
		BattleActivity battle = startBattle(questStart(1, 1));
		battle.findViewById(R.id.rl_auto).performClick();
		assertTrue(Global.isAuto);

		StageInfoDto result = (StageInfoDto) nextStarted(battle, BattleResultActivity.class).getSerializableExtra("ARG_STAGE_INFO_DTO");
		assertEquals(0, (int) result.battleResult);
		assertEquals(result.turn, result.clearTurn);
		assertTrue(result.turn >= 1);
		assertTrue(hasReward(result, 4, 100));
	}

	/** Job 13 by touch: the player walks the unit with taps, attacks with a tap and BattleStartDialog, and clears the stage. */
	@Test
	public void touchMovesAndAttacksClearTheStage() throws Exception {
		newPlayer();
		db().execSQL("UPDATE M_DEPLOY SET HP = 100, AI_ACTION = 1, POS_Y = POS_Y - 8 WHERE STAGE_ID = 1");
		BattleActivity battle = startBattle(questStart(1, 1));
		BattleGLSurfaceView view = (BattleGLSurfaceView) battle.findViewById(R.id.sv_battle);
		int moves = 0;
		int attacks = 0;
		long end = System.currentTimeMillis() + 120000;
		while (shadowOf(battle).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			pump(100);
			BattleInfoDto b = Global.battleInfoDto;
			UnitDto me = b.activeUnitDto;
			if (me == null || me.enemyFlg || !me.turnFlg || b.battlePart != 1 || b.turnEndFlg || b.actionTurnEndFlg) {
				continue;
			}
			UnitDto target = attackTarget();
			if (target == null) {
				MovePosDto step = stepTowardsEnemy(me);
				if (step != null) {
					tap(view, step.posX, step.posY);
					moves++;
					target = attackTarget();
				}
			}
			if (target == null) {
				battle.findViewById(R.id.rl_wait).performClick();
				continue;
			}
			tap(view, target.tmpPosX, target.tmpPosY);
			pump(300);
			shown(BattleStartDialog.class).findViewById(R.id.ll_assist_off).performClick();
			assertEquals(3, b.battlePart);
			attacks++;
		}
		StageInfoDto result = (StageInfoDto) nextStarted(battle, BattleResultActivity.class).getSerializableExtra("ARG_STAGE_INFO_DTO");
		assertEquals(0, (int) result.battleResult);
		assertTrue(moves > 0);
		assertTrue(attacks > 0);
	}

	/** Job 13: a second tap on the skill button while the skill dialog is open opens no second dialog. */
	@Test
	public void skillButtonOpensOneSkillDialogAtATime() throws Exception {
		newPlayer();
		BattleActivity battle = startBattle(questStart(1, 1));
		waitUntil(() -> Global.battleInfoDto.activeUnitDto != null && !Global.battleInfoDto.activeUnitDto.enemyFlg, 60000);
		battle.findViewById(R.id.rl_skill).performClick();
		battle.findViewById(R.id.rl_skill).performClick();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SupportSkillDialog).count());
	}

	/**
	 * Job 13's defeat: passing the turn limit opens the continue dialog; continuing costs 5 gems and restarts the turns at 1;
	 * a second defeat offers no continue and ends on the result screen as a loss.
	 */
	@Test
	public void defeatOffersOneContinueForFiveGems() throws Exception {
		newPlayer();
		db().execSQL("UPDATE M_STAGE SET TURN_CNT = 1 WHERE STAGE_ID = 1");
		db().execSQL("UPDATE T_USER SET GEM = 12");
		reloadUser();
		BattleActivity battle = startBattle(questStart(1, 1));
		battle.findViewById(R.id.rl_auto).performClick();

		waitUntil(() -> shown(ActionDialog.class) != null, 60000);
		ActionDialog retry = shown(ActionDialog.class);
		assertEquals(battle.getString(R.string.end_retry_msg), ((TextView) retry.findViewById(R.id.txt_msg)).getText().toString());
		assertNull(shadowOf(battle).peekNextStartedActivity());
		retry.btnPositive.performClick();
		assertEquals(7, queryInt("SELECT GEM FROM T_USER"));
		assertTrue(Global.battleInfoDto.isRetry);
		waitUntil(() -> Global.battleInfoDto.stageInfoDto.turn == 1 && Global.battleInfoDto.activeUnitDto != null, 10000);

		StageInfoDto result = (StageInfoDto) nextStarted(battle, BattleResultActivity.class).getSerializableExtra("ARG_STAGE_INFO_DTO");
		assertEquals(1, (int) result.battleResult);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ActionDialog).count());
		assertEquals(7, queryInt("SELECT GEM FROM T_USER"));
	}

	/** btn_start's coin check on a boss stage: short of coins only a toast; with enough, the confirm charges no * 2000 and opens the battle. */
	@Test
	public void bossStageChargesCoinsOnlyWhenThePlayerHasThem() throws Exception {
		newPlayer();
		db().execSQL("UPDATE T_USER SET COIN = 1999");
		reloadUser();
		QuestActivity quest = Robolectric.buildActivity(QuestActivity.class,
				new Intent().putExtra("ARG_STAGE_TYPE", 2).putExtra("ARG_STAGE_ID", 13)).setup().get();
		quest.findViewById(R.id.btn_start).performClick();
		ActionDialog confirm = (ActionDialog) ShadowDialog.getLatestDialog();
		confirm.btnPositive.performClick();
		assertEquals(quest.getString(R.string.short_coin), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_msg)).getText().toString());
		assertTrue(confirm.isShowing());
		assertNull(shadowOf(quest).peekNextStartedActivity());

		db().execSQL("UPDATE T_USER SET COIN = 2500");
		reloadUser();
		confirm.btnPositive.performClick();
		Intent battle = shadowOf(quest).getNextStartedActivity();
		assertEquals(BattleActivity.class.getName(), battle.getComponent().getClassName());
		assertEquals(13, (int) ((StageInfoDto) battle.getSerializableExtra("ARG_STAGE_INFO_DTO")).mStageDto.stageId);
		assertEquals(500, queryInt("SELECT COIN FROM T_USER"));
		assertFalse(confirm.isShowing());
	}

	/** MapPart's end rules: every enemy down, waiting waves included; on a clear-type 2 stage the boss alone; the loss when no ally stands. */
	@Test
	public void clearNeedsEveryEnemyOrTheBossAndLossNeedsEveryAllyDown() {
		UnitDto ally = unit(false, 0, 0);
		UnitDto boss = unit(true, 1, 0);
		UnitDto minion = unit(true, 0, 0);
		UnitDto reinforcement = unit(true, 0, 3);
		Global.battleInfoDto = new BattleInfoDto();
		Global.battleInfoDto.stageInfoDto = new StageInfoDto();
		Global.battleInfoDto.stageInfoDto.battleType = 1;
		Global.battleInfoDto.stageInfoDto.mStageDto = new MStageDto();
		Global.battleInfoDto.stageInfoDto.mStageDto.clearType = 1;
		Global.battleInfoDto.unitList = Arrays.asList(ally, boss, minion, reinforcement);

		boss.deadFlg = true;
		reinforcement.deadFlg = true;
		assertFalse(MapPart.isClear());
		minion.deadFlg = true;
		assertFalse(MapPart.isClear());
		reinforcement.mDeployDto.waitTurn = 0;
		assertTrue(MapPart.isClear());

		minion.deadFlg = false;
		Global.battleInfoDto.stageInfoDto.mStageDto.clearType = 2;
		assertTrue(MapPart.isClear());
		boss.deadFlg = false;
		assertFalse(MapPart.isClear());

		assertFalse(MapPart.isAnnihilation());
		ally.deadFlg = true;
		assertTrue(MapPart.isAnnihilation());
	}

	// ----- helpers -----

	private static UnitDto unit(boolean enemy, int boss, int waitTurn) {
		UnitDto u = new UnitDto();
		u.enemyFlg = enemy;
		if (enemy) {
			u.mDeployDto = new MDeployDto();
			u.mDeployDto.bossFlg = boss;
			u.mDeployDto.waitTurn = waitTurn;
		}
		return u;
	}

	/** A registered player with battle speed and skip on (skip unlocked), so battles run fast. */
	private static void newPlayer() throws Exception {
		register("Tester");
		db().execSQL("UPDATE T_USER SET SPEED_FLG = 1, SKIP_VALID_FLG = 1, SKIP_FLG = 1");
		reloadUser();
	}

	private static void reloadUser() {
		Global.tUserDto = null;
		CacheUtil.setUser(RuntimeEnvironment.getApplication());
	}

	/** QuestActivity opened on a stage's QuestDetailFragment; btn_start tapped; the intent it starts. */
	private static Intent questStart(int stageType, int stageId) throws Exception {
		QuestActivity quest = Robolectric.buildActivity(QuestActivity.class,
				new Intent().putExtra("ARG_STAGE_TYPE", stageType).putExtra("ARG_STAGE_ID", stageId)).setup().get();
		quest.findViewById(R.id.btn_start).performClick();
		return nextStarted(quest, BattleActivity.class);
	}

	/** BattleActivity started with the intent; StageStartDialog tapped away once the map is ready (unless its 4 s timer was first). */
	private static BattleActivity startBattle(Intent intent) throws Exception {
		BattleActivity battle = Robolectric.buildActivity(BattleActivity.class, intent).setup().get();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof StageStartDialog));
		waitUntil(() -> Global.battleInfoDto.stageStartReadyFlg, 20000);
		StageStartDialog start = shown(StageStartDialog.class);
		if (start != null) {
			start.findViewById(R.id.root).performClick();
		}
		assertTrue(Global.battleInfoDto.stageStartFlg);
		return battle;
	}

	private static boolean hasReward(StageInfoDto info, int type, int value) {
		for (RewardDto r : info.rewardDtoList) {
			if (r.type == type && r.value == value) {
				return true;
			}
		}
		return false;
	}

	private static UnitDto attackTarget() {
		for (UnitDto u : Global.battleInfoDto.unitList) {
			if (u.enemyFlg && !u.deadFlg && u.atkTargetFlg) {
				return u;
			}
		}
		return null;
	}

	/** The free square in reach that is nearest to a living enemy. */
	private static MovePosDto stepTowardsEnemy(UnitDto me) {
		MovePosDto best = null;
		int bestDistance = Integer.MAX_VALUE;
		synchronized (me.mMovePosDtoList) {
			for (MovePosDto m : me.mMovePosDtoList) {
				int distance = Integer.MAX_VALUE;
				boolean free = true;
				for (UnitDto u : Global.battleInfoDto.unitList) {
					if (!u.deadFlg && u != me && u.tmpPosX == m.posX && u.tmpPosY == m.posY) {
						free = false;
					}
					if (u.enemyFlg && !u.deadFlg) {
						distance = Math.min(distance, Math.abs(u.tmpPosX - m.posX) + Math.abs(u.tmpPosY - m.posY));
					}
				}
				if (free && distance < bestDistance) {
					best = m;
					bestDistance = distance;
				}
			}
		}
		return best;
	}

	/** A finger down and up on a map square, as BattleGLSurfaceView takes it (x 0-2, y 0-3 upwards, camera offset). */
	static void tap(BattleGLSurfaceView view, int cellX, int cellY) {
		BattleInfoDto b = Global.battleInfoDto;
		float x = b.squareSizeX * (cellX + 0.5f) - b.cameraX;
		float y = b.squareSizeY * (cellY + 0.5f) - b.cameraY;
		float px = x / 2f * view.getWidth();
		float py = (3f - y) / 3f * view.getHeight();
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
	}
}
