/*
 * Animates a critical attack, one frame per call to critical. Before BASE_MOTION_1 the inherited
 * section1 runs. Up to frame 75, section02 bounces and spins the target (the unitDto parameter)
 * over a two-stream particle effect, while the attacker (this.unitDto) stays beside it. Frames 76
 * to 88 play the inherited sectionEnd, and then both units stand. The attacker's Counter is
 * recreated on frame 0 and holds the particle systems that effect fills, so effect relies on that
 * frame-0 setup.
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
 * クリティカルモーション
 *
 */
public class UnitMotion077 extends AbstractMotion implements UnitMotion{

	private static final long serialVersionUID = 1L;

	/** 攻撃モーション2カウント */
	protected static final int BASE_MOTION_2 = 76;

	/** 終了カウント */
	protected static final int BASE_MOTION_END = 89;

	/** 上下運動 */
	protected static final float MOVE_UP_Y[] = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
		0.14f, 0.24f, 0.30f, 0.24f, 0.14f, 0.0f, 0.14f, 0.24f, 0.30f, 0.30f, 0.24f, 0.14f, 0.0f,
		0.14f, 0.24f, 0.30f, 0.30f, 0.24f, 0.14f, 0.0f, 0.14f, 0.24f, 0.30f, 0.30f, 0.24f, 0.14f,
		0.0f, 0.14f, 0.24f, 0.30f, 0.24f, 0.14f, 0.0f, 0.14f, 0.24f, 0.30f, 0.24f, 0.14f, 0.0f, 
		0.14f, 0.24f, 0.30f, 0.24f, 0.14f, 0.0f, 0.14f, 0.24f, 0.30f, 0.24f, 0.14f, 0.0f, 0.0f, 0.0f};

	@Override
	public void init() {
		super.init();
		// Keeps the inherited end field, which this class's constant hides, equal to this class's
		// end frame, 89.
		super.BASE_MOTION_END = 89;
	}

	@Override
	public boolean critical(final GL10 gl, final UnitDto unitDto) {

		// カウンタ
		if(frameCnt == 0){
			this.unitDto.atkCounter = new Counter();
		}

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
				// Camera movement is switched on by section02 at section count 16 and switched off
				// here on frame 76.
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto);
		}else{
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}

		// モーション値の加算
		plusMotion();

		// Returns true from frame 56 onward, while drawing continues regardless.
		return frameCnt >= 56;
	}

	/**
	 * 攻撃セクション
	 * @param gl
	 * @param unitDto
	 */
	protected void section02(final GL10 gl, final UnitDto unitDto){

		// SE
		if(this.unitDto.battleSectionCnt == 8
				|| this.unitDto.battleSectionCnt == 32){
			// Sound 18 plays at counts 8 and 32. Below this, damage(10) lands at counts 0, 6, 12
			// and so on. The target is lifted by MOVE_UP_Y[count] and turned 45 degrees per count,
			// so count 9 gives a lift of 0.30 and 405 degrees for an enemy target.
			SoundUtil.battleSe(18);
		}

		// カメラ
		if(this.unitDto.battleSectionCnt == 16)
			Global.battleDto.cameraMoveFlg = true;

		// エフェクト
		effect(gl, unitDto.battleX, unitDto.battleY - 0.20f);

		// ダメージ
		if(this.unitDto.battleSectionCnt % 6 == 0)
			damage(10);

		// 被弾ユニット
		GraphicUtil.setBasicTexture(gl, unitDto.battleX, unitDto.battleY + MOVE_UP_Y[this.unitDto.battleSectionCnt], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
				this.unitDto.battleSectionCnt * (unitDto.enemyFlg ? 45.0f : -45.0f), unitDto.texture, UnitUtil.getHitMotionX(unitDto.enemyFlg)
				, UnitUtil.getHitMotionY() + 0.03125f, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, (frameCnt % 3 == 0 ? 0.5f : 1.0f));

		// 攻撃ユニット
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto)), this.unitDto.battleY
				, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
				, UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * エフェクト
	 * @param gl
	 * @param x
	 * @param y
	 * @return
	 */
	protected boolean effect(final GL10 gl, final float x, final float y){

		// The two particle systems and their textures are created while effectCnt is 0.
		if(unitDto.atkCounter.effectCnt == 0){
			unitDto.atkCounter.ps1 = new ParticleSystem(500, 15);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.ps2 = new ParticleSystem(500, 15);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle002;
			unitDto.atkCounter.effectEndCnt = 66;
		}

		// エフェクト
		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt){
			// While effectCnt is below 66, each call adds three particles to each system. They are
			// spread within ±0.125 of x at a fixed height 0.1 below y, and their remaining
			// arguments are drawn at random.
			for(int i = 0; i < 3; i++){
				unitDto.atkCounter.ps1.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.25f, y - 0.1f
						, CommonUtil.random.nextFloat() * 0.2f, 0.0f, CommonUtil.random.nextFloat() * 0.02f
						, 1.0f, CommonUtil.random.nextFloat() * 0.5f, 0.0f);
				unitDto.atkCounter.ps2.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.25f, y - 0.1f
						, CommonUtil.random.nextFloat() * 0.2f, 0.0f, CommonUtil.random.nextFloat() * 0.02f
						, 1.0f, CommonUtil.random.nextFloat() * 0.5f, 0.0f);
			}
		}

		// The particleEnd result is passed through to the caller, and section02 ignores it.
		return unitDto.atkCounter.particleEnd(gl);
	}
}
