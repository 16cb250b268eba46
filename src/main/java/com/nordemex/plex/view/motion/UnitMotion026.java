/*
 * Plays a critical attack in four phases by frameCnt: the inherited section1 and section2, then
 * section3, then sectionEnd. initMotionCnt resets the counters at each later phase start, so each
 * phase keys its steps to battleSectionCnt. section3 draws the attacker pushed toward the unit
 * passed as atkUnitDto, with two rings turning opposite ways around that unit and periodic damage.
 * The shared camera flag is on only during section3.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion026 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/**
	 * BASE_MOTION_1 and BASE_MOTION_2 come from AbstractMotion. From 57, sectionEnd runs until 70,
	 * and both units stand after that.
	 */
	protected static final int BASE_MOTION_3 = 57;
	protected static final int BASE_MOTION_END = 70;

	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = 70;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto atkUnitDto) {

		if (frameCnt < BASE_MOTION_1) {
			section1(gl, atkUnitDto);
		} else if (frameCnt < BASE_MOTION_2) {
			if (frameCnt == BASE_MOTION_1) {
				initMotionCnt();
			}

			// Sound 31 is keyed to section2's own count reaching 12, not to the phase's first
			// frame.
			if (unitDto.battleSectionCnt == 12) {
				SoundUtil.battleSe(31);
			}

			section2(gl, atkUnitDto, unitDto.battleSectionCnt > 8);
		} else if (frameCnt < BASE_MOTION_3) {
			if (frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = true;
			}
			section3(gl, atkUnitDto);
		} else if (frameCnt < BASE_MOTION_END) {
			if (frameCnt == BASE_MOTION_3) {
				Global.battleDto.cameraMoveFlg = false;		//後半でズーム戻す

				initMotionCnt();
			}
			sectionEnd(gl, atkUnitDto);
		} else {
			stand(gl, unitDto);
			stand(gl, atkUnitDto);
		}
		// The completion flag returned below is true from frame 57, when section3 ends, while
		// sectionEnd keeps drawing until 70.
		plusMotion();

		//攻撃完了フラグ
		return frameCnt >= BASE_MOTION_3;

	}

	protected void section3(GL10 gl, UnitDto atkUnitDto) {

		damageMotion(gl, atkUnitDto, true);

		//回転
		GraphicUtil.setBasicTexture(gl
				, unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto))
				, unitDto.battleY
				, unitDto.battleUnitSizeX
				, unitDto.battleUnitSizeY
				, 0f
				, unitDto.texture
				, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
				, UnitUtil.getAtkMotionY(unitDto.battleMotionCnt)
				, 0.5f
				, 0.1875f
				, 1
				, 1
				, 1
				, 1
			);

		//--------------------------------------------------------------------------------------
		//回転詠唱魔法陣(2枚)
		//1
		for (int angle = (unitDto.battleSectionCnt % 4) * 15; angle < 360; angle += 60) {
			// Six sprites sit on a 0.20 circle with a start angle of (count % 4) × 15. The start
			// steps 0, 15, 30, 45 and wraps after 60 degrees, the same as the spacing, so the ring
			// appears to turn steadily.
			GraphicUtil.setBasicTexture(gl
					, atkUnitDto.battleX + (float)Math.cos(angle * (Math.PI / 180)) * 0.20f
					, atkUnitDto.battleY + (float)Math.sin(angle * (Math.PI / 180)) * 0.20f
					, unitDto.battleUnitSizeX
					, unitDto.battleUnitSizeY
					, 0f
					, unitDto.texture
					, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
					, 0.75f
					, 0.5f
					, 0.1875f
					, 1
					, 1
					, 1
					, 1
				);
		}
		//2
		for (int angle = 45 - (unitDto.battleSectionCnt % 3) * 15; angle > -360; angle -= 45) {
			// Nine draws step down by 45 degrees on a 0.40 circle from a start of 45, 30 or 15
			// that drops 15 per count, so this ring turns opposite to the first.
			GraphicUtil.setBasicTexture(gl
					, atkUnitDto.battleX + (float)Math.cos(angle * (Math.PI / 180)) * 0.40f
					, atkUnitDto.battleY + (float)Math.sin(angle * (Math.PI / 180)) * 0.40f
					, unitDto.battleUnitSizeX * 1.2f
					, unitDto.battleUnitSizeY * 1.2f
					, 0f
					, unitDto.texture
					, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
					, 0.75f
					, 0.5f
					, 0.1875f
					, 1
					, 1
					, 1
					, 1
				);
		}

		//--------------------------------------------------------------------------------------
		//打点
		if (unitDto.battleSectionCnt % 5 == 0) {
			// Deals 20 on counts 0, 5, 10 and so on while section3 runs.
			damage(20);
		}

	}

}
