/*
 * Plays a special-attack animation frame by frame, drawing the attacking unit (this.unitDto) and
 * the target passed in, and applying damage at set points. critical is called once per frame and
 * picks a phase from frameCnt: a leaping approach with afterimages, a strike phase that lifts and
 * spins both units, then sectionEnd and standing. Each phase indexes its position tables by
 * this.unitDto.battleSectionCnt, so every table is sized to its phase's frame count. The
 * attack-wide Counter created on frame 0 holds the particle state that effect builds and reads.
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

/**
 * ユニットモーション No.54
 */
public class UnitMotion054 extends AbstractMotion implements UnitMotion{

	private static final long serialVersionUID = 1L;

	/**
	 * Frame thresholds: frames 0-19 run section01, frames 20-64 run section02, and frames 65-77
	 * run sectionEnd.
	 */
	protected static final int MOTION_1 = 20;
	protected static final int MOTION_2 = 65;
	/**
	 * Total frame count of the motion; init copies it into the superclass field.
	 */
	protected static final int BASE_MOTION_END = 78;

	/*軌跡用*/
	protected static final float[] SECTION1_UP_X = {0.0f, 0.06f, 0.12f, 0.18f, 0.24f, 0.30f, 0.36f, 0.42f, 0.48f, 0.54f, 0.60f, 0.66f, 0.70f, 0.74f, 0.78f, 0.82f, 0.86f, 0.90f, 0.94f, 0.98f};
	/**
	 * Leap arc for section01, indexed by battleSectionCnt 0-19; both tables hold 20 entries,
	 * matching the MOTION_1 frame count. X is added for an enemy unit and subtracted otherwise, so
	 * the leap mirrors by side.
	 */
	protected static final float[] SECTION1_UP_Y = {0.25f, 0.45f, 0.60f, 0.72f, 0.82f, 0.90f, 0.96f, 1.00f, 1.02f, 1.03f, 1.02f, 1.00f, 0.96f, 0.90f, 0.82f, 0.72f, 0.60f, 0.45f, 0.25f, 0.00f};

	/*移動距離*/
	protected static final float[] SECTION2_MOVE_Y = {0.20f, 0.30f, 0.40f, 0.45f, 0.47f, 0.48f, 0.48f, 0.47f, 0.45f, 0.40f, 0.60f, 0.80f, 1.00f, 1.20f, 1.40f, 1.60f, 1.80f, 2.00f, 2.00f, 2.00f, 2.00f, 2.00f, 1.60f, 1.50f, 1.40f, 1.30f, 1.15f, 0.95f, 0.70f, 0.40f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,};
	/**
	 * Per-frame offsets for section02, 45 entries each, matching MOTION_2 - MOTION_1. MOVE_Y lifts
	 * the target and UP_Y lifts the attacker; both fall back to 0 from index 30 on.
	 */
	protected static final float[] SECTION2_UP_Y = {0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.20f, 0.30f, 0.35f, 0.55f, 0.75f, 0.95f, 1.15f, 1.35f, 1.55f, 1.75f, 1.95f, 1.95f, 1.95f, 1.95f, 1.95f, 1.60f, 1.50f, 1.40f, 1.30f, 1.15f, 0.95f, 0.70f, 0.40f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,};

	/**
	 * 初期化
	 */
	@Override
	public void init(){
		super.init();
		// Assigned after super.init(), so this class's end frame replaces whatever the superclass
		// set.
		super.BASE_MOTION_END = UnitMotion054.BASE_MOTION_END;
	}

