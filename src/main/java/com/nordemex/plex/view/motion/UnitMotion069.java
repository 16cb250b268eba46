/*
 * Plays a unit's critical attack from a point offset toward the enemy, throwing a second sprite
 * along a tabled arc and ending with a particle trail as the attacker slides back. critical sends
 * frames 0-7 to section1 and frames 8-78 to section02, then stands both units. section02 keys
 * everything to battleSectionCnt: at count 8 it turns on camera movement, and it plays sounds and
 * deals damage at fixed counts. effect1 and effect2 share unitDto.atkCounter, which is replaced on
 * frame 0 and again at count 50, so each effect starts from its own setup.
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

public class UnitMotion069 extends AbstractMotion implements UnitMotion{

	/**
	 * Frames 0-7 run section1 and frames 8-78 run section02; from frame 79 both units stand, since
	 * BASE_MOTION_2 and BASE_MOTION_END are both 79.
	 */
	protected static final int BASE_MOTION_1 = 8;
	protected static final int BASE_MOTION_2 = 79;
	protected static final int BASE_MOTION_END = 79;

	/**
	 *  1?X
	 */
	protected static final float[] MOVE_UP_X = {
		4.0f,4.0f,4.0f,4.0f,4.0f,4.0f,4.0f,4.0f,4.0f,4.0f,4.0f,4.0f,4.0f
		,0.2f,0.4f,0.6f,0.8f,1.0f,1.1f,1.1f
		,1.06f,1.02f,0.98f,0.94f,0.92f,0.88f,0.84f,0.80f,0.76f,0.72f,0.68f,0.64f,0.60f
		,0.56f,0.52f,0.48f,0.44f,0.40f,0.38f,0.36f,0.34f,0.32f,0.30f,0.28f,0.26f,0.24f
		,0.22f,0.20f
		,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.1f,0.2f,0.3f
		,0.4f,0.5f,0.6f,0.7f,0.8f,0.9f,1.0f,1.1f,1.2f,1.3f
	};


	/**
	 *  2?X
	 */
	protected static final float[] MOVE_UP_Y = {
		0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f
		,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f
		,0.18f,0.34f,0.48f,0.60f,0.70f,0.78f,0.85f,0.91f,0.96f,1.00f,1.03f,1.05f,1.06f
		,1.07f,1.07f,1.06f,1.05f,1.03f,1.00f,0.96f,0.91f,0.85f,0.78f,0.70f,0.60f,0.48f
		,0.34f,0.18f
		,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f
		,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f
	};


	private static final long serialVersionUID = 1L;

	/**
	 * Stores 79 in the inherited BASE_MOTION_END after the superclass setup.
	 */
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
			section1(gl,enemy);

		}else if(this.frameCnt < BASE_MOTION_2){

			// Only on frame 8 do the motion counters restart, before section02 first draws.
			if(this.frameCnt == BASE_MOTION_1){
				initMotionCnt();
			}

			/** Uβ±*/
			section02(gl,enemy);

		}else{


			// On frame 79, the first stand frame, the camera flag is cleared; section02 set it at
			// count 8.
			if(this.frameCnt == BASE_MOTION_END){
				Global.battleDto.cameraMoveFlg = false;
			}

			stand(gl,unitDto);
			stand(gl,enemy);

		}

		plusMotion();

		// BASE_MOTION_2 is static, so this reads the class constant 79, and the result turns true
		// once frameCnt reaches 69.
		return (this.frameCnt < this.BASE_MOTION_2 - 10) ? false : true;

	}

	/**
	 * Ξ«Ζ΅2
	 */
	protected void section02(GL10 gl, UnitDto enemy){

		//_?
		damageMotion(gl,enemy,(unitDto.battleSectionCnt > 7) ? true : false);

		//U±JnγΝJΖΚu
		if(unitDto.battleSectionCnt == 8){

			//Ξ??ότ
			Global.battleDto.cameraMoveFlg = true;
		}

		/** Ξ«Ζ΅P */
		if(unitDto.battleSectionCnt <= 12){

			/** ήgPζ€ */
			GraphicUtil.setBasicTexture(gl
					,unitDto.battleX + ((unitDto.enemyFlg) ? 4.0f * 0.58f * 0.2f: - 4.0f * 0.58f * 0.2f)	//XΚu(-??1??)
					,unitDto.battleY				//YΚu
					,unitDto.battleUnitSizeX 				//ήΉ
					,unitDto.battleUnitSizeY				//ΐWό
					,0.0f									//p
					,unitDto.texture	//eNX`
					,UnitUtil.getAtkMotionX(unitDto.enemyFlg)
					,UnitUtil.getAtkMotionY(unitDto.battleMotionCnt)
					,0.5f									//Xu`ΚuI¨
					,0.1875f								//Yu`ΚuIΐ
					,1.0f									//Au`Κu
					,1.0f
					,1.0f
					,1.0f
					);

		}else if(unitDto.battleSectionCnt > 12){

			//Ψΰρi1
			if(unitDto.battleSectionCnt == 13){
				// From count 13 the strike proper begins: sound 24 plays at count 13, and 30
				// damage lands at count 15.
				SoundUtil.battleSe(24);
			}

			//_?
			if(unitDto.battleSectionCnt == 15){
				damage(30);
			}

			/** eNX`P */
			if(unitDto.battleSectionCnt < 50){

				// Every drawing uses the base offset 4.0 * 0.58 * 0.2 = 0.464, which is positive
				// when enemyFlg is set and negative otherwise. Up to count 49, effect1 draws the
				// particle ring while the attacker holds attack frame 0.
				effect1(gl,unitDto.battleX + ((unitDto.enemyFlg) ? 4.0f * 0.58f * 0.2f: - 4.0f * 0.58f * 0.2f)
						);

				/** Ξ«Ζ΅@ */
				GraphicUtil.setBasicTexture(gl
						,unitDto.battleX + ((unitDto.enemyFlg) ? 4.0f * 0.58f * 0.2f: - 4.0f * 0.58f * 0.2f)	//XΚu(-??1??)
						,unitDto.battleY				//YΚu
						,unitDto.battleUnitSizeX 				//ήΉ
						,unitDto.battleUnitSizeY				//ΐWό
						,0.0f									//p
						,unitDto.texture	//eNX`
						,UnitUtil.getAtkMotionX(unitDto.enemyFlg)
						,UnitUtil.getAtkMotionY(0)
						,0.5f									//Xu`ΚuI¨
						,0.1875f								//Yu`ΚuIΐ
						,1.0f									//Au`Κu
						,1.0f
						,1.0f
						,1.0f
						);

			}else if(unitDto.battleSectionCnt < 62){

				// At count 50 the motion counter restarts and atkCounter is replaced, dropping
				// effect1's particle system and end count, so that effect2 (from count 62) runs
				// its own setup on a new Counter.
				if(unitDto.battleSectionCnt == 50){
					unitDto.battleMotionCnt = 0;
					unitDto.atkCounter = new Counter();
				}
				/** Ξ«Ζ΅A */
				GraphicUtil.setBasicTexture(gl
						,unitDto.battleX + ((unitDto.enemyFlg) ? 4.0f * 0.58f * 0.2f: - 4.0f * 0.58f * 0.2f)	//XΚu(-??1??)
						,unitDto.battleY			//YΚu
						,unitDto.battleUnitSizeX				//ήΉ
						,unitDto.battleUnitSizeY				//ΐWό
						,0.0f									//p
						,unitDto.texture	//eNX`
						,UnitUtil.getAtkMotionX(unitDto.enemyFlg)
						,UnitUtil.getAtkMotionY(unitDto.battleMotionCnt)
						,0.5f									//Xu`ΚuI¨
						,0.1875f								//Yu`ΚuIΐ
						,1.0f									//Au`Κu
						,1.0f
						,1.0f
						,1.0f
						);


			}else{

				// From count 62 the trail follows the thrown sprite's X (base offset plus
				// MOVE_UP_X), while the attacker slides back toward battleX by 0.0435 per count;
				// for example, count 70 gives 0.464 - 8 * 0.0435 = 0.116.
				effect2(gl
						,unitDto.battleX + ((unitDto.enemyFlg) ? 4.0f * 0.58f* 0.2f+ MOVE_UP_X[unitDto.battleSectionCnt] : - 4.0f * 0.58f * 0.2f - MOVE_UP_X[unitDto.battleSectionCnt])
						);

				/** Ξ«Ζ΅@ */
				GraphicUtil.setBasicTexture(gl
						,unitDto.battleX +  ((unitDto.enemyFlg) ? ( 4.0f * 0.58f * 0.2f - ((float)(unitDto.battleSectionCnt - 62 ) * 0.058f * 0.75f)): ( - 4.0f * 0.58f * 0.2f + ((float)(unitDto.battleSectionCnt - 62 ) * 0.058f * 0.75f)))	//XΚu(-??1??)
						,unitDto.battleY				//YΚu
						,unitDto.battleUnitSizeX 				//ήΉ
						,unitDto.battleUnitSizeY				//ΐWό
						,0.0f									//p
						,unitDto.texture	//eNX`
						,UnitUtil.getAtkMotionX(unitDto.enemyFlg)
						,UnitUtil.getAtkMotionY(3)
						,0.5f									//Xu`ΚuI¨
						,0.1875f								//Yu`ΚuIΐ
						,1.0f									//Au`Κu
						,1.0f
						,1.0f
						,1.0f
						);

			}

			//_?F
			if(unitDto.battleSectionCnt == 58){
				// Sound 22 at count 58 and 70 damage at count 60 both fall inside the 50-61 span,
				// where no particle effect is drawn.
				SoundUtil.battleSe(22);
			}
			if(unitDto.battleSectionCnt == 60){
				damage(70);
			}

			//Ξ«Ζ΅BΊP
			if(unitDto.battleSectionCnt <= 50 || unitDto.battleSectionCnt >= 58){

				// The thrown sprite (sheet row 0.75) is drawn up to count 50 and again from count
				// 58, and is hidden for 51-57. Its X is the base offset plus MOVE_UP_X[count], and
				// its Y is battleY - 0.2 plus MOVE_UP_Y[count]; at count 30 that is 0.464 + 0.68
				// out and 0.83 up. Both tables hold 71 entries, so the count must not exceed 70
				// here.
				GraphicUtil.setBasicTexture(gl
						,unitDto.battleX + ((unitDto.enemyFlg) ? 4.0f * 0.58f * 0.2f + MOVE_UP_X[unitDto.battleSectionCnt] : - 4.0f * 0.58f * 0.2f - MOVE_UP_X[unitDto.battleSectionCnt])	//XΚu(-??1??)
						,unitDto.battleY - 0.2f + MOVE_UP_Y[unitDto.battleSectionCnt] 					//YΚu
						,unitDto.battleUnitSizeX				//ήΉ
						,unitDto.battleUnitSizeY				//ΐWό
						,0.0f									//p
						,unitDto.texture	//eNX`
						,UnitUtil.getAtkMotionX(unitDto.enemyFlg)
						,0.75f
						,0.5f									//Xu`ΚuI¨
						,0.1875f								//Yu`ΚuIΐ
						,1.0f									//Au`Κu
						,1.0f
						,1.0f
						,1.0f
						);

			}

		}

	}

	/**
	 * eNX`P
	 * @param gl
	 * @param x
	 * @return
	 */
	protected boolean effect1(GL10 gl ,float x){

		// This setup runs whenever effectCnt is 0: a 400,20 particle system with texParticle001
		// and a 28-count lifetime.
		if(unitDto.atkCounter.effectCnt == 0){
			unitDto.atkCounter.ps1 = new ParticleSystem(400,20);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.effectEndCnt = 28;
		}

		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt){

			// Adds 12 particles per call on a ring of radius 0.8 around (x, battleY), and the ring
			// turns 5 degrees per effectCnt; at effectCnt 2 the angles are 10, 40, …, 340. Each
			// velocity is -0.1 along its radius, pointing toward the centre.
			int deg = unitDto.atkCounter.effectCnt * 5;
			for(; deg < 360 + unitDto.atkCounter.effectCnt * 5; deg+=30){
				unitDto.atkCounter.ps1.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.1f + 0.8f * (float)Math.cos(deg * (Math.PI / 180))
						,unitDto.battleY + (CommonUtil.random.nextFloat() - 0.5f) * 0.1f + 0.8f * (float)Math.sin(deg * (Math.PI / 180))
						,0.2f * CommonUtil.random.nextFloat()
						,(float)Math.cos(deg * (Math.PI / 180)) * -0.1f
						,(float)Math.sin(deg * (Math.PI / 180)) * -0.1f
						,CommonUtil.random.nextFloat()
						,CommonUtil.random.nextFloat()
						,CommonUtil.random.nextFloat());
			}
		}
		return unitDto.atkCounter.particleEnd(gl);

	}

	/**
	 * eNX`Q
	 * @param gl
	 * @param x
	 * @return
	 */
	protected boolean effect2(GL10 gl ,float x){


		// This setup runs on the fresh Counter from count 50: texParticle005 with a 20-count
		// lifetime.
		if(unitDto.atkCounter.effectCnt == 0){
			unitDto.atkCounter.ps1 = new ParticleSystem(400,20);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle005;
			unitDto.atkCounter.effectEndCnt = 20;
		}

		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt){
			// Adds five particles per call near (x, battleY - 0.15), drifting in X by up to 0.05.
			// The drift is negative when enemyFlg is set, the opposite sign to the base offset.
			for(int i = 0; i < 5; i++){

				unitDto.atkCounter.ps1.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.1f
						,unitDto.battleY - 0.15f + (CommonUtil.random.nextFloat() - 0.5f) * 0.3f
						,CommonUtil.random.nextFloat() * 0.2f
						,CommonUtil.random.nextFloat() * ((unitDto.enemyFlg) ? -0.05f : + 0.05f)
						,(CommonUtil.random.nextFloat() - 0.5f) * 0.1f
						,CommonUtil.random.nextFloat()
						,CommonUtil.random.nextFloat()
						,CommonUtil.random.nextFloat()
						);

			}
		}
		// section02 ignores the particleEnd result.
		return unitDto.atkCounter.particleEnd(gl);

	}

}
