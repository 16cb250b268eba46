package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.view.WorldGLSurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The stand-in's world 1: 20x20, cell id = y * 20 + x + 1; (3, 7) is blocked; (2, 2) opens stage 2; (6, 6) is the area boss (unit 7, stage 14). */
public class WorldActivityTest extends AppTest {

	/** Job 33: from the new user's square (0, 0) a touch on (1, 0) moves the unit there and saves the square as visited and as the position. */
	@Test
	public void touchNeighbourMovesAndSavesPosition() throws Exception {
		WorldGLSurfaceView map = openWorld(1);
		int stages = queryInt("SELECT COUNT(*) FROM T_STAGE");
		touch(map, 1, 0);
		assertEquals(1, (int) Global.battleInfoDto.worldUnitDto.posX);
		assertEquals(0, (int) Global.battleInfoDto.worldUnitDto.posY);
		assertEquals(2, queryInt("SELECT WORLD_MAP_ID FROM T_USER"));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_WORLD_MAP WHERE WORLD_MAP_ID = ?", "2"));
		assertEquals(stages, queryInt("SELECT COUNT(*) FROM T_STAGE"));
	}

	/** Job 33, event squares: a stage square releases its stage with a dialog; an area-boss square also records its unit and stage. */
	@Test
	public void eventSquaresReleaseStages() throws Exception {
		touch(openWorld(id(2, 3)), 2, 2);
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_STAGE WHERE STAGE_ID = ?", "2"));
		assertEquals(0, queryInt("SELECT STAGE_ID FROM T_WORLD_MAP WHERE WORLD_MAP_ID = ?", String.valueOf(id(2, 2))));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ActionDialog && dialog.isShowing());

		touch(openWorld(id(6, 7)), 6, 6);
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_STAGE WHERE STAGE_ID = ?", "14"));
		assertEquals(14, queryInt("SELECT STAGE_ID FROM T_WORLD_MAP WHERE WORLD_MAP_ID = ?", String.valueOf(id(6, 6))));
		assertEquals(7, queryInt("SELECT UNIT_ID FROM T_WORLD_MAP WHERE WORLD_MAP_ID = ?", String.valueOf(id(6, 6))));
	}

	/**
	 * Job 33: a stored position of 0 starts on square 145 (4, 7); from there a blocked neighbour and a square two
	 * steps away can't be reached; nothing moves or is saved.
	 */
	@Test
	public void blockedOrDistantSquareDoesNotMove() throws Exception {
		WorldGLSurfaceView map = openWorld(0);
		assertEquals(4, (int) Global.battleInfoDto.worldUnitDto.posX);
		assertEquals(7, (int) Global.battleInfoDto.worldUnitDto.posY);
		touch(map, 3, 7);
		touch(map, 4, 9);
		assertEquals(4, (int) Global.battleInfoDto.worldUnitDto.posX);
		assertEquals(7, (int) Global.battleInfoDto.worldUnitDto.posY);
		assertEquals(0, queryInt("SELECT WORLD_MAP_ID FROM T_USER"));
		assertEquals(0, queryInt("SELECT COUNT(*) FROM T_WORLD_MAP"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ActionDialog);
	}

	private static int id(int x, int y) {
		return y * 20 + x + 1;
	}

	/** A registered user (once) standing on the given square, the world screen open and its renderer ready for touches. */
	private static WorldGLSurfaceView openWorld(int worldMapId) throws Exception {
		if (Global.tUserDto == null) {
			register("Walker");
		}
		db().execSQL("UPDATE T_USER SET WORLD_MAP_ID = ?", new Object[] {worldMapId});
		Global.tUserDto.worldMapId = worldMapId;
		WorldActivity world = Robolectric.buildActivity(WorldActivity.class).setup().get();
		WorldGLSurfaceView map = world.findViewById(R.id.sv_world);
		waitUntil(() -> map.getRenderer().drawEndFlg, 20000);
		return map;
	}

	/** A tap (down and up) on the centre of square (x, y), in the view's pixels through the camera. */
	private static void touch(WorldGLSurfaceView map, int x, int y) throws Exception {
		float gx = Global.battleInfoDto.squareSizeX * (x + 0.5f) - Global.battleInfoDto.cameraX;
		float gy = Global.battleInfoDto.squareSizeY * (y + 0.5f) - Global.battleInfoDto.cameraY;
		float px = gx / 2f * map.getWidth();
		float py = (3f - gy) / 3f * map.getHeight();
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, px, py, 0));
		pump(50);
	}
}
