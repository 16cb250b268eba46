/*
 * Plays a leap-and-strike attack animation, advanced once per critical call by frameCnt. The
 * frames run 0–15 for a jump arc from the SECTION1 tables, 16–69 for a hovering hop beside the
 * target, and 70–82 for the closing walk, after which both units stand. The attacker is
 * this.unitDto and the defender is the parameter. During the hop, effect() appends ballistic
 * particles to atkEffectList, which is created on frame 0, and redraws the whole list on every
 * call.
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
 * <PRE>
 * 攻撃アクションクラス
 *
 * </PRE>
 */
public class UnitMotion050 extends AbstractMotion implements UnitMotion {

	//--------------------------------------------------------------------------
	// 定数
	//--------------------------------------------------------------------------
	// モーションNo
	protected static final int MOTION_1 = 16; // セクション1終了No
	/**
	 * Section boundaries: counts below 16 run section01, whose tables have exactly 16 entries, and
	 * counts below 70 run section02.
	 */
	protected static final int MOTION_2 = 70; // セクション2終了No
	/**
	 * critical returns true from frameCnt 60 (83 − 23) onwards.
	 */
	protected static final int BASE_MOTION_END = 83; // 基本モーション終了No

	//--------------------------------------------------------------------------
	// 定数
	//--------------------------------------------------------------------------

	/** シリアライズ番号 */
	private static final long serialVersionUID = 1L;

	// X軸移動値
	protected static final float[] SECTION1_UP_X = {
		0.08f, 0.16f, 0.24f, 0.32f, 0.4f, 0.48f, 0.56f, 0.64f,
		0.7f, 0.74f, 0.78f, 0.82f, 0.86f, 0.90f, 0.94f, 0.98f
	};

	// Y軸移動値
	protected static final float[] SECTION1_UP_Y = {
		0.12f, 0.22f, 0.3f, 0.36f, 0.41f, 0.45f, 0.48f, 0.5f,
		0.48f, 0.45f, 0.41f, 0.36f, 0.3f, 0.22f, 0.12f, 0
	};

	// セクション1-2座標
	protected static final float[] SECTION2_UP_X = {
		0.03f, 0.06f, 0.09f, 0.12f, 0.15f, 0.18f, 0.21f, 0.24f
	};
	/**
	 * Both hop tables have 8 entries, so section02 clamps its index to 7.
	 */
	protected static final float[] SECTION2_UP_Y = {
		0.12f, 0.20f, 0.26f, 0.30f, 0.32f, 0.30f, 0.26f, 0.20f
	};

	@Override
	public void init() {

		// モーション最終番号を設定
		super.init();
		// The parent's end number is overwritten only after super.init() has run.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {

		if (frameCnt == 0) {
			// effect() only appends to this list, so a new list per attack keeps earlier particles
			// from being drawn again.
			this.unitDto.atkEffectList = new ArrayList<Effect>();
		}

		// モーションセクション処理
		if (frameCnt < MOTION_1) { // セクション１
			section01(gl, unitDto);

		} else if (frameCnt < MOTION_2) { // セクション２
			// Counters are reset only on the boundary frame, before section02 draws anything.
			if (frameCnt == MOTION_1) {
				// カウンター初期化
				initMotionCnt();
			}
			section02(gl, unitDto);

		} else if (frameCnt < BASE_MOTION_END) { // セクションエンド
			if (frameCnt == MOTION_2) {
				// カウンター初期化
				initMotionCnt();
				// カメラ移動終了
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto); // 歩きモーション

		} else { // 待機モーション
			// 攻撃側
			stand(gl, this.unitDto);
			// 防御側
			stand(gl, unitDto);
		}

		// モーション加算
		plusMotion();

		// モーションが終了しているかチェックする
		return (frameCnt >= BASE_MOTION_END - 23) ? true : false;
	}

