/*
 * Plays a three-part attack animation frame by frame, driven by repeated calls to critical. Each
 * call picks a section from frameCnt, draws it, then advances the counters through plusMotion. The
 * first section draws the attacker dashing along the MOVE_X/MOVE_Y tables, deals timed damage,
 * plays sounds, adds afterimage sprites and drives a particle system. The attacker state lives in
 * this.unitDto and the defender arrives as the parameter. The particle state sits in the Counter
 * that is created on frame 0.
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

/**
 * <PRE>
 * 攻撃アクションクラス
 *
 * </PRE>
 */
public class UnitMotion049 extends AbstractMotion implements UnitMotion {

	//--------------------------------------------------------------------------
	// 定数
	//--------------------------------------------------------------------------
	// モーションNo
	protected static final int BASE_MOTION_1 = 70; // 基本モーション開始No
	/**
	 * init copies this value into the parent. critical reports the motion as finished once
	 * frameCnt reaches 83 − 23 = 60, which is before the closing section starts at 70.
	 */
	protected static final int BASE_MOTION_END = 83; // 基本モーション終了No

	//--------------------------------------------------------------------------
	// 定数
	//--------------------------------------------------------------------------

	/** シリアライズ番号 */
	private static final long serialVersionUID = 1L;

	// X軸移動値
	protected static final float[] MOVE_X = {
		0.18f, 0.36f, 0.54f, 0.72f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f,
		0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f,
		0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.87f, 0.82f, 0.77f, 0.72f, 0.67f,
		0.62f, 0.57f, 0.52f, 0.47f, 0.42f, 0.42f, 0.42f, 0.42f, 0.42f, 0.42f,
		0.42f, 0.42f, 0.42f, 0.42f, 0.42f, 0.42f, 0.42f, 0.42f, 0.77f, 0.92f,
		0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f,
		0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f
	};

	// Y軸移動値
	protected static final float[] MOVE_Y = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0.06f, 0.11f, 0.15f, 0.17f, 0.18f,
		0.17f, 0.15f, 0.11f, 0.06f, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	@Override
	public void init() {

		// モーション最終番号を設定
		super.init();
		// super.init() runs first, so its setup cannot overwrite the end number assigned here.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {

		// カウンターインスタンス生成
		if (frameCnt == 0) {
			// A fresh Counter on frame 0 starts effectCnt at its initial value, so effect() builds
			// a new particle system for each attack.
			this.unitDto.atkCounter = new Counter(); // 攻撃カウンター
		}

		// モーションセクション処理
		if (frameCnt < BASE_MOTION_1) { // セクション１
			section01(gl, unitDto);

		} else if (frameCnt < BASE_MOTION_END) { // セクションエンド
			// Only on the first frame of the closing section: reset the motion counters and turn
			// off the camera movement that section01 enabled at count 4.
			if (frameCnt == BASE_MOTION_1) {
				// モーションカウンターの初期化
				initMotionCnt();
				// カメラ移動フラグOFF
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto); // 歩きモーション

		} else { // 待機モーション
			// 攻撃側
			stand(gl, this.unitDto);
			// 防御側
			stand(gl, unitDto);
		}

		// モーション加算
		plusMotion();

		// モーションが終了しているかチェックする
		return (frameCnt >= BASE_MOTION_END - 23) ? true : false;
	}

