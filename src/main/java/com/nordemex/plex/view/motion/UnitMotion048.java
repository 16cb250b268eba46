/*
 * Plays a critical attack in which the attacker (this.unitDto) rises, hovers while firing a stream
 * of arrow sprites and particles, and then descends, while the target passed in plays its damage
 * motion. critical builds a pool of 40 arrow UnitDto objects on frame 0, with only the first one
 * alive, and then calls section01 each frame until MOTION_1. section01 moves the live arrows,
 * recycles them, deals 5 damage every third count while hovering and drives effect through
 * this.unitDto.atkCounter. The camera flag is raised at frame 50 and cleared at frame 70.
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

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion048 extends AbstractMotion implements UnitMotion {

	protected static final int MOTION_1 = 83;
	
	protected static final int BASE_MOTION_END = 83;

	private static final long serialVersionUID = 1L;
	
	/**
	 * Arrow pool reused across frames. deadFlg marks idle entries, and dummyFlg marks an arrow
	 * that has already launched its successor.
	 */
	private List<UnitDto> arrowDtoList;

	/**
	 * 初期化
	 */
	public void init() {
		super.init();
		
		// Sets the inherited end frame; the static constant above only hides that field.
		super.BASE_MOTION_END = 83;
	}
	
	public boolean critical(GL10 gl, UnitDto unitDto) {

		if (this.frameCnt == 0) {
			// Created before section01 first calls effect, which builds its particle system on
			// this counter.
			this.unitDto.atkCounter = new Counter();
			arrowDtoList = new ArrayList<UnitDto>();
			// Every arrow starts 0.2 out and 0.73 up, tilted 45 degrees toward its side; only
			// index 0 is live at first.
			for (int i = 0; i < 40; i++) {
				UnitDto dto = new UnitDto();
				dto.battleX = this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.2F : -0.2F);
				dto.battleY = this.unitDto.battleY + 0.73F;
				dto.battleRotate = this.unitDto.enemyFlg ? -45 : 45;
				dto.battleSpd = 0.15F;
				dto.battleSpdY = -0.15F;
				dto.deadFlg = true;
				if (i == 0) {
					dto.deadFlg = false;
				}
				arrowDtoList.add(dto);
			}
		}

		if (this.frameCnt < MOTION_1) {
			section01(gl, unitDto);
		} else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		plusMotion();

		if (this.frameCnt == 50) {
			Global.battleDto.cameraMoveFlg = true;
		} else if (this.frameCnt == 70) {
			Global.battleDto.cameraMoveFlg = false;
		}

		// Reports completion from frame 63, while drawing continues through frame 83 and beyond.
		if (this.frameCnt >= 63) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * セクション01
	 * @param gl
	 * @param unitDto
	 */
	protected void section01(GL10 gl, UnitDto unitDto) {

		damageMotion(gl, unitDto, this.unitDto.battleSectionCnt > 12);

		if (this.unitDto.battleSectionCnt < 9) {
			// Counts 0-8 lift the attacker by 0.1 per count, from 0 to 0.8.
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY + this.unitDto.battleSectionCnt * 0.1F, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(0), 0.5F, 0.1875F, 1F, 1F, 1F, 1F);
		} else if (this.unitDto.battleSectionCnt < 70) {
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY + 0.8F, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY((this.unitDto.battleMotionCnt < 2) ? 1 : 2), 0.5F, 0.1875F, 1F, 1F, 1F, 1F);
			// While hovering (counts 9-69), every count with remainder 2 deals 5. These are counts
			// 11, 14, ..., 68, so 20 hits and 100 in total.
			if (this.unitDto.battleSectionCnt % 3 == 2) {
				damage(5);
			}
		} else if (this.unitDto.battleSectionCnt < 79) {
			// Counts 70-78 bring the attacker back down, from 0.8 at count 70 to 0 at count 78.
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY + (78 - this.unitDto.battleSectionCnt) * 0.1F, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt), 0.5F, 0.1875F, 1F, 1F, 1F, 1F);
		} else {
			stand(gl, this.unitDto);
		}

		if (this.unitDto.battleSectionCnt > 10) {
			// The sound plays at counts 20, 40 and 60, and on every further multiple of 20.
			if (this.unitDto.battleSectionCnt % 20 == 0) {
				SoundUtil.battleSe(21);
			}
			effect(gl);
			// Only the elements change and the list itself never does, so reviving other entries
			// during the loop is allowed. A revived entry later in the list moves in this same
			// pass.
			for (UnitDto dto : arrowDtoList) {
				float x;
				if (dto.deadFlg) continue;
				if (this.unitDto.enemyFlg) {
					dto.battleX += dto.battleSpd;
					dto.battleY += dto.battleSpdY;
					x = dto.battleX - this.unitDto.battleX;
				} else {
					dto.battleX -= dto.battleSpd;
					dto.battleY += dto.battleSpdY;
					x = this.unitDto.battleX - dto.battleX;
				}
				
				// Once far enough from the shooter, launch another arrow picked at random
				if (Math.abs(x) >= 0.7F && !dto.dummyFlg && this.unitDto.battleSectionCnt < 70) {
					// The pick may be an arrow already in flight, which is then pulled back to the
					// start. Only reviving a dead entry sets dummyFlg, so the current arrow keeps
					// trying each frame until it hits a dead one.
					UnitDto nextDto = arrowDtoList.get(CommonUtil.random.nextInt(arrowDtoList.size()));
					nextDto.battleX = this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.22F : -0.22F) + CommonUtil.random.nextFloat() * (this.unitDto.enemyFlg ? 0.02F : -0.02F);
					nextDto.battleY = this.unitDto.battleY + 0.73F + CommonUtil.random.nextFloat() * 0.02F;
					nextDto.battleRotate = this.unitDto.enemyFlg ? -45 : 45;
					nextDto.battleSpd = CommonUtil.random.nextFloat() * 0.05F + 0.15F;
					nextDto.battleSpdY = -0.1F - CommonUtil.random.nextFloat() * 0.05F;
					if (nextDto.deadFlg) {
						nextDto.deadFlg = false;
						dto.dummyFlg = true;
					}
				}

				GraphicUtil.setBasicTexture(gl, dto.battleX, dto.battleY, this.unitDto.battleUnitSizeX * 1.5F, this.unitDto.battleUnitSizeY * 1.5F, dto.battleRotate, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.75F, 0.5F, 0.1875F, 1F, 1F, 1F, 1F);

				// Arrows past 1.8 return to the pool. From count 70 on, neither recycling nor
				// relaunching happens, so arrows already in flight keep moving.
				if (Math.abs(dto.battleX) >= 1.8F && this.unitDto.battleSectionCnt < 70) {
					dto.deadFlg = true;
					dto.battleX = this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.2F : -0.2F);
					dto.dummyFlg = false;
				}

			}
		}

	}

	/**
	 * エフェクト
	 * @param gl
	 * @return
	 */
	protected boolean effect(GL10 gl) {

		// One system using texParticle008 with an 80-count emission window, set up only while
		// effectCnt is 0.
		if (this.unitDto.atkCounter.effectCnt == 0) {
			this.unitDto.atkCounter.ps1 = new ParticleSystem(500, 20);
			this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle008;
			this.unitDto.atkCounter.effectEndCnt = 80;
		}
		if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {
			for (int i = 0; i < 3; i++) {
				// Three particles per call, starting at x 0 for an enemy and 2 otherwise, with y
				// in 3 ± 0.5; the fourth value takes its sign from the side.
				this.unitDto.atkCounter.ps1.add((this.unitDto.enemyFlg ? 0F : 2F), 3F+(CommonUtil.random.nextFloat()-0.5F), 0.25F * CommonUtil.random.nextFloat(), (this.unitDto.enemyFlg ? 0.2F : -0.2F) * CommonUtil.random.nextFloat(), -0.2F * CommonUtil.random.nextFloat(), 0.5F, 0.5F, 0.2F);
			}
		}

		return this.unitDto.atkCounter.particleEnd(gl);

	}

}