	/**
	 * セクション1
	 *
	 * @param gl GL10
	 * @param unitDto UnitDto
	 */
	protected void section01(GL10 gl, UnitDto unitDto) {

		// 立ち絵描画
		stand(gl, unitDto);

		// モンスター描画
		float motion = (this.unitDto.battleSectionCnt < 6) ? UnitUtil.getAtkMotionY(1) : UnitUtil.getAtkMotionY(3);
		float x = this.unitDto.battleX;
		// The jump follows the tables: at index 7 the unit is 0.64 across at its peak height of
		// 0.5, and at index 15 it lands 0.98 across at height 0.
		x += this.unitDto.enemyFlg ? SECTION1_UP_X[this.unitDto.battleSectionCnt] : -SECTION1_UP_X[this.unitDto.battleSectionCnt];
		float y = this.unitDto.battleY + SECTION1_UP_Y[this.unitDto.battleSectionCnt];

		GraphicUtil.setBasicTexture(
				gl, x, y, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY,
				0, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), motion,
				0.5f, 0.1875f, 1, 1, 1, 1
				);
	}

	/**
	 * セクション1-2
	 *
	 * @param gl GL10
	 * @param unitDto UnitDto
	 */
	protected void section02(GL10 gl, UnitDto unitDto) {

		// ダメージモーション
		damageMotion(gl, unitDto, (this.unitDto.battleSectionCnt > 8) ? true : false);

		// SE
		if (this.unitDto.battleSectionCnt == 16) {
			// Count 16 starts camera movement and sound 16. Camera movement is switched off again
			// when section02 ends at frame 70.
			Global.battleDto.cameraMoveFlg = true;
			SoundUtil.battleSe(16);
		}

		// カウンター
		int cnt = this.unitDto.battleSectionCnt;
		if (cnt > 7) {
			// From count 7 onwards the unit holds at the last table point, 0.24 across and 0.20
			// up.
			cnt = 7;
		}

		if (this.unitDto.battleSectionCnt < 47) {
			float x = this.unitDto.battleX;
			x += this.unitDto.enemyFlg ?
					getDistance(this.unitDto) + SECTION2_UP_X[cnt] :
					-getDistance(this.unitDto) - SECTION2_UP_X[cnt];
			float y = this.unitDto.battleY + SECTION2_UP_Y[cnt];

			// 移動モーション
			GraphicUtil.setBasicTexture(
					gl, x, y, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY,
					0, this.unitDto.texture, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg), UnitUtil.getMoveMotionY(this.unitDto.battleMotionNoWaitCnt),
					0.5f, 0.1875f, 1, 1, 1, 1
					);

			// エフェクト
			if (this.unitDto.battleSectionCnt > 7) {
				effect(
						gl,
						this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) + SECTION2_UP_X[cnt] : -getDistance(this.unitDto) - SECTION2_UP_X[cnt]),
						this.unitDto.battleY + SECTION2_UP_Y[cnt]
						);

				// ダメージ
				if (this.unitDto.battleSectionCnt % 4 == 0) {
					// Hits of 10 land at counts 8, 12, … 44, which is ten hits.
					damage(10);
				}
			}
		} else {
			float x = this.unitDto.battleX;
			x += this.unitDto.enemyFlg ?
					getDistance(this.unitDto) + SECTION2_UP_X[54 - this.unitDto.battleSectionCnt] :
					-getDistance(this.unitDto) - SECTION2_UP_X[54 - this.unitDto.battleSectionCnt];
			// The index counts backwards, so count 47 uses entry 7 and count 54 uses entry 0,
			// retracing the hop.
			float y = this.unitDto.battleY + SECTION2_UP_Y[54 - this.unitDto.battleSectionCnt];

			// 移動モーション
			GraphicUtil.setBasicTexture(
					gl, x, y, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY,
					0, this.unitDto.texture, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg), UnitUtil.getMoveMotionY(this.unitDto.battleMotionNoWaitCnt),
					0.5f, 0.1875f, 1, 1, 1, 1
					);
		}
	}

	/**
	 * エフェクト
	 *
	 * @param gl GL10
	 * @param x X座標
	 * @param y Y座標
	 */
	protected void effect(GL10 gl, float x, float y) {

		// Particles spawn only on even counts, four at a time.
		if (unitDto.battleSectionCnt % 2 == 0) {
			for (int i = 0; i < 4; i++) {
				float speed = (CommonUtil.random.nextFloat() - 0.5f) * 0.01f + 0.05f;
				// Gravity varies between 1.48 and 2.48.
				float gravity = CommonUtil.random.nextFloat() - 0.5f + 1.98f; // 1.98を重力とする
				float a = (CommonUtil.random.nextFloat() - 0.5f) * 40f + 60f; // 40-80
				float b = (CommonUtil.random.nextFloat() - 0.5f) * 50f + 30f; // 5-55
				double rad = a * (Math.PI / 180);
				// 左右どちらに飛ぶかはランダム
				float dx = (float)Math.cos(rad) * b * speed * (CommonUtil.random.nextBoolean() ? 1f : -1f);
				// For example, with a = 60°, b = 30 and speed = 0.05: dx = ±0.75 and dy ≈ 1.299.
				float dy = b * (float)Math.sin(rad) * speed;

				Effect effect = new Effect();
				effect.texture1 = Global.battleInfoDto.texParticle008;
				effect.endFrame = 40;
				effect.x = new float[effect.endFrame];
				effect.y = new float[effect.endFrame];
				effect.sizeX = new float[effect.endFrame];
				effect.sizeY = new float[effect.endFrame];
				effect.angle = new float[effect.endFrame];
				effect.addFlg = true;
				effect.u = 0;
				effect.w = 1;
				effect.h = 1;
				effect.v = 0;
				effect.r = CommonUtil.random.nextFloat();
				effect.g = CommonUtil.random.nextFloat();
				effect.b = CommonUtil.random.nextFloat();
				effect.a = 0.6f;

				float s = 0;
				for (int j = 0; j < effect.endFrame; j++) {
					effect.x[j] = x + dx * s;
					// The path is precomputed as a parabola. With dy = 1.299 and gravity 1.98, at
					// s = 1 the particle is 1.299 − 0.99 ≈ 0.31 above its start.
					effect.y[j] = y + dy * s - (float)(Math.pow(s, 2) / 2) * gravity;
					effect.sizeX[j] = 0.13f;
					effect.sizeY[j] = 0.13f;
					// Each frame adds 30° of rotation, with the direction chosen at random for
					// each frame.
					effect.angle[j] = j * (CommonUtil.random.nextBoolean() ? 30 : -30);
					s = s + 0.033f;
				}
				unitDto.atkEffectList.add(effect);
			}
		}

		// エフェクト描画
		for (Effect effect : unitDto.atkEffectList) {
			// Every effect gathered during this attack is drawn on each call.
			effect.draw(gl);
		}
	}
}
