/*
 * Plays a critical attack in which the attacker's strike lifts the other unit, then the attacker
 * leaps and slashes down. On each call critical picks the phase from frameCnt, using the
 * superclass's BASE_MOTION_1 and section1 for the approach and this class's section02 for the
 * strike. Damage of 20, 30 and 50, 100 in total, fires on fixed battleSectionCnt values in
 * section02. From count 24 a particle effect draws at the other unit, using the atkCounter that
 * critical replaces on frame 0.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.gl.ParticleSystem;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion091 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	protected static final int BASE_MOTION_2 = 68;
	protected static final int BASE_MOTION_END = 81;

	/** 攻撃を受けた側の浮き上がり量 */
	protected static final float[] MOVE_UP_Y_1 = { 0.24f, 0.44f, 0.60f, 0.72f, 0.82f, 0.90f, 0.96f, 1.00f, 1.01f, 1.02f, 1.03f, 1.04f, 1.04f, 1.04f, 0.60f, 0.30f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
	};


	/** 攻撃側の跳び上がり量 */
	protected static final float[] MOVE_UP_Y_2 = { 0.40f, 0.70f, 0.90f, 1.00f, 1.04f, 1.06f, 1.06f, 1.06f, 1.06f, 1.06f, 1.04f, 1.00f, 0.90f, 0.82f, 0.72f, 0.60f, 0.44f, 0.24f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
	};

	/** 初期化処理 */
	@Override
	public void init() {
		super.init();
		// Writes the superclass field hidden by this constant, so shared code ends the sequence at
		// frame 81.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	/** 必殺 */
	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		// エフェクト用カウンタ初期化
		if (frameCnt == 0) {
			this.unitDto.atkCounter = new Counter();
		}
		// 移動
		if (frameCnt < BASE_MOTION_1) {
			section1(gl, unitDto);
		// 攻撃
		} else if (frameCnt < BASE_MOTION_2) {
			// カメラ位置関連初期化
			if (frameCnt == BASE_MOTION_1) {
				initMotionCnt();
			}
			section02(gl, unitDto);

		// 移動
		} else if (frameCnt < BASE_MOTION_END) {
			// カメラ位置関連初期化
			if (frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto);
		// 待機
		} else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		plusMotion();
		// Reports completion from frame 60, while drawing continues to frame 81 and beyond.
		return frameCnt >= 60;
	}

	/** セクション0-2 空中→上から振り下し→刻み */
	protected void section02(GL10 gl, UnitDto unitDto) {
		// 待機
		if (this.unitDto.battleSectionCnt < 12) {
			// Counts 0-11: the other unit still stands; at count 8 the camera starts moving and a
			// sound plays.
			stand(gl, unitDto);
			if (this.unitDto.battleSectionCnt == 8) {
				Global.battleDto.cameraMoveFlg = true;
				SoundUtil.battleSe(10);
			}
		// 被弾して浮き上がる
		} else {
			// From count 12 the other unit is drawn in its hit pose, raised by MOVE_UP_Y_1[count -
			// 12] (count 15 gives +0.72). After count 20 it uses last value 0.5 on every third
			// frame.
			GraphicUtil.setBasicTexture(gl,
				unitDto.battleX
				, unitDto.battleY + MOVE_UP_Y_1[this.unitDto.battleSectionCnt - 12]
				, unitDto.battleUnitSizeX
				, unitDto.battleUnitSizeY
				, 0.0f
				, unitDto.texture
				, UnitUtil.getHitMotionX(unitDto.enemyFlg)
				, UnitUtil.getHitMotionY()
				, 0.50f
				, 0.1875f
				, 1.0f
				, 1.0f
				, 1.0f
				, this.unitDto.battleSectionCnt > 20 && frameCnt % 3 == 0 ? 0.5f : 1.0f
			);
		}
		// 攻撃
		if (this.unitDto.battleSectionCnt < 16) {
			// Until count 16 the attacker stands off by getDistance, in the attack frame given by
			// battleMotionCnt.
			GraphicUtil.setBasicTexture(gl,
				this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto))
				, this.unitDto.battleY
				, this.unitDto.battleUnitSizeX
				, this.unitDto.battleUnitSizeY
				, 0.0f
				, this.unitDto.texture
				, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
				, UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt)
				, 0.50f
				, 0.1875f
				, 1.0f
				, 1.0f
				, 1.0f
				, 1.0f
			);
		} else {
			// Frame choice during the leap: 1 by default, 2 at counts 24-25, 3 at counts 26-29,
			// and back to 1 from count 30.
			int motion = 1;
			if (this.unitDto.battleSectionCnt == 24 || this.unitDto.battleSectionCnt == 25) {
				motion = 2;
			}
			else if (this.unitDto.battleSectionCnt >= 26 && this.unitDto.battleSectionCnt <= 29) {
				motion = 3;
			}
			// Height follows MOVE_UP_Y_2[count - 16], so count 20 is +1.04; the table must cover
			// every count this phase reaches.
			GraphicUtil.setBasicTexture(gl,
				this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto))
				, this.unitDto.battleY + MOVE_UP_Y_2[this.unitDto.battleSectionCnt - 16]
				, this.unitDto.battleUnitSizeX
				, this.unitDto.battleUnitSizeY
				, 0.0f
				, this.unitDto.texture
				, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
				, UnitUtil.getAtkMotionY(motion)
				, 0.50f
				, 0.1875f
				, 1.0f
				, 1.0f
				, 1.0f
				, 1.0f
			);
		}
		// ダメージ
		if (this.unitDto.battleSectionCnt == 12) {
			// Damage lands 20 as the lift starts and 30 with a sound as frame 3 begins at count
			// 26. A final 50 lands at count 31.
			damage(20);
		}
		if (this.unitDto.battleSectionCnt == 26) {
			SoundUtil.battleSe(1);
			damage(30);
		}
		if (this.unitDto.battleSectionCnt == 31) {
			damage(50);
		}
		// エフェクト
		if (this.unitDto.battleSectionCnt > 23) {
			// Runs only from count 24, at the other unit's unshifted position, after both sprites
			// are drawn.
			effect(gl, unitDto.battleX, unitDto.battleY);
		}
	}

	/** エフェクト */
	protected boolean effect(GL10 gl, float x, float y) {
		// Set up once per Counter: a single particle system, to which particles are added until
		// effectCnt reaches 18.
		if (this.unitDto.atkCounter.effectCnt == 0) {
			this.unitDto.atkCounter.ps1 = new ParticleSystem(100, 3);
			this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle009;
			this.unitDto.atkCounter.effectEndCnt = 18;
		}
		if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {
			// Two overlapping streams. The upper one, at y + 0.5, runs for effect counts 0-14 with
			// third value count × 0.10. The lower one, at y + 0.2, runs for counts 4-17 with
			// (count - 3) × 0.08. At count 10 these give 1.00 and 0.56.
			if (this.unitDto.atkCounter.effectCnt < 15) {
				this.unitDto.atkCounter.ps1.add(
					x
					, y + 0.50f
					, this.unitDto.atkCounter.effectCnt * 0.10f
					, 0.0f
					, 0.0f
					, 1.0f
					, 1.0f
					, 1.0f
				);
			}
			if (this.unitDto.atkCounter.effectCnt > 3 && this.unitDto.atkCounter.effectCnt < 18) {
				this.unitDto.atkCounter.ps1.add(
					x
					, y + 0.20f
					, (this.unitDto.atkCounter.effectCnt - 3) * 0.08f
					, 0.0f
					, 0.0f
					, 1.0f
					, 1.0f
					, 1.0f
				);
			}
		}
		return this.unitDto.atkCounter.particleEnd(gl);
	}
}
