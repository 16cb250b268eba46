/*
 * Plays a critical in which, from section count 12, a particle wave is emitted with repeated
 * damage. critical gives the unit field a new Counter at frame 0 and runs section1, then section02
 * up to frame 68 and sectionEnd up to frame 81. section02 calls effect from count 12 on. effect
 * deals damage(25) with a sound every ten effect counts and adds one growing particle per count.
 * critical reports done from BASE_MOTION_1-10, using the inherited BASE_MOTION_1.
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

public class UnitMotion085 extends AbstractMotion implements UnitMotion{
	private static final long   serialVersionUID = 1L;

	/**
	 * critical reads this 69 in place of the inherited BASE_MOTION_2, and init copies only
	 * BASE_MOTION_END into the super field.
	 */
	protected static final int   BASE_MOTION_2   = 69;
	protected static final int   BASE_MOTION_END = 82;

	public void init(){
		super.init();
		super.BASE_MOTION_END = 82;
	}

	public boolean critical(GL10 gl, UnitDto unitDto){
		if(frameCnt == 0){
			this.unitDto.atkCounter = new Counter();
		}
		boolean endFlg = false;
		if(frameCnt < BASE_MOTION_1){
			section1(gl, unitDto);
		}else if(frameCnt < BASE_MOTION_2){
			if(frameCnt == BASE_MOTION_1){
				initMotionCnt();
			}
			section02(gl, unitDto);
		}else if(frameCnt < BASE_MOTION_END){
			if(frameCnt == BASE_MOTION_2){
				initMotionCnt();
				// Clears the camera flag that section02 set at count 12.
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto);
		}else{
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		plusMotion();

		if(frameCnt >= (BASE_MOTION_1-10)) endFlg = true;
		return endFlg;
	}

	protected void section02(GL10 gl, UnitDto unitDto){
		// //// ////
		// (12~)ダメージモーション
		damageMotion(gl, unitDto, (this.unitDto.battleSectionCnt >= 12));
		// //// ////
		// エフェクト
		if(this.unitDto.battleSectionCnt >= 12) effect(gl, unitDto.battleX, unitDto.battleY - 0.10f);

		// 画面を振動
		if(this.unitDto.battleSectionCnt == 12){
			Global.battleDto.cameraMoveFlg = true;
		}

		// //// ////
		// 攻撃モーション
		GraphicUtil.setBasicTexture(
				gl,
				this.unitDto.battleX + (this.unitDto.enemyFlg?+getDistance(this.unitDto):-getDistance(this.unitDto)),
				this.unitDto.battleY,
				this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
				this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY((this.unitDto.battleSectionCnt < 16)?this.unitDto.battleMotionCnt:3),
				0.50f, 0.1875f, 1.00f, 1.00f, 1.00f, 1.00f);
	}

	protected boolean effect(GL10 gl, float x, float y){
		if(unitDto.atkCounter.effectCnt == 0){
			// The window lasts 40 effect counts, which covers exactly four waves of ten.
			unitDto.atkCounter.ps1 = new ParticleSystem(400, 3);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle010;
			unitDto.atkCounter.effectEndCnt = 40;
		}
		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt){
			// Hits fall at effectCnt 0, 10, 20 and 30, giving four damage(25) calls, each with
			// sound 10.
			if(unitDto.atkCounter.effectCnt%10==0){
				damage(25);
				SoundUtil.battleSe(10);
			}
			// Within each wave, k counts from the wave's start. The particle is placed k*0.10 from
			// x, and its third argument is 0.15+0.10k. For example, count 25 falls in the third
			// wave with k=5, which gives offset 0.50, third argument 0.65 and a sixth argument of
			// 0.60. The sixth argument steps 1.00, 0.80, 0.60, 0.40 across the waves.
			if(unitDto.atkCounter.effectCnt <= 10){
				unitDto.atkCounter.ps1.add(x+unitDto.atkCounter.effectCnt*(this.unitDto.enemyFlg?+0.10f:-0.10f), y, 0.15f+0.10f*unitDto.atkCounter.effectCnt, 0.00f, 0.00f, 1.00f, 1.00f, 1.00f);
			}
			// Count 10 matches both this branch and the previous one, so it adds two particles:
			// the first wave's last one (offset 1.00, size 1.15) and this wave's first one (offset
			// 0, size 0.15).
			if(unitDto.atkCounter.effectCnt >= 10 && unitDto.atkCounter.effectCnt < 20){
				unitDto.atkCounter.ps1.add(x+(unitDto.atkCounter.effectCnt-10)*(this.unitDto.enemyFlg?+0.10f:-0.10f), y, 0.15f+0.10f*(unitDto.atkCounter.effectCnt-10), 0.00f, 0.00f, 0.80f, 1.00f, 1.00f);
			}
			if(unitDto.atkCounter.effectCnt >= 20 && unitDto.atkCounter.effectCnt < 30){
				unitDto.atkCounter.ps1.add(x+(unitDto.atkCounter.effectCnt-20)*(this.unitDto.enemyFlg?+0.10f:-0.10f), y, 0.15f+0.10f*(unitDto.atkCounter.effectCnt-20), 0.00f, 0.00f, 0.60f, 1.00f, 1.00f);
			}
			if(unitDto.atkCounter.effectCnt >= 30 && unitDto.atkCounter.effectCnt < 40){
				unitDto.atkCounter.ps1.add(x+(unitDto.atkCounter.effectCnt-30)*(this.unitDto.enemyFlg?+0.10f:-0.10f), y, 0.15f+0.10f*(unitDto.atkCounter.effectCnt-30), 0.00f, 0.00f, 0.40f, 1.00f, 1.00f);
			}
		}
		// section02 ignores this result.
		return unitDto.atkCounter.particleEnd(gl);
	}
}
