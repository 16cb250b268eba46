/*
 * Plays a critical-hit attack animation frame by frame. Each call to critical draws the unit
 * dashing along the MOVE_X/MOVE_Y path with two trailing afterimages and a particle trail while
 * frameCnt is below BASE_MOTION_1. It then draws a return arc from MOVE_BACK_X/MOVE_BACK_Y, at an
 * angle that grows by 90 per count, until BASE_MOTION_END, and after that only the standing pose.
 * Both phases index their tables by unitDto.battleSectionCnt, and effect keeps its particle state
 * in unitDto.atkCounter, which critical replaces on frame 0. Damage and the camera flag are raised
 * at fixed counts inside section01, and the flag is cleared when the return phase starts.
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

public class UnitMotion066 extends AbstractMotion implements UnitMotion {
	private static final long serialVersionUID = 1L;

	/**
	 * Frame at which the dash ends and the return begins; it equals the 72 entries of MOVE_X and
	 * MOVE_Y, so indices 0 to 71 cover the dash.
	 */
	protected static final int BASE_MOTION_1 = 72;

	/**
	 * After this frame only the standing pose is drawn; the 14 frames from BASE_MOTION_1 match the
	 * 14 entries of MOVE_BACK_Y.
	 */
	protected static final int BASE_MOTION_END = 86;

	/**
	 * Horizontal offset from battleX per count, negated unless enemyFlg is set: out to 0.92, back
	 * to 0.42, out again, drifting back to 0.52, then a lunge to 1.45, the offset sectionEndEx
	 * starts from.
	 */
	protected static final float MOVE_X[] = { 0.3f, 0.55f, 0.75f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f,
			0.92f, 0.82f, 0.72f, 0.62f, 0.52f, 0.42f, 0.42f, 0.42f, 0.42f, 0.62f, 0.77f, 0.87f, 0.92f,
			0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.88f, 0.84f, 0.80f, 0.76f, 0.72f, 0.68f, 0.64f, 0.6f,
			0.56f, 0.52f, 0.52f, 0.52f, 0.52f, 0.52f, 0.52f, 0.52f, 0.52f, 0.52f, 0.52f, 0.52f, 0.52f,
			0.52f, 0.52f, 0.52f, 0.52f, 0.82f, 1.07f, 1.27f, 1.42f, 1.43f, 1.44f, 1.45f, 1.46f, 1.47f,
			1.48f, 1.49f, 1.50f, 1.45f, 1.45f, 1.45f, 1.45f, 1.45f, 1.45f, 1.45f, 1.45f, 1.45f };

	/**
	 * Only indices 26 to 35 are non-zero, a hop peaking at 0.18 while MOVE_X falls from 0.88 to
	 * 0.52.
	 */
	protected static final float MOVE_Y[] = { 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
			0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
			0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.06f, 0.11f, 0.15f, 0.17f, 0.18f, 0.18f, 0.17f,
			0.15f, 0.11f, 0.06f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
			0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
			0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f };

	/**
	 * Step back per return count: at count 13 the offset is 1.45 - 13*0.103 = 0.111.
	 */
	protected static final float MOVE_BACK_X = 0.103f;

	/**
	 * Arc height for the return, indexed by battleSectionCnt 0 to 13 and highest (0.32) in the
	 * middle.
	 */
	protected static final float MOVE_BACK_Y[] = { 0.10f, 0.18f, 0.24f, 0.28f, 0.30f, 0.31f, 0.32f,
			0.32f, 0.31f, 0.30f, 0.28f, 0.24f, 0.18f, 0.10f };

	/* (非 Javadoc)
	 * @see com.nordemex.plex.view.motion.AbstractMotion#init()
	 */
	@Override
	public void init() {
		super.init();
		// Copies this class's end frame of 86 into the inherited field after super.init() has run.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	/* (非 Javadoc)
	 * @see com.nordemex.plex.view.motion.UnitMotion#critical(javax.microedition.khronos.opengles.GL10, com.nordemex.plex.dto.UnitDto)
	 */
	@Override
	public boolean critical(GL10 gl, UnitDto dto) {

		// カウンタ初期化
		if ( this.frameCnt == 0 ) {
			// A new counter each time frame 0 comes round, so effect starts from a fresh
			// atkCounter.
			unitDto.atkCounter = new Counter();
		}

		// 戦闘モーション呼び出し
		if ( this.frameCnt < BASE_MOTION_1 ) {

			// セクション　０－１
			section01(gl, dto);

		} else if ( this.frameCnt < BASE_MOTION_END ) {

			// Runs once, on the first return frame: the motion count is restarted before
			// sectionEndEx indexes MOVE_BACK_Y by battleSectionCnt, and the camera flag raised at
			// count 4 of section01 is cleared.
			if ( this.frameCnt == BASE_MOTION_1 ) {
				// フレームカウント初期化
				this.initMotionCnt();

				// カメラを元に戻す
				Global.battleDto.cameraMoveFlg = false;
			}

			// セクション終了拡張
			sectionEndEx(gl, dto);

		} else {
			// 最終フレーム
			this.stand(gl, unitDto);
			this.stand(gl, dto);
		}

		// フレームカウントプラス
		this.plusMotion();

		// フレーム数取得
		return this.frameCnt >= 62;

	}

	/**
	 * セクション０１
	 * @param gl
	 * @param dto
	 */
	protected void section01(GL10 gl, UnitDto dto) {

		// ダメージモーション
		damageMotion(gl, dto, unitDto.battleSectionCnt > 4);

		// エフェクト
		this.effect(gl, unitDto.battleX
				+ (unitDto.enemyFlg ? MOVE_X[unitDto.battleSectionCnt] : -MOVE_X[unitDto.battleSectionCnt]),
				unitDto.battleY + MOVE_Y[unitDto.battleSectionCnt]);

		// テクスチャインデックス取得
		int b1;
		// Maps the count lagged by 4 to a texture row 0 to 3: four-frame runs at lagged counts
		// 0-7, 17-24 and 50-53, row 0 in between and row 3 from 54. For example, count 23 gives
		// 19, so b1 = 19 - 17 = 2. Negative values arise only for counts below 4, where this
		// afterimage is not drawn.
		if (unitDto.battleSectionCnt-4 < 4) {
			b1 = unitDto.battleSectionCnt - 4;
		} else if (unitDto.battleSectionCnt-4 < 8) {
			b1 = unitDto.battleSectionCnt - 4 - 4;
		} else if (unitDto.battleSectionCnt-4 < 17) {
			b1 = 0;
		} else if (unitDto.battleSectionCnt-4 < 21) {
			b1 = unitDto.battleSectionCnt - 4 - 17;
		} else if (unitDto.battleSectionCnt-4 < 25) {
			b1 = unitDto.battleSectionCnt - 4 - 21;
		} else if (unitDto.battleSectionCnt-4 < 50) {
			b1 = 0;
		} else if (unitDto.battleSectionCnt-4 < 54) {
			b1 = unitDto.battleSectionCnt - 4 - 50;
		} else {
			b1 = 3;
		}

		// 残像１
		if ( unitDto.battleSectionCnt >= 4 ) {
			// First afterimage, four counts behind. X comes from the lagged MOVE_X entry while Y
			// uses the current MOVE_Y entry, and its last four values (0.6, 0.6, 1.0, 0.4) are
			// below the main sprite's.
			GraphicUtil.setBasicTexture(gl,
					unitDto.battleX
						+ (unitDto.enemyFlg ? MOVE_X[unitDto.battleSectionCnt-4] : -MOVE_X[unitDto.battleSectionCnt-4]),
					unitDto.battleY + MOVE_Y[unitDto.battleSectionCnt],
					unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0f, unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(b1),
					0.5f, 0.1875f, 0.6f, 0.6f, 1.0f, 0.4f);
		}

		// テクスチャインデックス取得
		int b2;
		// Same row mapping with a lag of 2, for the nearer afterimage.
		if (unitDto.battleSectionCnt-2 < 4) {
			b2 = unitDto.battleSectionCnt - 2;
		} else if (unitDto.battleSectionCnt-2 < 8) {
			b2 = unitDto.battleSectionCnt - 2 - 4;
		} else if (unitDto.battleSectionCnt-2 < 17) {
			b2 = 0;
		} else if (unitDto.battleSectionCnt-2 < 21) {
			b2 = unitDto.battleSectionCnt - 2 - 17;
		} else if (unitDto.battleSectionCnt-2 < 25) {
			b2 = unitDto.battleSectionCnt - 2 - 21;
		} else if (unitDto.battleSectionCnt-2 < 50) {
			b2 = 0;
		} else if (unitDto.battleSectionCnt-2 < 54) {
			b2 = unitDto.battleSectionCnt - 2 - 50;
		} else {
			b2 = 3;
		}

		// 残像２
		if ( unitDto.battleSectionCnt >= 2 ) {
			// Second afterimage, two counts behind, with values (0.8, 0.8, 1.0, 0.6) between the
			// first afterimage and the main sprite.
			GraphicUtil.setBasicTexture(gl,
					unitDto.battleX
						+ (unitDto.enemyFlg ? MOVE_X[unitDto.battleSectionCnt-2] : -MOVE_X[unitDto.battleSectionCnt-2]),
					unitDto.battleY + MOVE_Y[unitDto.battleSectionCnt],
					unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0f, unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(b2),
					0.5f, 0.1875f, 0.8f, 0.8f, 1.0f, 0.6f);
		}

		// テクスチャインデックス取得
		int b3;
		// Unlagged mapping for the main sprite; for example, count 52 lies in 50-53 and gives row
		// 2.
		if (unitDto.battleSectionCnt < 4) {
			b3= unitDto.battleSectionCnt;
		} else if (unitDto.battleSectionCnt < 8) {
			b3= unitDto.battleSectionCnt - 4;
		} else if (unitDto.battleSectionCnt < 17) {
			b3= 0;
		} else if (unitDto.battleSectionCnt < 21) {
			b3= unitDto.battleSectionCnt - 17;
		} else if (unitDto.battleSectionCnt < 25) {
			b3= unitDto.battleSectionCnt - 21;
		} else if (unitDto.battleSectionCnt < 50) {
			b3= 0;
		} else if (unitDto.battleSectionCnt < 54) {
			b3= unitDto.battleSectionCnt - 50;
		} else {
			b3= 3;
		}

		// ３枚目
		if ( unitDto.battleSectionCnt == 4 ) {
			// At count 4 the sound plays and the camera flag is raised; critical clears it again
			// at BASE_MOTION_1.
			SoundUtil.battleSe(24);
			Global.battleDto.cameraMoveFlg = true;
		}
		// Drawn after both afterimages, with all four trailing values at 1.0.
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX
					+ (unitDto.enemyFlg ? MOVE_X[unitDto.battleSectionCnt] : -MOVE_X[unitDto.battleSectionCnt]),
				unitDto.battleY + MOVE_Y[unitDto.battleSectionCnt],
				unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0f, unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(b3),
				0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

		// 攻撃アクション
		if ( unitDto.battleSectionCnt == 6 || unitDto.battleSectionCnt == 19 || unitDto.battleSectionCnt == 22 ) {
			// Three hits of 10 at counts 6, 19 and 22, ahead of the finishing hit.
			damage(10);
		}

		// Finishing hit at count 49, two counts before MOVE_X jumps from 0.52 toward 1.45.
		if ( unitDto.battleSectionCnt == 49 ) {
			// ダメージ
			this.damage(70);
		}
	}

	/**
	 * セクション終了
	 * @param gl
	 * @param dto
	 */
	protected void sectionEndEx(GL10 gl, UnitDto dto) {

		// 待機
		stand(gl, dto);

		// 描画
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (unitDto.enemyFlg ? (1.45f-unitDto.battleSectionCnt*MOVE_BACK_X) : (-1.45f+unitDto.battleSectionCnt*MOVE_BACK_X)),
				unitDto.battleY + MOVE_BACK_Y[unitDto.battleSectionCnt],
				unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, unitDto.battleSectionCnt*(unitDto.enemyFlg?90f:-90f), unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.03125f,
				0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

	}

	/**
	 * エフェクト
	 * @param gl
	 * @return
	 */
	protected boolean effect(GL10 gl, float x, float y) {

		// 初回
		if ( unitDto.atkCounter.effectCnt == 0 ) {
			// パーティクルシステム
			unitDto.atkCounter.ps1 = new ParticleSystem (400, 10);
			// テクスチャ
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle005;

			// エフェクト終了タイミング設定
			unitDto.atkCounter.effectEndCnt = 72;
		}

		// Particles are added only while effectCnt is below 72; particleEnd is still called on
		// every pass after that.
		if ( unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt ) {

			// 衝撃波
			if ( unitDto.atkCounter.effectCnt > 36
					&& unitDto.atkCounter.effectCnt < 50 ) {
				// For effectCnt 37 to 49, each call places eight particles on a circle of radius
				// 0.8 at 45-degree steps, starting 5 degrees further round per count. For example,
				// effectCnt 40 uses angles 200, 245 up to 515. A velocity of -0.1 along the radius
				// sends them toward the centre.
				for (int i = (unitDto.atkCounter.effectCnt*5);i < ((unitDto.atkCounter.effectCnt*5)+360);i+=45) {
					// 円周上から中心へ向かう
					double rad = i*(Math.PI/180);
					unitDto.atkCounter.ps1.add(x + (CommonUtil.random.nextFloat()-0.5f)*0.1f + (float) Math.cos(rad)*0.8f
							, y + (CommonUtil.random.nextFloat()-0.5f)*0.1f + (float) Math.sin(rad)*0.8f
							, CommonUtil.random.nextFloat()*0.4f
							, (float) Math.cos(rad)*-0.1f, (float) Math.sin(rad)*-0.1f
							, 1.0f, 1.0f, 1.0f);
				}
			} else {
				// Outside that window, eight particles per call spawn close to the position with a
				// random X velocity, negative when enemyFlg is set and positive otherwise.
				for (int i = 0;i < 8; i++) {
					unitDto.atkCounter.ps1.add(x + (CommonUtil.random.nextFloat()-0.5f)*0.1f
							, y + (CommonUtil.random.nextFloat()-0.5f)*0.3f - 0.1f
							, CommonUtil.random.nextFloat()*0.1f
							, (unitDto.enemyFlg ? -0.1f : 0.1f)*(CommonUtil.random.nextFloat()), 0.0f
							, 0.8f, 0.8f, 0.8f);
				}
			}
		}

		// 描画
		return unitDto.atkCounter.particleEnd(gl);

	}

}
