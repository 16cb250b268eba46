/*
 * Draws another unit's critical attack frame by frame: critical() picks a phase from frameCnt,
 * draws the acting unit (this.unitDto) and the opponent passed in, and advances counters through
 * plusMotion(). Frame 0 gives the acting unit a fresh Counter that effect() later fills with a
 * particle system. In section3 both units slide along the MOVE_X tables and switch poses over
 * battleSectionCnt ranges, with particles at the attacker from count 22.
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

public class UnitMotion005 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;
	protected static final int BASE_MOTION_3 = 77;
	protected static final int BASE_MOTION_END = 90;
	/**
	 * Offset taken off the attacker's distance in section3, indexed by battleSectionCnt. It steps
	 * from -0.2 at count 15 to -0.8, jumps to 1.8 at 22 and returns to 0 at 31. Both tables hold
	 * 45 entries, so battleSectionCnt must stay at or below 44.
	 */
	protected static final float[] MOVE_X_1 = {0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, 0.0f, 0.0f, -0.2f,
											   -0.4f, -0.6f, -0.8f, -0.8f,
											   -0.8f, -0.8f, 1.8f, 1.6f,
											   1.4f, 1.2f, 1.0f, 0.8f,
											   0.6f, 0.4f, 0.2f, 0.0f,
											   0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, };
	/**
	 * Same shape shifted to count 0 (jump to 1.8 at 7, back to 0 at 16), applied to the opponent's
	 * x.
	 */
	protected static final float[] MOVE_X_2 = {-0.2f, -0.4f, -0.6f, -0.8f,
											   -0.8f, -0.8f, -0.8f, 1.8f,
											   1.6f, 1.4f, 1.2f, 1.0f,
											   0.8f, 0.6f, 0.4f, 0.2f,
											   0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, 0.0f, 0.0f, 0.0f,
											   0.0f, };

	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = BASE_MOTION_3 + 13;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		// A new Counter per attack keeps effect() from reusing one left from an earlier attack.
		if(frameCnt == 0) {
			this.unitDto.atkCounter = new Counter();
		}
		if(frameCnt < BASE_MOTION_1) {
			section1(gl, unitDto);
		}else if(frameCnt < BASE_MOTION_2) {
			if(frameCnt == BASE_MOTION_1) {
				initMotionCnt();
			}
			section2(gl, unitDto, this.unitDto.battleSectionCnt > 8);
		}else if(frameCnt < BASE_MOTION_3) {
			if(frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = true;
				SoundUtil.battleSe(14);
				damage(30);
			}
			section3(gl, unitDto);
		}else if(frameCnt < BASE_MOTION_END) {
			if(frameCnt == BASE_MOTION_3) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto);
		}else {
			// From frame 90 both units stand; this boundary has no counter reset or camera change.
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}

		plusMotion();
		return frameCnt >= BASE_MOTION_3;
	}

	protected void section3(GL10 gl, UnitDto unitDto) {
		float x;
		float y;

		//宙に突き刺す場合
		if(this.unitDto.battleSectionCnt > 16 && this.unitDto.battleSectionCnt <= 32) {
			x = UnitUtil.getAtkMotionX(unitDto.enemyFlg);
			y = UnitUtil.getAtkMotionY(0);
		}else {
			x = UnitUtil.getHitMotionX(unitDto.enemyFlg);
			y = UnitUtil.getHitMotionY();
		}

		// The phase's second hit, 70, lands at count 36 after the 30 applied at its start.
		if(this.unitDto.battleSectionCnt == 36) {
			damage(70);
		}
		// Enemy opponents add MOVE_X_2 and others subtract it; count 7 moves an enemy opponent by
		// +1.8.
		GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? MOVE_X_2[this.unitDto.battleSectionCnt] : -MOVE_X_2[this.unitDto.battleSectionCnt]),
										unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f,
										unitDto.texture, x, y, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		// Attacker pose: strike row 0 up to count 16, hit pose for 17 to 28, strike row 1 from 29.
		if(this.unitDto.battleSectionCnt <= 16) {
			x = UnitUtil.getAtkMotionX(this.unitDto.enemyFlg);
			y = UnitUtil.getAtkMotionY(0);
		}else if(this.unitDto.battleSectionCnt <= 28) {
			x = UnitUtil.getHitMotionX(this.unitDto.enemyFlg);
			y = UnitUtil.getHitMotionY();
		}else {
			x = UnitUtil.getAtkMotionX(this.unitDto.enemyFlg);
			y = UnitUtil.getAtkMotionY(1);
		}
		// Particles start at the attacker's drawn x, e.g. battleX - distance + 1.8 for a non-enemy
		// attacker at count 22.
		if(this.unitDto.battleSectionCnt > 21) {
			effect(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) - MOVE_X_1[this.unitDto.battleSectionCnt] : -getDistance(this.unitDto) + MOVE_X_1[this.unitDto.battleSectionCnt]));
		}
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) - MOVE_X_1[this.unitDto.battleSectionCnt] : -getDistance(this.unitDto) + MOVE_X_1[this.unitDto.battleSectionCnt]),
										this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f,
										this.unitDto.texture, x, y, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Works on this.unitDto's atkCounter, which critical() creates on frame 0. At effectCnt 0 it
	 * builds ParticleSystem(300, 15) with end count 12. While effectCnt is below 12, each call
	 * adds 12 particles at x, with y within battleY - 0.1 ± 0.1 and a fourth argument up to 0.10,
	 * negative for enemy units. effectCnt is not advanced here. The result is particleEnd(gl).
	 */
	protected boolean effect(GL10 gl, float x) {
		if(unitDto.atkCounter.effectCnt == 0) {
			unitDto.atkCounter.ps1 = new ParticleSystem(300, 15);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle002;
			unitDto.atkCounter.effectEndCnt = 12;
		}
		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			for(int i = 0; i < 12; i++) {
				unitDto.atkCounter.ps1.add(x,
										   (CommonUtil.random.nextFloat() - 0.5f) * 0.20f + (unitDto.battleY - 0.1f),
										   0.30f * CommonUtil.random.nextFloat(),
										   unitDto.enemyFlg ? -0.10f * CommonUtil.random.nextFloat() : 0.10f * CommonUtil.random.nextFloat(),
										   0.00f,
										   1.00f,
										   CommonUtil.random.nextFloat() / 2.0f,
										   CommonUtil.random.nextFloat() / 5.0f);
			}
		}
		return unitDto.atkCounter.particleEnd(gl);
	}

}
