/*
 * Plays a critical-hit sequence, choosing what to draw on each frame from frameCnt and the unit's
 * battleSectionCnt. critical sends frames below 12 to section01 and frames up to 87 to section02,
 * and has both units stand after that. In section02, two shadow copies of the attacker rush
 * forward and strike, the real unit then slashes, and slash draws three overlapping sweeps. Hits
 * land at set counts through damage. Global.battleDto.cameraMoveFlg is set at count 28 and cleared
 * at count 63, so this run relies on the counter passing both values.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion079 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/**
	 * frameCnt where the run moves from section01 to section02; section02 covers frames 12 to 87,
	 * just short of BASE_MOTION_END.
	 */
	protected static final int BASE_MOTION_1 = 12;
	protected static final int BASE_MOTION_END = 88;

	protected static final float SHADOW_X = 0.012f;
	protected static final int SHADOW_1 = 12;

	/**
	 * Horizontal offsets for one slash sweep, read with the count minus the start of a 16-count
	 * window, so indexes stay within 0 to 15; slash scales them by 1.2 or 1.1 for the later
	 * sweeps.
	 */
	protected static final float[] SLASH_X = {
		0.28f, 0.34f, 0.42f, 0.52f,
		0.64f, 0.78f, 0.92f, 1.06f,
		1.20f, 1.34f, 1.48f, 1.62f,
		1.76f, 1.90f, 2.00f, 2.00f
	};
	protected static final float[] MOVE_X = {0.10f, 0.20f, 0.30f, 0.40f, 0.50f, 0.60f, 0.70f, 0.80f, 0.90f, 1.00f, 1.10f, 1.20f, 1.30f, 1.40f, 1.43f, 1.45f, 1.45f, 1.45f, 1.45f, 1.45f, 1.45f, 1.40f, 1.35f, 1.30f, 1.25f, 1.20f, 1.15f, 1.10f, 1.05f, 1.00f, 0.95f};

	/**
	 * 初期化処理を行う。
	 */
	public void init() {
		super.init();
		// This class's own static BASE_MOTION_END hides the inherited field, so its value is
		// written into the inherited field explicitly, after super.init() so that this assignment
		// comes last.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	/**
	 * クリティカル描画処理を実行する。
	 * 
	 * @param gl OpenGLESオブジェクト
	 * @param enemyUnitDto 敵ユニット情報DTO
	 */
	public boolean critical(GL10 gl, UnitDto enemyUnitDto) {

		if (this.frameCnt < BASE_MOTION_1) {
			section01(gl, enemyUnitDto);
		} else if (this.frameCnt < BASE_MOTION_END) {
			if (this.frameCnt == BASE_MOTION_1) {
				// Runs only on the first frame of section02, so the motion counters start again
				// from there.
				initMotionCnt();
			}
			section02(gl, enemyUnitDto);
		} else {
			stand(gl, unitDto);
			stand(gl, enemyUnitDto);
		}

		plusMotion();
		// BASE_MOTION_2 is inherited and is not set in this class; the result turns true 15 frames
		// before that value.
		return this.frameCnt >= BASE_MOTION_2 - 15;
	}

	/**
	 * クリティカルモーションの0h-12hを実施する。
	 * 
	 * @param gl OpenGLESオブジェクト
	 * @param enemyUnitDto 敵ユニット情報DTO
	 */
	protected void section01(GL10 gl, UnitDto enemyUnitDto) {

		// The enemy is drawn first so later draws cover it. Two copies of attack frame 0, tinted
		// 0,0,0 at 0.9, are offset in opposite directions by battleSectionCnt times SHADOW_X
		// (count 5 gives ±0.06), and the unit's stand pose is drawn between them, so the first
		// copy sits behind the unit.
		stand(gl, enemyUnitDto);

		// 1コマ目
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (unitDto.enemyFlg ? unitDto.battleSectionCnt * SHADOW_X : unitDto.battleSectionCnt * -SHADOW_X),
				unitDto.battleY,
				unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(0),
				0.5000f, 0.1875f,
				0.0000f, 0.0000f, 0.0000f, 0.9000f
		);

		stand(gl, unitDto);

		// 1コマ目
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (unitDto.enemyFlg ? unitDto.battleSectionCnt * -SHADOW_X : SHADOW_X * unitDto.battleSectionCnt),
				unitDto.battleY,
				unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(0),
				0.5000f, 0.1875f,
				0.0000f, 0.0000f, 0.0000f, 0.9000f
		);

		// The sound is tied to an exact count, so it plays once.
		if (unitDto.battleSectionCnt == 4) {
			SoundUtil.battleSe(39);
		}
	}

	/**
	 * クリティカルモーションの12h-88hを実施する。
	 * 
	 * @param gl OpenGLESオブジェクト
	 * @param enemyUnitDto 敵ユニット情報DTO
	 */
	protected void section02(GL10 gl, UnitDto enemyUnitDto) {

		// The flag passed is true only from count 30, after the first hit at 28.
		damageMotion(gl, enemyUnitDto, unitDto.battleSectionCnt >= 30);

		// The first shadow moves 0.058 per count from 0.144, using the move frames; at count 13 it
		// is at 0.144 + 13 × 0.058 = 0.898, and from 14 to 29 it holds at 0.956 in attack frames.
		if (unitDto.battleSectionCnt < 14) {
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? 0.144f + (unitDto.battleSectionCnt * 0.058f) : -0.144f - (unitDto.battleSectionCnt * 0.058f)), unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture,
					UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
					0.5000f, 0.1875f,
					0.0000f, 0.0000f, 0.0000f, 0.9000f
			);
		} else if (unitDto.battleSectionCnt < 30) {
			if (unitDto.battleSectionCnt == 14) {
				// Reset so the attack frames of the first shadow start from pose 0.
				unitDto.battleMotionCnt = 0;
			}
			if (unitDto.battleSectionCnt == 28) {
				// First hit, with the camera flag raised; slash clears it at count 63.
				damage(20);
				Global.battleDto.cameraMoveFlg = true;
				SoundUtil.battleSe(11);
			}
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? 0.956f : -0.956f), unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
					0.5000f, 0.1875f,
					0.0000f, 0.0000f, 0.0000f, 0.9000f
			);
		}

		// The real unit shows attack frames from the no-wait counter only during the first slash
		// window, 40 to 56, and stands otherwise.
		if (unitDto.battleSectionCnt >= 40 && unitDto.battleSectionCnt <= 56) {
			GraphicUtil.setBasicTexture(gl, unitDto.battleX, unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleMotionNoWaitCnt),
					0.5000f, 0.1875f,
					1.0000f, 1.0000f, 1.0000f, 1.0000f
			);
		} else {
			stand(gl, unitDto);
		}

		// Slashes are drawn after the real unit and before the second shadow.
		slash(gl);

		if (unitDto.battleSectionCnt < 14) {
			// The second shadow starts 0.144 on the opposite side from the first and holds attack
			// frame 0.
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? -0.144f : 0.144f), unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(0),
					0.5000f, 0.1875f,
					0.0000f, 0.0000f, 0.0000f, 0.9000f
			);
		} else if (unitDto.battleSectionCnt >= 14 && unitDto.battleSectionCnt < 32) {
			// It then moves 0.058 per count in the same direction as the first; for a unit with
			// enemyFlg false it goes from 0.144 at count 14 to 0.144 - 17 × 0.058 = -0.842 at
			// count 31.
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? -0.144f + ((unitDto.battleSectionCnt - 14) * 0.058f) : 0.144f - ((unitDto.battleSectionCnt - 14) * 0.058f)), unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture,
					UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
					0.5000f, 0.1875f,
					0.0000f, 0.0000f, 0.0000f, 0.9000f
			);
		} else if (unitDto.battleSectionCnt >= 32 && unitDto.battleSectionCnt < 48) {
			if (unitDto.battleSectionCnt == 32) {
				// Reset so its attack frames start at pose 0 when it stops at ±0.8999999.
				unitDto.battleMotionCnt = 0;
			}
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? 0.8999999f : -0.8999999f), unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
					0.5000f, 0.1875f,
					0.0000f, 0.0000f, 0.0000f, 0.9000f
			);

			if (unitDto.battleSectionCnt == 44) {
				// Second hit.
				damage(20);
			}
		}
	}

	/**
	 * 剣戟モーション
	 * 
	 * @param gl OpenGLESオブジェクト
	 */
	private void slash(GL10 gl) {

		// Three sweeps run over counts 56–71, 48–63 and 40–55 and overlap. They are drawn latest
		// first, so the earliest sweep is on top. Each hits 7 counts into its window.
		if (unitDto.battleSectionCnt >= 56 && unitDto.battleSectionCnt < 72) {
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + ((unitDto.enemyFlg ? SLASH_X[unitDto.battleSectionCnt - 56] : -SLASH_X[unitDto.battleSectionCnt - 56]) * 1.2f), unitDto.battleY - 0.15f, unitDto.battleUnitSizeX * 1.2f, unitDto.battleUnitSizeY * 1.2f, 0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.75f,
					0.5000f, 0.1875f,
					1.0000f, 1.0000f, 1.0000f, 1.0000f
			);

			if (unitDto.battleSectionCnt == 63) {
				SoundUtil.battleSe(11);
				damage(20);
				// Ends the camera movement begun at count 28 in section02.
				Global.battleDto.cameraMoveFlg = false;
			}
		}

		if (unitDto.battleSectionCnt >= 48 && unitDto.battleSectionCnt < 64) {
			// The middle sweep uses a 1.1 offset scale and sits 0.05 below battleY.
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + ((unitDto.enemyFlg ? SLASH_X[unitDto.battleSectionCnt - 48] : -SLASH_X[unitDto.battleSectionCnt - 48]) * 1.1f), unitDto.battleY - 0.05f, unitDto.battleUnitSizeX * 1.2f, unitDto.battleUnitSizeY * 1.2f, 0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.75f,
					0.5000f, 0.1875f,
					1.0000f, 1.0000f, 1.0000f, 1.0000f
			);

			if (unitDto.battleSectionCnt == 55) {
				damage(20);
			}
		}

		if (unitDto.battleSectionCnt >= 40 && unitDto.battleSectionCnt < 56) {
			// The first sweep uses unscaled offsets; its hit also plays its own sound.
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? SLASH_X[unitDto.battleSectionCnt - 40] : -SLASH_X[unitDto.battleSectionCnt - 40]), unitDto.battleY - 0.1f, unitDto.battleUnitSizeX * 1.2f, unitDto.battleUnitSizeY * 1.2f, 0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.75f,
					0.5000f, 0.1875f,
					1.0000f, 1.0000f, 1.0000f, 1.0000f
			);

			if (unitDto.battleSectionCnt == 47) {
				damage(20);
				SoundUtil.battleSe(17);
			}
		}
	}
}
