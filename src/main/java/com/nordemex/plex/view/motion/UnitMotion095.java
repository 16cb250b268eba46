/*
 * Plays an advancing sword combo. The attacker walks forward for eight frames, then holds that
 * spot while drifting back. Meanwhile effect() emits sparks, then vertical and horizontal slash
 * streaks beside it. critical() dispatches by frameCnt, and section02 drives camera, sound, the
 * inherited enemy hit routine and the particles from unitDto.battleSectionCnt. A fresh Counter at
 * frame 0 carries the particle systems and effect counts between calls, and effect() applies
 * damage of 5 on every third count.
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
 * クリティカル攻撃モーション
 *
 */
public class UnitMotion095 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 攻撃モーションのベース1 */
	protected static final int BASE_MOTION_1 = 8;

	/** 攻撃モーションのベースエンド */
	protected static final int BASE_MOTION_END = 85;

	/**
	 * 初期化
	 */
	@Override
	public void init() {
		super.init();

		// Writes the inherited field; the static constant declared here hides it inside this
		// class, and both hold 85.
		super.BASE_MOTION_END = 85;
	}

	/**
	 * クリティカル
	 * @param gl ジオメトリ
	 * @param enemyDto 敵ユニットDto
	 * @return true:完了
	 */
	@Override
	public boolean critical(GL10 gl, UnitDto enemyDto) {
		if(frameCnt == 0) {
			// A new Counter per attack means effect() builds its particle systems on a fresh
			// object rather than one left from an earlier attack.
			unitDto.atkCounter = new Counter();
		}

		// Frames 0–7 advance, 8–84 run the combo, and 85 on stand.
		if(frameCnt < BASE_MOTION_1) {

			// 前進
			section01(gl, enemyDto);
		} else if(frameCnt < BASE_MOTION_END) {
			if(frameCnt == BASE_MOTION_1) {
				initMotionCnt();
			}

			// 連続攻撃
			section02(gl, enemyDto);
		} else {

			// 静止
			stand(gl, unitDto);
			stand(gl, enemyDto);
		}

		// フレーム回数プラス
		plusMotion();

		// Completion is reported from frame 65, twenty frames before the combo stage ends at 85.
		return (frameCnt >= 65) ? true : false;
	}

	/**
	 * セクション1
	 * @param gl ジオメトリ
	 * @param enemyDto 敵ユニットDto
	 */
	protected void section01(GL10 gl, UnitDto enemyDto) {

		// 敵
		stand(gl, enemyDto);

		// 自分
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + (unitDto.enemyFlg ? (unitDto.battleSectionCnt * 0.058f) : -(unitDto.battleSectionCnt * 0.058f)),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0,
				unitDto.texture,
				UnitUtil.getMoveMotionX(unitDto.enemyFlg),
				UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
				0.5f,
				0.1875f,
				1.0f,
				1.0f,
				1.0f,
				1.0f);
	}

	/**
	 * セクション2
	 * @param gl ジオメトリ
	 * @param enemyDto 敵ユニットDto
	 */
	protected void section02(GL10 gl, UnitDto enemyDto) {
		// Camera follow runs from count 16 to count 70; the sound plays at counts 16 and 44.
		if(unitDto.battleSectionCnt == 16) {
			Global.battleDto.cameraMoveFlg = true;
			SoundUtil.battleSe(40);
		} else if(unitDto.battleSectionCnt == 44) {
			SoundUtil.battleSe(40);
		} else if(unitDto.battleSectionCnt == 70) {
			Global.battleDto.cameraMoveFlg = false;
		}

		// ダメージ
		damageMotion(gl, enemyDto, (unitDto.battleSectionCnt > 16));

		// There is no drift before count 16; from then on the unit drifts 0.006 per count against
		// its advance, starting at (16−8)·0.006 = 0.048, so the sprite jumps that far on the first
		// drifting frame.
		float range = (unitDto.battleSectionCnt < 16 ? 0 : ((unitDto.battleSectionCnt - 8) * (unitDto.enemyFlg ? -0.006f : 0.006f)));

		// 自分
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + (unitDto.enemyFlg ? (8 * 0.058f) : -(8 * 0.058f)) + range,
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(unitDto.battleSectionCnt < 16 ? unitDto.battleMotionCnt : 3),
				0.5f,
				0.1875f,
				1.0f,
				1.0f,
				1.0f,
				1.0f);

		// パーティクル
		if(unitDto.battleSectionCnt > 12) {
			// Starts after count 12 and follows count·0.006 without the −8, so it sits 0.048
			// further along the drift than the sprite and 0.13 below the unit's base Y.
			effect(gl, unitDto.battleX + (unitDto.enemyFlg ? (8 * 0.058f) : -(8 * 0.058f)) + (unitDto.battleSectionCnt * (unitDto.enemyFlg ? -0.006f : 0.006f)), unitDto.battleY - 0.13f);
		}
	}

	/**
	 * パーティクル演出
	 * @param gl ジオメトリ
	 * @param x 発動者X座標
	 * @param y 発動者Y座標
	 * @return true：完了
	 */
	protected boolean effect(GL10 gl, float x, float y) {

		// 初期化
		if(unitDto.atkCounter.effectCnt == 0) {
			// Setup runs only while effectCnt is 0; the three systems pair with three different
			// textures, and the effect stops adding after 70 counts.
			unitDto.atkCounter.ps1 = new ParticleSystem(200, 5);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle006;
			unitDto.atkCounter.ps2 = new ParticleSystem(400, 20);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.ps3 = new ParticleSystem(400, 20);
			unitDto.atkCounter.texture3 = Global.battleInfoDto.texParticle012;
			unitDto.atkCounter.effectEndCnt = 70;
		}

		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {

			// 剣戟拡散パーティクルを消費
			if(unitDto.atkCounter.effectCnt < 30) {
				// For effectCnt below 30, five spark pairs are added per call, 0.2 ahead of x; ps3
				// takes its Y from unitDto.battleY rather than the y argument, placing it 0.05
				// plus a random amount below the base.
				for(int i = 0; i < 5; i++) {
					unitDto.atkCounter.ps3.add(x + (unitDto.enemyFlg ? 0.2f : -0.2f), unitDto.battleY - 0.05f - CommonUtil.random.nextFloat() * 0.1f, CommonUtil.random.nextFloat() * 0.4f, (unitDto.enemyFlg ? 0.7f : -0.7f) * CommonUtil.random.nextFloat(), 0.0f, 0.2f, 0.6f, 1.0f);
					unitDto.atkCounter.ps2.add(x + (unitDto.enemyFlg ? 0.2f : -0.2f), y + 0.03f, CommonUtil.random.nextFloat() * 0.2f, CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.3f : -0.3f), (CommonUtil.random.nextFloat() - 0.5f) * 0.05f, 0.8f, 1.0f, 1.0f);
				}

			// 剣戟(縦切り)
			} else if(unitDto.atkCounter.effectCnt < 50) {
				// From 30 to 49 each call adds two long ps1 streaks, 1.35 and 1.0 ahead of x; from
				// 50 to 69 wider ones at 1.8 and 1.45, with the third argument rising from 2.5/1.5
				// to 3.5/2.5.
				unitDto.atkCounter.ps1.add(x + (unitDto.enemyFlg ? 1.35f : -1.35f), y + 0.03f, 2.5f, 0.0f, 0.0f, 0.2f, 0.6f, 1.0f);
				unitDto.atkCounter.ps1.add(x + (unitDto.enemyFlg ? 1.0f : -1.0f), y + 0.03f, 1.5f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);

			// 剣戟(横切り)
			} else if(unitDto.atkCounter.effectCnt < 70) {
				unitDto.atkCounter.ps1.add(x + (unitDto.enemyFlg ? 1.8f : -1.8f), y + 0.03f, 3.5f, 0.0f, 0.0f, 0.2f, 0.6f, 1.0f);
				unitDto.atkCounter.ps1.add(x + (unitDto.enemyFlg ? 1.45f : -1.45f), y + 0.03f, 2.5f, 0.0f, 0.0f, 0.8f, 0.9f, 1.0f);
			}

			// ダメージ
			if(unitDto.battleSectionCnt % 3 == 0 && unitDto.atkCounter.effectCnt <= 60) {
				// Hits of 5 land on counts divisible by 3, but only while effectCnt is at most 60,
				// so the last slash frames deal no damage.
				damage(5);
			}
		}

		// パーティクル消費
		return unitDto.atkCounter.particleEnd(gl);
	}
}
