/*
 * Plays a two-phase attack: a wind-up drawn in place, then a long phase before standing. In that
 * phase the unit creeps forward, emits a particle stream and deals damage every fifth count. A new
 * Counter is stored in unitDto.atkCounter at frame 0. Effect keeps its particle system and counts
 * there, so that reset must come before the first effect call. critical returns true once
 * frameCnt, read after plusMotion, reaches 57.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.gl.ParticleSystem;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion012 extends AbstractMotion implements UnitMotion {

	protected static final int BASE_MOTION_1 = 12;
	protected static final int BASE_MOTION_2 = 57;
	protected static final int BASE_MOTION_END = 70;
	private static final long serialVersionUID = 1L;

	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto dto) {

		// Effect reads and writes atkCounter, so each run that restarts frameCnt at 0 begins from
		// a new Counter rather than the previous run's counts.
		if(frameCnt == 0) {
			unitDto.atkCounter = new Counter();
		}

		// 通常セクション1
		if(frameCnt < BASE_MOTION_1) {
			section01(gl, dto);
		// 通常セクション2
		} else if(frameCnt < BASE_MOTION_2) {
			if(frameCnt == BASE_MOTION_1) {
				initMotionCnt();
				SoundUtil.battleSe(34);
			}
			section02(gl, dto);
		// 通常セクションEND
		} else {
			stand(gl, unitDto);
			stand(gl, dto);
		}

		// 通常カウントアップ
		plusMotion();

		// 攻撃力リターン
		return !(frameCnt < BASE_MOTION_2);
	}

	// 通常セクション1
	protected void section01(GL10 gl, UnitDto dto) {
		// ダメージ時モーション処理
		damageMotion(gl, dto, false);

		// 攻撃モーション処理
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX,
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0.0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
				0.5f,
				0.1875f,
				1.0f,
				1.0f,
				1.0f,
				1.0f);
	}

	// 通常セクション2
	protected void section02(GL10 gl, UnitDto dto) {
		// ダメージ時モーション処理
		damageMotion(gl, dto, true);

		// 攻撃モーション処理
		float atkX = unitDto.battleX + unitDto.battleSectionCnt * (unitDto.enemyFlg ? -0.003f : 0.003f);
		// The offset grows by 0.003 per count, plus for a player unit and minus for an enemy, so
		// at count 40 it is 0.12.
		GraphicUtil.setBasicTexture(
				gl,
				atkX,
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0.0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(2),
				0.5f,
				0.1875f,
				1.0f,
				1.0f,
				1.0f,
				1.0f);

		// エフェクト
		effect(gl, unitDto.battleX + unitDto.battleSectionCnt * (unitDto.enemyFlg ? -0.003f : 0.003f), unitDto.battleY - 0.1f);

		// 攻撃力加算
		if(unitDto.battleSectionCnt % 5 == 0) {
			// Count 0 deals 20, then counts 5, 10, 15 and so on deal 10 each.
			damage((unitDto.battleSectionCnt == 0) ? 20:10);
		}

		// The camera flag is set on at count 10 and off at count 40.
		if(unitDto.battleSectionCnt == 10) {
			Global.battleDto.cameraMoveFlg = true;
		} else if(unitDto.battleSectionCnt == 40) {
			Global.battleDto.cameraMoveFlg = false;
		}
	}

	// パーティクルエフェクトを追加し、終了したかを返す
	protected boolean effect(GL10 gl, float leftX, float leftY) {
		// 初期化
		if(unitDto.atkCounter.effectCnt == 0) {
			// 星エフェクト生成
			unitDto.atkCounter.ps1 = new ParticleSystem(200, 10);
			// Created only when effectCnt is 0; later calls add to the same system.
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle006;
			unitDto.atkCounter.effectEndCnt = 40;
		}

		// 星作成
		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			// 敵
			if(unitDto.enemyFlg) {
				// The emit point is shifted 1.35 from the unit, plus for an enemy and minus for a
				// player unit. Two particles are added per call while effectCnt is below 40.
				leftX = leftX + 1.35f;
				unitDto.atkCounter.ps1.add(leftX, leftY, 2.5f, 0.0f, 0.0f, 0.0f, 0.5f, 1.0f);
				unitDto.atkCounter.ps1.add(leftX, leftY, 2.2f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
			// 味方
			} else {
				leftX = leftX - 1.35f;
				unitDto.atkCounter.ps1.add(leftX, leftY, 2.5f, 0.0f, 0.0f, 0.0f, 0.5f, 1.0f);
				unitDto.atkCounter.ps1.add(leftX, leftY, 2.2f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
			}
		}

		// ■星終了処理
		return unitDto.atkCounter.particleEnd(gl);
	}
}
