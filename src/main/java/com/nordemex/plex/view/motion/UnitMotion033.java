/*
 * Plays a critical attack in four frame-based phases: the field unit strikes, the passed-in unit
 * is thrown along MOVE_X and MOVE_Y while spinning, then both settle and stand. Sound effects, the
 * camera flag and 50 damage at two points are fired on fixed steps or on the first frame of a
 * phase.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion033 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 基本アニメーション開始フレーム:ダメージ */
	protected static final int BASE_MOTION_3 = 60;
	/** 基本アニメーション終了フレーム */
	protected static final int BASE_MOTION_END = 73;
	/** 移動距離(x) */
	protected static final float[] MOVE_X = {0.00f, 0.00f, 0.00f, 0.00f, 0.00f, -0.01f, -0.02f, -0.03f, -0.04f, -0.05f, -0.45f, -0.80f, -1.10f, -1.35f, -1.55f, -1.60f, -1.70f, -1.80f, -1.90f, -2.00f, -2.00f, -2.00f, -2.00f, 0.40f, 0.32f, 0.24f, 0.16f, 0.08f};
	/** 移動距離(y) */
	protected static final float[] MOVE_Y = {0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.02f, 0.04f, 0.06f, 0.08f, 0.10f, 0.30f, 0.46f, 0.58f, 0.66f, 0.72f, 0.76f, 0.78f, 0.79f, 0.80f, 0.80f, 0.80f, 0.80f, 0.80f, 0.30f, 0.24f, 0.18f, 0.12f, 0.06f};
	/** 回転 */
	protected static final float[] ROTATE = {0f, 0f, 0f, 0f, 0f, -10f, -20f, -30f, -40f, -50f, -60f};


	/**
	 * 初期化
	 */
	@Override
	public void init() {
		// The hidden parent field receives 73 after super.init(), so the parent's init cannot
		// overwrite it.
		super.init();
		
		// 特有の値を設定
		super.BASE_MOTION_END = BASE_MOTION_END;
	}
	
	/**
	 * クリティカルモーション
	 * @param gl GL10
	 * @param unitDto UnitDto
	 */
	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		if (frameCnt < BASE_MOTION_1) {
			section1(gl, unitDto);
		} else if (frameCnt < BASE_MOTION_2) {
			// 初期化
			if (frameCnt == BASE_MOTION_1) initMotionCnt();
			
			// ダメージ
			if (this.unitDto.battleSectionCnt == 8) {
				// The hit at step 8 plays its sound and deals 50 damage before section2 draws that
				// step.
				SoundUtil.battleSe(11);
				damage(50);
			}
			
			section2(gl, unitDto, this.unitDto.battleSectionCnt > 8);
		} else if (frameCnt < BASE_MOTION_3) {
			// 初期化
			if (frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				// Camera movement is on for the whole throw phase and is turned off when the
				// closing phase begins, which also deals the second 50.
				Global.battleDto.cameraMoveFlg = true;
			}
			
			if (this.unitDto.battleSectionCnt == 8) {
				SoundUtil.battleSe(28);
			}
			
			// section3 indexes MOVE_X, MOVE_Y and ROTATE by battleSectionCnt. Up to step 9 the
			// thrown unit tilts by ROTATE; from step 10 it turns step × 90 degrees (1080 at step
			// 12), and from step 6 its hit texture row shifts by 128/4096. The attacker tilts
			// (step - 5) × 10 degrees on steps 6 to 9. The x sign follows the field unit's
			// enemyFlg; from step 23 MOVE_X turns positive, e.g. +0.40 and y +0.30 for an enemy.
			section3(gl, unitDto);
		} else if (frameCnt < BASE_MOTION_END) {
			// 初期化
			if (frameCnt == BASE_MOTION_3) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
				
				// ダメージ
				damage(50);
			}
			
			sectionEnd(gl, unitDto);
		} else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		
		// カウンター加算
		plusMotion();
		
		// Returns true once the throw phase ends, i.e. frameCnt 60 and later.
		return frameCnt >= BASE_MOTION_3;
	}

	/**
	 * セクション3:ダメージ後のアニメーション
	 * @param gl GL10
	 * @param unitDto UnitDto
	 */
	protected void section3(GL10 gl, UnitDto unitDto) {
		// ダメージモーション
		GraphicUtil.setBasicTexture(gl, unitDto.battleX + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt] : - MOVE_X[this.unitDto.battleSectionCnt]), unitDto.battleY + MOVE_Y[this.unitDto.battleSectionCnt], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, this.unitDto.battleSectionCnt < 10 ? (unitDto.enemyFlg ? ROTATE[this.unitDto.battleSectionCnt] : -  ROTATE[this.unitDto.battleSectionCnt]) : (unitDto.enemyFlg ? this.unitDto.battleSectionCnt * 90 : - this.unitDto.battleSectionCnt * 90), unitDto.texture, UnitUtil.getHitMotionX(unitDto.enemyFlg), UnitUtil.getHitMotionY() + (this.unitDto.battleSectionCnt > 5 ? 128f / 4096 : 0), 0.5f, 0.1875f, 1f, 1f, 1f, 1f);
		// 攻撃モーション
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : - getDistance(this.unitDto)), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, (this.unitDto.battleSectionCnt > 5 & this.unitDto.battleSectionCnt < 10) ? ((this.unitDto.battleSectionCnt - 5) * (this.unitDto.enemyFlg ? 10f : -10f)) : 0, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(3) + ((this.unitDto.battleSectionCnt > 5 & this.unitDto.battleSectionCnt < 10) ? 128f / 4096 : 0), 0.5f, 0.1875f, 1f, 1f, 1f, 1f);
	}
}
