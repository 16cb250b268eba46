/*
 * Plays a three-phase critical attack animation, one frame per call, driven by the inherited
 * frameCnt and this.unitDto.battleSectionCnt. critical picks the phase, plays sounds and applies
 * damage on fixed counts, and calls plusMotion on every frame. section3 draws the target, a large
 * sliding effect sprite and the attacker, and feeds particles through effect. Particle systems
 * live in this.unitDto.atkCounter, which critical replaces at frame 0 so each run starts with
 * fresh particle state.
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
 * MOVE_MOTION_X and MOVE_MOTION_Y each hold 41 offsets and are indexed directly by
 * battleSectionCnt in section3, so that count must stay between 0 and 40 while section3 runs.
 */
public class UnitMotion040 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 基本モーション終了カウント */
	protected static final int BASE_MOTION_END = 73;

	/** 基本モーション移動X */
	protected static final float MOVE_X = 0.12f;

	/** 基本モーション移動X一覧 */
	protected static final float[] MOVE_MOTION_X = {
		 0.00f, 0.00f, 0.12f, 0.21f, 0.28f, 0.33f, 0.36f, 0.38f, 0.39f, 0.40f, 
		 0.28f, 0.16f, 0.04f,-0.08f,-0.20f,-0.32f,-0.44f,-0.56f,-0.68f,-0.80f,
		-1.00f,-1.00f,-1.00f,-1.00f,-1.00f,-1.00f,-1.00f,-1.00f,-1.00f,-1.00f, 
		-1.00f,-1.00f,-1.00f, 2.00f, 2.00f, 2.00f, 1.60f, 1.50f, 1.40f, 1.30f,
		 1.20f};

	/** 基本モーション移動Y一覧 */
	protected static final float[] MOVE_MOTION_Y = {
		0.00f,  0.00f,  0.20f,  0.35f,  0.45f,  0.50f,  0.52f,  0.50f,  0.45f,  0.40f, 
		0.40f,  0.40f,  0.40f,  0.40f,  0.40f,  0.40f,  0.40f,  0.40f,  0.40f,  0.40f, 
		0.40f,  0.40f,  0.40f,  0.40f,  0.40f,  0.40f,  0.40f,  0.40f,  0.40f,  0.40f, 
		0.40f,  0.40f,  0.40f,  0.40f,  0.40f,  0.40f,  0.23f,  0.22f,  0.20f,  0.14f, 
		0.08f};

	@Override
	public void init() {
		super.init();
		// The static BASE_MOTION_END declared here hides the inherited field, so init writes 73
		// into the inherited one as well; code in AbstractMotion then uses the same end count that
		// critical compares against.
		super.BASE_MOTION_END = 73;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		// At frame 0 the attacker gets a new Counter, dropping particle systems and counts left
		// from an earlier run before effect reads them.
		if (frameCnt == 0) {
			this.unitDto.atkCounter = new Counter();
		}
		boolean ret = false;
		if (frameCnt < BASE_MOTION_1) {
			section1(gl, unitDto);
		}else if (frameCnt < BASE_MOTION_2) {
			// initMotionCnt is called only on the boundary frame BASE_MOTION_1, once at the start
			// of this phase.
			if (frameCnt == BASE_MOTION_1) {
				initMotionCnt();
			}
			// Sound 12 and 20 damage happen only on the frame where the count equals 12; section2
			// gets true from count 9 onward.
			if (this.unitDto.battleSectionCnt == 12) {
				SoundUtil.battleSe(12);
				damage(20);
			}
			section2(gl, unitDto, (this.unitDto.battleSectionCnt > 8));
		}else if (frameCnt < BASE_MOTION_END) {
			if (frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = true;
			}
			if (this.unitDto.battleSectionCnt == 4) {
				SoundUtil.battleSe(16);
			}
			section3(gl, unitDto);
		}else {
			// After the end count, the attacker (the field) and the passed unit are both drawn
			// standing.
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		// plusMotion runs on every frame whatever the phase, including the standing frames.
		plusMotion();
		// Reports completion from frame 56 (73 − 17), while section3 keeps drawing until frame 72.
		if (frameCnt >= BASE_MOTION_END - 17) {
			ret = true;
		}
		return ret;
	}

	/**
	 * セクション3
	 * @param gl
	 * @param unitDto
	 */
	protected void section3(GL10 gl, UnitDto unitDto) {
		// The camera flag turned on at the start of this phase is cleared at count 33, before the
		// phase ends.
		if (this.unitDto.battleSectionCnt == 33) {
			Global.battleDto.cameraMoveFlg = false;
		}
		// 80 damage lands at count 18, which with the 20 from phase two gives 100 in total.
		if (this.unitDto.battleSectionCnt == 18) {
			damage(80);
		}
		// From count 15 the target shows its hit frame drawn 0.20 lower; before that damageMotion
		// draws it.
		if (this.unitDto.battleSectionCnt >= 15) {
			// ヒットモーション
			GraphicUtil.setBasicTexture(gl, 
					unitDto.battleX, 
					unitDto.battleY - 0.20f, 
					1.0f, 
					0.15f, 
					0.0f, 
					unitDto.texture, 
					UnitUtil.getHitMotionX(unitDto.enemyFlg), 
					UnitUtil.getHitMotionY(), 
					0.5f, 
					0.1875f, 
					1.0f, 1.0f, 1.0f, 1.0f);
		}else {
			damageMotion(gl, unitDto, true);
		}
		// For example, at count 20 mX is −1.00 and mY is 0.40, so a non-enemy attacker is drawn at
		// battleX − getDistance − 1.00 and 0.40 above battleY.
		float mX = MOVE_MOTION_X[this.unitDto.battleSectionCnt];
		float mY = MOVE_MOTION_Y[this.unitDto.battleSectionCnt];

		// 攻撃モーションエフェクト
		GraphicUtil.setBasicTexture(gl, 
				(this.unitDto.enemyFlg) ? -0.4f + this.unitDto.battleSectionCnt * MOVE_X :  2.4f - this.unitDto.battleSectionCnt * MOVE_X, 
				this.unitDto.battleY + 0.8f, 
				this.unitDto.battleUnitSizeX * 4, 
				this.unitDto.battleUnitSizeY * 4, 
				0, 
				this.unitDto.texture, 
				UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 
				0.75f, 
				0.5f, 
				0.1875f, 
				1.0f, 1.0f, 1.0f, 1.0f);

		// 攻撃モーション
		GraphicUtil.setBasicTexture(gl, 
				this.unitDto.battleX + ((this.unitDto.enemyFlg) ? getDistance(this.unitDto) - mX : -getDistance(this.unitDto) + mX), 
				this.unitDto.battleY + mY, 
				this.unitDto.battleUnitSizeX, 
				this.unitDto.battleUnitSizeY, 
				0, 
				this.unitDto.texture, 
				UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 
				UnitUtil.getAtkMotionY(0), 
				0.5f, 
				0.1875f, 
				1.0f, 1.0f, 1.0f, 1.0f);

		// Particles start at the same x as the effect sprite: from −0.4 plus 0.12 per count when
		// enemyFlg is set, otherwise from 2.4 minus 0.12 per count (at count 10 that is 0.8 or
		// 1.2). They sit 0.3 below battleY, while the sprite is drawn 0.8 above it.
		effect(gl, (this.unitDto.enemyFlg) ? -0.4f + this.unitDto.battleSectionCnt * MOVE_X :  2.4f - this.unitDto.battleSectionCnt * MOVE_X, this.unitDto.battleY - 0.3f);
	}

	/**
	 * エフェクト
	 * @param gl
	 * @param x
	 * @param y
	 * @return
	 */
	protected boolean effect(GL10 gl, float x, float y) {
		// effect has no unitDto parameter, so unitDto here is the attacker field. The three
		// systems, their textures and the end count of 40 are set up only while effectCnt is 0.
		if (unitDto.atkCounter.effectCnt == 0) {
			unitDto.atkCounter.ps1 = new ParticleSystem(400, 25);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle016;
			unitDto.atkCounter.ps2 = new ParticleSystem(400, 20);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.ps3 = new ParticleSystem(300, 15);
			unitDto.atkCounter.texture3 = Global.battleInfoDto.texParticle002;
			unitDto.atkCounter.effectEndCnt = 40;
		}
		// While effectCnt is below 40, each call adds 33 particles: three rounds of 11 adds across
		// the three systems. effectCnt is not changed in this method.
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			for (int i = 0; i < 3; i++) {
				// The fourth argument is multiplied by +1 when enemyFlg is set and by −1
				// otherwise. The 0.1 and 0.2 start offsets further down use the same sign, so the
				// whole spray is mirrored by side.
				unitDto.atkCounter.ps1.add(x, 
						y + CommonUtil.random.nextFloat() * 0.05f, 
						CommonUtil.random.nextFloat() * 0.5f, 
						CommonUtil.random.nextFloat() * 0.1f * ((unitDto.enemyFlg) ? 1 : -1), 
						0.0f, 
						0.1f, 0.6f, 1.0f);
				unitDto.atkCounter.ps1.add(x, 
						y + CommonUtil.random.nextFloat() * 0.05f, 
						CommonUtil.random.nextFloat() * 0.2f, 
						CommonUtil.random.nextFloat() * 0.1f * ((unitDto.enemyFlg) ? 1 : -1), 
						0.0f, 
						1.0f, 1.0f, 1.0f);
				unitDto.atkCounter.ps2.add(x, 
						y + CommonUtil.random.nextFloat() * 0.05f, 
						CommonUtil.random.nextFloat() * 0.3f, 
						CommonUtil.random.nextFloat() * 0.1f * ((unitDto.enemyFlg) ? 1 : -1), 
						0.0f, 
						0.1f, 0.6f, 1.0f);
				unitDto.atkCounter.ps3.add(x, 
						y + CommonUtil.random.nextFloat() * 0.05f, 
						CommonUtil.random.nextFloat() * 0.3f, 
						CommonUtil.random.nextFloat() * 0.1f * ((unitDto.enemyFlg) ? 1 : -1), 
						0.0f, 
						0.1f, 0.6f, 1.0f);
				// This ps3 particle starts up to 0.5 away on the side opposite that sign,
				// scattering its start points rather than using a fixed offset.
				unitDto.atkCounter.ps3.add(x + ((unitDto.enemyFlg) ? -CommonUtil.random.nextFloat() : CommonUtil.random.nextFloat()) * 0.5f, 
						y + CommonUtil.random.nextFloat() * 0.05f, 
						CommonUtil.random.nextFloat() * 0.3f, 
						CommonUtil.random.nextFloat() * 0.1f * ((unitDto.enemyFlg) ? 1 : -1), 
						0.0f, 
						0.1f, 0.6f, 1.0f);
				unitDto.atkCounter.ps1.add(x + ((unitDto.enemyFlg) ? 0.2f : -0.2f), 
						y + CommonUtil.random.nextFloat() * 0.05f, 
						CommonUtil.random.nextFloat() * 0.5f, 
						CommonUtil.random.nextFloat() * 0.2f * ((unitDto.enemyFlg) ? 1 : -1), 
						CommonUtil.random.nextFloat() * 0.02f, 
						0.4f, 0.8f, 1.0f);
				unitDto.atkCounter.ps1.add(x + ((unitDto.enemyFlg) ? 0.2f : -0.2f), 
						y + CommonUtil.random.nextFloat() * 0.05f, 
						CommonUtil.random.nextFloat() * 0.2f, 
						CommonUtil.random.nextFloat() * 0.2f * ((unitDto.enemyFlg) ? 1 : -1), 
						CommonUtil.random.nextFloat() * 0.02f, 
						1.0f, 1.0f, 1.0f);
				unitDto.atkCounter.ps2.add(x + ((unitDto.enemyFlg) ? 0.2f : -0.2f), 
						y + CommonUtil.random.nextFloat() * 0.05f, 
						CommonUtil.random.nextFloat() * 0.3f, 
						CommonUtil.random.nextFloat() * 0.2f * ((unitDto.enemyFlg) ? 1 : -1), 
						CommonUtil.random.nextFloat() * 0.02f, 
						0.4f, 0.8f, 1.0f);
				unitDto.atkCounter.ps1.add(x + ((unitDto.enemyFlg) ? 0.1f : -0.1f), 
						y + CommonUtil.random.nextFloat() * 0.05f, 
						CommonUtil.random.nextFloat() * 0.5f, 
						CommonUtil.random.nextFloat() * 0.2f * ((unitDto.enemyFlg) ? 1 : -1), 
						CommonUtil.random.nextFloat() * 0.04f, 
						0.4f, 0.8f, 1.0f);
				unitDto.atkCounter.ps1.add(x + ((unitDto.enemyFlg) ? 0.1f : -0.1f), 
						y + CommonUtil.random.nextFloat() * 0.05f, 
						CommonUtil.random.nextFloat() * 0.2f, 
						CommonUtil.random.nextFloat() * 0.2f * ((unitDto.enemyFlg) ? 1 : -1), 
						CommonUtil.random.nextFloat() * 0.04f, 
						1.0f, 1.0f, 1.0f);
				unitDto.atkCounter.ps2.add(x + ((unitDto.enemyFlg) ? 0.1f : -0.1f), 
						y + CommonUtil.random.nextFloat() * 0.05f, 
						CommonUtil.random.nextFloat() * 0.3f, 
						CommonUtil.random.nextFloat() * 0.2f * ((unitDto.enemyFlg) ? 1 : -1), 
						CommonUtil.random.nextFloat() * 0.04f, 
						0.4f, 0.8f, 1.0f);
			}
		}
		// The result of particleEnd is returned, but section3 discards it.
		return unitDto.atkCounter.particleEnd(gl);
	}
}
