/*
 * Plays a single-section critical attack lasting 85 frames. section draws a fading-in range
 * marker, the target and the attacker's sprite, and uses battleSectionCnt to schedule camera and
 * sound cues, repeated small hits and one large hit. It calls effect every frame, which keeps
 * three particle systems in this.unitDto.atkCounter: a horizontal blast row, a fire stream from
 * the attacker and a flash at the target's x. These systems are built when effectCnt is 0, after
 * critical creates a new Counter at frame 0.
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

public class UnitMotion059 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	protected static final int BASE_MOTION_1 = 85;
	protected static final int BASE_MOTION_END = 85;

	@Override
	public void init() {
		super.init();
		// Copies 85 into the parent's field, which this class's constant otherwise hides.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {

		// 初動時にカウンタを初期化
		if(this.frameCnt == 0) {
			this.unitDto.atkCounter = new Counter();
		}

		// アニメーションに応じて処理を分岐
		if (this.frameCnt < BASE_MOTION_1) {
			section(gl, unitDto);
		} else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}

		plusMotion();

		// 指定フレーム以降は終了扱い
		return this.frameCnt >= 70;
	}

	protected void section(GL10 gl, UnitDto unitDto) {

		// 攻撃範囲を表示
		GraphicUtil.setBasicTexture(gl, 1F, 2.25F, 2F, 1.5F, 0F, Global.battleInfoDto.texMoveRange, 1F, 1F, 1F, 1F, 0F, 0F, 0F, this.frameCnt >= 15 ? 0.75F : this.frameCnt * 0.05F);

		// Cue schedule by battleSectionCnt: the camera starts moving at 48, sound 23 plays at 60
		// and the camera stops at 80.
		if (this.unitDto.battleSectionCnt == 48) {
			// カメラ移動開始
			Global.battleDto.cameraMoveFlg = true;
		} else if (this.unitDto.battleSectionCnt == 60) {
			// 効果音
			SoundUtil.battleSe(23);
		} else if (this.unitDto.battleSectionCnt == 80) {
			// カメラ移動終了
			Global.battleDto.cameraMoveFlg = false;
		}

		// 対象ユニットを描画
		stand(gl, unitDto);

		// 攻撃モーション表示
		if (this.unitDto.battleSectionCnt > 32) {
			// The attack sprite shows from step 33 onward. It uses row 3 after step 48 and follows
			// battleMotionCnt before that.
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0F, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleSectionCnt > 48 ? 3 : this.unitDto.battleMotionCnt), 0.5F, 0.1875F, 1F, 1F, 1F, 1F);
		} else {
			stand(gl, this.unitDto);
		}

		// ダメージ発動
		if (this.unitDto.battleSectionCnt > 40 && this.unitDto.battleSectionCnt % 4 == 3 ) {
			// Small hits land every fourth step starting at 43 (43, 47, 51, and so on), separate
			// from the single large hit at 65.
			damage(4);
		}

		// ダメージ発動
		if (this.unitDto.battleSectionCnt == 65) {
			damage(56);
		}

		// エフェクト表示
		effect(gl, unitDto.battleX);
	}

	protected boolean effect(GL10 gl, float battleX) {

		boolean effectEndFlg;

		// カウンタが0の時は初回設定を行う
		if (this.unitDto.atkCounter.effectCnt == 0) {

			// 爆発フラッシュ
			this.unitDto.atkCounter.ps1 = new ParticleSystem(100, 3);
			// Each of the three systems gets its own texture slot, and all are created together on
			// the first count.
			this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle019;

			// 爆風 横広がり
			this.unitDto.atkCounter.ps2 = new ParticleSystem(400, 20);
			this.unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle002;

			// 炎 全体に飛び散るパーティクル
			this.unitDto.atkCounter.ps3 = new ParticleSystem(400, 20);
			this.unitDto.atkCounter.texture3 = Global.battleInfoDto.texParticle012;

			// カウンタ上限値を設定
			this.unitDto.atkCounter.effectEndCnt = 85;
		}

		// パーティクルの発生制御(期待する座標にパーティクルを配置する)
		if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {

			// 爆風 横広がり
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 2; j++) {
					// Twelve particles per count form a row at y≈2.9. With enemyFlg set, the row
					// runs x = -0.1 to 1.4 in steps of 0.3 and drifts toward +x; otherwise it runs
					// 2.1 down to 0.6 and drifts toward -x.
					this.unitDto.atkCounter.ps2.add((this.unitDto.enemyFlg ? -0.1F : 2.1F) + (this.unitDto.enemyFlg ? 0.3F: -0.3F) * i, 2.9F + (CommonUtil.random.nextFloat() - 0.5F) / 3.0F , CommonUtil.random.nextFloat() * 0.4F, (this.unitDto.enemyFlg ? 0.1F: -0.1F) * CommonUtil.random.nextFloat(), 0, 1.0F, 1.0F, 1.0F);
				}
			}

			// 炎 全体に飛び散るパーティクル
			if (this.unitDto.atkCounter.effectCnt > 40) {
				for (int i = 0; i < 5; i++) {
					// After count 40, five particles per count leave 0.2 in front of the attacker
					// with speeds of up to 0.7 in the facing direction.
					this.unitDto.atkCounter.ps3.add(this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.2F: -0.2F), this.unitDto.battleY - 0.05F - CommonUtil.random.nextFloat() * 0.10F, CommonUtil.random.nextFloat() * 0.4F, CommonUtil.random.nextFloat() * (this.unitDto.enemyFlg ? 0.7F: -0.7F), 0F, 1.0F, 0.60F, 0F);
				}
			}

			// 爆発フラッシュ
			if (this.unitDto.atkCounter.effectCnt > 60 && this.unitDto.atkCounter.effectCnt < 76) {
				// The flash emits for counts 61 to 75 at the x passed in, which section gives as
				// the target's battleX, so it lands on the target.
				this.unitDto.atkCounter.ps1.add(battleX + (this.unitDto.enemyFlg ? 0.1F : -0.1F), 2.7F, 1.8F, 0, 0, 1.0F, 1.0F, 1.0F);
			}
		}

		// パーティクルの表示設定
		effectEndFlg = this.unitDto.atkCounter.particleEnd(gl);

		return effectEndFlg;
	}
}
