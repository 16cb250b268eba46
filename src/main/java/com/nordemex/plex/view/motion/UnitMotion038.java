/*
 * Plays a critical-hit sequence with a particle stream, a translucent range overlay, an attack
 * pose and a sprite that slides away from the unit, then switches both units to standing. critical
 * puts a fresh Counter in unitDto.atkCounter on frame 0, and effect keeps its particle system,
 * texture and end count there for the rest of the sequence. section01 keys every event to
 * unitDto.battleSectionCnt. The shared camera flag is raised with the damage at count 62 and
 * lowered at 78.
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

public class UnitMotion038 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/** モーションの終了カウンタ */
	protected static final int BASE_MOTION_END = 80;
	
	/** Motion01章:移動幅 */
	protected static final float[] MOVE_UP_X = {
		0.28f, 0.38f, 0.5f, 0.64f, 0.8f, 0.96f, 1.12f, 1.28f, 1.44f, 1.6f, 1.78f,
	};

	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto enemyUnitDto) {

		// Must run before the first section01 call, since effect reads atkCounter's fields every
		// frame.
		if (frameCnt == 0) {
			// パーティクルの初期化
			unitDto.atkCounter = new Counter();
		}

		if (frameCnt < BASE_MOTION_END) {
			section01(gl, enemyUnitDto);

		} else {
			stand(gl, unitDto);
			stand(gl, enemyUnitDto);
		}

		plusMotion();

		// Signals completion from frame 60, although section01 keeps drawing until frame 80.
		if (frameCnt >= 60) {
			return true;
		}
		return false;
	}

	protected void section01(GL10 gl, UnitDto enemyUnitDto) {
		switch (unitDto.battleSectionCnt) {
		// エフェクト音
		case 1:
			SoundUtil.battleSe(30);
			break;
		}

		// カメラモード
		if (unitDto.battleSectionCnt == 62) {
			Global.battleDto.cameraMoveFlg = true;
			damage(100);
		} else if (unitDto.battleSectionCnt == 78) {
			Global.battleDto.cameraMoveFlg = false;
		}
		// 硬直描画準備
		super.damageMotion(gl, enemyUnitDto, unitDto.battleSectionCnt > 62);
		// 範囲描画
		GraphicUtil.setBasicTexture(gl,
				1,
				1 + 1.25f,
				2,
				1.5f,
				0,
				Global.battleInfoDto.texMoveRange,
				1,
				1,
				1,
				1,
				0,
				0,
				0,
				0.5f);

		// 演出表示
		effect(gl, unitDto.battleX);

		if (unitDto.battleSectionCnt >= 37 && unitDto.battleSectionCnt < 53) {
			// 攻撃開始時
			if (unitDto.battleSectionCnt == 37) {
				// Resetting both counters at count 37 starts the attack row from its first frame,
				// not from wherever the move animation left battleMotionCnt.
				unitDto.battleWaitCnt = 0;
				unitDto.battleMotionCnt = 0;
			}

			// 攻撃モーションの表示
			GraphicUtil.setBasicTexture(gl,
					unitDto.battleX,
					unitDto.battleY,
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg),
					UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
					0.5f,
					0.1875f,
					1,
					1,
					1,
					1);

		} else {
			// 通常時のモーションの表示
			GraphicUtil.setBasicTexture(gl,
					unitDto.battleX,
					unitDto.battleY,
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0,
					unitDto.texture,
					UnitUtil.getMoveMotionX(unitDto.enemyFlg),
					UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
					0.5f,
					0.1875f,
					1,
					1,
					1,
					1);
		}

		// Counts 53-63 give eleven steps, one per MOVE_UP_X entry at index battleSectionCnt - 53.
		// For example, count 58 reads index 5 and draws the sprite 0.96 from battleX and 0.16
		// lower.
		if (unitDto.battleSectionCnt >= 53 && unitDto.battleSectionCnt < 64) {

			if (unitDto.battleSectionCnt == 53) {
				SoundUtil.battleSe(17);
			}

			float drawX = 0f;
			float drawY = 0f;

			drawX = unitDto.battleX;
			drawY = unitDto.battleY;

			if (unitDto.enemyFlg) {
				drawX += MOVE_UP_X[unitDto.battleSectionCnt - 53];
			} else {
				drawX -= MOVE_UP_X[unitDto.battleSectionCnt - 53];
			}

			drawY -= 0.16f;

			// 攻撃モーションの表示
			GraphicUtil.setBasicTexture(gl,
					drawX,
					drawY,
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg),
					0.75f,
					0.5f,
					0.1875f,
					1,
					1,
					1,
					1);
		}
	}

	protected void effect(GL10 gl, float battleX) {
		// An effectCnt of zero marks the first call for this Counter; that call sets up the
		// particle system, its texture and an end count of 60.
		if (unitDto.atkCounter.effectCnt == 0) {

			// パーティクルシステムの生成
			unitDto.atkCounter.ps1 = new ParticleSystem(100, 2);

			// パーティクルのテクスチャの設定
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle011;

			// パーティクル作成の終了タイミングの設定
			unitDto.atkCounter.effectEndCnt = 60;
		}

		// パーティクルが終了していなければ行う
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {

			// Emits one particle per call at the unit's x and 2.9, with the third argument
			// jittered by up to 0.025 either side of 2.7. Emission stops once effectCnt reaches
			// effectEndCnt, but particleEnd is still called every frame.
			unitDto.atkCounter.ps1.add(
					battleX,
					2.9f,
					2.7f + (CommonUtil.random.nextFloat() - 0.5f) * 0.05f, 
					0, 0, 1, 1,
					0.2f);
		}

		// エンドパーティクル
		unitDto.atkCounter.particleEnd(gl);
	}
}