	/**
	 * セクション1
	 *
	 * @param gl GL10
	 * @param unitDto UnitDto
	 */
	protected void section01(GL10 gl, UnitDto unitDto) {

		// ダメージモーション
		damageMotion(gl, unitDto, (this.unitDto.battleSectionCnt > 6) ? true : false);

		// モーション画像指定
		int motion = (this.unitDto.battleSectionCnt % 2) == 0 ? 1 : 2;
		// Poses alternate between 1 and 2 with the parity of battleSectionCnt. Counts 33 through
		// 43 hold pose 3.
		if (this.unitDto.battleSectionCnt >= 33 && this.unitDto.battleSectionCnt <= 43) {
			motion = 3;
		}

		// ダメージ処理
		if (this.unitDto.battleSectionCnt > 4 && this.unitDto.battleSectionCnt < 24 && this.unitDto.battleSectionCnt % 3 == 0) {
			// Hits land at counts 6, 9, 12, 15, 18 and 21, which is six hits of 6.
			damage(6);
		}
		if (this.unitDto.battleSectionCnt > 50 && this.unitDto.battleSectionCnt % 5 == 2) {
			// A second flurry of heavier hits lands at counts 52, 57, 62 and so on, every fifth
			// count.
			damage(16);
		}

		// SE
		if (this.unitDto.battleSectionCnt == 4) {
			// Sound 23 marks both flurries, at count 4 and at count 50. Only the first also
			// enables camera movement.
			SoundUtil.battleSe(23);
			Global.battleDto.cameraMoveFlg = true;

		} else if (this.unitDto.battleSectionCnt == 50) {
			SoundUtil.battleSe(23);
		}

		// モンスター描画
		if (this.unitDto.battleSectionCnt > 50 && this.unitDto.battleSectionCnt < 58) {
			// 最後の攻撃エフェクト
			float effectX = this.unitDto.battleX;
			// The afterimage moves 0.04 further per count, towards the side chosen by enemyFlg. At
			// count 51 it sits 0.96 from battleX.
			effectX += (this.unitDto.enemyFlg ? (0.92f + (this.unitDto.battleSectionCnt - 50) * 0.04f) : -0.92f - (this.unitDto.battleSectionCnt - 50) * 0.04f);
			GraphicUtil.setBasicTexture(
					gl, effectX, this.unitDto.battleY + 0.25f, this.unitDto.battleUnitSizeX * 1.8f, this.unitDto.battleUnitSizeY * 1.8f,
					0, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
					0.5f, 0.1875f, 1, 1, 1, 0.4f
					);
		}

		if (this.unitDto.battleSectionCnt > 56 && this.unitDto.battleSectionCnt < 64) {
			// 最後の攻撃エフェクト
			float effectX = this.unitDto.battleX;
			// This second afterimage is larger (2.2×) and fainter (alpha 0.2), and it is measured
			// from count 54. At count 57 it sits 0.92 + 0.12 = 1.04 away, and on that count it
			// overlaps the first afterimage.
			effectX += (this.unitDto.enemyFlg ? (0.92f + (this.unitDto.battleSectionCnt - 54) * 0.04f) : -0.92f - (this.unitDto.battleSectionCnt - 54) * 0.04f);
			GraphicUtil.setBasicTexture(
					gl, effectX, this.unitDto.battleY + 0.30f, this.unitDto.battleUnitSizeX * 2.2f, this.unitDto.battleUnitSizeY * 2.2f,
					0, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
					0.5f, 0.1875f, 1, 1, 1, 0.2f
					);
		}

		// エフェクト
		if (this.unitDto.battleSectionCnt > 36) {
			// Particles follow the body sprite's current dash offset, taken from MOVE_X at the
			// same index.
			effect(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt] : -MOVE_X[this.unitDto.battleSectionCnt]));
		} else if (this.unitDto.battleSectionCnt > 50) {
			effect(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? (0.92f + (this.unitDto.battleSectionCnt - 50) * 0.04f) : -0.92f - (this.unitDto.battleSectionCnt - 50) * 0.04f));
		}

		// 攻撃モーション
		GraphicUtil.setBasicTexture(
				gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt] : -MOVE_X[this.unitDto.battleSectionCnt]), this.unitDto.battleY + MOVE_Y[this.unitDto.battleSectionCnt], this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY,
				0, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(motion),
				0.5f, 0.1875f, 1, 1, 1, 1
				);
	}

	/**
	 * エフェクト
	 *
	 * @param gl GL10
	 * @param targetX 攻撃対象X軸
	 * @return パーティクルが終了しているか
	 */
	protected boolean effect(GL10 gl, float targetX) {

		// 初回カウンター
		if (unitDto.atkCounter.effectCnt == 0) {
			// The particle system and its texture are set up once, while effectCnt is still 0 for
			// this Counter.
			unitDto.atkCounter.ps1 = new ParticleSystem(400, 25);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.effectEndCnt = 20;
		}

		// Each call emits 8 particles until effectCnt reaches 20. They are jittered ±0.05 in x and
		// ±0.15 in y around a point 0.1 below battleY, with a horizontal drift whose sign follows
		// enemyFlg.
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			for (int i = 0; i < 8; i++) {
				unitDto.atkCounter.ps1.add(
						targetX + (CommonUtil.random.nextFloat() - 0.5f) * 0.1f,
						unitDto.battleY - 0.1f + (CommonUtil.random.nextFloat() - 0.5f) * 0.3f,
						0.4f * CommonUtil.random.nextFloat(),
						(unitDto.enemyFlg ? -0.04f : 0.04f) * CommonUtil.random.nextFloat(),
						0.0f,
						CommonUtil.random.nextFloat(),
						CommonUtil.random.nextFloat() / 2, CommonUtil.random.nextFloat() / 4
						);
			}
		}
		// The caller receives particleEnd's result, which tells whether the particles have
		// finished.
		return unitDto.atkCounter.particleEnd(gl);
	}
}
