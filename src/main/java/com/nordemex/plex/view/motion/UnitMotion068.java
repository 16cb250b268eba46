/*
 * Draws one unit's critical attack over a fixed frame timeline, switching the attacker between
 * move and attack sprite rows while six enlarged copies of it circle the enemy and particles burst
 * on the enemy. critical picks a section from the inherited frameCnt. section draws the enemy
 * reaction, a fixed-position texture, the attacker and the ring of copies, then calls effect and
 * deals periodic damage. unitDto.atkCounter is replaced on frame 0 and feeds the particle effect
 * for the rest of the attack.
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

public class UnitMotion068 extends AbstractMotion implements UnitMotion{

	/**
	 * Phase boundaries: frames 0-15, 16-31, 32-47, 48-63 and 64-69; from frame 70 on both units
	 * only stand.
	 */
	protected static final int MOTION_1 = 16;
	protected static final int MOTION_2 = 32;
	protected static final int MOTION_3 = 48;
	protected static final int MOTION_4 = 64;
	protected static final int BASE_MOTION_END = 70;

	/** k[ID */
	private static final long serialVersionUID = 1L;

	/**
	 * Stores this motion's end frame, 70, in the inherited BASE_MOTION_END after the superclass
	 * setup has run.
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
		if(frameCnt == 0){
			//Άβ«Ζ΅
			unitDto.atkCounter = new Counter();

		}

		//ν
		if(frameCnt < MOTION_1){

			section(0,gl,enemy);

		}else if(frameCnt < MOTION_2){

			// Runs only on the first frame of a phase, so the motion counters restart before the
			// new section draws.
			if(frameCnt == MOTION_1){
				initMotionCnt();

				//Ψΰρ
				SoundUtil.battleSe(30);
			}
			section(1,gl,enemy);

		}else if(frameCnt < MOTION_3){

			if(frameCnt == MOTION_2){
				initMotionCnt();
			}
			section(0,gl,enemy);

		}else if(frameCnt < MOTION_4){

			if(frameCnt == MOTION_3){
				// Camera movement is switched on for the last attack phase (frames 48-63) and
				// switched off again at frame 64.
				Global.battleDto.cameraMoveFlg = true;
				initMotionCnt();
			}
			section(1,gl,enemy);

		}else if(this.frameCnt < BASE_MOTION_END){

			if(frameCnt == MOTION_4){
				Global.battleDto.cameraMoveFlg = false;
				initMotionCnt();
			}
			section(2,gl,enemy);

		}else{

			stand(gl,unitDto);
			stand(gl,enemy);
		}

		plusMotion();

		// Reports true once frameCnt, as left by plusMotion, reaches 48, which covers the last
		// attack phase and the stand after it; earlier frames report false.
		return (this.frameCnt < MOTION_3) ? false : true;

	}

	/**
	 * Ο»
	 */
	protected void section(int section, GL10 gl, UnitDto enemy){

		float x = 0;
		float y = 0;
		float unitX;
		float unitY;

		//γ
		if(frameCnt > MOTION_1){
			// The test is strictly greater than MOTION_1, so the enemy stands through frame 16 and
			// shows its hit reaction from frame 17.
			damageMotion(gl,enemy,true);
		}else{
			stand(gl,enemy);
		}

		//Ξ«Ζ΅
		switch (section) {
		// x and y pick the cell in the unit's sprite sheet: section 0 takes the move row, section
		// 1 animates the attack row by battleMotionCnt, and section 2 holds attack frame 0.
		case 0:	//Ϊ?
			x = UnitUtil.getMoveMotionX(unitDto.enemyFlg);
			y = UnitUtil.getMoveMotionY(unitDto.battleMotionCnt);
			break;
		case 1:	//Uβ????
			x = UnitUtil.getAtkMotionX(unitDto.enemyFlg);
			y = UnitUtil.getAtkMotionY(unitDto.battleMotionCnt);
			break;
		case 2:	//Uβ????
			x = UnitUtil.getAtkMotionX(unitDto.enemyFlg);
			y = UnitUtil.getAtkMotionY(0);
			break;
		}

		//ζ€
		GraphicUtil.setBasicTexture(gl
				, 1.0f							//XΚu
				, 2.25f							//YΚu
				, 2.0f							//ήΉ
				, 1.5f							//cΉ
				, 0.0f							//p
				, Global.battleInfoDto.texMoveRange	//eNX`
				, 1.0f							//Xu`ΚuiΆγj
				, 1.0f							//Xu`ΚuI¨
				, 1.0f							//Yu`ΚuiΘΊj
				, 1.0f							//Yu`ΚuIΐ
				, 0.0f							//RXu`ΚuiΆγj
				, 0.0f							//RXu`Κuie^ρΐΩ]j
				, 0.0f							//RYu`ΚuiΆγ®©j
				, 0.7f							//Aό¦
				);

		//Ίg
		unitX = unitDto.battleX;	//Ξ«Ζ΅Μ ΰΊρ
		unitY = unitDto.battleY;	//Ξ«Ζ΅Μ ΰΊρ
		GraphicUtil.setBasicTexture(gl
				, unitX							//XΚu(-??1??)
				, unitY							//YΚu
				, unitDto.battleUnitSizeX	//ήΉ
				, unitDto.battleUnitSizeY	//ΐWό
				, 0.0f							//p
				, unitDto.texture			//eNX`
				, x
				, y
				, 0.5f							//Xu`ΚuI¨
				, 0.1875f						//Yu`ΚuIΐ
				, 1.0f							//Au`Κu
				, 1.0f
				, 1.0f
				, 1.0f
				);

		/** Uβ±Μ */
		// six copies around the enemy, rotating by 10 degrees per section count
		for(int deg = (unitDto.battleSectionCnt % 6) * 10;
			deg < 360;
			deg += 60)
		{
			// Each copy sits on a circle of radius 0.4 around the enemy; for example,
			// battleSectionCnt 8 gives a start angle of 20, and copies at 20, 80, 140, 200, 260
			// and 320 degrees.
			unitX = enemy.battleX + 0.4f * (float)Math.cos(deg * (Math.PI / 180));
			unitY = enemy.battleY + 0.4f * (float)Math.sin(deg * (Math.PI / 180));

			x = UnitUtil.getAtkMotionX(unitDto.enemyFlg);
			y = 0.75f;
			GraphicUtil.setBasicTexture(gl
					, unitX									//XΚu(-??1??)
					, unitY									//YΚu
					, unitDto.battleUnitSizeX * 2			//ήΉ
					, unitDto.battleUnitSizeY * 2			//ΐWό
					, 0.0f					//p
					, unitDto.texture		//eNX`
					, x
					, y
					, 0.5f					//Xu`ΚuI¨
					, 0.1875f				//Yu`ΚuIΐ
					, 1.0f					//Au`Κu
					, 1.0f
					, 1.0f
					, 1.0f
					);
		}

		effect(gl,enemy.battleX,enemy.battleY);

		//_?
		if((unitDto.battleSectionCnt % 7) == 0){
			// Damage lands whenever battleSectionCnt is a multiple of 7: 12 at count 0, then 5 at
			// 7, 14, 21 and so on.
			damage((unitDto.battleSectionCnt == 0) ? 12 : 5);
		}

		return;

	}

	/**
	 * Ξ«Ζ΅GtFNg
	 * @return
	 */
	protected boolean effect(GL10 gl, float x, float y){

		//Ξ«Ζ΅GtFNg
		if(unitDto.atkCounter.effectCnt == 0){
			// This setup runs whenever effectCnt is 0 on the Counter that critical creates at
			// frame 0.
			unitDto.atkCounter.ps1 = new ParticleSystem(400,15);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle005;
			unitDto.atkCounter.effectEndCnt = 40;
		}

		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt){
			// Adds two motionless particles per call, each within 0.4 of the target point on both
			// axes, until effectCnt reaches the end count of 40.
			unitDto.atkCounter.ps1.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.8f
					,y + (CommonUtil.random.nextFloat() - 0.5f) * 0.8f
					,CommonUtil.random.nextFloat() * 0.5f
					,0.0f
					,0.0f
					,CommonUtil.random.nextFloat()
					,CommonUtil.random.nextFloat()
					,CommonUtil.random.nextFloat());
			unitDto.atkCounter.ps1.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.8f
					,y + (CommonUtil.random.nextFloat() - 0.5f) * 0.8f
					,CommonUtil.random.nextFloat() * 0.5f
					,0.0f
					,0.0f
					,CommonUtil.random.nextFloat()
					,CommonUtil.random.nextFloat()
					,CommonUtil.random.nextFloat());

		}

		// section ignores the particleEnd result.
		return unitDto.atkCounter.particleEnd(gl);
	}

}
