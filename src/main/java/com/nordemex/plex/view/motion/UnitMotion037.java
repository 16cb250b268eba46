/*
 * Plays a critical-hit sequence in which the attacking unit blinks between offset positions and
 * strikes, and then both units return to standing. critical runs once per frame. Below
 * BASE_MOTION_1 it calls section01, which sets visibility, offset, sound, damage and sprite row
 * from unitDto.battleSectionCnt. Global.battleDto.cameraMoveFlg is raised at the hit and cleared
 * once the sequence ends.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion037 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/** Motion01章の終了情報 */
	protected static final int BASE_MOTION_1 = 76;
	
	/** モーションの終了カウンタ */
	protected static final int BASE_MOTION_END = 86;

	/** 移動幅 */
	protected static final float MOVE_X_1 = 1.4f;
	
	/** 移動幅 */
	protected static final float MOVE_X_2 = 0.6f;

	@Override
	public void init() {
		super.init();
		// The subclass constant hides the inherited field of the same name, so the assignment goes
		// through super to give the inherited field the value 86.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto enemyUnitDto) {

		if (frameCnt < BASE_MOTION_1) {
			section01(gl, enemyUnitDto);

		} else {
			// Runs once, on the first frame after the sequence, to reset the motion counters and
			// stop the camera move raised at count 52.
			if (frameCnt == BASE_MOTION_1) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			stand(gl, unitDto);
			stand(gl, enemyUnitDto);
		}

		plusMotion();

		// Reports completion from frameCnt 56, twenty frames before section01 stops being called.
		if (frameCnt >= BASE_MOTION_1 - 20) {
			return true;
		}
		return false;
	}

	protected void section01(GL10 gl, UnitDto enemyUnitDto) {

		boolean drawFlg = true;

		// 硬直描画準備
		super.damageMotion(gl, enemyUnitDto, unitDto.battleSectionCnt > 48);

		float drawX = 0f;

		// Four-count phases alternate between visible and hidden to make a blink: hidden at 16-19,
		// MOVE_X_1 (1.4) at 20-23, MOVE_X_2 at 28-31, getDistance at 36-59, then back through
		// MOVE_X_2 at 64-67 to home at 72-75. Offsets are added for an enemy unit and subtracted
		// otherwise.
		if (unitDto.battleSectionCnt < 16) {
			// 移動なしで表示
		} else if (unitDto.battleSectionCnt < 20) {
			drawFlg = false;
		} else if (unitDto.battleSectionCnt < 24) {
			if (unitDto.enemyFlg) {
				drawX = + MOVE_X_1;
			} else {
				drawX = - MOVE_X_1;
			}
		} else if (unitDto.battleSectionCnt < 28) {
			drawFlg = false;
		} else if (unitDto.battleSectionCnt < 32) {
			if (!unitDto.enemyFlg) {
				drawX = - MOVE_X_2;
			} else {
				drawX = MOVE_X_2;
			}
		} else if (unitDto.battleSectionCnt < 36) {
			drawFlg = false;
		} else if (unitDto.battleSectionCnt < 40) {
			if (unitDto.enemyFlg) {
				drawX = + getDistance(unitDto);
			} else {
				drawX = - getDistance(unitDto);
			}
		} else if (unitDto.battleSectionCnt < 56) {
			if (unitDto.enemyFlg) {
				drawX = + getDistance(unitDto);
			} else {
				drawX = - getDistance(unitDto);
			}
		} else if (unitDto.battleSectionCnt < 60) {
			if (unitDto.enemyFlg) {
				drawX = + getDistance(unitDto);
			} else {
				drawX = - getDistance(unitDto);
			}
		} else if (unitDto.battleSectionCnt < 64) {
			drawFlg = false;
		} else if (unitDto.battleSectionCnt < 68) {
			if (!unitDto.enemyFlg) {
				drawX = - MOVE_X_2;
			} else {
				drawX = MOVE_X_2;
			}
		} else if (unitDto.battleSectionCnt < 72) {
			drawFlg = false;
		} else if (unitDto.battleSectionCnt < 76) {
			// 移動なしで表示
		} else {
			drawFlg = false;
		}

		// Count 52 falls inside the 40-55 attack window, so the damage and the camera move
		// coincide with the strike.
		if (unitDto.battleSectionCnt == 52) {
			Global.battleDto.cameraMoveFlg = true;
			damage(100);
		}

		// エフェクト音
		if (unitDto.battleSectionCnt != 0 && unitDto.battleSectionCnt % 20 == 0) {
			// Plays at counts 20, 40, 60 and so on; zero is excluded because 0 % 20 is also 0.
			SoundUtil.battleSe(17);
		}

		// ユニットの表示
		if (drawFlg) {
			
			// Counts 40-55 draw the attack row indexed by battleMotionCnt. Other visible counts
			// use the move row, indexed by battleMotionCnt before count 16 and by
			// battleMotionNoWaitCnt afterwards.
			if (unitDto.battleSectionCnt >= 40 && unitDto.battleSectionCnt < 56) {
				
				// 攻撃モーションの表示
				GraphicUtil.setBasicTexture(gl,
						unitDto.battleX + drawX,
						unitDto.battleY,
						unitDto.battleUnitSizeX,
						unitDto.battleUnitSizeY,
						0,
						unitDto.texture,
						UnitUtil.getAtkMotionX(unitDto.enemyFlg),
						UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
						0.5f,
						0.1875f,
						1,
						1,
						1,
						1);

			} else {
				
				// 通常時のモーションの表示
				GraphicUtil.setBasicTexture(gl,
						unitDto.battleX + drawX,
						unitDto.battleY,
						unitDto.battleUnitSizeX,
						unitDto.battleUnitSizeY,
						0,
						unitDto.texture,
						UnitUtil.getMoveMotionX(unitDto.enemyFlg),
						UnitUtil.getMoveMotionY(unitDto.battleSectionCnt < 16 ? unitDto.battleMotionCnt : unitDto.battleMotionNoWaitCnt),
						0.5f,
						0.1875f,
						1,
						1,
						1,
						1);
			}
		}
	}
}
