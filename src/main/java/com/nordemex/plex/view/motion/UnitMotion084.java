/*
 * Plays a critical in which the unit field stays at battleX while a slash sprite and a particle
 * emitter slide away from it. critical gives the unit field a new Counter at frame 0 and calls
 * section01 on every frame below 86. section01 uses the unit field's battleSectionCnt to time the
 * passed unit's stand and damage poses, the sounds, the camera flag and the single damage(100),
 * and it calls effect every frame. critical reports done from BASE_MOTION_2-15.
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

public class UnitMotion084 extends AbstractMotion implements UnitMotion{
	private static final long   serialVersionUID = 1L;

	/**
	 * Distance the slash moves per section count past 60.
	 */
	protected static final float SLASH_X         = 0.12f;

	protected static final int   BASE_MOTION_END = 86;

	public void init(){
		super.init();
		// Keeps the inherited field equal to the 86 that critical compares against.
		super.BASE_MOTION_END = 86;
	}

	public boolean critical(GL10 gl, UnitDto unitDto){
		if(frameCnt == 0){
			this.unitDto.atkCounter = new Counter();
		}
		if(frameCnt < BASE_MOTION_END){
			section01(gl, unitDto);
		}else{
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		plusMotion();

		boolean endFlg = false;
		if(frameCnt >= (BASE_MOTION_2-15)) endFlg = true;
		return endFlg;
	}

	protected void section01(GL10 gl, UnitDto unitDto){
		// The passed unit stands until count 64, then goes through damageMotion with a true flag
		// only for counts 64..71.
		if(this.unitDto.battleSectionCnt < 64){
			stand(gl, unitDto);
		}else{
			damageMotion(gl, unitDto, (this.unitDto.battleSectionCnt < 72));
		}
		if(this.unitDto.battleSectionCnt > 60){
			// After count 60 the emitter and the slash sprite share an offset of 0.20 + 0.12 per
			// count past 60. It is added when enemyFlg is set and subtracted otherwise; for
			// example, count 65 gives 0.80. The sprite is drawn 0.05 lower than the emitter.
			effect(gl, this.unitDto.battleX + (this.unitDto.enemyFlg?+SLASH_X*(this.unitDto.battleSectionCnt-60)+0.20f:-SLASH_X*(this.unitDto.battleSectionCnt-60)+-0.20f), this.unitDto.battleY-0.10f);
			GraphicUtil.setBasicTexture(
					gl,
					this.unitDto.battleX + (this.unitDto.enemyFlg?+SLASH_X*(this.unitDto.battleSectionCnt-60)+0.20f:-SLASH_X*(this.unitDto.battleSectionCnt-60)+-0.20f),
					this.unitDto.battleY-0.15f,
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
					this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.75f,
					0.50f, 0.1875f, 1.00f, 1.00f, 1.00f, 1.00f);
		}else{
			// Before the slash starts, the emitter stays 0.10 from battleX.
			effect(gl, this.unitDto.battleX + (this.unitDto.enemyFlg?+0.10f:-0.10f), this.unitDto.battleY-0.10f);
		}
		// サウンド
		if(this.unitDto.battleSectionCnt == 10){
			SoundUtil.battleSe(47);
		}
		if(this.unitDto.battleSectionCnt == 60){
			Global.battleDto.cameraMoveFlg = true;
			SoundUtil.battleSe(44);
		}
		if(this.unitDto.battleSectionCnt == 67){
			// The attack's only damage, seven counts after the slash begins.
			damage(100);
		}
		// 画面を元に戻す
		if(this.unitDto.battleSectionCnt == 80){
			Global.battleDto.cameraMoveFlg = false;
		}

		// //// ////
		// 攻撃モーション
		int nextMotionCnt = 3;
		// Attack frame 1 is shown below 56, frame 2 for 56..59, and frame 3 from 60 on, always at
		// battleX with no distance offset.
		if(this.unitDto.battleSectionCnt < 56){
			nextMotionCnt = 1;
		}else if(this.unitDto.battleSectionCnt < 60){
			nextMotionCnt = 2;
		}
		GraphicUtil.setBasicTexture(
				gl,
				this.unitDto.battleX,
				this.unitDto.battleY,
				this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
				this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(nextMotionCnt),
				0.50f, 0.1875f, 1.00f, 1.00f, 1.00f, 1.00f);
	}

	protected boolean effect(GL10 gl, float x, float y){
		// ps2 differs from ps1 only in its second argument, 30 against 20. The window lasts 86
		// effect counts.
		if(unitDto.atkCounter.effectCnt == 0){
			unitDto.atkCounter.ps1 = new ParticleSystem(600, 20);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.ps2 = new ParticleSystem(600, 30);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.effectEndCnt = 86;
		}
		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt){
			// 斬撃
			for(int i=0; i<8; i++){
				unitDto.atkCounter.ps1.add(x, y, CommonUtil.random.nextFloat()*0.40f, CommonUtil.random.nextFloat()*(this.unitDto.enemyFlg?-0.15f:+0.15f), (CommonUtil.random.nextFloat()-0.5f)*0.08f, 0.80f, 0.60f, 0.60f);
			}
			// パーティクル
			for(int i=0; i<3; i++){
				unitDto.atkCounter.ps1.add(x, y, CommonUtil.random.nextFloat()*0.20f, CommonUtil.random.nextFloat()*(this.unitDto.enemyFlg?-0.15f:+0.15f), (CommonUtil.random.nextFloat()-0.5f)*0.08f, 0.10f, 0.40f, 0.80f);
			}
			// Past effectCnt 60, three pairs go to ps2, stepped 0.05 apart along x.
			if(unitDto.atkCounter.effectCnt > 60){
				for(int i=0; i<3; i++){
					unitDto.atkCounter.ps2.add(x+i*(this.unitDto.enemyFlg?-0.05f:+0.05f), y, CommonUtil.random.nextFloat()*0.20f, CommonUtil.random.nextFloat()*(this.unitDto.enemyFlg?-0.05f:+0.05f), (CommonUtil.random.nextFloat()-0.5f)*0.02f, 0.80f, 0.60f, 0.60f);
					unitDto.atkCounter.ps2.add(x+i*(this.unitDto.enemyFlg?-0.05f:+0.05f), y, CommonUtil.random.nextFloat()*0.10f, CommonUtil.random.nextFloat()*(this.unitDto.enemyFlg?-0.05f:+0.05f), (CommonUtil.random.nextFloat()-0.5f)*0.02f, 0.10f, 0.40f, 0.80f);
				}
			}
		}
		// section01 ignores this result.
		return unitDto.atkCounter.particleEnd(gl);
	}
}
