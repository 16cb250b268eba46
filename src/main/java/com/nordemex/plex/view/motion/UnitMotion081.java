/*
 * Plays a critical hit in which the unit dashes forward and strikes, launching the enemy into a
 * spinning arc, then jumps after it for a second hit as the enemy lands. critical runs section01
 * for frames 0–65 and sectionEnd for frames 66–78, and has both units stand after that. Heights
 * for the enemy and the jump come from SECTION_Y_1 and SECTION_Y_2, indexed by battleSectionCnt.
 * These tables are sized to cover counts up to 65.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion081 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/**
	 * End of section01, start of sectionEnd.
	 */
	protected static final int BASE_MOTION_1 = 66;
	protected static final int BASE_MOTION_END = 79;

	protected static final float MOVE_X = 0.07f;
	/**
	 * Enemy lift for counts 16–65, 50 entries: it rises to 0.85, lands at 0.00 on index 30 (count
	 * 46) and rests at -0.20.
	 */
	protected static final float[] SECTION_Y_1 = {0.25f, 0.45f, 0.60f, 0.70f, 0.76f, 0.80f, 0.82f, 0.83f, 0.84f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.85f, 0.84f, 0.83f, 0.82f, 0.80f, 0.76f, 0.70f, 0.60f, 0.45f, 0.25f, 0.00f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f, -0.20f};
	/**
	 * Unit jump height for counts 26–65, 40 entries: an arc peaking at 1.12 that returns to 0.00
	 * at index 20 (count 46).
	 */
	protected static final float[] SECTION_Y_2 = {0.30f, 0.55f, 0.75f, 0.90f, 1.00f, 1.05f, 1.08f, 1.10f, 1.11f, 1.12f, 1.12f, 1.11f, 1.10f, 1.08f, 1.05f, 1.00f, 0.90f, 0.75f, 0.55f, 0.30f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f};

	/**
	 * 初期化処理を行う。
	 */
	public void init() {
		super.init();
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
				initMotionCnt();
				// The camera flag raised at count 16 is cleared when sectionEnd begins.
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, enemyUnitDto);
		} else {
			stand(gl, unitDto);
			stand(gl, enemyUnitDto);
		}

		plusMotion();
		// The result turns true from frame 56, 10 frames before sectionEnd.
		return this.frameCnt >= (BASE_MOTION_1 - 10);
	}

	/**
	 * クリティカルモーションの0h-66hを実施する。
	 * 
	 * @param gl OpenGLESオブジェクト
	 * @param enemyUnitDto 敵ユニット情報DTO
	 */
	protected void section01(GL10 gl, UnitDto enemyUnitDto) {

		// Clamped at 16 so the dash stops at 16 × MOVE_X = 1.12.
		int battleSectionCnt = unitDto.battleSectionCnt > 16 ? 16 : unitDto.battleSectionCnt;
		// The pose is 1 for counts 0–2 and 2 for 3–16; it falls back to 0 for 17–25, and from 26
		// pose 3 is used directly.
		int battleMotionCnt = 0;
		if (unitDto.battleSectionCnt < 3) {
			battleMotionCnt = 1;
		} else if (unitDto.battleSectionCnt <= 16) {
			battleMotionCnt = 2;
		}

		// First hit: the enemy is launched at the end of the dash.
		if (unitDto.battleSectionCnt == 16) {
			Global.battleDto.cameraMoveFlg = true;
			SoundUtil.battleSe(13);
			damage(30);
		}
		// The second hit matches the count at which both tables bring the enemy and the jump back
		// to 0.00.
		if (unitDto.battleSectionCnt == 46) {
			SoundUtil.battleSe(14);
			damage(70);
		}

		if (unitDto.battleSectionCnt < 16) {
			GraphicUtil.setBasicTexture(gl, enemyUnitDto.battleX, enemyUnitDto.battleY, enemyUnitDto.battleUnitSizeX, enemyUnitDto.battleUnitSizeY, 0,
					enemyUnitDto.texture,
					UnitUtil.getHitMotionX(enemyUnitDto.enemyFlg), UnitUtil.getHitMotionY(),
					0.5000f, 0.1875f, 
					1.0000f, 1.0000f, 1.0000f, 1.0000f
			);
		} else {
			// Once launched, the enemy turns 45 degrees per count until count 35 and is held at
			// 180 from count 36. After count 30 it flickers to 0.5 alpha on every third frame.
			GraphicUtil.setBasicTexture(gl, enemyUnitDto.battleX + (enemyUnitDto.enemyFlg ? 0.05f : -0.05f), enemyUnitDto.battleY + SECTION_Y_1[unitDto.battleSectionCnt - 16], enemyUnitDto.battleUnitSizeX, enemyUnitDto.battleUnitSizeY, unitDto.battleSectionCnt < 36 ? unitDto.battleSectionCnt * (enemyUnitDto.enemyFlg ? 45.0f : -45.0f) : (enemyUnitDto.enemyFlg ? 180.0f : -180.0f),
					enemyUnitDto.texture,
					UnitUtil.getHitMotionX(enemyUnitDto.enemyFlg), UnitUtil.getHitMotionY() + 0.03125f,
					0.5000f, 0.1875f, 
					1.0000f, 1.0000f, 1.0000f, (unitDto.battleSectionCnt > 30 && frameCnt % 3 == 0 ? 0.50f : 1.00f)
			);
		}

		if (unitDto.battleSectionCnt < 26) {
			// An afterimage at 0.3 alpha trails 3 counts behind the dash; at count 10 the unit is
			// at 0.70 and the afterimage is at 0.49.
			if (unitDto.battleSectionCnt > 2 && unitDto.battleSectionCnt < 16) {
				GraphicUtil.setBasicTexture(gl, unitDto.battleX + (battleSectionCnt - 3) * (unitDto.enemyFlg ? MOVE_X : -MOVE_X), unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
						unitDto.texture,
						UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(battleMotionCnt),
						0.5000f, 0.1875f, 
						1.0000f, 1.0000f, 1.0000f, 0.3f
				);
			}

			// From count 16 to 25 the unit stays at the clamped 1.12 offset.
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (battleSectionCnt * (unitDto.enemyFlg ? MOVE_X : -MOVE_X)), unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(battleMotionCnt),
					0.5000f, 0.1875f, 
					1.0000f, 1.0000f, 1.0000f, 1.0000f
			);
		} else {
			// From count 26 the unit jumps from getDistance plus 0.1, with the height taken from
			// SECTION_Y_2.
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) + 0.1f : -getDistance(unitDto) - 0.1f), unitDto.battleY + SECTION_Y_2[unitDto.battleSectionCnt - 26], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
				0.5000f, 0.1875f, 
				1.0000f, 1.0000f, 1.0000f, 1.0000f
			);
		}
	}
}
