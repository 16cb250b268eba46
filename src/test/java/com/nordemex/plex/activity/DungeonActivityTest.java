package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dto.BattleInfoDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.entity.MStageMapDto;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.view.BattleGLSurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;


/** Job 32: the dungeon, DungeonActivity's btn_start to a battleType 3 battle (MapPart, then ObjectPart's map) and back. */
public class DungeonActivityTest extends AppTest {

	/** Job 32: a won wave opens the dungeon map; placing the four drawn objects ends the wave: wave 2, party 3 levels up, back to DungeonActivity. */
	@Test
	public void wonWaveAndPlacedObjectsReturnToTheDungeonOneWaveOn() throws Exception {
		newPlayer();
		db().execSQL("UPDATE T_UNIT SET HP = 5000, P_ATK = 5000, M_ATK = 5000, P_DEF = 5000, M_DEF = 5000, HIT = 200 WHERE UNIT_ID = 1");
		BattleActivity battle = startDungeonBattle();
		int lv = queryInt("SELECT LV FROM T_DUNGEON_UNIT WHERE UNIT_ID = 1");
		battle.findViewById(R.id.rl_auto).performClick();

		BattleGLSurfaceView map = (BattleGLSurfaceView) battle.findViewById(R.id.sv_battle);
		waitUntil(() -> Global.battleInfoDto.battlePart == 5 && map.getRenderer().drawEndFlg, 120000);
		int[] slots = {R.id.rl_dungeon_object_1, R.id.rl_dungeon_object_2, R.id.rl_dungeon_object_3, R.id.rl_dungeon_object_4};
		pump(200);
		// the camera stays where the last fight left it: four squares in the open middle band of the screen
		BattleInfoDto b = Global.battleInfoDto;
		int[] at = new int[2];
		map.getLocationInWindow(at);
		List<float[]> squares = new ArrayList<float[]>();
		for (MStageMapDto square : b.stageInfoDto.mStageMapDtoList) {
			float x = (b.squareSizeX * (square.posX + 0.5f) - b.cameraX) / 2f;
			float y = (3f - (b.squareSizeY * (square.posY + 0.5f) - b.cameraY)) / 3f;
			if (squares.size() < slots.length && x > 0.1f && x < 0.9f && y > 0.3f && y < 0.6f) {
				squares.add(new float[] {at[0] + x * map.getWidth(), at[1] + y * map.getHeight()});
			}
		}
		for (int i = 0; i < slots.length; i++) {
			tapView(battle, battle.findViewById(slots[i]));
			tapWindow(battle, squares.get(i)[0], squares.get(i)[1]);
			assertEquals(View.VISIBLE, battle.findViewById(R.id.ll_dungeon_object_deploy).getVisibility());
			tapView(battle, battle.findViewById(R.id.ll_dungeon_object_deploy));
		}

		nextStarted(battle, DungeonActivity.class);
		assertEquals(2, queryInt("SELECT WAVE FROM T_DUNGEON"));
		assertEquals(1, queryInt("SELECT STATUS FROM T_DUNGEON"));
		assertEquals(4, queryInt("SELECT COUNT(*) FROM T_DUNGEON_MAP"));
		assertEquals(lv + 3, queryInt("SELECT LV FROM T_DUNGEON_UNIT WHERE UNIT_ID = 1"));
	}

	/** A lost wave marks the dungeon lost (status 2) and goes back; there btn_restart shows and restarts it at wave 1 without the old party. */
	@Test
	public void lostWaveReturnsToTheDungeonWhereRestartResetsIt() throws Exception {
		newPlayer();
		db().execSQL("UPDATE T_UNIT SET HP = 1, P_DEF = 0, M_DEF = 0, AVD = 0 WHERE UNIT_ID = 1");
		BattleActivity battle = startDungeonBattle();
		battle.findViewById(R.id.rl_auto).performClick();

		Intent back = nextStarted(battle, DungeonActivity.class);
		assertEquals(2, queryInt("SELECT STATUS FROM T_DUNGEON"));
		DungeonActivity dungeon = Robolectric.buildActivity(DungeonActivity.class, back).setup().get();
		View restart = dungeon.findViewById(R.id.btn_restart);
		assertEquals(View.VISIBLE, restart.getVisibility());
		restart.performClick();
		assertEquals(View.GONE, restart.getVisibility());
		assertEquals(1, queryInt("SELECT STATUS FROM T_DUNGEON"));
		assertEquals(1, queryInt("SELECT WAVE FROM T_DUNGEON"));
		assertEquals(0, queryInt("SELECT COUNT(*) FROM T_DUNGEON_UNIT"));
	}

	/** A player's tap on a view: through the window at the view's centre, so a view on top takes it first. */
	private static void tapView(Activity activity, View view) throws Exception {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tapWindow(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	private static void tapWindow(Activity activity, float x, float y) throws Exception {
		View window = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		pump(100);
	}

	/** A registered player with battle speed and skip on (skip unlocked), so battles run fast. */
	private static void newPlayer() throws Exception {
		register("Tester");
		updateUser("UPDATE T_USER SET SPEED_FLG = 1, SKIP_VALID_FLG = 1, SKIP_FLG = 1");
	}

	/** DungeonActivity by its intent, btn_start: the dungeon party is copied from party 1 and a battleType 3 battle on pattern 73 starts. */
	private static BattleActivity startDungeonBattle() throws Exception {
		DungeonActivity dungeon = Robolectric.buildActivity(DungeonActivity.class, new Intent()).setup().get();
		dungeon.findViewById(R.id.btn_start).performClick();
		Intent intent = nextStarted(dungeon, BattleActivity.class);
		StageInfoDto info = (StageInfoDto) intent.getSerializableExtra("ARG_STAGE_INFO_DTO");
		assertEquals(3, (int) info.battleType);
		assertEquals(73, (int) info.mStageDto.patternId);
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_DUNGEON_UNIT"));
		BattleActivity battle = Robolectric.buildActivity(BattleActivity.class, intent).setup().get();
		waitUntil(() -> Global.battleInfoDto.stageStartReadyFlg, 20000);
		return battle;
	}
}
