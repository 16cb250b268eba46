/*
 * Plays a three-stage critical attack animation frame by frame, while the target passed in plays
 * its damage motion. critical picks a stage from frameCnt. The section methods draw the attacker
 * (this.unitDto) sliding out and throwing, and the effect methods spawn two particle bursts under
 * the target. The stages hand over through shared state: initMotionCnt is called on each stage's
 * first frame, this.unitDto.atkCounter is replaced before each particle stage, and
 * Global.battleDto.cameraMoveFlg is switched on and off. Damage is dealt at fixed section counts:
 * 30, then 40, then repeated hits of 5.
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

public class UnitMotion047 extends AbstractMotion implements UnitMotion {

	protected static final int BASE_MOTION_1 = 8;
	protected static final int BASE_MOTION_2 = 28;
	protected static final int BASE_MOTION_3 = 48;
	protected static final int BASE_MOTION_END = 80;

	private static final long serialVersionUID = 1L;

	/**
	 * Extra horizontal offset per section count, read at index battleSectionCnt - 10, so it covers
	 * counts 10 through 19 only; the last three entries hold the sprite at 2.0.
	 */
	protected static final float[] MOVE_X = new float[] {0.1F, 0.25F, 0.45F, 0.7F, 1.0F, 1.35F, 1.75F, 2.0F, 2.0F, 2.0F};

	/**
	 * 初期化
	 */
	public void init() {
		super.init();
		
		// Assigns the inherited end frame, not the static constant of the same name declared in
		// this class, which only hides that field.
		super.BASE_MOTION_END = 80;
	}

	/**
	 * Stages by frameCnt: 0-7 run section1, 8-27 run section02, 28-47 run effect1 with section3,
	 * and from 48 both units stand while effect2 runs. Returns true from frame 63 onward, while
	 * the last stage keeps drawing after that.
	 */
	public boolean critical(GL10 gl, UnitDto unitDto) {

		if (this.frameCnt < BASE_MOTION_1) {
			section1(gl, unitDto);
		} else if (this.frameCnt < BASE_MOTION_2) {
			if (this.frameCnt == BASE_MOTION_1) {
				initMotionCnt();
			}
			section02(gl, unitDto);
		} else if (this.frameCnt < BASE_MOTION_3) {
			if (this.frameCnt == BASE_MOTION_2) {
				Global.battleDto.cameraMoveFlg = false;
				initMotionCnt();
				// Created before effect1 runs in this same frame, so effect1 works on a new
				// counter and builds its particle systems on it.
				this.unitDto.atkCounter = new Counter();
			}
			effect1(gl, unitDto.battleX, unitDto.battleY-0.3F);
			section3(gl, unitDto);
		} else {
			if (this.frameCnt == BASE_MOTION_3) {
				// Replaced again so that effect2 sets up its own systems instead of continuing
				// with effect1's counter.
				this.unitDto.atkCounter = new Counter();
				initMotionCnt();
			}
			if (this.frameCnt == 75) {
				Global.battleDto.cameraMoveFlg = false;
			}
			stand(gl, this.unitDto);
			// Draws the attacker first and then the target.
			stand(gl, unitDto);
			effect2(gl, unitDto.battleX, unitDto.battleY-0.35F);
		}

		plusMotion();

		if (this.frameCnt >= 63) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * セクション02
	 * @param gl
	 * @param unitDto
	 */
	protected void section02(GL10 gl, UnitDto unitDto) {

		// The target's damage motion is switched on once battleSectionCnt passes 10, after the
		// throw has started.
		damageMotion(gl, unitDto, this.unitDto.battleSectionCnt > 10);

		if (this.unitDto.battleSectionCnt == 8) {
			SoundUtil.battleSe(36);
		}

		if (this.unitDto.battleSectionCnt < 10) {
			// Before count 10 the attacker stands offset by 0.464, positive for an enemy and
			// negative otherwise; the texture's u origin becomes 0.5 when enemyFlg is set.
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.464F : -0.464F), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, (this.unitDto.enemyFlg ? 0.5F : 0F), 0F, 0.5F, 0.1875F, 1F, 1F, 1F, 1F);
		} else {
			if (this.unitDto.battleSectionCnt == 15) {
				damage(30);
			}
			// The row-0.75 sprite moves outward by MOVE_X. At count 12 an enemy draws it at
			// battleX + 0.464 + 0.45 = battleX + 0.914.
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.464F + MOVE_X[this.unitDto.battleSectionCnt-10] : -0.464F - MOVE_X[this.unitDto.battleSectionCnt-10]), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.75F, 0.5F, 0.1875F, 1F, 1F, 1F, 1F);

			if (this.unitDto.battleSectionCnt < 14) {
				// The attacker steps back from 0.058 * 8 = 0.464 at count 10 to 0.058 * 5 = 0.29
				// at count 13. It uses attack frame 1 on count 10 and frame 2 after that.
				GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.58F / 10F : -0.58F / 10F) * (8-(this.unitDto.battleSectionCnt-10)), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY((this.unitDto.battleSectionCnt-10) == 0 ? 1 : 2), 0.5F, 0.1875F, 1F, 1F, 1F, 1F);
			} else {
				// From count 14 the camera is released, and the attacker is held at half the
				// starting offset, 0.232.
				Global.battleDto.cameraMoveFlg = true;
				GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.464F / 2F : -0.464F / 2F), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, (this.unitDto.enemyFlg ? 0.5F : 0F), 0F, 0.5F, 0.1875F, 1F, 1F, 1F, 1F);
			}
		}

	}

	/**
	 * セクション3
	 * @param gl
	 * @param unitDto
	 */
	protected void section3(GL10 gl, UnitDto unitDto) {

		// Same layout as section02, but it starts from the half offset where section02 left the
		// attacker, deals 40 instead of 30 and ends in stand.
		damageMotion(gl, unitDto, this.unitDto.battleSectionCnt > 10);

		if (this.unitDto.battleSectionCnt == 8) {
			SoundUtil.battleSe(36);
		}

		if (this.unitDto.battleSectionCnt < 10) {
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.464F / 2F : -0.464F / 2F), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, (this.unitDto.enemyFlg ? 0.5F : 0F), 0F, 0.5F, 0.1875F, 1F, 1F, 1F, 1F);
		} else {
			if (this.unitDto.battleSectionCnt == 15) {
				damage(40);
			}
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.464F / 2F + MOVE_X[this.unitDto.battleSectionCnt-10] : -0.464F / 2F - MOVE_X[this.unitDto.battleSectionCnt-10]), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.75F, 0.5F, 0.1875F, 1F, 1F, 1F, 1F);

			if (this.unitDto.battleSectionCnt < 14) {
				// The step-back starts at 0.058 * 4 = 0.232, which matches the standing offset
				// above, and shrinks to 0.058 at count 13.
				GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.58F / 10F : -0.58F / 10F) * (4-(this.unitDto.battleSectionCnt-10)), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY((this.unitDto.battleSectionCnt-10) == 0 ? 1 : 2), 0.5F, 0.1875F, 1F, 1F, 1F, 1F);
			} else {
				Global.battleDto.cameraMoveFlg = true;
				stand(gl, this.unitDto);
			}
		}

	}

	/**
	 * エフェクト1
	 * @param gl
	 * @param x
	 * @param y
	 * @return
	 */
	protected boolean effect1(GL10 gl, float x, float y) {

		// Setup runs only while the counter's effectCnt is 0. It creates two systems, one with
		// texParticle001 and one with texParticle002, and a 20-count emission window.
		if (this.unitDto.atkCounter.effectCnt == 0) {
			this.unitDto.atkCounter.ps1 = new ParticleSystem(400, 10);
			this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			this.unitDto.atkCounter.ps2 = new ParticleSystem(400, 10);
			this.unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle002;
			this.unitDto.atkCounter.effectEndCnt = 20;
		}
		if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {
			// Ten particles per system per call. The horizontal spread is scaled by 1 / max(i, 1),
			// so rows i = 0 and 1 spread over ±0.5 and row 4 over ±0.125, narrowing as y rises by
			// 0.02 per row.
			for (int i = 0; i < 10; i++) {
				this.unitDto.atkCounter.ps1.add(x + ((CommonUtil.random.nextFloat() - 0.5F) * (1F / Math.max(i, 1))), y + i * 0.02F, 0.5F * CommonUtil.random.nextFloat(), 0, 0.1F * CommonUtil.random.nextFloat(), 1, 0.5F * CommonUtil.random.nextFloat(), 0);
				this.unitDto.atkCounter.ps2.add(x + ((CommonUtil.random.nextFloat() - 0.5F) * (1F / Math.max(i, 1))), y + i * 0.02F, 0.5F * CommonUtil.random.nextFloat(), 0, 0.1F * CommonUtil.random.nextFloat(), 1, 0.5F * CommonUtil.random.nextFloat(), 0);
			}
		}

		// The result comes from the counter's particleEnd, and critical does not use it.
		return this.unitDto.atkCounter.particleEnd(gl);

	}

	/**
	 * エフェクト2
	 * @param gl
	 * @param x
	 * @param y
	 * @return
	 */
	protected boolean effect2(GL10 gl, float x, float y) {

		if (this.unitDto.atkCounter.effectCnt == 0) {
			this.unitDto.atkCounter.ps1 = new ParticleSystem(400, 15);
			this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			this.unitDto.atkCounter.ps2 = new ParticleSystem(400, 15);
			this.unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle002;
			this.unitDto.atkCounter.effectEndCnt = 30;
		}

		// Deals 5 on every count below 30 that is a multiple of 5, which gives at most six hits
		// (0, 5, ..., 25) for a total of 30.
		if (this.unitDto.battleSectionCnt < 30 && this.unitDto.battleSectionCnt % 5 == 0) {
			damage(5);
		}

		if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {
			// Twelve particles per system per call, with a fixed ±0.5 spread and rows stacked 0.04
			// apart.
			for (int i = 0; i < 12; i++) {
				this.unitDto.atkCounter.ps1.add(x + (CommonUtil.random.nextFloat() - 0.5F), y + i * 0.04F, 0.5F * CommonUtil.random.nextFloat(), 0, 0.2F * CommonUtil.random.nextFloat(), 1, 0.5F * CommonUtil.random.nextFloat(), 0);
				this.unitDto.atkCounter.ps2.add(x + (CommonUtil.random.nextFloat() - 0.5F), y + i * 0.04F, 0.5F * CommonUtil.random.nextFloat(), 0, 0.2F * CommonUtil.random.nextFloat(), 1, 0.5F * CommonUtil.random.nextFloat(), 0);
			}
		}

		return this.unitDto.atkCounter.particleEnd(gl);

	}
}
