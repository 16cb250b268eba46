/*
 * Draws a three-phase critical attack, one frame per critical call. While frameCnt is below 36,
 * section01 draws a rotating inward particle ring and a pulsing afterimage. From 36 to 66,
 * section02 draws a dash along the MOVE_X/MOVE_Y path with trailing copies, a particle burst and
 * the 100-point hit. From 67 to 79, sectionEnd runs, and after that both units just stand.
 * Particle state lives in this.unitDto.atkCounter, created at frame 0 and shared by effect and
 * effect2, and init must run first so the inherited BASE_MOTION_END holds 80.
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

public class UnitMotion058 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/**
	 * Horizontal offset from battleX for each section02 step, indexed by battleSectionCnt; its 31
	 * entries match the 31 frames (36 through 66) that section02 spans, so every index it reads
	 * stays in range.
	 */
	protected static final float[] MOVE_X = { 0.400F, 0.750F, 1.050F, 1.300F, 1.400F, 1.410F, 1.420F, 1.430F, 1.440F, 1.450F, 1.460F, 1.470F, 1.480F, 1.490F, 1.500F, 1.450F, 1.450F, 1.450F, 1.450F, 1.450F, 1.450F, 1.400F, 1.350F, 1.300F, 1.250F, 1.200F, 1.150F, 1.100F, 1.050F, 1.000F, 0.950F };

	/**
	 * Vertical offset per step: zero for indices 0 to 20, then a small arc peaking at 0.18 for
	 * indices 21 to 30, after the hit at index 20.
	 */
	protected static final float[] MOVE_Y = { 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.000F, 0.060F, 0.110F, 0.150F, 0.170F, 0.180F, 0.180F, 0.170F, 0.150F, 0.110F, 0.060F };

	/**
	 * frameCnt boundaries: section01 below 36, section02 from 36 to 66, sectionEnd from 67 to 79.
	 */
	protected static final int BASE_MOTION_1 = 36;
	protected static final int BASE_MOTION_2 = 67;
	protected static final int BASE_MOTION_END = 80;

	@Override
	public void init() {
		super.init();
		// Copies this class's 80 into the parent's field of the same name, which this class's
		// constant otherwise hides.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {

		// 初動時にカウンタを初期化
		if(this.frameCnt == 0) {
			// Each attack starts with a new Counter, so effect sees effectCnt in its starting
			// state and builds its particle system.
			this.unitDto.atkCounter = new Counter();
		}

		// アニメーションに応じて処理を分岐
		if (this.frameCnt < BASE_MOTION_1) {
			section01(gl, unitDto);
		} else if (this.frameCnt < BASE_MOTION_2) {
			if (this.frameCnt == BASE_MOTION_1) {
				// Zeroing effectCnt makes effect2's first call build its own ps1 and texture
				// instead of continuing section01's ring, as long as nothing raises effectCnt
				// before battleSectionCnt reaches 15.
				this.unitDto.atkCounter.effectCnt = 0;
				initMotionCnt();
				SoundUtil.battleSe(29);
			}
			section02(gl, unitDto);
		} else if (this.frameCnt < BASE_MOTION_END) {
			if (this.frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				// Stops the camera movement that section02 started at its hit.
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto);
		} else {
			// Past frame 79, only the attacker and the target in their standing poses are drawn.
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}

		plusMotion();

		// 指定フレーム以降は終了扱い
		return this.frameCnt >= 57;
	}

	protected void section01(GL10 gl, UnitDto unitDto) {

		stand(gl, unitDto);

		// エフェクト表示
		effect(gl);

		// 拡大・点滅する残像表示
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY + this.unitDto.battleSectionCnt % 9 * 0.01F, this.unitDto.battleUnitSizeX + this.unitDto.battleSectionCnt % 9 * 0.03F, this.unitDto.battleUnitSizeY + this.unitDto.battleSectionCnt % 9 * 0.03F, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(1), 0.5000F, 0.1875F, 1F, 1F, 1F, 1.0F - this.unitDto.battleSectionCnt % 9 * 0.1F);
		// The normal-size sprite is drawn after the afterimage so it stays on top.
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(1), 0.5000F , 0.1875F, 1F, 1F, 1F, 1F);
	}

	protected void section02(GL10 gl, UnitDto unitDto) {

		damageMotion(gl, unitDto, this.unitDto.battleSectionCnt > 4);

		if (this.unitDto.battleSectionCnt >= 15) {
			// The second particle burst centers on the target and begins 15 steps into the dash.
			effect2(gl, unitDto);
		}

		// Up to four trailing copies reuse the path at 2, 4, 6 and 8 steps behind; at step 10 the
		// sprite is at MOVE_X[10]=1.46 and the copies at 1.05, 1.40, 1.42 and 1.44, with the last
		// argument falling from 1.0 to 0.7 for older copies.
		if (this.unitDto.battleSectionCnt < 20) {
			// 突撃
			if (this.unitDto.battleSectionCnt >= 8) {
				// Offsets are added when enemyFlg is set and subtracted otherwise, and the sprite
				// row switches from 2 to 3 once the copy's own step reaches 7.
				GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt - 8] :-MOVE_X[this.unitDto.battleSectionCnt - 8]), this.unitDto.battleY + MOVE_Y[this.unitDto.battleSectionCnt - 8], this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleSectionCnt - 8 < 7 ? 2 : 3), 0.5000F, 0.1875F, 0F, 0F, 0F, 0.7F);
			}
			if (this.unitDto.battleSectionCnt >= 6) {
				GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt - 6] :-MOVE_X[this.unitDto.battleSectionCnt - 6]), this.unitDto.battleY + MOVE_Y[this.unitDto.battleSectionCnt - 6], this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleSectionCnt - 6 < 7 ? 2 : 3), 0.5000F, 0.1875F, 0F, 0F, 0F, 0.8F);
			}
			if (this.unitDto.battleSectionCnt >= 4) {
				GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt - 4] :-MOVE_X[this.unitDto.battleSectionCnt - 4]), this.unitDto.battleY + MOVE_Y[this.unitDto.battleSectionCnt - 4], this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleSectionCnt - 4 < 7 ? 2 : 3), 0.5000F, 0.1875F, 0F, 0F, 0F, 0.9F);
			}
			if (this.unitDto.battleSectionCnt >= 2) {
				GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt - 2] :-MOVE_X[this.unitDto.battleSectionCnt - 2]), this.unitDto.battleY + MOVE_Y[this.unitDto.battleSectionCnt - 2], this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleSectionCnt - 2 < 7 ? 2 : 3), 0.5000F, 0.1875F, 0F, 0F, 0F, 1F);
			}
		}
		// 表示02
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? MOVE_X[this.unitDto.battleSectionCnt] :-MOVE_X[this.unitDto.battleSectionCnt]), this.unitDto.battleY + MOVE_Y[this.unitDto.battleSectionCnt], this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleSectionCnt < 7 ? 2 : 3), 0.5000F, 0.1875F, 1F, 1F, 1F, 1F);

		// At step 20, the last step before MOVE_Y starts rising, the camera is released and the
		// hit is dealt once.
		if (this.unitDto.battleSectionCnt == 20) {
			Global.battleDto.cameraMoveFlg = true;
			damage(100);
		}
	}

	protected boolean effect(GL10 gl) {

		boolean effectEndFlg;

		// カウンタが0の時は初回設定を行う
		if (this.unitDto.atkCounter.effectCnt == 0) {
			// Builds the ring system on the first count only, and the ring stops emitting once
			// effectCnt reaches 36.
			this.unitDto.atkCounter.ps1 = new ParticleSystem(400, 20);
			this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle008;
			this.unitDto.atkCounter.effectEndCnt = 36;
		}

		// パーティクルの発生制御(期待する座標にパーティクルを配置する)
		if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {
			// Eight particles per count, spaced 45 degrees apart, at radius 0.8 with small random
			// jitter. The start angle is effectCnt*5 degrees, so the ring turns 5 degrees per
			// count, and the velocity is the negated unit direction times 0.10, which points
			// inward. 0.0174... converts degrees to radians.
			for (int n = this.unitDto.atkCounter.effectCnt*5; n <  this.unitDto.atkCounter.effectCnt*5 + 360; n += 45) {
				this.unitDto.atkCounter.ps1.add(this.unitDto.battleX + (CommonUtil.random.nextFloat() - 0.5F) * 0.1F + (float)Math.cos(n * 0.017453292519943295) * 0.8F, this.unitDto.battleY + (CommonUtil.random.nextFloat() - 0.5F) * 0.1F + (float)Math.sin(n * 0.017453292519943295) * 0.8F, CommonUtil.random.nextFloat() * 0.4F, (float)Math.cos(n * 0.017453292519943295) * -0.10F, (float)Math.sin(n * 0.017453292519943295) * -0.10F, CommonUtil.random.nextFloat() / 5.0F, 0.0F, 1.0F);
			}
		}

		// パーティクルの表示設定
		effectEndFlg = this.unitDto.atkCounter.particleEnd(gl);

		return effectEndFlg;
	}

	protected boolean effect2(GL10 gl, UnitDto unitDto) {

		boolean effectEndFlg;

		// カウンタが0の時は初回設定を行う
		if (this.unitDto.atkCounter.effectCnt == 0) {
			// Replaces ps1 for the burst, with 30 counts of emission.
			this.unitDto.atkCounter.ps1 = new ParticleSystem(500, 15);
			this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle005;
			this.unitDto.atkCounter.effectEndCnt = 30;
		}

		// パーティクルの発生制御(期待する座標にパーティクルを配置する)
		if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {
			// 斜め四方向へ放出
			this.unitDto.atkCounter.ps1.add(unitDto.battleX + (CommonUtil.random.nextFloat() - 0.5F) * 0.05F, unitDto.battleY + (CommonUtil.random.nextFloat() - 0.5F) * 0.05F, CommonUtil.random.nextFloat() * 0.5F, 0.1F + (CommonUtil.random.nextFloat() - 0.5F) * 0.03F, 0.1F + (CommonUtil.random.nextFloat() - 0.5F) * 0.03F , 1.0F, 1.0F, 1.0F);
			// Each count emits four particles with base velocities (±0.1, ±0.1), one per diagonal,
			// each with up to ±0.015 random spread.
			this.unitDto.atkCounter.ps1.add(unitDto.battleX + (CommonUtil.random.nextFloat() - 0.5F) * 0.05F, unitDto.battleY + (CommonUtil.random.nextFloat() - 0.5F) * 0.05F, CommonUtil.random.nextFloat() * 0.5F, -0.1F + (CommonUtil.random.nextFloat() - 0.5F) * 0.03F, 0.1F + (CommonUtil.random.nextFloat() - 0.5F) * 0.03F , 1.0F, 1.0F, 1.0F);
			this.unitDto.atkCounter.ps1.add(unitDto.battleX + (CommonUtil.random.nextFloat() - 0.5F) * 0.05F, unitDto.battleY + (CommonUtil.random.nextFloat() - 0.5F) * 0.05F, CommonUtil.random.nextFloat() * 0.5F, 0.1F + (CommonUtil.random.nextFloat() - 0.5F) * 0.03F, -0.1F + (CommonUtil.random.nextFloat() - 0.5F) * 0.03F , 1.0F, 1.0F, 1.0F);
			this.unitDto.atkCounter.ps1.add(unitDto.battleX + (CommonUtil.random.nextFloat() - 0.5F) * 0.05F, unitDto.battleY + (CommonUtil.random.nextFloat() - 0.5F) * 0.05F, CommonUtil.random.nextFloat() * 0.5F, -0.1F + (CommonUtil.random.nextFloat() - 0.5F) * 0.03F, -0.1F + (CommonUtil.random.nextFloat() - 0.5F) * 0.03F , 1.0F, 1.0F, 1.0F);
		}

		// パーティクルの表示設定
		effectEndFlg = this.unitDto.atkCounter.particleEnd(gl);

		return effectEndFlg;
	}
}
