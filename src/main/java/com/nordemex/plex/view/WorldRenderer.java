/*
 * Draws the world map screen with OpenGL ES on the GL thread, reading all shared state from
 * Global.battleInfoDto. onSurfaceChanged sets the 2:3 aspect correction, has MapPart.setMapSize
 * compute square and unit sizes, and loads the map, range and unit textures; only then is
 * drawEndFlg raised. onDrawFrame projects a 2 by 3 world window shifted by the camera, draws the
 * map, visited and event squares, movable squares and the animated unit, then sleeps to hold about
 * 40 frames a second. touchPosition runs on the UI thread, lights the touched movable square and,
 * on release, hands it to the move listener.
 */
package com.nordemex.plex.view;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.MovePosDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.WorldMapDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PosUtil;
import com.nordemex.plex.util.UnitUtil;
import com.nordemex.plex.view.battle.MapPart;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * World map renderer. Loads the world textures in onSurfaceChanged, then draws the 20x20 map, the
 * visited and event squares, the movable squares and the unit each frame in the same 2 by 3 view
 * as BattleRenderer, its lower-left corner at cameraX, cameraY.
 */
public class WorldRenderer implements GLSurfaceView.Renderer {

	// 1帧最小描绘间隔（毫秒）
	private int frameRate = 1000 / 40;

	/**
	 * Kept from onSurfaceChanged for the glViewport call in every frame.
	 */
	private int width;
	private int height;

	/**
	 * WorldGLSurfaceView ignores touches until this is true, after every texture is loaded.
	 */
	public boolean drawEndFlg = false;

	// 角色图片
	private int texUnit;

	// True once the textures are loaded in the current context
	private boolean texLoadedFlg = false;

	// 事件颜色（eventType 1:ステージ 2:ボス 3:宝箱 4:ショップ 5:別ワールド）
	private static float[][] eventColor = {{0.3f, 0.6f, 1f}, {1f, 0.2f, 0.2f}, {1f, 0.85f, 0.2f}, {0.3f, 1f, 0.4f}, {0.8f, 0.4f, 1f}};

