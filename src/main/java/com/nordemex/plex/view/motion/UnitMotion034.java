/*
 * Plays a dash-slash critical: the field unit strikes in place, a separate slash image travels
 * along SLASH_X, and the field unit then dashes along MOVE_X and MOVE_Y with two trailing copies
 * while the passed-in unit plays its damage motion. critical runs the phases by frameCnt and calls
 * slash on every frame regardless of phase, so the slash overlaps the first two phases. This
 * class's own BASE_MOTION_2 (47) hides the parent's and is the one critical compares against.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion034 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 基本アニメーション開始フレーム:ダメージ */
	protected static final int BASE_MOTION_2 = 47;
	/** 基本アニメーション終了フレーム */
	protected static final int BASE_MOTION_END = 60;
	/** スラッシュ移動距離(x) */
	protected static final float[] SLASH_X = {0.28f, 0.34f, 0.42f, 0.52f, 0.64f, 0.78f, 0.92f, 1.06f, 1.20f, 1.34f, 1.48f, 1.62f, 1.76f, 1.90f, 2.0f, 2.0f};
	/** 移動距離(x) */
	protected static final float[] MOVE_X = {0.10f, 0.20f, 0.30f, 0.40f, 0.50f, 0.60f, 0.70f, 0.80f, 0.90f, 1.00f, 1.10f, 1.20f, 1.30f, 1.40f, 1.43f, 1.45f, 1.45f, 1.45f, 1.45f, 1.45f, 1.45f, 1.40f, 1.35f, 1.30f, 1.25f, 1.20f, 1.15f, 1.10f, 1.05f, 1.00f, 0.95F};
	/** 移動距離(y) */
	protected static final float[] MOVE_Y = {0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.06f, 0.11f, 0.15f, 0.17f, 0.18f, 0.18f, 0.17f, 0.15f, 0.11f, 0.06F};


	/**
	 * 初期化
	 */
	@Override
	public void init() {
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
			section01(gl, unitDto);
		} else if (frameCnt < BASE_MOTION_2) {
			// 初期化
			if (frameCnt == BASE_MOTION_1) {
				initMotionCnt();

				SoundUtil.battleSe(17);
			}
			
			section02(gl, unitDto);
		} else if (frameCnt < BASE_MOTION_END) {
			// 初期化
			if (frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				// Camera movement, turned on by section02 at step 9, stops when the closing phase
				// starts.
				Global.battleDto.cameraMoveFlg = false;
			}
			
			sectionEnd(gl, unitDto);
		} else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		
		// 移動攻撃
		slash(gl);
		
		// カウンター加算
		plusMotion();
		
		// Reports true from frame 32 on, independent of the phase bounds.
		return frameCnt >= 32;
	}

	/**
	 * セクション01
	 * @param gl GL10
	 * @param unitDto UnitDto
	 */
	protected void section01(GL10 gl, UnitDto unitDto) {
		// 待機モーション
		stand(gl, unitDto);
		// 攻撃モーション
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt), 0.5f, 0.1875f, 1f, 1f, 1f, 1f);
	}

	/**
	 * 移動攻撃
	 * @param gl GL10
	 */
	private void slash(GL10 gl) {
		// Slash images are drawn only for frames 13 to 28. Beyond 28, frameCnt - 12 exceeds
		// SLASH_X's 16 entries, so the index frameCnt - 13 stays within 0..15.
		if (frameCnt < 13 || frameCnt - 12 > SLASH_X.length) return;
		
		// ダメージ
		if (frameCnt == 20) damage(30);
		
		// A smaller copy (1.1 against 1.2, last four arguments 0.6, 0.6, 1, 0.4) trails two frames
		// behind from frame 15. For example, at frame 20, where 30 damage is dealt, the main image
		// uses index 7 (1.06) and the copy index 5 (0.78), added to battleX for enemies and
		// subtracted otherwise.
		if (frameCnt >= 15) {
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? SLASH_X[frameCnt - 15] : - SLASH_X[frameCnt - 15]), unitDto.battleY, unitDto.battleUnitSizeX * 1.1f, unitDto.battleUnitSizeY * 1.1f, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.75F, 0.5f, 0.1875f, 0.6f, 0.6f, 1f, 0.4f);
		}
		GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? SLASH_X[frameCnt - 13] : - SLASH_X[frameCnt - 13]), unitDto.battleY, unitDto.battleUnitSizeX * 1.2f, unitDto.battleUnitSizeY * 1.2f, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.75F, 0.5f, 0.1875f, 1f, 1f, 1f, 1f);
	}

	/**
	 * セクション2:ダメージ後のアニメーション
	 * @param gl GL10
	 * @param dto UnitDto
	 */
	protected void section02(GL10 gl, UnitDto dto) {
		// ダメージモーション
		damageMotion(gl, dto, unitDto.battleSectionCnt >= 9);
		// 移動モーション
		if (unitDto.battleSectionCnt >= 4) {
			// The passed-in dto gets the damage motion, while every move sprite is the field unit.
			// This oldest trail lags four steps and appears from step 4, once its index is
			// non-negative. Each copy switches to attack frame 3 once its own index reaches 16, by
			// which point MOVE_X has levelled at 1.45.
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? MOVE_X[unitDto.battleSectionCnt - 4] : - MOVE_X[unitDto.battleSectionCnt - 4]), unitDto.battleY + MOVE_Y[unitDto.battleSectionCnt - 4], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleSectionCnt - 4 < 16 ? unitDto.battleMotionCnt : 3), 0.5f, 0.1875f, 0.6f, 0.6f, 1f, 0.4f);
		}
		if (unitDto.battleSectionCnt >= 2) {
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? MOVE_X[unitDto.battleSectionCnt - 2] : - MOVE_X[unitDto.battleSectionCnt - 2]), unitDto.battleY + MOVE_Y[unitDto.battleSectionCnt - 2], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleSectionCnt - 2 < 16 ? unitDto.battleMotionCnt : 3), 0.5f, 0.1875f, 0.8f, 0.8f, 1f, 0.6f);
		}
		GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? MOVE_X[unitDto.battleSectionCnt] : - MOVE_X[unitDto.battleSectionCnt]), unitDto.battleY + MOVE_Y[unitDto.battleSectionCnt], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleSectionCnt < 16 ? unitDto.battleMotionCnt : 3), 0.5f, 0.1875f, 1f, 1f, 1f, 1f);
			
		// At step 9 the camera starts moving and 70 damage is dealt; this is also the first step
		// on which damageMotion receives true.
		if (unitDto.battleSectionCnt == 9) {
			Global.battleDto.cameraMoveFlg = true;
			damage(70);
		}
	}
}
