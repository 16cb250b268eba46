/*
 * Plays a critical attack frame by frame: critical picks a phase by comparing frameCnt with the
 * BASE_MOTION bounds, draws that phase and advances the counters through plusMotion. In the third
 * phase the field unit moves along the MOVE_X and MOVE_Y path beside the passed-in unit, which is
 * drawn in its hit pose, and effect sprays particles from the field unit's position. Particle
 * state sits in the field unit's atkCounter, which critical replaces at frame 0.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.gl.ParticleSystem;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion032 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 基本アニメーション開始フレーム:ダメージ */
	protected static final int BASE_MOTION_3 = 76;
	/** 基本アニメーション終了フレーム */
	protected static final int BASE_MOTION_END = 89;
	/** 移動距離(x) */
	protected static final float[] MOVE_X = {-0.03f, -0.06f, -0.09f, -0.12f, -0.15f, -0.18f, -0.21f, -0.24f, -0.27f, -0.30f, -0.30f, -0.30f, -0.30f, -0.30f, -0.30f, -0.30f, -0.30f, -0.30f, -0.24f, -0.18f, -0.12f, -0.06f, 0.00f, 0.00f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f, 0.03f};
	/** 移動距離(y) */
	protected static final float[] MOVE_Y = {0.02f, 0.04f, 0.12f, 0.16f, 0.20f, 0.30f, 0.40f, 0.50f, 0.60f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.56f, 0.42f, 0.28f, 0.14f, 0.00f, 0.00f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f, -0.06f};

	/**
	 * 初期化
	 */
	@Override
	public void init() {
		// The static BASE_MOTION_END hides the parent's field, so 89 is copied up for the parent's
		// code; doing it after super.init() keeps init from overwriting it.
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
		// 初期化
		if (frameCnt == 0)  this.unitDto.atkCounter = new Counter();
		
		// Each later phase calls initMotionCnt on its own first frame, before its section indexes
		// tables by battleSectionCnt.
		if (frameCnt < BASE_MOTION_1) {
			section1(gl, unitDto);
		} else if (frameCnt < BASE_MOTION_2) {
			// 初期化
			if (frameCnt == BASE_MOTION_1) initMotionCnt();

			section2(gl, unitDto, this.unitDto.battleSectionCnt > 8);
			
			// ダメージ
			if (this.unitDto.battleSectionCnt == 12) damage(40);
			
		} else if (frameCnt < BASE_MOTION_3) {
			// 初期化
			if (frameCnt == BASE_MOTION_2) {
				// Entering the third phase turns camera movement off and plays sound effect 15;
				// section3 turns it back on at step 24, and the next phase clears it again.
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
				
				SoundUtil.battleSe(15);
			}
			
			section3(gl, unitDto);
		} else if (frameCnt < BASE_MOTION_END) {
			// 初期化
			if (frameCnt == BASE_MOTION_3) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			
			sectionEnd(gl, unitDto);
		} else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		
		// カウンター加算
		plusMotion();
		
		// True from frame 76 on, after the third phase ends.
		return !(frameCnt < BASE_MOTION_3);
	}

	/**
	 * セクション3:ダメージ後のアニメーション
	 * @param gl GL10
	 * @param unitDto UnitDto
	 */
	protected void section3(GL10 gl, UnitDto unitDto) {
		// ダメージモーション・身代わり
		GraphicUtil.setBasicTexture(gl, unitDto.battleX + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt] - 0.02f : - MOVE_X[this.unitDto.battleSectionCnt] + 0.02f), unitDto.battleY + MOVE_Y[this.unitDto.battleSectionCnt], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, unitDto.enemyFlg ? 45 : -45, unitDto.texture, UnitUtil.getHitMotionX(unitDto.enemyFlg), UnitUtil.getHitMotionY(), 0.5f, 0.1875f, 1f, 1f, 1f, 1f);
		// 移動モーション・影
		if (this.unitDto.battleSectionCnt >= 2) {
			// Table values are used as given for enemyFlg and negated otherwise. For example, for
			// an enemy at step 9, MOVE_X[9] -0.30 and MOVE_Y[9] 0.70 put the main sprite at
			// battleX + getDistance + 0.1 - 0.30, battleY + 0.85. This copy lags two steps behind,
			// is drawn only from step 2 and uses index 7 (-0.24, 0.50).
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) + 0.1f : - getDistance(this.unitDto) - 0.1f) + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt - 2] : - MOVE_X[this.unitDto.battleSectionCnt - 2]), this.unitDto.battleY + MOVE_Y[this.unitDto.battleSectionCnt - 2] + 0.15f, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0, this.unitDto.texture, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg), UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt), 0.5f, 0.1875f, 0.8f, 0.8f, 1f, 0.6f);
		}
		// 移動モーション
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) + 0.1f : - getDistance(this.unitDto) - 0.1f) + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt] : - MOVE_X[this.unitDto.battleSectionCnt]), this.unitDto.battleY + MOVE_Y[this.unitDto.battleSectionCnt] + 0.15f, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0, this.unitDto.texture, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg), UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt), 0.5f, 0.1875f, 1f, 1f, 1f, 1f);
		// 攻撃エフェクト
		if (this.unitDto.battleSectionCnt > 22) {
			// Particles start after step 22, near where the path settles at 0.03 and -0.06 from
			// step 24. While they run, 10 damage lands on steps with remainder 6 mod 7, i.e. 27,
			// 34 and 41 if the phase lasts that long.
			effect(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) + 0.1f : - getDistance(this.unitDto) - 0.1f) + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt] : - MOVE_X[this.unitDto.battleSectionCnt]), this.unitDto.battleY + MOVE_Y[this.unitDto.battleSectionCnt] + 0.15f);
			// ダメージ
			if (this.unitDto.battleSectionCnt % 7 == 6) damage(10);
		}
		// Step 24 adds 30 damage and switches camera movement back on.
		if (this.unitDto.battleSectionCnt == 24) {
			// カメラの移動を開始
			Global.battleDto.cameraMoveFlg = true;
			// ダメージ
			damage(30);
		}
	}
	
	/**
	 * 攻撃エフェクト
	 * @param gl
	 * @param x
	 * @param y
	 */
	protected boolean effect(GL10 gl, float x, float y) {
		// 初期化
		if (unitDto.atkCounter.effectCnt == 0) {
			// Set up on the first call only: two particle systems with their textures, and an
			// emission window of 20 counts.
			unitDto.atkCounter.ps1 = new ParticleSystem(300, 15);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle002;

			unitDto.atkCounter.ps2 = new ParticleSystem(200, 10);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.effectEndCnt = 20;
		}
		
		// Within that window each call adds three particles to ps1 and one to ps2 at x ± 0.1, y -
		// 0.1. The x offset and the second random term take their sign from enemyFlg, and the
		// third random term is never positive.
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			if (unitDto.enemyFlg) {
				unitDto.atkCounter.ps1.add(x + 0.1f, y - 0.1f, CommonUtil.random.nextFloat() * 0.3f, CommonUtil.random.nextFloat() * 0.08f, CommonUtil.random.nextFloat() * - 0.06f, 1f, 1f, 1f);
				unitDto.atkCounter.ps1.add(x + 0.1f, y - 0.1f, CommonUtil.random.nextFloat() * 0.3f, CommonUtil.random.nextFloat() * 0.08f, CommonUtil.random.nextFloat() * - 0.06f, 1f, 1f, 1f);
				unitDto.atkCounter.ps1.add(x + 0.1f, y - 0.1f, CommonUtil.random.nextFloat() * 0.2f, CommonUtil.random.nextFloat() * 0.08f, CommonUtil.random.nextFloat() * - 0.06f, 1f, 1f, 1f);
				unitDto.atkCounter.ps2.add(x + 0.1f, y - 0.1f, CommonUtil.random.nextFloat() * 0.4f, CommonUtil.random.nextFloat() * 0.08f, CommonUtil.random.nextFloat() * - 0.06f, 0.8f, 1f, 0.8f);
			} else {
				unitDto.atkCounter.ps1.add(x - 0.1f, y - 0.1f, CommonUtil.random.nextFloat() * 0.3f, CommonUtil.random.nextFloat() * - 0.08f, CommonUtil.random.nextFloat() * - 0.06f, 1f, 1f, 1f);
				unitDto.atkCounter.ps1.add(x - 0.1f, y - 0.1f, CommonUtil.random.nextFloat() * 0.3f, CommonUtil.random.nextFloat() * - 0.08f, CommonUtil.random.nextFloat() * - 0.06f, 1f, 1f, 1f);
				unitDto.atkCounter.ps1.add(x - 0.1f, y - 0.1f, CommonUtil.random.nextFloat() * 0.2f, CommonUtil.random.nextFloat() * - 0.08f, CommonUtil.random.nextFloat() * - 0.06f, 1f, 1f, 1f);
				unitDto.atkCounter.ps2.add(x - 0.1f, y - 0.1f, CommonUtil.random.nextFloat() * 0.4f, CommonUtil.random.nextFloat() * - 0.08f, CommonUtil.random.nextFloat() * - 0.06f, 0.8f, 1f, 0.8f);
			}
		}
		
		// particleEnd runs on every call, also after emission stops, and its result is returned.
		return unitDto.atkCounter.particleEnd(gl);
	}
}
