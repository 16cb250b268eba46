/*
 * Plays a critical that first hits at section count 12 and then keeps hitting through a particle
 * burst. critical gives the unit field a new Counter at frame 0, runs section1, then section02 up
 * to frame 74 and sectionEnd up to frame 87. From frame 29 on, critical calls effect every frame
 * at the passed unit's position, 0.10 below its battleY. effect builds two particle systems on
 * that Counter, spreads ten damage(10) calls over its window and returns particleEnd. critical
 * reports done from BASE_MOTION_2-20.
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

public class UnitMotion083 extends AbstractMotion implements UnitMotion{
	private static final long   serialVersionUID = 1L;

	protected static final int   MOTION_2        = 75;
	/**
	 * critical compares against this constant, and init copies the same 88 into the inherited
	 * field.
	 */
	protected static final int   BASE_MOTION_END = 88;

	public void init(){
		super.init();
		super.BASE_MOTION_END = 88;
	}

	public boolean critical(GL10 gl, UnitDto unitDto){
		if(frameCnt == 0){
			// Must run before effect first reads atkCounter at frame 29, so each attack starts
			// from its own Counter.
			this.unitDto.atkCounter = new Counter();
		}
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
			}
			if(frameCnt == (MOTION_2+9)){
				// Ends the camera shake from count 12 nine frames into sectionEnd, at frame 84.
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto);
		}else{
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}

		// エフェクト
		if(frameCnt > 28){
			// Runs on every frame past 28, whatever section is drawing, including the standing
			// frames.
			effect(gl, unitDto.battleX, unitDto.battleY - 0.10f);
		}
		plusMotion();

		if(frameCnt >= (BASE_MOTION_2-20)) endFlg = true;
		return endFlg;
	}

	protected void section02(GL10 gl, UnitDto unitDto){
		// 画面を振動 & サウンド
		if(this.unitDto.battleSectionCnt == 12){
			Global.battleDto.cameraMoveFlg = true;
			SoundUtil.battleSe(48);
		}
		// ダメージモーション
		damageMotion(gl, unitDto, (this.unitDto.battleSectionCnt > 12));
		// 攻撃モーション
		GraphicUtil.setBasicTexture(
				gl,
				this.unitDto.battleX + (this.unitDto.enemyFlg?+getDistance(this.unitDto):-getDistance(this.unitDto)),
				this.unitDto.battleY,
				this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
				this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY((this.unitDto.battleSectionCnt > 12)?3:this.unitDto.battleMotionCnt),
				0.50f, 0.1875f, 1.00f, 1.00f, 1.00f, 1.00f);
	}

	protected boolean effect(GL10 gl, float x, float y){
		// Both systems are built with the same sizes and texture, and the window ends at effectCnt
		// 60.
		if(unitDto.atkCounter.effectCnt == 0){
			unitDto.atkCounter.ps1 = new ParticleSystem(500, 20);
			unitDto.atkCounter.ps2 = new ParticleSystem(500, 20);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.effectEndCnt = 60;
		}
		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt){
			// Damage lands where effectCnt % 6 == 1, that is at 1, 7, …, 55. This gives ten hits
			// of 10 inside the 60-count window.
			if(unitDto.atkCounter.effectCnt % 6 == 1) damage(10);
			// The first four adds jitter y by up to ±0.10 and pass (r-0.5)*0.16 or *0.08 as the
			// fourth argument. ps1 gets 0.20, 0.20, 1.00 as its last three arguments and ps2 gets
			// 1.00, 0.20, 0.20.
			unitDto.atkCounter.ps1.add(x, y+(CommonUtil.random.nextFloat()-0.5f)*0.20f, 0.30f, (CommonUtil.random.nextFloat()-0.5f)*0.16f, 0.00f, 0.20f, 0.20f, 1.00f);
			unitDto.atkCounter.ps1.add(x, y+(CommonUtil.random.nextFloat()-0.5f)*0.20f, 0.20f, (CommonUtil.random.nextFloat()-0.5f)*0.08f, 0.00f, 0.20f, 0.20f, 1.00f);
			unitDto.atkCounter.ps2.add(x, y+(CommonUtil.random.nextFloat()-0.5f)*0.20f, 0.30f, (CommonUtil.random.nextFloat()-0.5f)*0.16f, 0.00f, 1.00f, 0.20f, 0.20f);
			unitDto.atkCounter.ps2.add(x, y+(CommonUtil.random.nextFloat()-0.5f)*0.20f, 0.20f, (CommonUtil.random.nextFloat()-0.5f)*0.08f, 0.00f, 1.00f, 0.20f, 0.20f);
			// The next eight adds jitter x by up to ±0.10 instead. Their fifth argument,
			// (r-0.4)*0.32 or *0.16, spans -0.128 to 0.192 at the larger scale, so it leans
			// positive.
			unitDto.atkCounter.ps1.add(x+(CommonUtil.random.nextFloat()-0.5f)*0.20f, y, 0.30f, 0.00f, (CommonUtil.random.nextFloat()-0.4f)*0.32f, 0.20f, 0.20f, 1.00f);
			unitDto.atkCounter.ps1.add(x+(CommonUtil.random.nextFloat()-0.5f)*0.20f, y, 0.20f, 0.00f, (CommonUtil.random.nextFloat()-0.4f)*0.16f, 0.20f, 0.20f, 1.00f);
			unitDto.atkCounter.ps2.add(x+(CommonUtil.random.nextFloat()-0.5f)*0.20f, y, 0.30f, 0.00f, (CommonUtil.random.nextFloat()-0.4f)*0.32f, 1.00f, 0.20f, 0.20f);
			unitDto.atkCounter.ps2.add(x+(CommonUtil.random.nextFloat()-0.5f)*0.20f, y, 0.20f, 0.00f, (CommonUtil.random.nextFloat()-0.4f)*0.16f, 1.00f, 0.20f, 0.20f);
			unitDto.atkCounter.ps1.add(x+(CommonUtil.random.nextFloat()-0.5f)*0.20f, y, 0.30f, 0.00f, (CommonUtil.random.nextFloat()-0.4f)*0.32f, 0.20f, 0.20f, 1.00f);
			unitDto.atkCounter.ps1.add(x+(CommonUtil.random.nextFloat()-0.5f)*0.20f, y, 0.20f, 0.00f, (CommonUtil.random.nextFloat()-0.4f)*0.16f, 0.20f, 0.20f, 1.00f);
			unitDto.atkCounter.ps2.add(x+(CommonUtil.random.nextFloat()-0.5f)*0.20f, y, 0.30f, 0.00f, (CommonUtil.random.nextFloat()-0.4f)*0.32f, 1.00f, 0.20f, 0.20f);
			unitDto.atkCounter.ps2.add(x+(CommonUtil.random.nextFloat()-0.5f)*0.20f, y, 0.20f, 0.00f, (CommonUtil.random.nextFloat()-0.4f)*0.16f, 1.00f, 0.20f, 0.20f);
		}
		// critical ignores this result.
		return unitDto.atkCounter.particleEnd(gl);
	}
}
