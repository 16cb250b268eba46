/*
 * Plays a critical hit in which a charging ring of particles forms around the unit's strike point,
 * followed by a run of small repeated hits. critical puts a new Counter on the unit at frame 0. It
 * then uses section1 before BASE_MOTION_1, section02 up to frame 71 and sectionEnd up to 84, and
 * has both units stand after that. Each frame, section02 calls effect, which builds its two
 * particle systems on first use, adds particles for 60 counts, and hands the systems to
 * particleEnd for drawing.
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

public class UnitMotion080 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/**
	 * End of section02 and start of sectionEnd.
	 */
	protected static final int BASE_MOTION_2 = 72;
	protected static final int BASE_MOTION_END = 85;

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

		if (frameCnt == 0) {
			// The new Counter replaces any left from an earlier run; effect both reads and fills
			// its fields.
			unitDto.atkCounter = new Counter();
		}

		if (this.frameCnt < BASE_MOTION_1) {
			section1(gl, enemyUnitDto);
		} else if (this.frameCnt < BASE_MOTION_2) {
			if (this.frameCnt == BASE_MOTION_1) {
				initMotionCnt();
				// The sound plays once, on the first frame of section02.
				SoundUtil.battleSe(24);
			}
			section02(gl, enemyUnitDto);
		} else if (this.frameCnt < BASE_MOTION_END) {
			if (this.frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, enemyUnitDto);
		} else {
			stand(gl, unitDto);
			stand(gl, enemyUnitDto);
		}

		plusMotion();
		// BASE_MOTION_1 is inherited; the result turns true 10 frames before section02 begins.
		return this.frameCnt >= BASE_MOTION_1 - 10;
	}

	/**
	 * クリティカルモーションのBASE_MOTION_1-72hを実施する。
	 * 
	 * @param gl OpenGLESオブジェクト
	 * @param enemyUnitDto 敵ユニット情報DTO
	 */
	protected void section02(GL10 gl, UnitDto enemyUnitDto) {

		// The flag passed is true from count 36, the count at which the hits start.
		damageMotion(gl, enemyUnitDto, unitDto.battleSectionCnt >= 36);

		// The effect is centred where the unit is drawn below, getDistance ahead of battleX on the
		// side chosen by enemyFlg.
		effect(gl, unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)), unitDto.battleY);

		// The pose is 1 before count 30, 2 for counts 30–33 and 3 from 34.
		int battleMotionCnt = 1;
		if (unitDto.battleSectionCnt >= 30) {
			if (unitDto.battleSectionCnt < 34) {
				battleMotionCnt = 2;
			} else {
				if (unitDto.battleSectionCnt == 36) {
					Global.battleDto.cameraMoveFlg = true;
					SoundUtil.battleSe(46);
				}
				// From count 36, every count divisible by 3 deals damage: 15 at 36 and 39, then 14
				// at 42, 45 and so on.
				if (unitDto.battleSectionCnt % 3 == 0) {
					damage(unitDto.battleSectionCnt < 40 ? 15 : 14);
				}
				battleMotionCnt = 3;
			}
		}
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)),
				unitDto.battleY,
				unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(battleMotionCnt),
				0.5000f, 0.1875f,
				1.0000f, 1.0000f, 1.0000f, 1.0000f
		);
	}

	/**
	 * エフェクトを実行する。
	 * 
	 * @param gl OpenGLESオブジェクト
	 * @param x X軸
	 * @param y Y軸
	 * @return particleEndの結果
	 */
	protected boolean effect(GL10 gl, float x, float y) {

		// The particle systems and textures are set up only when effectCnt is 0, so they are built
		// once per Counter.
		if (unitDto.atkCounter.effectCnt == 0) {
			unitDto.atkCounter.ps1 = new ParticleSystem(400, 10);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle004;
			unitDto.atkCounter.ps2 = new ParticleSystem(400, 3);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.effectEndCnt = 60;
		}
		// Particles are added only while effectCnt is below effectEndCnt (60), but particleEnd is
		// still called every time.
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			if (unitDto.atkCounter.effectCnt < 30) {
				// Each count adds 11 particles at 35-degree steps on a circle of radius 0.8 with
				// ±0.05 jitter. The start angle advances 5 degrees per count, so the ring turns,
				// and the velocity points toward the centre.
				for (int j=unitDto.atkCounter.effectCnt*5; j<unitDto.atkCounter.effectCnt*5+360; j+=35) {
					// 度をラジアンに変換
					double rad = j * 0.017453292519943295;
					unitDto.atkCounter.ps1.add(
						x + (CommonUtil.random.nextFloat() - 0.5f) * 0.1f + (float)Math.cos(rad) * 0.8f,
						y + (CommonUtil.random.nextFloat() - 0.5f) * 0.1f + (float)Math.sin(rad) * 0.8f,
						CommonUtil.random.nextFloat() * 0.25f,
						(float)Math.cos(rad) * -0.10f,
						(float)Math.sin(rad) * -0.10f,
						1.0f, 1.0f, 1.0f
					);
				}
				// Two particles at the centre, offset by 0.10, whose third argument grows by 0.03
				// per count; only the first of them is randomised.
				unitDto.atkCounter.ps2.add(
					x + (unitDto.enemyFlg ? -0.10f : +0.10f),
					y,
					unitDto.atkCounter.effectCnt * 0.03f + CommonUtil.random.nextFloat() * 0.05f,
					0f, 0f,
					0.8f, 0.6f, 0.6f
				);
				unitDto.atkCounter.ps2.add(
					x + (unitDto.enemyFlg ? -0.10f : +0.10f),
					y,
					unitDto.atkCounter.effectCnt * 0.03f,
					0f, 0f,
					1f, 1f, 1f
				);
			} else {
				// After count 30 the pair drifts 0.03 per count, 0.1 lower; at count 40 it is 0.30
				// from x.
				unitDto.atkCounter.ps2.add(
					x + ((unitDto.atkCounter.effectCnt - 30) * (unitDto.enemyFlg ? +0.03f : -0.03f)),
					y - 0.1f,
					0.9f + CommonUtil.random.nextFloat() * 0.05f,
					0f, 0f,
					0.8f, 0.6f, 0.6f
				);
				unitDto.atkCounter.ps2.add(
					x + ((unitDto.atkCounter.effectCnt - 30) * (unitDto.enemyFlg ? +0.03f : -0.03f)),
					y - 0.1f,
					0.9f,
					0f, 0f,
					1f, 1f, 1f
				);
			}
		}

		return unitDto.atkCounter.particleEnd(gl);
	}
}
