/*
 * Draws a multi-phase critical attack for the unit in unitDto against enemy, driven by the
 * inherited frameCnt and battleSectionCnt counters. critical() compares frameCnt with the phase
 * boundaries each frame and hands off to section1, section2, section3 or sectionEndEx. sectionBack
 * layers a stream of tinted sliding copies over every frame after BASE_MOTION_1. Damage is dealt
 * inside the phases at fixed counter values, and Global.battleDto.cameraMoveFlg is on only during
 * the third phase.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * 動きクラスです。
 *
 */
public class UnitMotion019 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/**
	 * Start of the closing phase, and also the frame from which critical() starts returning true.
	 */
	protected static final int BASE_MOTION_3 = 50;

	/** モーション終了時間 */
	protected static final int BASE_MOTION_END = 75;

	/**
	 * Horizontal step per count as the closing-phase sprites drift back; at a count of 10 steps
	 * that is 0.75.
	 */
	protected static final float MOVE_BACK_X = 0.075f;

	/**
	 * Height arc for the closing-phase flip, indexed by battleSectionCnt minus the sprite's start
	 * count: it rises to 0.55 at index 9 and returns to 0 at index 19, so an index above 19 would
	 * overrun the array.
	 */
	protected static final float[] MOVE_BACK_Y =
		{
			0.1f,
			0.19f,
			0.27f,
			0.34f,
			0.4f,
			0.45f,
			0.49f,
			0.52f,
			0.54f,
			0.55f,
			0.54f,
			0.52f,
			0.49f,
			0.45f,
			0.4f,
			0.34f,
			0.27f,
			0.19f,
			0.1f,
			0f
		};

	/** X軸移動数 */
	protected static final float MOVE_X = 0.07f;

	/** X軸移動数2 */
	protected static final float MOVE_X2 = 0.16f;

	/**
	 * Resets the shared state through the parent and then publishes this motion's end frame of 75
	 * in the inherited field.
	 */
	@Override
	public void init() {

		super.init();

		// Assigned after super.init() so this value is the one left in place, whatever the
		// parent's init does to the field.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	/**
	 * クリティカルモーションをします。
	 *
	 * @param gl
	 * @param enemy
	 * @return
	 */
	@Override
	public boolean critical(GL10 gl, UnitDto enemy) {
		// The check is strict, so on the first frame after BASE_MOTION_1 the offset-0 layer
		// already sits one step (0.16) from its start. Calling it before the phase methods lets
		// later sprites draw over it. Its damage frames only count when they fall after
		// BASE_MOTION_1.
		if (frameCnt > BASE_MOTION_1) {
			sectionBack(gl);
		}
		if (frameCnt < BASE_MOTION_1) {
			section1(gl, enemy);
		} else if (frameCnt < BASE_MOTION_2) {
			// initMotionCnt() and the sound fire once, on the first frame of the phase.
			if (frameCnt == BASE_MOTION_1) {
				initMotionCnt();
				SoundUtil.battleSe(10);
			}
			// A single 22-point hit when the section count reaches 12.
			if (unitDto.battleSectionCnt == 12) {
				damage(22);
			}
			// The third argument turns true once the section count passes 8.
			section2(gl, enemy, unitDto.battleSectionCnt > 8);
		} else if (frameCnt < BASE_MOTION_3) {
			if (frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = true;
			}
			section3(gl, enemy);
		} else if (frameCnt < BASE_MOTION_END) {
			// Turning the camera flag off here ends the camera movement that started at
			// BASE_MOTION_2.
			if (frameCnt == BASE_MOTION_3) {
				Global.battleDto.cameraMoveFlg = false;
				initMotionCnt();
			}
			sectionEndEx(gl, enemy);
		} else {
			stand(gl, unitDto);
			stand(gl, enemy);
		}
		plusMotion();

		// The caller is told the motion is done 25 frames before BASE_MOTION_END, while drawing
		// continues until frame 75.
		return (frameCnt >= BASE_MOTION_3);
	}

	/**
	 * 3段モーション目をします。
	 *
	 * @param gl
	 * @param enemy
	 */
	protected void section3(GL10 gl, UnitDto enemy) {
		// ダメージモーション
		damageMotion(gl, enemy, true);
		// Clamped to 8, so the dash stops at 8 * MOVE_X = 0.56 from the start position, which is
		// the offset sectionEndEx starts from.
		int sectionCnt = unitDto.battleSectionCnt > 8 ? 8 : unitDto.battleSectionCnt;
		// A 22-point hit lands exactly when the dash reaches its clamp.
		if (unitDto.battleSectionCnt == 8) {
			damage(22);
		}
		// A fainter, blue-tinted afterimage lags the main sprite by 2 steps. For example, with
		// enemyFlg and a count of 5, the main sprite is at +0.35 and the afterimage at +0.21.
		if (unitDto.battleSectionCnt >= 2) {
			float x1 = unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto));
			x1 += (unitDto.enemyFlg ? sectionCnt - 2 : -sectionCnt + 2) * MOVE_X;
			GraphicUtil.setBasicTexture(gl, x1,
			                            unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
			                            0, unitDto.texture,
			                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
			                            0.5f, 48f / 256,
			                            0.8f, 0.8f, 1f, 0.6f);
		}
		float x = unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto));
		x += (!unitDto.enemyFlg ? -sectionCnt : sectionCnt) * MOVE_X;
		GraphicUtil.setBasicTexture(gl, x,
		                            unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
		                            0, unitDto.texture,
		                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
		                            0.5f, 48f / 256,
		                            1f, 1f, 1f, 1f);
	}

	/**
	 * 残像モーションをします。
	 *
	 * @param gl
	 * @param enemy
	 */
	protected void sectionEndEx(GL10 gl, UnitDto enemy) {
		// The enemy is drawn first so the attacker's sprites cover it.
		stand(gl, enemy);
		// For the first 5 counts the unit holds the clamped dash position (8 * MOVE_X) with a
		// different texture row.
		if (unitDto.battleSectionCnt < 5) {
			int sectionCnt = unitDto.enemyFlg ? 8 : -8;
			GraphicUtil.setBasicTexture(gl,
			                            unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)) +  sectionCnt * MOVE_X,
			                            unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
			                            0, unitDto.texture,
			                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), 9f / 16,
			                            0.5f, 48f / 256,
			                            1f, 1f, 1f, 1f);
		} else {
			// Trailing copies start at counts 11, 9 and 7, so they lag the main sprite by 6, 4 and
			// 2 steps. They are drawn first and fainter, so the main sprite ends on top. All spin
			// 45 degrees per count, mirrored for the non-enemy side.
			if (unitDto.battleSectionCnt >= 11) {
				int sectionCnt4 = unitDto.enemyFlg ? unitDto.battleSectionCnt - 11 : -(unitDto.battleSectionCnt - 11);
				GraphicUtil.setBasicTexture(gl,
				                            unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) + 0.56f : -(getDistance(unitDto) + 0.56f)) - MOVE_BACK_X * sectionCnt4,
				                            unitDto.battleY + MOVE_BACK_Y[unitDto.battleSectionCnt - 11], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
				                            unitDto.battleSectionCnt * 45f * (unitDto.enemyFlg ? 1 : -1),
				                            unitDto.texture,
				                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), 19f / 32,
				                            0.5f, 48f / 256,
				                            0.6f, 0.6f, 1f, 0.4f);
			}
			if (unitDto.battleSectionCnt >= 9) {
				int sectionCnt3 = unitDto.enemyFlg ? unitDto.battleSectionCnt - 9 : -(unitDto.battleSectionCnt - 9);
				GraphicUtil.setBasicTexture(gl,
				                            unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) + 0.56f : -(getDistance(unitDto) + 0.56f)) - MOVE_BACK_X * sectionCnt3,
				                            unitDto.battleY + MOVE_BACK_Y[unitDto.battleSectionCnt - 9], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
				                            unitDto.battleSectionCnt * 45f * (unitDto.enemyFlg ? 1 : -1),
				                            unitDto.texture,
				                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), 19f / 32,
				                            0.5f, 48f / 256,
				                            0.6f, 0.6f, 1f, 0.4f);
			}
			if (unitDto.battleSectionCnt >= 7) {
				int sectionCnt2 = unitDto.enemyFlg ? unitDto.battleSectionCnt - 7 : -(unitDto.battleSectionCnt - 7);
				GraphicUtil.setBasicTexture(gl,
				                            unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) + 0.56f : -(getDistance(unitDto) + 0.56f)) - MOVE_BACK_X * sectionCnt2,
				                            unitDto.battleY + MOVE_BACK_Y[unitDto.battleSectionCnt - 7], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
				                            unitDto.battleSectionCnt * 45f * (unitDto.enemyFlg ? 1 : -1),
				                            unitDto.texture,
				                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), 19f / 32,
				                            0.5f, 48f / 256,
				                            0.8f, 0.8f, 1f, 0.6f);
			}
			// The main flipping sprite. For example, with enemyFlg and a count of 14, the index is
			// 9, so y is raised 0.55 and x = 0.56 - 0.075 * 9 = -0.115 from the attack distance.
			int sectionCnt1 = unitDto.enemyFlg ? unitDto.battleSectionCnt - 5 : -(unitDto.battleSectionCnt - 5);
			GraphicUtil.setBasicTexture(gl,
			                            unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) + 0.56f : -(getDistance(unitDto) + 0.56f)) - MOVE_BACK_X * sectionCnt1,
			                            unitDto.battleY + MOVE_BACK_Y[unitDto.battleSectionCnt - 5], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
			                            unitDto.battleSectionCnt * 45f * (unitDto.enemyFlg ? 1 : -1),
			                            unitDto.texture,
			                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), 19f / 32,
			                            0.5f, 48f / 256,
			                            1f, 1f, 1f, 1f);
		}
	}

	/**
	 * 後方残像モーションをします。
	 *
	 * @param gl
	 */
	protected void sectionBack(GL10 gl) {
		// Seven 8-point hits at absolute frames 20 to 44, spaced 4 frames apart.
		if (frameCnt == 20 || frameCnt == 24 || frameCnt == 28 || frameCnt == 32
				|| frameCnt == 36 || frameCnt == 40 || frameCnt == 44) {
			damage(8);
		}
		// Each of the seven layers below starts 4 frames after the previous one with its own tint,
		// and slides MOVE_X2 per frame from x 0 (enemyFlg) or from x 2 (otherwise). These
		// positions are absolute, not based on battleX.
		if ((frameCnt - BASE_MOTION_1) >= 0) {
			int sectionCnt = frameCnt - BASE_MOTION_1;
			// Example: 10 frames after BASE_MOTION_1, this layer sits at 1.6 with enemyFlg, or at
			// 0.4 otherwise.
			float x = unitDto.enemyFlg ? sectionCnt * MOVE_X2 : 2 - sectionCnt * MOVE_X2;
			GraphicUtil.setBasicTexture(gl, x,
			                            unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
			                            0, unitDto.texture,
			                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
			                            0.5f, 48f / 256,
			                            1f, 0f, 0f, 0.9f);
		}
		if ((frameCnt - BASE_MOTION_1) >= 4) {
			int sectionCnt = frameCnt - BASE_MOTION_1 - 4;
			float x = unitDto.enemyFlg ? sectionCnt * MOVE_X2 : 2 - sectionCnt * MOVE_X2;
			GraphicUtil.setBasicTexture(gl, x,
			                            unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
			                            0, unitDto.texture,
			                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
			                            0.5f, 48f / 256,
			                            1f, 0.8f, 0f, 0.9f);
		}
		if ((frameCnt - BASE_MOTION_1) >= 8) {
			// The sound plays only on the frame this layer appears. The same happens at offsets 16
			// and 24.
			if ((frameCnt - BASE_MOTION_1) == 8) {
				SoundUtil.battleSe(10);
			}
			int sectionCnt = frameCnt - BASE_MOTION_1 - 8;
			float x = unitDto.enemyFlg ? sectionCnt * MOVE_X2 : 2 - sectionCnt * MOVE_X2;
			GraphicUtil.setBasicTexture(gl, x,
			                            unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
			                            0, unitDto.texture,
			                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
			                            0.5f, 48f / 256,
			                            1f, 0.4f, 0.4f, 0.9f);
		}
		if ((frameCnt - BASE_MOTION_1) >= 12) {
			int sectionCnt = frameCnt - BASE_MOTION_1 - 12;
			float x = unitDto.enemyFlg ? sectionCnt * MOVE_X2 : 2 - sectionCnt * MOVE_X2;
			GraphicUtil.setBasicTexture(gl, x,
			                            unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
			                            0, unitDto.texture,
			                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
			                            0.5f, 48f / 256,
			                            0f, 1f, 0f, 0.9f);
		}
		if ((frameCnt - BASE_MOTION_1) >= 16) {
			if ((frameCnt - BASE_MOTION_1) == 16) {
				SoundUtil.battleSe(10);
			}
			int sectionCnt = frameCnt - BASE_MOTION_1 - 16;
			float x = unitDto.enemyFlg ? sectionCnt * MOVE_X2 : 2 - sectionCnt * MOVE_X2;
			GraphicUtil.setBasicTexture(gl, x,
			                            unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
			                            0, unitDto.texture,
			                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
			                            0.5f, 48f / 256,
			                            0.2f, 0.5f, 0.8f, 0.9f);
		}
		if ((frameCnt - BASE_MOTION_1) >= 20) {
			int sectionCnt = frameCnt - BASE_MOTION_1 - 20;
			float x = unitDto.enemyFlg ? sectionCnt * MOVE_X2 : 2 - sectionCnt * MOVE_X2;
			GraphicUtil.setBasicTexture(gl, x,
			                            unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
			                            0, unitDto.texture,
			                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
			                            0.5f, 48f / 256,
			                            0f, 0f, 0.8f, 0.9f);
		}
		if ((frameCnt - BASE_MOTION_1) >= 24) {
			if ((frameCnt - BASE_MOTION_1) == 24) {
				SoundUtil.battleSe(10);
			}
			int sectionCnt = frameCnt - BASE_MOTION_1 - 24;
			float x = unitDto.enemyFlg ? sectionCnt * MOVE_X2 : 2 - sectionCnt * MOVE_X2;
			GraphicUtil.setBasicTexture(gl, x,
			                            unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
			                            0, unitDto.texture,
			                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
			                            0.5f, 48f / 256,
			                            1f, 0f, 1f, 0.9f);
		}
	}
}
