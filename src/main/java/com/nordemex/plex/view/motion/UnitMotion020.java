/*
 * Draws a single-phase critical attack: the unit stays in place while particles pour onto the
 * enemy and damage ticks at regular counter steps. critical() creates a fresh Counter on frame 0,
 * passes frames before BASE_MOTION_1 to section01, and afterwards draws both units standing.
 * section01 builds the particle systems on the counter's first effect step, then draws in order:
 * back particles, the enemy's reaction, the unit, and front particles.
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
 * 動きクラスです。
 *
 */
public class UnitMotion020 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/** モーション1時間 */
	protected static final int BASE_MOTION_1 = 65;

	/** モーション終了時間 */
	protected static final int BASE_MOTION_END = 70;

	@Override
	public void init() {

		super.init();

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
		if (frameCnt == 0) {
			unitDto.atkCounter = new Counter();
		}
		if (frameCnt < BASE_MOTION_1) {
			section01(gl, enemy);
		} else {
			if (frameCnt == BASE_MOTION_1) {
				Global.battleDto.cameraMoveFlg = false;
			}
			stand(gl, unitDto);
			stand(gl, enemy);
		}
		plusMotion();

		// Reports completion from frame 45, before the effect phase ends at 65.
		return (frameCnt >= BASE_MOTION_END - 25);
	}

	/**
	 * モーションをします。
	 *
	 * @param gl
	 * @param enemy
	 */
	protected void section01(GL10 gl, UnitDto enemy) {
		// The particle systems and the 60-step effect length are set up only while effectCnt is 0.
		if (unitDto.atkCounter.effectCnt == 0) {
			unitDto.atkCounter.ps1 = new ParticleSystem(300, 15);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle005;
			unitDto.atkCounter.ps2 = new ParticleSystem(300, 2);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle011;
			unitDto.atkCounter.effectEndCnt = 60;
		}
		effectBack(enemy.battleX, enemy.battleY);
		// ダメージモーション
		damageMotion(gl, enemy, true);
		GraphicUtil.setBasicTexture(gl, unitDto.battleX,
		                            unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
		                            0, unitDto.texture,
		                            UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleSectionCnt < 48 ? unitDto.battleMotionCnt : 0),
		                            0.5f, 48f / 256,
		                            1f, 1f, 1f, 1f);
		effect(gl, enemy.battleX, enemy.battleY);
		// Counts 0, 10, ..., 50 each deal 14 points, and count 60 deals 16.
		if (unitDto.battleSectionCnt % 10 == 0) {
			damage((unitDto.battleSectionCnt == 60) ? 16 : 14);
		}
	}

	/**
	 * エフェクトモーションをします。
	 *
	 * @param gl
	 * @param x
	 * @param y
	 * @return
	 */
	protected boolean effect(GL10 gl, float x, float y) {
		if (unitDto.atkCounter.effectCnt == 8) {
			SoundUtil.battleSe(24);
		} else if (unitDto.atkCounter.effectCnt == 30) {
			// The camera movement started here is stopped by critical() at BASE_MOTION_1.
			Global.battleDto.cameraMoveFlg = true;
		}

		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			for (int cnt = 0; cnt < (5); cnt ++) {
				// Five particles per call, jittered within ±0.25 of x and stacked at heights 1.4
				// down to 1.2 above y.
				unitDto.atkCounter.ps1.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 1f / 2, y + (1.4f - cnt * 0.05f), 0.4f * CommonUtil.random.nextFloat(), 0, -0.15f * CommonUtil.random.nextFloat(), 1.0f, 1.0f, 1.0f);
			}
		}
		return unitDto.atkCounter.particleEnd(gl);
	}

	/**
	 * 後方エフェクトをします。
	 *
	 * @param x
	 * @param y
	 */
	protected void effectBack(float x, float y) {
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			// One particle per call at the target's x, at a fixed height of 2.85, with the third
			// argument jittered ±0.05 around 2.7.
			unitDto.atkCounter.ps2.add(x, 2.85f, 2.7f + (CommonUtil.random.nextFloat() - 0.5f) * 0.1f, 0, 0f, 0.8f, 0.6f, 0.6f);
		}
	}
}
