/*
 * Plays an axe critical over three timed sections: the inherited section1 until BASE_MOTION_1,
 * section02 until frame 72 with camera movement on, sectionEnd until 85, then both units standing.
 * Section02 shows the enemy sinking under repeated blows while effect() spawns bursts of sparks.
 * The spark paths are precomputed into per-frame arrays and stored on unitDto.atkEffectList. The
 * attack counts as finished from frame 62.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Effect;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 斧OK
 */
public class UnitMotion024 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** モーション定数 */
	protected static final int BASE_MOTION_2   = 72;
	protected static final int BASE_MOTION_END = 85;

	@Override
	public void init() {

		super.init();
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto enemyDto) {

		// ダメージフラグ
		boolean endFlg = false;

		if(this.frameCnt < BASE_MOTION_1) {
			section1(gl, enemyDto);
		}
		else if(this.frameCnt < BASE_MOTION_2) {
			if(this.frameCnt == BASE_MOTION_1) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = true;
			}
			section02(gl, enemyDto);
		}
		else if(this.frameCnt < BASE_MOTION_END) {
			if(this.frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, enemyDto);
		}
		else {
			stand(gl, this.unitDto);
			stand(gl, enemyDto);
		}
		plusMotion();

		if(this.frameCnt < 62) endFlg = false;
		else                     endFlg = true;

		return endFlg;
	}

	/**
	 * 第２攻撃モーション
	 * @param gl GL10
	 * @param enemyDto 敵ユニット情報
	 */
	protected void section02(GL10 gl, UnitDto enemyDto) {

		// cnt wraps every 15 counts, so the axe sound plays at counts 0, 15 and 30. Damage starts
		// at count 8 and repeats every four counts: 10 at counts 8 and 12, then 8 from 16 on. The
		// enemy sinks in steps of four counts; at count 10, 10 / 4 = 2, so it is drawn 0.04 lower
		// and 0.08 shorter.
		int cnt = this.unitDto.battleSectionCnt % 15;

		// 斧音
		if(cnt == 0) SoundUtil.battleSe(10);

		// ダメージ
		if(this.unitDto.battleSectionCnt > 7 && this.unitDto.battleSectionCnt % 4 == 0) damage((this.unitDto.battleSectionCnt >= 16 ? 8 : 10));

		// ダメージモーション
		GraphicUtil.setBasicTexture(gl, enemyDto.battleX, enemyDto.battleY - 0.02f * (this.unitDto.battleSectionCnt / 4), enemyDto.battleUnitSizeX, enemyDto.battleUnitSizeY - 0.04f * (this.unitDto.battleSectionCnt / 4), 0.0f, enemyDto.texture, UnitUtil.getHitMotionX(enemyDto.enemyFlg), UnitUtil.getHitMotionY(), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		// 攻撃モーション
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleMotionNoWaitCnt), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

		// エフェクト
		effect(gl, enemyDto.battleX, enemyDto.battleY - 0.1f);
	}

	/**
	 * エフェクト
	 * @param gl GL10
	 * @param x 攻撃X座標
	 * @param y 攻撃Y座標
	 */
	protected void effect(GL10 gl, float x, float y) {

		// Every 20 counts (0, 20, 40, …) the list is replaced by 20 new particles. Between
		// rebuilds the same list is drawn again, so the draw loop relies on an earlier rebuild
		// having run.
		if(this.unitDto.battleSectionCnt % 20 == 0) {
			this.unitDto.atkEffectList = new ArrayList<Effect>();
			for(int i = 0; i < 20; i++) {
				// 10％を加算/減算
				float r = (CommonUtil.random.nextFloat() - 0.5f) * 0.01f;
				// 速度
				float spdWeight = 0.05f + r;
				// 重力
				float gravityAcceleration = CommonUtil.random.nextFloat() - 0.5f + 2.98f;
				// 最初に指定した向きにするため元の出力を三角関数で割り戻す
				float angle = (CommonUtil.random.nextFloat() - 0.5f) * 40 + 5;
				// Speed is in [5, 55) and angle in [−15, 25) degrees. The x direction is flipped
				// at random, y is not, and spdWeight (about 0.05) scales both.
				float spd   = (CommonUtil.random.nextFloat() - 0.5f) * 50 + 30;
				float xSpd = (float)Math.cos(Math.toRadians(angle)) * spd * spdWeight * (CommonUtil.random.nextBoolean() ? 1.0f : -1.0f);
				float ySpd = spd * (float)Math.sin(Math.toRadians(angle)) * spdWeight;

				Effect effectDto = new Effect();
				effectDto.texture1 = Global.battleInfoDto.texParticle008;
				// 25 precomputed frames; each array below holds one entry per frame.
				effectDto.endFrame = 25;
				effectDto.x = new float[effectDto.endFrame];
				effectDto.y = new float[effectDto.endFrame];
				effectDto.sizeX = new float[effectDto.endFrame];
				effectDto.sizeY = new float[effectDto.endFrame];
				effectDto.angle = new float[effectDto.endFrame];
				effectDto.addFlg = true;
				effectDto.u = 0.0f;
				effectDto.w = 1.0f;
				effectDto.h = 1.0f;
				effectDto.v = 0.0f;
				effectDto.r = 1.0f;
				effectDto.g = 0.5f;
				effectDto.b = 0.0f;
				effectDto.a = 1.0f;

				float frame = 0.0f;
				// Position follows projectile motion with t = j × 0.033: x + xSpd·t and y + ySpd·t
				// − g·t²/2. Example: spd 30, angle 5, weight 0.05 and g 2.98 give xSpd ≈ 1.49 and
				// ySpd ≈ 0.13. At the last frame (t ≈ 0.79) the particle is about 1.18 across and
				// 0.83 below its start.
				for(int j = 0; j < effectDto.endFrame; j++) {
					effectDto.x[j] = x + xSpd * frame;
					effectDto.y[j] = y + (ySpd * frame) - (float)(Math.pow(frame,2) / 2) * gravityAcceleration;
					effectDto.sizeX[j] = 0.15f;
					effectDto.sizeY[j] = 0.15f;
					// Rotation is j × 30 degrees, with its sign chosen at random for each frame.
					effectDto.angle[j] = j * (CommonUtil.random.nextBoolean() ? 30 : -30);
					frame += 0.033f;
				}
				this.unitDto.atkEffectList.add(effectDto);
			}
		}
		for(Effect effectDto : this.unitDto.atkEffectList) {
			effectDto.draw(gl);
		}
	}
}
