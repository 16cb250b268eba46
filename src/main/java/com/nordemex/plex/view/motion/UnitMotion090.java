/*
 * Plays one unit's critical attack as a frame-driven sequence. Each call to critical picks a phase
 * from frameCnt: rush in, strike, return, then stand. It draws both the attacker held in
 * this.unitDto and the other unit passed in, then advances with plusMotion. Damage and sound fire
 * on fixed battleSectionCnt values. The particle effect runs on every call and keeps its state in
 * the attacker's atkCounter, which critical replaces on frame 0 before effect first reads it.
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

public class UnitMotion090 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/**
	 * Frame boundaries for critical: frames 0-56 rush, 57-72 strike, 73-85 return, and from 86 on
	 * both units stand.
	 */
	protected static final int BASE_MOTION_1 = 57;
	protected static final int BASE_MOTION_2 = 73;
	protected static final int BASE_MOTION_END = 86;

	/**
	 * Horizontal offset of the attacker per battleSectionCnt in section01, added for an enemy and
	 * subtracted otherwise, so battleSectionCnt must stay inside the table.
	 */
	protected static final float[] MOVE_X = { 0.00f, 0.00f, 0.00f, 0.30f, 0.55f, 0.75f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f,
	};

	/** 初期化処理 */
	@Override
	public void init() {
		super.init();
		// Writes the superclass field that this static constant hides, so shared superclass code
		// sees this class's end frame.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	/** 必殺 */
	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		// エフェクト用カウンタ初期化
		if (frameCnt == 0) {
			// Replaces the attacker's effect state at the start of each run; effect builds its
			// particle systems when effectCnt is 0.
			this.unitDto.atkCounter = new Counter();
		}
		// 移動
		if (frameCnt < BASE_MOTION_1) {
			section01(gl, unitDto);
		// 攻撃
		} else if (frameCnt < BASE_MOTION_2) {
			// カメラ位置関連初期化
			if (frameCnt == BASE_MOTION_1) {
				initMotionCnt();
			}
			// The flag passed is false up to section count 8 and true after it.
			section2(gl, unitDto, this.unitDto.battleSectionCnt > 8);
			if (this.unitDto.battleSectionCnt == 12) {
				SoundUtil.battleSe(1);
				// The strike's sound and 50 damage land once, at section count 12 of this phase.
				damage(50);
			}
		// 移動
		} else if (frameCnt < BASE_MOTION_END) {
			// カメラ位置関連初期化
			if (frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto);
		// 待機
		} else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		// Runs in every phase, centred 0.1 below the other unit's position; critical ignores its
		// result.
		effect(gl, unitDto.battleX, unitDto.battleY - 0.1f);
		plusMotion();
		// Reports completion from frame 47, while drawing continues to frame 86 and beyond.
		return frameCnt >= 47;
	}

	/** セクション0-1 飛び出す→突き */
	protected void section01(GL10 gl, UnitDto unitDto) {
		// Hit tick on counts 9, 19, 29 and so on: one sound plus 10 damage each time.
		if (this.unitDto.battleSectionCnt % 10 == 9) {
			SoundUtil.battleSe(42);
			damage(10);
		}
		stand(gl, unitDto);
		// 移動
		if (this.unitDto.battleSectionCnt < 7) {
			// First seven counts: move sprite sliding out along MOVE_X, e.g. count 4 gives battleX
			// - 0.55 for a non-enemy.
			GraphicUtil.setBasicTexture(gl,
				(float)((this.unitDto.battleX) + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt] : -MOVE_X[this.unitDto.battleSectionCnt]))
				, this.unitDto.battleY
				, this.unitDto.battleUnitSizeX
				, this.unitDto.battleUnitSizeY
				, 0.0f
				, this.unitDto.texture
				, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg)
				, UnitUtil.getMoveMotionY(2)
				, 0.50f
				, 0.1875f
				, 1.0f
				, 1.0f
				, 1.0f
				, 1.0f
			);
		// 攻撃
		} else {
			// Afterimage that grows over each nine-count cycle: at count 12, 12 % 9 = 3 gives y +
			// 0.03, size + 0.09 and last value 0.7; at multiples of 9 it matches the solid sprite.
			GraphicUtil.setBasicTexture(gl,
				(float)((this.unitDto.battleX) + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt] : -MOVE_X[this.unitDto.battleSectionCnt]))
				, this.unitDto.battleY + this.unitDto.battleSectionCnt % 9 * 0.01f
				, this.unitDto.battleUnitSizeX + this.unitDto.battleSectionCnt % 9 * 0.03f
				, this.unitDto.battleUnitSizeY + this.unitDto.battleSectionCnt % 9 * 0.03f
				, 0.0f
				, this.unitDto.texture
				, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
				, UnitUtil.getAtkMotionY(0)
				, 0.50f
				, 0.1875f
				, 1.0f
				, 1.0f
				, 1.0f
				, 1.0f - this.unitDto.battleSectionCnt % 9 * 0.10f
			);
			// Solid attack sprite at unmodified size, drawn after the afterimage.
			GraphicUtil.setBasicTexture(gl,
				(float)((this.unitDto.battleX) + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt] : -MOVE_X[this.unitDto.battleSectionCnt]))
				, this.unitDto.battleY
				, this.unitDto.battleUnitSizeX
				, this.unitDto.battleUnitSizeY
				, 0.0f
				, this.unitDto.texture
				, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
				, UnitUtil.getAtkMotionY(0)
				, 0.50f
				, 0.1875f
				, 1.0f
				, 1.0f
				, 1.0f
				, 1.0f
			);
		}
	}

	/** エフェクト */
	protected boolean effect(GL10 gl, float x, float y) {
		if (this.unitDto.atkCounter.effectCnt == 0) {
			this.unitDto.atkCounter.ps1 = new ParticleSystem(300, 20);
			this.unitDto.atkCounter.ps2 = new ParticleSystem(100, 5);
			this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			this.unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle013;
			// Particles keep being added until effectCnt reaches 73, the strike phase's end frame.
			this.unitDto.atkCounter.effectEndCnt = BASE_MOTION_2;
		}
		if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {
			// Ten particles per call start at x 0.0 for an enemy or 2.0 otherwise, y within 2.25 ±
			// 0.7, with a random fourth value whose sign follows enemyFlg.
			for (int i = 0; i < 10; i++) {
				this.unitDto.atkCounter.ps1.add(
					this.unitDto.enemyFlg ? 0.0f : 2.0f,
					2.25f + (CommonUtil.random.nextFloat() - 0.5f) * 1.4f,
					CommonUtil.random.nextFloat() * 0.25f,
					CommonUtil.random.nextFloat() * (this.unitDto.enemyFlg ? 0.2f : -0.2f),
					(CommonUtil.random.nextFloat() - 0.5f) * 0.01f,
					1.0f,
					1.0f,
					1.0f
				);
			}
			// Two identical particles at the given point, with a third value growing 0.02 per
			// effect count, e.g. 0.30 at count 10.
			this.unitDto.atkCounter.ps2.add(
				x,
				y,
				0.10f + this.unitDto.atkCounter.effectCnt * 0.02f,
				0.0f,
				0.0f,
				1.0f,
				1.0f,
				1.0f
			);
			this.unitDto.atkCounter.ps2.add(
				x,
				y,
				0.10f + this.unitDto.atkCounter.effectCnt * 0.02f,
				0.0f,
				0.0f,
				1.0f,
				1.0f,
				1.0f
			);
		}
		return this.unitDto.atkCounter.particleEnd(gl);
	}
}
