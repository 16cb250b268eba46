/*
 * Plays a unit's critical attack in which the attacker holds a pose and sprays two particle
 * streams at the enemy while damage ticks at a fixed interval. critical runs section01 for frames
 * 0-11, section02 for frames 12-75, then stands both units. Frame 12 restarts the motion counters,
 * plays sound 24 and turns on camera movement, and frame 76 turns camera movement off. section02
 * drives effect, which keeps both particle systems on the unitDto.atkCounter created at frame 0.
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

public class UnitMotion070 extends AbstractMotion implements UnitMotion{

	/**
	 * init stores BASE_MOTION_END (83) in the superclass, but critical's own branches switch to
	 * standing at frame 76.
	 */
	protected static final int BASE_MOTION_1 = 12;
	protected static final int BASE_MOTION_2 = 76;
	protected static final int BASE_MOTION_END = 83;

	/** k[ID */
	private static final long serialVersionUID = 1L;

	public void init(){

		super.init();

		//I[o[ξ
		super.BASE_MOTION_END = BASE_MOTION_END;

	}

	/**
	 * νβ[VE
	 * @return
	 */
	public boolean critical(GL10 gl, UnitDto enemy){

		//ΡJε
		if(this.frameCnt == 0){
			//Άβ«Ζ΅
			unitDto.atkCounter = new Counter();

		}

		//ν
		if(this.frameCnt < BASE_MOTION_1){

			/** Uβ±*/
			section01(gl,enemy);

		}else if(this.frameCnt < BASE_MOTION_2){

			if(this.frameCnt == BASE_MOTION_1){
				initMotionCnt();

				//Ψΰρi1
				SoundUtil.battleSe(24);

				//Ξ??ότ
				Global.battleDto.cameraMoveFlg = true;
			}

			/** Uβ±*/
			section02(gl,enemy);

		}else{


			if(this.frameCnt == BASE_MOTION_2){
				Global.battleDto.cameraMoveFlg = false;
			}

			stand(gl,unitDto);
			stand(gl,enemy);

		}

		plusMotion();

		// Reports true from frameCnt 66 (76 - 10) on.
		return (this.frameCnt < this.BASE_MOTION_2 - 10) ? false : true;

	}

	/**
	 * Ξ«Ζ΅1
	 */
	protected void section01(GL10 gl, UnitDto enemy){

		//ν
		stand(gl,enemy);

		// The enemy stands while the attacker, at its own position, animates the attack row by
		// battleMotionCnt.
		GraphicUtil.setBasicTexture(gl
				,unitDto.battleX								//XΚu(-??1??)
				,unitDto.battleY				//YΚu
				,unitDto.battleUnitSizeX 				//ήΉ
				,unitDto.battleUnitSizeY				//ΐWό
				,0.0f											//p
				,unitDto.texture		//eNX`
				,UnitUtil.getAtkMotionX(unitDto.enemyFlg)
				,UnitUtil.getAtkMotionY(unitDto.battleMotionCnt)
				,0.5f											//Xu`ΚuI¨
				,0.1875f									//Yu`ΚuIΐ
				,1.0f										//Au`Κu
				,1.0f
				,1.0f
				,1.0f
				);

	}


	/**
	 * Ξ«Ζ΅1
	 */
	protected void section02(GL10 gl, UnitDto enemy){

		/** γ*/
		if(unitDto.battleSectionCnt < 7){
			// The enemy stands for section counts 0-6 and shows its hit reaction from count 7.
			stand(gl,enemy);
		}else{
			damageMotion(gl,enemy,true);
		}

		/** ¦ */
		effect(gl,unitDto.battleX + ((unitDto.enemyFlg) ? 0.1f : - 0.1f));

		/** ? */
		GraphicUtil.setBasicTexture(gl
				,unitDto.battleX										//XΚu(-??1??)
				,unitDto.battleY										//YΚu
				,unitDto.battleUnitSizeX 					//ήΉ
				,unitDto.battleUnitSizeY					//ΐWό
				,0.0f													//p
				,unitDto.texture					//eNX`
				,UnitUtil.getAtkMotionX(unitDto.enemyFlg)
				,UnitUtil.getAtkMotionY(3)
				,0.5f												//Xu`ΚuI¨
				,0.1875f										//Yu`ΚuIΐ
				,1.0f											//Au`Κu
				,1.0f
				,1.0f
				,1.0f
				);

		//_?
		if((unitDto.battleSectionCnt % 8) == 0){
			// Damage lands at multiples of 8: 16 at count 0, then 12 at 8, 16, 24 and so on.
			damage((unitDto.battleSectionCnt == 0) ? 16 : 12);
		}

	}

		/**
		 * Ξ«Ζ΅GtFNg
		 * @return
		 */
		protected boolean effect(GL10 gl, float x){

			//Ξ«Ζ΅GtFNg
			if(unitDto.atkCounter.effectCnt == 0){
				// This setup runs whenever effectCnt is 0: two 500,30 systems with different
				// textures and a shared 60-count lifetime.
				unitDto.atkCounter.ps1 = new ParticleSystem(500,30);
				unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle005;
				unitDto.atkCounter.ps2 = new ParticleSystem(500,30);
				unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
				unitDto.atkCounter.effectEndCnt = 60;
			}

			if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt){
				// Each call adds ten particles, five per system, from (x, battleY), with X
				// velocity up to 0.3, positive when enemyFlg is set. ps2 gets a smaller third
				// value and a slightly wider vertical spread.
				for(int i = 0; i < 5; i++){

					unitDto.atkCounter.ps1.add(x
							,unitDto.battleY
							,CommonUtil.random.nextFloat() * 0.5f
							,CommonUtil.random.nextFloat() * ((unitDto.enemyFlg) ? 0.3f : - 0.3f)
							,(CommonUtil.random.nextFloat() - 0.5f) * 0.03f
							,CommonUtil.random.nextFloat()
							,CommonUtil.random.nextFloat()
							,CommonUtil.random.nextFloat());

					unitDto.atkCounter.ps2.add(x
							,unitDto.battleY
							,CommonUtil.random.nextFloat() * 0.3f
							,CommonUtil.random.nextFloat() * ((unitDto.enemyFlg) ? 0.3f : - 0.3f)
							,(CommonUtil.random.nextFloat() - 0.5f) * 0.04f
							,CommonUtil.random.nextFloat()
							,CommonUtil.random.nextFloat()
							,CommonUtil.random.nextFloat());

				}
			}
			// section02 ignores the particleEnd result.
			return unitDto.atkCounter.particleEnd(gl);
		}

}
