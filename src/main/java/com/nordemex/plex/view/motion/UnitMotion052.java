/*
 * Plays a multi-phase critical attack animation frame by frame. The attacker is unitDto, and the
 * unit under attack is the dto argument. critical chooses a phase from frameCnt and calls
 * section01, section02 or sectionEnd, then has both units stand. section01 raises the target and
 * deals small periodic damage, while section02 moves the attacker along MOVE_X/MOVE_Y and lands
 * one large hit. effect1 and effect2 draw particle-texture bursts on the target, and effect2 also
 * feeds a particle system kept in unitDto.atkCounter, which critical replaces at frame 0.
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

public class UnitMotion052 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	// 基本モーション終了
	protected static final int BASE_MOTION_END  = 87;

	// 攻撃1(char1)
	protected static final int MOTION_1 = 28;

	// 攻撃2(char2)
	protected static final int MOTION_2 = 74;

	// オーラアップ量(敵側)
	protected static final float TARGET_UP_Y = 0.02f;

	// 攻撃2のフレーム数毎の移動量（横）
	protected static final float[] MOVE_X = new float[]
		{ 0.51f, 0.56f, 0.61f, 0.65f, 0.69f, 0.73f, 0.76f, 0.79f, 0.82f, 0.84f, 0.86f, 0.88f, 0.90f, 0.91f, 0.92f,
		0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f, 0.92f,
		1.07f, 1.22f, 1.32f, 1.40f, 1.41f, 1.42f, 1.43f, 1.44f, 1.45f, 1.45f, 1.45f, 1.45f, 1.45f, 1.40f, 1.35f, 1.30f, 1.25f, 1.20f, 1.15f, 1.10f, 1.05f, 1.00f, 0.95f };

	// 攻撃2のフレーム数毎の移動量（縦）
	protected static final float[] MOVE_Y = new float[]
		{ 0.15f, 0.27f, 0.37f, 0.45f, 0.51f, 0.55f, 0.57f, 0.59f, 0.60f, 0.61f, 0.62f, 0.63f, 0.62f, 0.61f, 0.60f,
		0.60f, 0.60f, 0.60f, 0.60f, 0.60f, 0.60f, 0.60f, 0.60f,
		0.45f, 0.30f, 0.15f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.0f, 0.00f, 0.0f, 0.00f, 0.0f, 0.06f, 0.11f, 0.15f, 0.17f, 0.18f, 0.18f, 0.17f, 0.15f, 0.11f, 0.06f };

	// 初期化
	public void init() {
		super.init();

		// 総合モーション数
		super.BASE_MOTION_END = 87;
	}

	/**
	 * Phases by frameCnt are 0–27 section01, 28–73 section02, 74–86 sectionEnd and 87 on standing,
	 * with initMotionCnt called on each boundary frame before drawing. Returns true from frame 58,
	 * which is inside section02, while the phases keep drawing afterward.
	 */
	public boolean critical(GL10 gl, UnitDto dto) {
		if (frameCnt == 0) {
			// A new Counter for each attack, so effect2 does not reuse particle state or effect
			// counts from an earlier run.
			unitDto.atkCounter = new Counter();
		}

		if (frameCnt < MOTION_1) {
			// The sound is keyed to frameCnt rather than a section count.
			if (frameCnt == 4) {
				SoundUtil.battleSe(24);
			}
			section01(gl, dto);
		} else if (frameCnt < MOTION_2) {
			if(frameCnt == MOTION_1) {
				initMotionCnt();
			}
			section02(gl, dto);
		} else if (frameCnt < BASE_MOTION_END) {
			if(frameCnt == MOTION_2) {
				initMotionCnt();
				// Clears the camera movement that section02 turns on at count 24.
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, dto);
		} else {
			stand(gl, unitDto);
			stand(gl, dto);
		}
		plusMotion();

		if (frameCnt >= 58) {
			return true;
		}
		return false;
	}


	/**
	 * The target stands for counts up to 8, then rises 0.02 per count (count 20 gives +0.24), with
	 * effect1 drawn 0.1 below it.
	 */
	protected void section01(GL10 gl, UnitDto dto) {
		// 被攻撃
		if (unitDto.battleSectionCnt <= 8) {
			stand(gl, dto);
		} else {
			GraphicUtil.setBasicTexture(
					gl,
					dto.battleX, dto.battleY + ((unitDto.battleSectionCnt - 8) * 0.02f),
					dto.battleUnitSizeX, dto.battleUnitSizeY, 0,
					dto.texture,
					UnitUtil.getHitMotionX(dto.enemyFlg), UnitUtil.getHitMotionY(), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
			effect1(gl, dto.battleX, dto.battleY - 0.1f + ((unitDto.battleSectionCnt - 8) * 0.02f));
			// Counts past 8 that are multiples of 6 deal 4 damage; between 9 and 27 these are 12,
			// 18 and 24.
			if(unitDto.battleSectionCnt % 6 == 0) {
				damage(4);
			}
		}
		// Before count 20 the attacker shows attack frames, pinned to frame 3 from count 16. After
		// that it walks 0.058 per count, toward +x when enemyFlg is set, so count 27 puts it 0.406
		// away.
		if (unitDto.battleSectionCnt < 20) {
			// char1
			GraphicUtil.setBasicTexture(
					gl,
					unitDto.battleX, unitDto.battleY,
					unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleSectionCnt < 16 ? unitDto.battleMotionCnt : 3), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			// 移動
			GraphicUtil.setBasicTexture(
					gl,
					unitDto.battleX + ((unitDto.enemyFlg ? (unitDto.battleSectionCnt - 20) : -(unitDto.battleSectionCnt - 20)) * 0.058f), unitDto.battleY,
					unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture,
					UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(unitDto.battleMotionCnt), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	/**
	 * The target is held 0.4 above battleY through count 23, then drops 0.05 per count and is
	 * clamped at battleY from count 31. At count 24 the burst also switches from effect1 to the
	 * growing effect2.
	 */
	protected void section02(GL10 gl, UnitDto dto) {
		int motion;

		// 被攻撃
		if(unitDto.battleSectionCnt > 23) {
			float tmpY = 0.4f - ((unitDto.battleSectionCnt - 23) * 0.05f);
			GraphicUtil.setBasicTexture(
					gl,
					dto.battleX, dto.battleY + (tmpY < 0f ? 0f : tmpY),
					dto.battleUnitSizeX, dto.battleUnitSizeY, 0,
					dto.texture,
					UnitUtil.getHitMotionX(dto.enemyFlg), UnitUtil.getHitMotionY(), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
			effect2(gl, dto.battleX, dto.battleY - 0.1f + 0.4f);
		} else {
			GraphicUtil.setBasicTexture(
					gl,
					dto.battleX, dto.battleY + 0.4f,
					dto.battleUnitSizeX, dto.battleUnitSizeY, 0,
					dto.texture,
					UnitUtil.getHitMotionX(dto.enemyFlg), UnitUtil.getHitMotionY(), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
			effect1(gl, dto.battleX, dto.battleY - 0.1f + 0.4f);
		}

		// char2
		// 攻撃準備中：1, 攻撃中：2, 攻撃終了：3
		if(unitDto.battleSectionCnt > 35) {
			motion = 0;
		} else if(unitDto.battleSectionCnt > 23) {
			// Count 24 is the single heavy hit, with 88 damage, sound 11 and camera movement on,
			// which critical switches off at frame 74.
			if(unitDto.battleSectionCnt == 24) {
				Global.battleDto.cameraMoveFlg = true;
				SoundUtil.battleSe(11);
				damage(88);
			}
			motion = 3;
		} else if(unitDto.battleSectionCnt > 21) {
			motion = 2;
		} else {
			motion = 1;
		}
		// MOVE_X and MOVE_Y are indexed directly by the count, so the count must stay below 46
		// within this phase.
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + (unitDto.enemyFlg ? MOVE_X[unitDto.battleSectionCnt] : -MOVE_X[unitDto.battleSectionCnt]), unitDto.battleY + MOVE_Y[unitDto.battleSectionCnt],
				unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(motion), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Draws the same texture twice at the point, with its size cycling 0.6, 0.63 and 0.66 as
	 * frameCnt mod 3 goes 0, 1 and 2, and three fresh random arguments per draw.
	 */
	protected void effect1(GL10 gl, float x, float y) {
		GraphicUtil.setAlphaOneTexture(
				gl,
				x, y,
				(frameCnt % 3) * 0.03f + 0.6f, (frameCnt % 3) * 0.03f + 0.6f, 0,
				Global.battleInfoDto.texParticle014,
				0, 0, 1.0f, 1.0f, CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), 1.0f);
		GraphicUtil.setAlphaOneTexture(
				gl,
				x, y,
				(frameCnt % 3) * 0.03f + 0.6f, (frameCnt % 3) * 0.03f + 0.6f, 0,
				Global.battleInfoDto.texParticle014,
				0, 0, 1.0f, 1.0f, CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), 1.0f);
	}

	/**
	 * The size grows 0.2 per count past 23 while the last draw argument falls 0.05 per count:
	 * count 24 gives 0.8 and 0.95, and count 43 gives 4.6 and 0.
	 */
	protected boolean effect2(GL10 gl, float x, float y) {
		GraphicUtil.setAlphaOneTexture(
				gl,
				x, y,
				((unitDto.battleSectionCnt - 23) * 0.2f) + 0.6f, ((unitDto.battleSectionCnt - 23) * 0.2f) + 0.6f, 0,
				Global.battleInfoDto.texParticle014,
				0, 0, 1.0f, 1.0f, CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), 1.0f - ((unitDto.battleSectionCnt - 23) * 0.05f));
		GraphicUtil.setAlphaOneTexture(
				gl,
				x, y,
				((unitDto.battleSectionCnt - 23) * 0.2f) + 0.6f, ((unitDto.battleSectionCnt - 23) * 0.2f) + 0.6f, 0,
				Global.battleInfoDto.texParticle014,
				0, 0, 1.0f, 1.0f, CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), 1.0f - ((unitDto.battleSectionCnt - 23) * 0.05f));

		// The particle system and its texture are set up only when effectCnt is 0, and 58 becomes
		// the emission limit.
		if (unitDto.atkCounter.effectCnt == 0) {
			unitDto.atkCounter.ps1 = new ParticleSystem(500, 8);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.effectEndCnt = 58;
		}
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			// Below the limit, each call emits 8 particles in 2 rounds of 4 that differ only in
			// the signs of the fourth and fifth arguments, covering all four sign pairs.
			for (int i = 0; i < 2; i++) {
				unitDto.atkCounter.ps1.add(
						x, y,
						0.6f * CommonUtil.random.nextFloat(), 0.15f * CommonUtil.random.nextFloat(), 0.15f * CommonUtil.random.nextFloat(),
						1f,
						0.4f * CommonUtil.random.nextFloat(), 0.2f * CommonUtil.random.nextFloat());
				unitDto.atkCounter.ps1.add(
						x, y,
						0.6f * CommonUtil.random.nextFloat(), -0.15f * CommonUtil.random.nextFloat(), 0.15f * CommonUtil.random.nextFloat(),
						1f,
						0.4f * CommonUtil.random.nextFloat(), 0.2f * CommonUtil.random.nextFloat());
				unitDto.atkCounter.ps1.add(
						x, y,
						0.6f * CommonUtil.random.nextFloat(), 0.15f * CommonUtil.random.nextFloat(), -0.15f * CommonUtil.random.nextFloat(),
						1f,
						0.4f * CommonUtil.random.nextFloat(), 0.2f * CommonUtil.random.nextFloat());
				unitDto.atkCounter.ps1.add(
						x, y,
						0.6f * CommonUtil.random.nextFloat(), -0.15f * CommonUtil.random.nextFloat(), -0.15f * CommonUtil.random.nextFloat(),
						1f,
						0.4f * CommonUtil.random.nextFloat(), 0.2f * CommonUtil.random.nextFloat());
			}
		}
		// Returns what particleEnd reports; section02 ignores it.
		return unitDto.atkCounter.particleEnd(gl);
	}

}
