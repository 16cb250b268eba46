/*
 * Draws one frame of a two-hop critical attack on each call to critical, which picks a section by
 * frameCnt: section1, then section02 up to frame 63, then sectionEnd up to frame 76, then both
 * units standing. section02 draws the passed unit through damageMotion and draws the unit field
 * lifted by ATK_UP_Y, landing a hit at the end of each hop. critical returns true from frame 64
 * on.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion082 extends AbstractMotion implements UnitMotion{
	private static final long   serialVersionUID = 1L;

	protected static final int   MOTION_2        = 64;
	protected static final int   BASE_MOTION_END = 77;
	/**
	 * Holds 24 heights that rise to 1.08 and fall back to 0. The first hop reads entries 0..23
	 * directly, and the second reads them after subtracting 24, so battleSectionCnt must stay
	 * below 48 in section02.
	 */
	protected static final float ATK_UP_Y[]      =
		{0.00f, 0.00f, 0.30f, 0.55f, 0.75f, 0.90f, 1.00f, 1.05f, 1.07f, 1.08f, 1.08f, 1.08f,
		 1.08f, 1.08f, 1.08f, 1.07f, 1.05f, 1.00f, 0.90f, 0.75f, 0.55f, 0.30f, 0.00f, 0.00f};

	public void init(){
		super.init();
		// Keeps the inherited field equal to the 77 that critical compares against through this
		// class's own constant.
		super.BASE_MOTION_END = 77;
	}

	public boolean critical(GL10 gl, UnitDto unitDto){
		boolean endFlg = false;
		if(frameCnt < BASE_MOTION_1){
			section1(gl, unitDto);
		}else if(frameCnt < MOTION_2){
			if(frameCnt == BASE_MOTION_1){
				initMotionCnt();
			}
			section02(gl, unitDto);
		}else if(frameCnt < BASE_MOTION_END){
			if(frameCnt == MOTION_2){
				initMotionCnt();
				// Clears the camera flag that section02 raised at count 22.
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto);
		}else{
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		plusMotion();

		if(frameCnt >= MOTION_2) endFlg = true;
		return endFlg;
	}

	protected void section02(GL10 gl, UnitDto unitDto){
		// //// ////
		// ダメージモーション
		damageMotion(gl, unitDto, (this.unitDto.battleSectionCnt > 22));

		// //// ////
		// 攻撃モーション
		int nextMotionCnt = 3;
		// Counts 0..23 make up the first hop: frame 1 below 18, frame 2 for 18..21, and frame 3 at
		// 22 and 23. For example, count 6 lifts the sprite by ATK_UP_Y[6] = 1.00.
		if(this.unitDto.battleSectionCnt < 24){
			if(this.unitDto.battleSectionCnt < 18){
				nextMotionCnt = 1;
			}else if(this.unitDto.battleSectionCnt < 22){
				nextMotionCnt = 2;
			}
			// サウンド
			if(this.unitDto.battleSectionCnt == 22){
				SoundUtil.battleSe(15);
				damage(50);
				Global.battleDto.cameraMoveFlg = true;
			}
			GraphicUtil.setBasicTexture(
					gl,
					this.unitDto.battleX + (this.unitDto.enemyFlg?+getDistance(this.unitDto):-getDistance(this.unitDto)),
					(this.unitDto.battleY + ATK_UP_Y[this.unitDto.battleSectionCnt]),
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
					this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(nextMotionCnt),
					0.50f, 0.1875f, 1.00f, 1.00f, 1.00f, 1.00f);
		}else{
			// The second hop reuses the table at count-24. For example, count 44 shows frame 2 at
			// height ATK_UP_Y[20] = 0.55, and the second damage(50) lands at 46.
			if(this.unitDto.battleSectionCnt >= 42){
				nextMotionCnt = this.unitDto.battleSectionCnt < 46?2:3;
			}else{
				nextMotionCnt = 1;
			}
			// サウンド
			if(this.unitDto.battleSectionCnt == 46){
				SoundUtil.battleSe(15);
				damage(50);
			}
			GraphicUtil.setBasicTexture(
					gl,
					this.unitDto.battleX + (this.unitDto.enemyFlg?+getDistance(this.unitDto):-getDistance(this.unitDto)),
					(this.unitDto.battleY + ATK_UP_Y[this.unitDto.battleSectionCnt-24]),
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
					this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(nextMotionCnt),
					0.50f, 0.1875f, 1.00f, 1.00f, 1.00f, 1.00f);
		}
	}
}