	/**
	 * A new surface brings a new GL context whose texture ids are gone, so the flag stops
	 * onSurfaceChanged from deleting stale ids.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		texLoadedFlg = false;
	}

	// 画面修正
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// Without an activity nothing is loaded and drawEndFlg stays false, so frames only clear
		// the screen.
		if (Global.baseActivity == null) {
			return;
		}

		// 2:3の比率に対する補正（BattleRendererと同じ）
		int adjustHeight = (int) ((float)height / 1.5f);
		// Example: 1080 by 1920 gives adjustHeight 1280, not below 1080, so adjustY = 1280 / 1080,
		// about 1.185, and adjustX stays 1.
		Global.battleInfoDto.adjustX = 1.0f;
		Global.battleInfoDto.adjustY = 1.0f;
		if (adjustHeight < width) {
			Global.battleInfoDto.adjustX = width / (float)adjustHeight;
		} else {
			Global.battleInfoDto.adjustY = adjustHeight / (float)width;
		}

		// マス目サイズ
		MapPart.setMapSize(0.0f);

		this.width  = width;
		this.height = height;

		// A new surface has a new context, so the textures are loaded again each time.
		// Within the same context the previous textures are deleted first.
		if (texLoadedFlg) {
			// The three ids loaded last time in this same context are freed before reloading.
			gl.glDeleteTextures(3, new int[]{Global.battleInfoDto.texMap, Global.battleInfoDto.texMoveRange, this.texUnit}, 0);
		}
		Resources r = Global.baseActivity.getApplicationContext().getResources();

		// 世界地图（worldIdごと）
		int worldId = Global.battleInfoDto.worldMapDtoList.get(0).mWorldMapDto.worldId;
		// The world comes from the first entry of worldMapDtoList, so the list must not be empty;
		// world 7 loads "world_map_007".
		Global.battleInfoDto.texMap = GraphicUtil.loadTexture(gl, r, Global.drawableMap.get("world_map_" + String.format("%03d", worldId)));

		// 移动范围
		Global.battleInfoDto.texMoveRange = GraphicUtil.loadTexture(gl, r, R.drawable.battle_range_01);

		// 角色
		this.texUnit = GraphicUtil.loadTexture(gl, r, Global.drawableMap.get("unit_m_" + String.format("%03d", Global.battleInfoDto.worldUnitId)));
		// Set after the loads so a later onSurfaceChanged in this context knows there are ids to
		// delete.
		texLoadedFlg = true;

		drawEndFlg = true;
	}

	// 画面绘制
	@Override
	public void onDrawFrame(GL10 gl) {

		// The screen is cleared even on the early returns, so nothing stale stays visible.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		if (Global.baseActivity == null || Global.battleInfoDto == null) {
			return;
		}

		// 画面生成前は描画しない
		if (!drawEndFlg) {
			return;
		}

		// Start time for the frame pacing at the end.
		long start = System.currentTimeMillis();

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The visible window is 2 units wide and 3 high; gluLookAt then moves it to start at
		// cameraX, cameraY.
		gl.glOrthof(0.0f, 2.0f, 0.0f, 3.0f, 0.5f, -0.5f);
		GLU.gluLookAt(gl,
			Global.battleInfoDto.cameraX, Global.battleInfoDto.cameraY, 0.0f,
			Global.battleInfoDto.cameraX, Global.battleInfoDto.cameraY, -1.0f,
			0.0f, 1.0f, 0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		try {
			float sqX = Global.battleInfoDto.squareSizeX;
			float sqY = Global.battleInfoDto.squareSizeY;

			// 世界地图
			GraphicUtil.setBasicTexture(gl,
					sqX * Global.battleInfoDto.squareWidth / 2f,
					sqY * Global.battleInfoDto.squareHeight / 2f,
					sqX * Global.battleInfoDto.squareWidth,
					sqY * Global.battleInfoDto.squareHeight,
					0, Global.battleInfoDto.texMap, 0f, 0f, 1f, 1f, 1, 1, 1, 1);

			// 踏破済み・イベントマス（未踏破のイベントは色付き、踏破済みは薄い白）
			for (WorldMapDto worldMapDto : Global.battleInfoDto.worldMapDtoList) {
				// A null event type counts as 0, so such a square is drawn only once visited.
				int eventType = worldMapDto.mWorldMapDto.eventType == null ? 0 : worldMapDto.mWorldMapDto.eventType;
				// Visited squares take precedence over event colours; event type 3 uses
				// eventColor[2].
				if (worldMapDto.isTravel()) {
					drawSquare(gl, worldMapDto.mWorldMapDto.posX, worldMapDto.mWorldMapDto.posY, 1f, 1f, 1f, 0.3f);
				} else if (eventType >= 1 && eventType <= 5) {
					float[] c = eventColor[eventType - 1];
					drawSquare(gl, worldMapDto.mWorldMapDto.posX, worldMapDto.mWorldMapDto.posY, c[0], c[1], c[2], 0.6f);
				}
			}

			// 移动可能マス（押下中は明るく）
			for (MovePosDto movePosDto : Global.battleInfoDto.worldMovePosDtoList) {
				// A pressed movable square is drawn opaque, the rest at 0.6.
				drawSquare(gl, movePosDto.posX, movePosDto.posY, 1f, 1f, 1f, movePosDto.downFlg ? 1f : 0.6f);
			}

			// 角色（移動モーション）
			UnitDto unitDto = Global.battleInfoDto.worldUnitDto;
			// The sprite is 1.5 unit heights tall and centred 0.75 unit heights above the square's
			// bottom edge, so its feet rest on that edge; animCnt / 25 picks one of four frames.
			GraphicUtil.setBasicTexture(gl,
					sqX * (unitDto.posX + 0.5f),
					sqY * unitDto.posY + Global.battleInfoDto.unitSizeY * 0.75f,
					Global.battleInfoDto.unitSizeX * 1.5f,
					Global.battleInfoDto.unitSizeY * 1.5f,
					0, this.texUnit,
					UnitUtil.getMoveMotionX(false), UnitUtil.getMoveMotionY(Global.battleInfoDto.animCnt / 25), 0.5f, 0.1875f, 1, 1, 1, 1);

			// 100フレームごとにリセット
			Global.battleInfoDto.animCnt++;
			if (Global.battleInfoDto.animCnt >= 100) {
				Global.battleInfoDto.animCnt = 0;
			}
		} catch (Exception e) {
			// Errors are printed so the render thread keeps running.
			e.printStackTrace();
		}

		// 描画間隔の管理
		long interval = System.currentTimeMillis() - start;
		// frameRate is 25 ms: a frame that took 10 ms sleeps 15 ms more.
		if (interval < this.frameRate) {
			this.sleep(this.frameRate - (int)interval);
		}
	}

	// マス目の描画（範囲画像に色を付ける）
	private void drawSquare(GL10 gl, int posX, int posY, float red, float green, float blue, float alpha) {
		// Square (posX, posY) is centred half a square in from its lower-left corner.
		GraphicUtil.setBasicTexture(gl,
				Global.battleInfoDto.squareSizeX * (posX + 0.5f),
				Global.battleInfoDto.squareSizeY * (posY + 0.5f),
				Global.battleInfoDto.squareSizeX,
				Global.battleInfoDto.squareSizeY,
				0, Global.battleInfoDto.texMoveRange, 0f, 0f, 1f, 1f, red, green, blue, alpha);
	}

	/**
	 * タッチ位置を受け取る（UIスレッド）。押下中の移動可能マスを点灯し、離した時はそのマスを
	 * downFlgのまま移動リスナーに渡す。
	 *
	 * @param firstTouchFlg 最初のタッチならtrue
	 * @param x タッチ位置x
	 * @param y タッチ位置y
	 */
	public synchronized void touchPosition(boolean firstTouchFlg, float x, float y) {

		// 判定はカメラ分ずらしたワールド座標で行う（ObjectPartと同じ）
		MovePosDto touchPosDto = null;
		// Touch x, y are screen units; adding the camera turns them into world units before
		// testing each movable square with PosUtil.rectCollision.
		List<MovePosDto> movePosDtoList = Global.battleInfoDto.worldMovePosDtoList;
		for (MovePosDto movePosDto : movePosDtoList) {
			// Every square's flag is cleared, so at most one square, the first hit, is lit.
			movePosDto.downFlg = false;
			if (touchPosDto == null && PosUtil.rectCollision(0.001f, Global.battleInfoDto.squareSizeX / 2f,
					0.001f, Global.battleInfoDto.squareSizeY / 2f,
					Global.battleInfoDto.cameraX + x,
					Global.battleInfoDto.squareSizeX * (movePosDto.posX + 0.5f),
					Global.battleInfoDto.cameraY + y,
					Global.battleInfoDto.squareSizeY * (movePosDto.posY + 0.5f))) {
				touchPosDto = movePosDto;
			}
		}

		// A touch on no movable square leaves all flags off and calls no listener.
		if (touchPosDto == null) {
			return;
		}
		touchPosDto.downFlg = true;

		// 移動（リスナーがdownFlgのマスを使う）
		if (!firstTouchFlg) {
			// Only a later touch, not the first, fires the move; the listener finds the square by
			// its downFlg.
			Global.worldMovePosTouchListener.callback();
		}
	}

	private void sleep(int wait) {
		try {
			// A zero or negative wait skips sleeping.
			if (wait > 0) {
				Thread.sleep(wait);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
