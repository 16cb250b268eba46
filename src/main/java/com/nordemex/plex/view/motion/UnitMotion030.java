/*
 * Plays one critical attack as a frame-driven sequence: the inherited section1 runs before
 * BASE_MOTION_1, the inherited section2 runs until BASE_MOTION_2, section3 runs until frame 60 and
 * the inherited sectionEnd runs until 73, after which both units stand. On the first frame of each
 * later section initMotionCnt runs, and the camera flag is raised at the start of section3 and
 * lowered at the start of sectionEnd. plusMotion runs after every frame.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion030 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	// ﾓｰｼｮﾝ
	protected static final int BASE_MOTION_3 = 60;
	protected static final int BASE_MOTION_END = 73;

	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto){

		if(frameCnt < BASE_MOTION_1){
			section1(gl, unitDto);
		}
		else if(frameCnt < BASE_MOTION_2){
			if(frameCnt == BASE_MOTION_1){
				initMotionCnt();
			}
			// The flag passed to section2 turns true once the section count passes 8, so from
			// count 9.
			section2(gl, unitDto, this.unitDto.battleSectionCnt > 8 ? true : false);

			// sec12
			if(this.unitDto.battleSectionCnt == 12) {
				// 30 damage at section count 12, checked after that frame is drawn.
				damage(30);
			}
		}
		else if(frameCnt < BASE_MOTION_3){
			if(frameCnt == BASE_MOTION_2){
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = true;
				SoundUtil.battleSe(18);
			}
			section3(gl, unitDto);
		}

		else if(frameCnt < BASE_MOTION_END){
			if(frameCnt == BASE_MOTION_3){
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto);
		}
		else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		plusMotion();

		// Turns true at frame 60, the first frame of sectionEnd.
		if(frameCnt >= 60) return true;

		return false;
	}

	/**
	 * Draws the hit effect over the unitDto parameter, shifted 0.05 on x by enemyFlg and 0.05 up
	 * and tilted ±45 degrees, with its last argument at 0.5 on every third frame so it flickers;
	 * the swing sprite uses battleMotionNoWaitCnt.
	 */
	protected void section3(GL10 gl, UnitDto unitDto) {

		// Ten damage on each section count divisible by 4.
		if(this.unitDto.battleSectionCnt % 4 == 0) damage(10);

		// ぶんなぐり(ｴﾌｪｸﾄﾓｰｼｮﾝ)
		GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? 0.05f : -0.05f), unitDto.battleY + 0.05f, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, unitDto.enemyFlg ? -45f : 45f, unitDto.texture, UnitUtil.getHitMotionX(unitDto.enemyFlg), UnitUtil.getHitMotionY(), 0.5f ,0.1875f, 1f, 1f, 1f, frameCnt % 3 == 0 ? 0.5f : 1f);

		// 拳を振る度ﾓｰｼｮﾝ
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto)), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleMotionNoWaitCnt), 0.5f ,0.1875f, 1f, 1f, 1f, 1f);
	}
}
