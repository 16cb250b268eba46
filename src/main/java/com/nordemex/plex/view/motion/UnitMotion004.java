/*
 * Draws one unit's critical attack frame by frame: critical() picks a phase from frameCnt, draws
 * the acting unit (this.unitDto) and the opposing unit passed in, then advances counters through
 * plusMotion(). The third phase strikes and then lifts the opponent along ATK_UP_Y, and the fourth
 * shows the opponent's damage motion while the attacker moves back with two fading copies. Phase
 * starts reset counters, play sounds, apply damage and toggle Global.battleDto.cameraMoveFlg.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion004 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;
	protected static final int BASE_MOTION_3 = 54;				//突き上げ
	protected static final int BASE_MOTION_END = 67;
	/**
	 * Heights added to the opponent's battleY in section3, indexed by battleSectionCnt - 6. The 16
	 * entries cover counts 6 to 21 only, peaking at 1.07 for counts 13 and 14.
	 */
	protected static final float[] ATK_UP_Y = {0.00f, 0.30f, 0.55f, 0.75f, 0.90f, 1.00f, 1.05f, 1.07f, 1.07f, 1.05f, 1.00f, 0.90f, 0.75f, 0.55f, 0.30f, 0.00f};

	@Override
	public void init() {
		super.init();
		// Gives the inherited limit the same 54 + 13 = 67 that this class's own BASE_MOTION_END
		// holds and critical() reads.
		super.BASE_MOTION_END = BASE_MOTION_3 + 13;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		// The == tests run one-off setup only when frameCnt equals a phase boundary, before that
		// phase draws.
		if(frameCnt < BASE_MOTION_1) {
			section1(gl, unitDto);
		}else if(frameCnt < BASE_MOTION_2) {
			if(frameCnt == BASE_MOTION_1) {
				initMotionCnt();
				SoundUtil.battleSe(10);
			}
			section2(gl, unitDto, this.unitDto.battleSectionCnt >= 8);
		}else if(frameCnt < BASE_MOTION_3) {
			if(frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				damage(40);
			}
			section3(gl, unitDto);
		}else if(frameCnt < BASE_MOTION_END) {
			if(frameCnt == BASE_MOTION_3) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = true;
				SoundUtil.battleSe(10);
				damage(50);
			}
			sectionEndEx(gl, unitDto);
		}else {
			if(frameCnt == BASE_MOTION_END) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			// From frame 67 on both units stand; cameraMoveFlg was cleared on the first such
			// frame.
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}

		plusMotion();
		// True once frameCnt, after plusMotion(), has reached 54, the start of the final phase.
		return frameCnt >= BASE_MOTION_3;
	}

	protected void section3(GL10 gl, UnitDto unitDto) {
		// An extra 10 damage lands on the count where the opponent starts to rise.
		if(this.unitDto.battleSectionCnt == 6) {
			damage(10);
		}
		// Before count 6 the opponent sits 0.02 away from the attacker in its hit pose and the
		// attacker uses texture row 0.5625. From count 6 the opponent is lifted, e.g. count 13
		// adds ATK_UP_Y[7] = 1.07, and the attacker switches to row 0.1875.
		if(this.unitDto.battleSectionCnt < 6) {
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? -0.02f : 0.02f),
											unitDto.battleY,
											unitDto.battleUnitSizeX,
											unitDto.battleUnitSizeY,
											0.0f, unitDto.texture,
											UnitUtil.getHitMotionX(unitDto.enemyFlg),
											UnitUtil.getHitMotionY(),
											0.5f,
											0.1875f,
											1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto)),
											this.unitDto.battleY,
											this.unitDto.battleUnitSizeX,
											this.unitDto.battleUnitSizeY,
											0.0f,
											this.unitDto.texture,
											UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
											0.5625f,
											0.5f,
											0.1875f,
											1.0f, 1.0f, 1.0f, 1.0f);
		}else {
			GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? -0.02f : 0.02f),
											unitDto.battleY + ATK_UP_Y[this.unitDto.battleSectionCnt - 6],
											unitDto.battleUnitSizeX,
											unitDto.battleUnitSizeY,
											0.0f, unitDto.texture,
											UnitUtil.getHitMotionX(unitDto.enemyFlg),
											UnitUtil.getHitMotionY(),
											0.5f,
											0.1875f,
											1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto)),
											this.unitDto.battleY,
											this.unitDto.battleUnitSizeX,
											this.unitDto.battleUnitSizeY,
											0.0f,
											this.unitDto.texture,
											UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
											0.1875f,
											0.5f,
											0.1875f,
											1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	protected void sectionEndEx(GL10 gl, UnitDto unitDto) {
		// Copies are drawn oldest first, so the full-colour current position lands on top of the
		// fainter trail.
		damageMotion(gl, unitDto, true);
		// Copy from four counts back, with the lowest colour arguments. Enemy units mirror x as
		// 2.0 minus the table value. For example, count 5 draws BASE_BACK indices 1, 3 and 5.
		if(this.unitDto.battleSectionCnt >= 4) {
			GraphicUtil.setBasicTexture(gl,	this.unitDto.enemyFlg ? 2.0f - BASE_BACK_X[this.unitDto.battleSectionCnt - 4] : BASE_BACK_X[this.unitDto.battleSectionCnt - 4],
											this.unitDto.battleY + BASE_BACK_Y[this.unitDto.battleSectionCnt - 4],
											this.unitDto.battleUnitSizeX,
											this.unitDto.battleUnitSizeY,
											0.0f,
											this.unitDto.texture,
											UnitUtil.getMoveMotionX(this.unitDto.enemyFlg),
											UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt),
											0.5f,
											0.1875f,
											0.6f, 0.6f, 1.0f, 0.4f);
		}
		// Copy from two counts back. Each guard keeps its index at 0 or above on the early counts.
		if(this.unitDto.battleSectionCnt >= 2) {
			GraphicUtil.setBasicTexture(gl,	this.unitDto.enemyFlg ? 2.0f - BASE_BACK_X[this.unitDto.battleSectionCnt - 2] : BASE_BACK_X[this.unitDto.battleSectionCnt - 2],
											this.unitDto.battleY + BASE_BACK_Y[this.unitDto.battleSectionCnt - 2],
											this.unitDto.battleUnitSizeX,
											this.unitDto.battleUnitSizeY,
											0.0f,
											this.unitDto.texture,
											UnitUtil.getMoveMotionX(this.unitDto.enemyFlg),
											UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt),
											0.5f,
											0.1875f,
											0.8f, 0.8f, 1.0f, 0.6f);
		}
		GraphicUtil.setBasicTexture(gl,	this.unitDto.enemyFlg ? 2.0f - BASE_BACK_X[this.unitDto.battleSectionCnt] : BASE_BACK_X[this.unitDto.battleSectionCnt],
				this.unitDto.battleY + BASE_BACK_Y[this.unitDto.battleSectionCnt],
				this.unitDto.battleUnitSizeX,
				this.unitDto.battleUnitSizeY,
				0.0f,
				this.unitDto.texture,
				UnitUtil.getMoveMotionX(this.unitDto.enemyFlg),
				UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt),
				0.5f,
				0.1875f,
				1.0f, 1.0f, 1.0f, 1.0f);
	}

}
