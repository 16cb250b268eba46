/*
 * Plays a critical attack one frame per critical() call. frameCnt picks one of three inherited
 * stage routines, then a standing pose for both units. From frame 29, effect() adds particle
 * bursts centred on the enemy. A Counter created on unitDto at frame 0 holds the particle systems,
 * textures and counts that effect() sets up on first use and reuses afterward. Damage comes in
 * fixed steps inside the particle window, and the shared camera-follow flag is switched on at the
 * third stage and off near its end.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.ParticleSystem;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * クリティカル攻撃モーション
 *
 */
public class UnitMotion093 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 攻撃モーションのベース3 */
	protected static final int BASE_MOTION_3 = 45;

	/** 攻撃モーションのベースエンド */
	protected static final int BASE_MOTION_END = 88;

	/**
	 * 初期化
	 */
	@Override
	public void init() {
		super.init();

		// Writes the inherited field; the static constant of the same name declared here hides it
		// inside this class, and both hold 88.
		super.BASE_MOTION_END = 88;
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

		if(frameCnt < BASE_MOTION_1) {
			section1(gl, enemyDto);
		} else if(frameCnt < BASE_MOTION_2) {
			// Runs once, on the first frame of this stage, before the stage routine draws.
			if(frameCnt == BASE_MOTION_1) {
				initMotionCnt();
			}

			section2(gl, enemyDto, unitDto.battleSectionCnt > 8);
		} else if(frameCnt < BASE_MOTION_3) {

			if(frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				// Camera follow stays on from here until frame BASE_MOTION_3 + 39.
				Global.battleDto.cameraMoveFlg = true;
				SoundUtil.battleSe(41);
			}

			sectionEnd(gl, enemyDto);
		} else {
			if(frameCnt == BASE_MOTION_3) {
				initMotionCnt();
			}
			// 45 + 39 = 84, four frames before the end value of 88.
			if(frameCnt == BASE_MOTION_3 + 39) {
				Global.battleDto.cameraMoveFlg = false;
			}

			// 静止
			stand(gl, unitDto);
			stand(gl, enemyDto);
		}

		// パーティクル
		if(frameCnt > 28) {
			// Particles are centred on the enemy, not the attacker, and are added on every frame
			// after 28 whatever the stage.
			effect(gl, enemyDto.battleX, enemyDto.battleY);

			// ダメージ
			if(frameCnt < 80 && frameCnt % 5 == 0) {
				// Frames 30, 35, …, 75 pass both tests, so this applies ten hits of 10.
				damage(10);
			}
		}

		// フレーム回数プラス
		plusMotion();

		// Completion is reported 20 frames before the second stage ends.
		return (frameCnt >= BASE_MOTION_2 - 20) ? true : false;
	}

	/**
	 * パーティクル演出
	 * @param gl ジオメトリ
	 * @param x X座標
	 * @param y Y座標
	 * @return true：完了
	 */
	protected boolean effect(GL10 gl, float x, float y) {
		// Setup runs only while effectCnt is 0; ps3 gets a different texture from the two wave
		// systems.
		if(unitDto.atkCounter.effectCnt == 0) {
			unitDto.atkCounter.ps1 = new ParticleSystem(500, 25);
			unitDto.atkCounter.ps2 = new ParticleSystem(500, 30);
			unitDto.atkCounter.ps3 = new ParticleSystem(500, 5);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.texture3 = Global.battleInfoDto.texParticle002;
			unitDto.atkCounter.effectEndCnt = 60;
		}

		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {

			// 垂直方向に波動パーティクルを消費
			if(unitDto.atkCounter.effectCnt < 40) {
				// Ten stacked pairs per call, spaced 0.02·effectCnt apart, so the column stretches
				// as effectCnt grows: at effectCnt 20 the top pair sits −0.2 + 9·0.02·20 = 3.4
				// above y.
				for(int i = 0; i < 10; i++) {
					unitDto.atkCounter.ps2.add(x, y - 0.2f + (i * 0.02f * unitDto.atkCounter.effectCnt), 0.6f, 0.0f, 0.0f, 0.4f, 0.0f, 1.0f);
					unitDto.atkCounter.ps2.add(x, y - 0.2f + (i * 0.02f * unitDto.atkCounter.effectCnt), 0.3f, 0.0f, 0.0f, 0.6f, 0.6f, 1.0f);
				}
			}

			// 水平方向に波動パーティクルを消費
			if(unitDto.atkCounter.effectCnt > 10 && unitDto.atkCounter.effectCnt < 40) {
				// Runs for effectCnt 11 to 39, mirroring pairs left and right of x; at effectCnt
				// 20 the outermost pair is 9·0.01·10 = 0.9 to either side, 0.1 above y.
				for(int i = 0; i < 10; i++) {
					unitDto.atkCounter.ps1.add(x + (i * 0.01f * (unitDto.atkCounter.effectCnt - 10)), y + 0.1f, 0.4f, 0.0f, 0.0f, 0.4f, 0.0f, 1.0f);
					unitDto.atkCounter.ps1.add(x + (i * 0.01f * (unitDto.atkCounter.effectCnt - 10)), y + 0.1f, 0.2f, 0.0f, 0.0f, 0.6f, 0.6f, 1.0f);
					unitDto.atkCounter.ps1.add(x - (i * 0.01f * (unitDto.atkCounter.effectCnt - 10)), y + 0.1f, 0.4f, 0.0f, 0.0f, 0.4f, 0.0f, 1.0f);
					unitDto.atkCounter.ps1.add(x - (i * 0.01f * (unitDto.atkCounter.effectCnt - 10)), y + 0.1f, 0.2f, 0.0f, 0.0f, 0.6f, 0.6f, 1.0f);
				}
			}

			// 拡散パーティクル消費
			if(unitDto.atkCounter.effectCnt > 20 && unitDto.atkCounter.effectCnt < 55) {
				// Three rings at heights 0.3, 0.6 and 0.9 open at effectCnt 21, 31 and 41 and all
				// stop after 54; their third argument grows with effectCnt, e.g. 0.05·(21−15) =
				// 0.3 here on the first frame.
				unitDto.atkCounter.ps3.add(x, y + 0.3f, (0.05f * (unitDto.atkCounter.effectCnt - 15)), 0.0f, 0.0f, 0.4f, 0.0f, 1.0f);
				unitDto.atkCounter.ps3.add(x, y + 0.3f, (0.05f * (unitDto.atkCounter.effectCnt - 15)), 0.0f, 0.0f, 0.6f, 0.6f, 1.0f);
			}
			if(unitDto.atkCounter.effectCnt > 30 && unitDto.atkCounter.effectCnt < 55) {
				unitDto.atkCounter.ps3.add(x, y + 0.6f, (0.075f * (unitDto.atkCounter.effectCnt - 25)), 0.0f, 0.0f, 0.2f, 0.0f, 1.0f);
				unitDto.atkCounter.ps3.add(x, y + 0.6f, (0.075f * (unitDto.atkCounter.effectCnt - 25)), 0.0f, 0.0f, 0.2f, 1.0f, 1.0f);
			}
			if(unitDto.atkCounter.effectCnt > 40 && unitDto.atkCounter.effectCnt < 55) {
				unitDto.atkCounter.ps3.add(x, y + 0.9f, (0.1f * (unitDto.atkCounter.effectCnt - 35)), 0.0f, 0.0f, 0.2f, 0.4f, 0.2f);
				unitDto.atkCounter.ps3.add(x, y + 0.9f, (0.1f * (unitDto.atkCounter.effectCnt - 35)), 0.0f, 0.0f, 0.2f, 1.0f, 0.2f);
			}
		}

		// The result is whatever particleEnd returns; critical() discards it.
		return unitDto.atkCounter.particleEnd(gl);
	}
}