	/**
	 * 必殺技モーション
	 * @param gl
	 * @param unitDto  ユニット情報
	 * @return true:モーション終了 false:続く
	 */
	@Override
	public boolean critical(GL10 gl, UnitDto unitDto){

		// A fresh Counter for this attack, which effect later reads and fills with its particle
		// system.
		if(this.frameCnt == 0){
			this.unitDto.atkCounter = new Counter();
		}

		boolean damageFlg = false;
		if(this.frameCnt < UnitMotion054.MOTION_1){

			this.section01(gl, unitDto);

		}else if(this.frameCnt < UnitMotion054.MOTION_2){

			// These run only on the first frame of the strike phase: camera movement on, the
			// per-section counter reset, a first hit of 20, and a sound.
			if(this.frameCnt == UnitMotion054.MOTION_1){
				Global.battleDto.cameraMoveFlg = true;
				this.initMotionCnt();
				this.damage(20); /*ダメージ算出*/
				SoundUtil.battleSe(11);
			}
			this.section02(gl, unitDto);

		}else if(this.frameCnt < UnitMotion054.BASE_MOTION_END){

			// On the first closing frame the section counter is reset again and camera movement is
			// turned off.
			if(this.frameCnt == UnitMotion054.MOTION_2){
				this.initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			this.sectionEnd(gl, unitDto);

		}else{

			// Past the end frame, both the attacker and the target are drawn standing.
			this.stand(gl, this.unitDto);
			this.stand(gl, unitDto);
		}
		this.plusMotion();

		// The check runs after plusMotion, so it sees frameCnt as plusMotion leaves it; from the
		// closing phase on, the caller is told the motion is done.
		if(this.frameCnt >= UnitMotion054.MOTION_2){
			damageFlg = true;
		}

		return damageFlg;
	}

	/**
	 * 第1セクション
	 * @param gl
	 * @param unitDto   ユニット情報
	 */
	protected void section01(GL10 gl, UnitDto unitDto){

		// Draws the standing frame first; the leap sprites below are layered on top of it.
		this.stand(gl, unitDto);

		float atkMotionX;
		float atkMotionY;
		// Sprite row by progress: move frames for sections 0-11, attack row 1 for 12-17, and
		// attack row 2 from 18 on.
		if(this.unitDto.battleSectionCnt < 12){
			atkMotionX = UnitUtil.getMoveMotionX(this.unitDto.enemyFlg);
			atkMotionY = UnitUtil.getMoveMotionY(0);

		}else if(this.unitDto.battleSectionCnt < 18){
			atkMotionX = UnitUtil.getAtkMotionX(this.unitDto.enemyFlg);
			atkMotionY = UnitUtil.getAtkMotionY(1);
		}else{
			atkMotionX = UnitUtil.getAtkMotionX(this.unitDto.enemyFlg);
			atkMotionY = UnitUtil.getAtkMotionY(2);
		}

		/*軌跡表示*/
		/*第一セクション*/
		if(this.unitDto.battleSectionCnt >= 6){
			float x = this.unitDto.battleX + (this.unitDto.enemyFlg ?
					UnitMotion054.SECTION1_UP_X[this.unitDto.battleSectionCnt - 6] :
					-UnitMotion054.SECTION1_UP_X[this.unitDto.battleSectionCnt - 6]);
			float y = this.unitDto.battleY + UnitMotion054.SECTION1_UP_Y[this.unitDto.battleSectionCnt - 6];

			GraphicUtil.setBasicTexture(
					gl, x, y,
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
					this.unitDto.texture,
					atkMotionX,
					atkMotionY,
					0.5f,
					0.1875f,
					0.6f, 0.6f,
					1.0f, 0.4f);
		}
		/*第二セクション*/
		if(this.unitDto.battleSectionCnt >= 4){
			float x = this.unitDto.battleX + (this.unitDto.enemyFlg ?
					UnitMotion054.SECTION1_UP_X[this.unitDto.battleSectionCnt - 4] :
					-UnitMotion054.SECTION1_UP_X[this.unitDto.battleSectionCnt - 4]);
			float y = this.unitDto.battleY + UnitMotion054.SECTION1_UP_Y[this.unitDto.battleSectionCnt - 4];

			GraphicUtil.setBasicTexture(
					gl, x, y,
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
					this.unitDto.texture,
					atkMotionX,
					atkMotionY,
					0.5f,
					0.1875f,
					0.6f, 0.6f,
					1.0f, 0.4f);
		}
		/*第三セクション*/
		if(this.unitDto.battleSectionCnt >= 2){
			float x = this.unitDto.battleX + (this.unitDto.enemyFlg ?
					UnitMotion054.SECTION1_UP_X[this.unitDto.battleSectionCnt - 2] :
					-UnitMotion054.SECTION1_UP_X[this.unitDto.battleSectionCnt - 2]);
			float y = this.unitDto.battleY + UnitMotion054.SECTION1_UP_Y[this.unitDto.battleSectionCnt - 2];

			GraphicUtil.setBasicTexture(
					gl, x, y,
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
					this.unitDto.texture,
					atkMotionX,
					atkMotionY,
					0.5f,
					0.1875f,
					0.8f, 0.8f,
					1.0f, 0.6f);
		}
		/*ボディ*/
		GraphicUtil.setBasicTexture(
				gl,
				this.unitDto.battleX + (this.unitDto.enemyFlg ?
						UnitMotion054.SECTION1_UP_X[this.unitDto.battleSectionCnt] :
						-UnitMotion054.SECTION1_UP_X[this.unitDto.battleSectionCnt]),
				this.unitDto.battleY + UnitMotion054.SECTION1_UP_Y[this.unitDto.battleSectionCnt],
				this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
				this.unitDto.texture,
				atkMotionX,
				atkMotionY,
				0.5f,
				0.1875f,
				1.0f, 1.0f,
				1.0f, 1.0f);
	}

	/**
	 * 第2セクション
	 * @param gl
	 * @param unitDto  ユニット情報
	 */
	protected void section02(GL10 gl, UnitDto unitDto){

		// Second sound partway through the spin, at section 16.
		if(this.unitDto.battleSectionCnt == 16){
			SoundUtil.battleSe(11);
		}

		// From section 28 the target stands upright and falls back with the attacker.
		if(this.unitDto.battleSectionCnt >= 28){
			/*相手*/
			GraphicUtil.setBasicTexture(
					gl,
					unitDto.battleX,
					unitDto.battleY + UnitMotion054.SECTION2_MOVE_Y[this.unitDto.battleSectionCnt],
					unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture,
					UnitUtil.getHitMotionX(unitDto.enemyFlg),
					UnitUtil.getHitMotionY(),
					0.5f,
					0.1875f,
					1.0f, 1.0f,
					1.0f, (this.frameCnt % 3 == 0) ? 0.5f : 1.0f);

			/*軌跡*/
			GraphicUtil.setBasicTexture(
					gl,
					this.unitDto.battleX +
					(this.unitDto.enemyFlg ? this.getDistance(this.unitDto) : -this.getDistance(this.unitDto)),
					this.unitDto.battleY + UnitMotion054.SECTION2_UP_Y[this.unitDto.battleSectionCnt - 2],
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
					this.unitDto.texture,
					UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
					UnitUtil.getAtkMotionY(3),
					0.5f,
					0.1875f,
					0.6f, 0.6f,
					1.0f, 0.4f);
			GraphicUtil.setBasicTexture(
					gl,
					this.unitDto.battleX +
					(this.unitDto.enemyFlg ? this.getDistance(this.unitDto) : -this.getDistance(this.unitDto)),
					this.unitDto.battleY + UnitMotion054.SECTION2_UP_Y[this.unitDto.battleSectionCnt],
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
					this.unitDto.texture,
					UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
					UnitUtil.getAtkMotionY(3),
					0.5f,
					0.1875f,
					1.0f, 1.0f,
					1.0f, 1.0f);

			/*エフェクト*/
			if(this.unitDto.battleSectionCnt >= 30){
				// Section 30 gives the single big hit of 50. From 30 onward the particle effect is
				// drawn at the target on every frame.
				if(this.unitDto.battleSectionCnt == 30){	/*ダメージ算出*/
					SoundUtil.battleSe(11);
					this.damage(50);
				}
				this.effect(gl, unitDto.battleX, unitDto.battleY);
			}

		}else{
			// Before section 28 the target is drawn tilted 45 degrees (-45 for a non-enemy) and
			// shifted 0.02 toward the attacker's side, using the hit row offset by 0.03125.
			GraphicUtil.setBasicTexture(
					gl,
					unitDto.battleX + (unitDto.enemyFlg ? -0.02f : 0.02f),
					unitDto.battleY + UnitMotion054.SECTION2_MOVE_Y[this.unitDto.battleSectionCnt],
					unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,  (unitDto.enemyFlg ? 45 : -45),
					unitDto.texture,
					UnitUtil.getHitMotionX(unitDto.enemyFlg),
					UnitUtil.getHitMotionY() + 0.03125f,
					0.5f,
					0.1875f,
					1.0f, 1.0f,
					1.0f, (this.frameCnt % 3 == 0) ? 0.5f : 1.0f);
			GraphicUtil.setBasicTexture(
					gl,
					this.unitDto.battleX +
					(this.unitDto.enemyFlg ? this.getDistance(this.unitDto) : -this.getDistance(this.unitDto)),
					this.unitDto.battleY + UnitMotion054.SECTION2_UP_Y[this.unitDto.battleSectionCnt],
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, this.unitDto.battleSectionCnt < 8 ? 0 : this.unitDto.battleSectionCnt * 90,
					this.unitDto.texture,
					UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
					(this.unitDto.battleSectionCnt >= 8) ? UnitUtil.getAtkMotionY(1) + 0.03125f : UnitUtil.getAtkMotionY(3),
					0.5f,
					0.1875f,
					1.0f, 1.0f,
					1.0f, 1.0f);
			// Light hits of 10 land at sections 5, 13 and 21, the only values below 28 that leave
			// remainder 5 when divided by 8.
			if((this.unitDto.battleSectionCnt % 8) == 5){
				this.damage(10);
			}
		}
	}

	/**
	 * エフェクト表示の処理
	 * @param gl
	 * @param centerX  発生位置X
	 * @param centerY  発生位置Y
	 * @return true:全エフェクト表示完了  false:エフェクト継続中
	 */
	protected boolean effect(GL10 gl, float centerX, float centerY){

		// The effect keeps spawning for 20 counts of effectCnt.
		int endCount = 20;

		// On the first call of an attack, effectCnt is 0: this builds the particle system, picks
		// its texture and stores the end count.
		if(this.unitDto.atkCounter.effectCnt == 0){
			/*preload*/
			this.unitDto.atkCounter.ps1 = new ParticleSystem(300, 7);
			this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			this.unitDto.atkCounter.effectEndCnt = endCount;
		}

		/*生成*/
		if(this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt){
			/*生成メイン*/
			this.unitDto.atkCounter.ps1.add(
					centerX,
					centerY,
					CommonUtil.random.nextFloat() * 0.6f,
					CommonUtil.random.nextFloat() * 0.2f,
					CommonUtil.random.nextFloat() * 0.2f,
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat());
			this.unitDto.atkCounter.ps1.add(
					centerX,
					centerY,
					CommonUtil.random.nextFloat() * 0.6f,
					CommonUtil.random.nextFloat() * -0.2f,
					CommonUtil.random.nextFloat() * 0.2f,
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat());
			this.unitDto.atkCounter.ps1.add(
					centerX,
					centerY,
					CommonUtil.random.nextFloat() * 0.6f,
					CommonUtil.random.nextFloat() * 0.2f,
					CommonUtil.random.nextFloat() * -0.2f,
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat());
			this.unitDto.atkCounter.ps1.add(
					centerX,
					centerY,
					CommonUtil.random.nextFloat() * 0.6f,
					CommonUtil.random.nextFloat() * -0.2f,
					CommonUtil.random.nextFloat() * -0.2f,
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat());

			/*生成サブ*/
			this.unitDto.atkCounter.ps1.add(
					centerX,
					centerY,
					CommonUtil.random.nextFloat() * 0.6f,
					CommonUtil.random.nextFloat() * 0.2f,
					CommonUtil.random.nextFloat() * 0.2f,
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat());
			this.unitDto.atkCounter.ps1.add(
					centerX,
					centerY,
					CommonUtil.random.nextFloat() * 0.6f,
					CommonUtil.random.nextFloat() * -0.2f,
					CommonUtil.random.nextFloat() * 0.2f,
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat());
			this.unitDto.atkCounter.ps1.add(
					centerX,
					centerY,
					CommonUtil.random.nextFloat() * 0.6f,
					CommonUtil.random.nextFloat() * 0.2f,
					CommonUtil.random.nextFloat() * -0.2f,
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat());
			this.unitDto.atkCounter.ps1.add(
					centerX,
					centerY,
					CommonUtil.random.nextFloat() * 0.6f,
					CommonUtil.random.nextFloat() * -0.2f,
					CommonUtil.random.nextFloat() * -0.2f,
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat());
		}

		// particleEnd renders the particles and reports whether the effect is finished.
		return this.unitDto.atkCounter.particleEnd(gl);
	}
}
