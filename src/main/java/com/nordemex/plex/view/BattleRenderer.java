/*
 * Draws the battle screen with OpenGL ES 1.x. A one-time setup in onSurfaceChanged sets aspect and
 * size adjustments, loads the textures into Global.battleInfoDto and reads the speed settings;
 * onDrawFrame then sets a 2 by 3 orthographic projection and a camera for the current part, hands
 * drawing to MapPart, ObjectPart or BattlePart, and pads the frame to Global.frameRate
 * milliseconds. In the map and world parts the camera sits at cameraX/cameraY looking straight
 * down the Z axis, so the view spans cameraX..cameraX+2 and cameraY..cameraY+3. drawEndFlg links
 * setup, drawing and BattleGLSurfaceView's touch lock.
 */
package com.nordemex.plex.view;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.nordemex.plex.R;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.view.battle.BattlePart;
import com.nordemex.plex.view.battle.MapPart;
import com.nordemex.plex.view.battle.ObjectPart;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BattleRenderer implements GLSurfaceView.Renderer {

	private int width;
	private int height;

	/**
	 * Public so the touch view can read it. False until setup completes; while false, frames are
	 * blank and onSurfaceChanged runs the full setup, and while true, later size changes keep the
	 * first size and textures.
	 */
	public boolean drawEndFlg = false;

	@Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

	@SuppressLint("UseSparseArrays")
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// Without the activity there are no resources to load textures from.
		if (Global.baseActivity == null) {
			return;
		}

		//初期化済みの場合は処理しない
		if (drawEndFlg) {
			return;
		}

		//シーンの設定（2:3の比率に対する補正）
		int adjustHeight = (int) ((float)height / 1.5f);

		// adjustHeight is the width a 2:3 screen of this height would have, truncated by the int
		// cast. Example: 1200x1600 gives 1066, narrower than 1200, so adjustX = 1200/1066 ≈ 1.126;
		// 1080x1920 gives 1280, so adjustY = 1280/1080 ≈ 1.185. Only one of the two is written;
		// the other keeps its earlier value.
		if (adjustHeight < width) {
			Global.battleInfoDto.adjustX = width / (float)adjustHeight;
		} else {
			Global.battleInfoDto.adjustY = adjustHeight / (float)width;
		}

		//マップ関連情報設定
		MapPart.setMapSize(0.0f);

		//通常時のサイズ
		float sizeY01 = (Global.battleInfoDto.unitSizeY * 1.5f) * 1.0f;

		//拡大時のサイズ
		float sizeY03 = (Global.battleInfoDto.unitSizeY * 1.5f) * 1.3f;

		//調整サイズ ⇒ セルのYサイズから調整
		Global.battleInfoDto.adjustSizeY = (sizeY03 - sizeY01) / 2;

		// Only stored when setup runs, so the viewport keeps the size from the first completed
		// setup.
		this.width  = width;
		this.height = height;

		//マップテクスチャ読み込み
		Global.battleInfoDto.texMap = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), Global.drawableMap.get("battle_map_" + String.format("%03d", Global.battleInfoDto.stageInfoDto.mStageDto.patternId)));

		//移動範囲等の画像設定
		Global.battleInfoDto.texMoveRange = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_range_01);
		// Each handle is kept in battleInfoDto for the part drawers; loading happens in this
		// callback because the GL context is current on the renderer thread here.
		Global.battleInfoDto.texAllyAtk   = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_range_02);
		Global.battleInfoDto.texAllySkill = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_range_05);
		Global.battleInfoDto.texEnemyMove = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_range_03);
		Global.battleInfoDto.texEnemyAtk  = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_range_04);

		//数字画像読み込み
		Global.battleInfoDto.texNumber01     = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_number_01);
		Global.battleInfoDto.texNumber02     = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_number_02);
		Global.battleInfoDto.texBattleParts01 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_parts_01);

		//エフェクト画像読み込み
		Global.battleInfoDto.texParticle001 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_001);
		Global.battleInfoDto.texParticle002 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_002);
		Global.battleInfoDto.texParticle003 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_003);
		Global.battleInfoDto.texParticle004 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_004);
		Global.battleInfoDto.texParticle005 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_005);
		Global.battleInfoDto.texParticle006 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_006);
		Global.battleInfoDto.texParticle007 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_007);
		Global.battleInfoDto.texParticle008 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_008);
		Global.battleInfoDto.texParticle009 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_009);
		Global.battleInfoDto.texParticle010 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_010);
		Global.battleInfoDto.texParticle011 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_011);
		Global.battleInfoDto.texParticle012 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_012);
		Global.battleInfoDto.texParticle013 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_013);
		Global.battleInfoDto.texParticle014 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_014);
		Global.battleInfoDto.texParticle015 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_015);
		Global.battleInfoDto.texParticle016 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_016);
		Global.battleInfoDto.texParticle017 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_017);
		Global.battleInfoDto.texParticle018 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_018);
		Global.battleInfoDto.texParticle019 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_019);
		Global.battleInfoDto.texParticle020 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_020);
		Global.battleInfoDto.texParticle021 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_021);
		Global.battleInfoDto.texParticle022 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.particle_022);

		//背景設定
        Global.battleInfoDto.texBattleBack01   = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_back_01);
		Global.battleInfoDto.texBattleBack01_2 = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_back_01_2);
		Global.battleInfoDto.texBattleBack02   = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_back_02);
		Global.battleInfoDto.texBattleBack03   = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_back_03);
		Global.battleInfoDto.texBattleBack04   = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_back_04);
		Global.battleInfoDto.texBattleBack05   = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_back_05);
		Global.battleInfoDto.texBattleBack06   = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_back_06);
		Global.battleInfoDto.texBattleBack07   = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.battle_back_07);

		//背景初期化
		Global.battleInfoDto.texBattleBack = 0;

		//ダンジョン
		if (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_DUNGEON) {
			// Dungeon textures load only for dungeon battles; otherwise these fields keep their
			// earlier values.
			Global.battleInfoDto.texDungeonParts = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.dungeon_parts);
			Global.battleInfoDto.texDungeonSquare = GraphicUtil.loadTexture(gl, Global.baseActivity.getApplicationContext().getResources(), R.drawable.dungeon_square_01);
		}

		MapPart.setMapInfo(gl);

		//バトルスピード・スキップ設定
		Global.battleSpeed = Global.tUserDto.speedFlg;
		// Copied from the user record at setup, so later changes to it only take effect when setup
		// runs again.
		Global.battleSkip  = Global.tUserDto.skipFlg;

		//1フレームの最小描画間隔（ミリ秒）
		Global.frameRate = Global.battleSpeed == 1 ? 10 : 25;

		// Set last, so frames and touches stay locked until every load above has finished.
		drawEndFlg = true;
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		//初期化
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// The clear runs first, so a blank frame is shown while data is missing or setup has not
		// finished.
		if (Global.baseActivity == null || Global.battleInfoDto == null) {
			return;
		}

		//画面が生成されるまでメイン画面は描画しない
		if (!drawEndFlg) {
			return;
		}

		long start = System.currentTimeMillis();

		//ビューポート変換
		gl.glViewport(0, 0, width, height);

		// 変換行列をリセット
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		//バトルパート
		if (Global.battleInfoDto.battlePart == Constant.BATTLE_BATTLE_PART) {

			// The zoomed battle view shows 0.8 of the normal area, 1.6 by 2.4 units, so everything
			// draws 1.25 times larger.
			if (Global.battleDto.battleZomeFlg) {
				//2D画面の大きさをViewPortに設定
				gl.glOrthof(0.0f, 2 * 0.8f, 0.0f, 3 * 0.8f, 0.5f, -0.5f);
			} else {
				//2D画面の大きさをViewPortに設定
				gl.glOrthof(0.0f, 2.0f, 0.0f, 3.0f, 0.5f, -0.5f);
			}

			// Shake moves the eye by a random offset in -0.05..0.05 on X each frame, and on Y as
			// well only when damage is positive, while the look-at point keeps the unshaken
			// centre; the 0.4 X and 0.2 Y offsets apply when the enemy-zoom and zoom flags are
			// set.
			if (Global.battleDto.cameraMoveFlg) {
				//カメラを揺らす（ダメージを受けたときは縦にも揺らす）
				float adjustX = Global.battleDto.battleZomeEnemyFlg ? 0.4f : 0f;
				adjustX += (CommonUtil.random.nextFloat() - 0.5f) * 0.1f;

				float adjustY = Global.battleDto.battleZomeFlg ?  0.2f : 0f;

				if (Global.battleDto.damage > 0) {
					adjustY += (CommonUtil.random.nextFloat() - 0.5f) * 0.1f;
				}

			    GLU.gluLookAt(gl,
			    	adjustX, adjustY, 0.0f,
			    	Global.battleDto.battleZomeEnemyFlg ? 0.4f : 0f , Global.battleDto.battleZomeFlg ?  0.2f : 0f, -1.0f,
			    	0.0f, 1.0f, 0.5f);
			} else {
			    //カメラ補正なし
			    GLU.gluLookAt(gl,
			    	Global.battleDto.battleZomeEnemyFlg ? 0.4f : 0f, Global.battleDto.battleZomeFlg ?  0.2f : 0f, 0.0f,
			    	Global.battleDto.battleZomeEnemyFlg ? 0.4f : 0f, Global.battleDto.battleZomeFlg ?  0.2f : 0f, -1.0f,
			    	0.0f, 1.0f, 0.5f);
			}
		} else {
			//2D画面の大きさをViewPortに設定
			gl.glOrthof(0.0f, 2.0f, 0.0f, 3.0f, 0.5f, -0.5f);

		    //カメラ補正なし
		    GLU.gluLookAt(gl,
		    	Global.battleInfoDto.cameraX, Global.battleInfoDto.cameraY, 0.0f,
		    	Global.battleInfoDto.cameraX, Global.battleInfoDto.cameraY, -1.0f,
		    	0.0f, 1.0f, 0.5f);
		}

		//ModelViewに戻す
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		try {
			// Any part value other than 5 and 3, the map part included, goes to MapPart. An
			// exception from a part's drawing is printed and the pacing sleep is skipped for that
			// frame; the next frame draws again.
			switch (Global.battleInfoDto.battlePart) {
			case 5:
				//ワールドパート
				ObjectPart.execute(gl);
				break;
			case 3:
				//バトルパート
				BattlePart.execute(gl);
				break;

			default:
				//マップパート
				MapPart.execute(gl);
				break;
			}

			//100フレームごとにリセットしておく
			Global.battleInfoDto.animCnt++;
			// animCnt cycles through 0..99, one step per drawn frame.
			if (Global.battleInfoDto.animCnt >= 100) {
				Global.battleInfoDto.animCnt = 0;
			}

			//描画間隔の管理
			long wait = System.currentTimeMillis() - start;
    		// Example: a frame drawn in 7 ms with frameRate 25 sleeps 18 ms, holding the rate near
    		// 40 frames per second; at speed 1 the 10 ms floor allows about 100.
    		if (wait < Global.frameRate) {
    			sleep(Global.frameRate - (int)wait);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blanks later frames and, in normal and dungeon battles, locks touch input; the next
	 * onSurfaceChanged will also rerun the full setup.
	 */
	public void drawEnd() {
		drawEndFlg = false;
	}

	/**
	 * Reopens drawing without reloading textures, since setup only runs from onSurfaceChanged.
	 */
	public void drawStart() {
		drawEndFlg = true;
	}

	/**
	 * Non-positive waits skip the call; an interrupt is printed and the frame simply ends early.
	 */
	private void sleep(int wait) {
    	try {
    		if (wait > 0) {
    			Thread.sleep(wait);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
