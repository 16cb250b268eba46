/*
 * Plays a critical attack that throws the other unit spinning into the air and lets it fall for a
 * final hit, while the attacker backs away leaving a trail. On each call critical picks the phase
 * from frameCnt: the superclass's section1 to approach, section02 to launch until frame 52,
 * sectionEndEx for the fall until frame 65, then both units stand. Damage of 20, 30 and 50 fires
 * on fixed battleSectionCnt values. This class has no particle effect and never touches
 * atkCounter.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion092 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	protected static final int BASE_MOTION_2 = 52;
	protected static final int BASE_MOTION_END = 65;

	/**
	 * Height of the spinning target for counts 12-27 of section02; its 16 entries rise to 0.62 and
	 * come back to 0.
	 */
	protected static final float[] MOVE_1_UP_Y = { 0.20f, 0.34f, 0.46f, 0.54f, 0.58f, 0.60f, 0.62f, 0.61f, 0.60f, 0.58f, 0.54f, 0.48f, 0.40f, 0.28f, 0.12f, 0.00f,
	};

	/**
	 * Height for counts 28-35, climbing to 2.00; a count past 35 would index beyond it.
	 */
	protected static final float[] MOVE_2_UP_Y = { 0.40f, 0.75f, 1.05f, 1.30f, 1.50f, 1.60f, 1.70f, 2.00f,
	};

	/**
	 * Fall for counts 0-9 of sectionEndEx, starting at the 2.00 where MOVE_2_UP_Y ends, so the
	 * height does not jump between phases.
	 */
	protected static final float[] MOVE_3_UP_Y = { 2.00f, 1.50f, 1.40f, 1.28f, 1.14f, 0.98f, 0.80f, 0.60f, 0.36f, 0.08f,
	};

	/** 初期化処理 */
	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	/** 必殺 */
	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		// 移動
		if (frameCnt < BASE_MOTION_1) {
			section1(gl, unitDto);
		// 攻撃
		} else if (frameCnt < BASE_MOTION_2) {
			// カメラ位置関連初期化
			if (frameCnt == BASE_MOTION_1) {
				initMotionCnt();
			}
			section02(gl, unitDto);

		// 移動
		} else if (frameCnt < BASE_MOTION_END) {
			// カメラ位置関連初期化
			if (frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEndEx(gl, unitDto);
		// 待機
		} else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		plusMotion();
		// Reports completion from frame 44, while drawing continues to frame 65 and beyond.
		return frameCnt >= 44;
	}

	/** セクション0-2 空中→刻み */
	protected void section02(GL10 gl, UnitDto unitDto) {
		// 待機
		if (this.unitDto.battleSectionCnt < 12) {
			stand(gl, unitDto);
			if (this.unitDto.battleSectionCnt == 8) {
				Global.battleDto.cameraMoveFlg = true;
				SoundUtil.battleSe(10);
			}
		} else {
			// 上昇
			if (this.unitDto.battleSectionCnt < 28) {
				// The fifth value, 0 in every other call here, is count × 90, stepping a quarter
				// turn per count. The texture row is fixed at 0.78125 instead of coming from
				// getMoveMotionY.
				GraphicUtil.setBasicTexture(gl,
					unitDto.battleX
					, unitDto.battleY + MOVE_1_UP_Y[this.unitDto.battleSectionCnt - 12]
					, unitDto.battleUnitSizeX
					, unitDto.battleUnitSizeY
					, this.unitDto.battleSectionCnt * 90.0f
					, unitDto.texture
					, UnitUtil.getMoveMotionX(unitDto.enemyFlg)
					, 0.781250f
					, 0.50f
					, 0.1875f
					, 1.0f
					, 1.0f
					, 1.0f
					, 1.0f
				);
			} else {
				// Same spin from count 28, now climbing along MOVE_2_UP_Y[count - 28].
				GraphicUtil.setBasicTexture(gl,
					unitDto.battleX
					, unitDto.battleY + MOVE_2_UP_Y[this.unitDto.battleSectionCnt - 28]
					, unitDto.battleUnitSizeX
					, unitDto.battleUnitSizeY
					, this.unitDto.battleSectionCnt * 90.0f
					, unitDto.texture
					, UnitUtil.getMoveMotionX(unitDto.enemyFlg)
					, 0.781250f
					, 0.50f
					, 0.1875f
					, 1.0f
					, 1.0f
					, 1.0f
					, 1.0f
				);
			}
		}
		// The attacker is drawn on every count of this phase, standing off by getDistance.
		GraphicUtil.setBasicTexture(gl,
			this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto))
			, this.unitDto.battleY
			, this.unitDto.battleUnitSizeX
			, this.unitDto.battleUnitSizeY
			, 0.0f
			, this.unitDto.texture
			, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
			, UnitUtil.getAtkMotionY(this.unitDto.battleSectionCnt < 32 ? this.unitDto.battleMotionCnt : 3) // 32以降は3で固定
			, 0.50f
			, 0.1875f
			, 1.0f
			, 1.0f
			, 1.0f
			, 1.0f
		);
		// ダメージ
		if (this.unitDto.battleSectionCnt == 12) {
			// 20 damage as the launch starts, then 30 with a sound at count 28, where the climb
			// switches tables.
			damage(20);
		}
		if (this.unitDto.battleSectionCnt == 28) {
			SoundUtil.battleSe(1);
			damage(30);
		}
	}

	/** セクションエンド */
	protected void sectionEndEx(GL10 gl, UnitDto unitDto) {
		// ジャンプ
		if (this.unitDto.battleSectionCnt < 10) {
			// Counts 0-9: the target falls along MOVE_3_UP_Y, keeping the quarter-turn spin.
			GraphicUtil.setBasicTexture(gl,
				unitDto.battleX
				, unitDto.battleY + MOVE_3_UP_Y[this.unitDto.battleSectionCnt]
				, unitDto.battleUnitSizeX
				, unitDto.battleUnitSizeY
				, this.unitDto.battleSectionCnt * 90.0f
				, unitDto.texture
				, UnitUtil.getMoveMotionX(unitDto.enemyFlg)
				, 0.781250f
				, 0.50f
				, 0.1875f
				, 1.0f
				, 1.0f
				, 1.0f
				, 1.0f
			);
		// 被弾
		} else {
			// The 50 damage fires once at count 10; after that, damageMotion draws the target on
			// each count.
			if (this.unitDto.battleSectionCnt == 10) {
				damage(50);
			}
			damageMotion(gl, unitDto, true);
		}
		// シャドウ
		if (this.unitDto.battleSectionCnt >= 4) {
			// Trail copies read BASE_BACK_X/Y four and two counts behind the attacker, mirrored as
			// 2.0 - x for an enemy. Each waits until its index is 0 or more. They use 0.6/0.4 and
			// 0.8/0.6 where the main sprite uses 1.0.
			GraphicUtil.setBasicTexture(gl,
				this.unitDto.enemyFlg ? 2.0f - BASE_BACK_X[this.unitDto.battleSectionCnt - 4] : BASE_BACK_X[this.unitDto.battleSectionCnt - 4]
				, this.unitDto.battleY + BASE_BACK_Y[this.unitDto.battleSectionCnt - 4]
				, this.unitDto.battleUnitSizeX
				, this.unitDto.battleUnitSizeY
				, 0.0f
				, this.unitDto.texture
				, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg)
				, UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt)
				, 0.50f
				, 0.1875f
				, 0.6f
				, 0.6f
				, 1.0f
				, 0.4f
			);
		}
		if (this.unitDto.battleSectionCnt >= 2) {
			GraphicUtil.setBasicTexture(gl,
				this.unitDto.enemyFlg ? 2.0f - BASE_BACK_X[this.unitDto.battleSectionCnt - 2] : BASE_BACK_X[this.unitDto.battleSectionCnt - 2]
				, this.unitDto.battleY + BASE_BACK_Y[this.unitDto.battleSectionCnt - 2]
				, this.unitDto.battleUnitSizeX
				, this.unitDto.battleUnitSizeY
				, 0.0f
				, this.unitDto.texture
				, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg)
				, UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt)
				, 0.50f
				, 0.1875f
				, 0.8f
				, 0.8f
				, 1.0f
				, 0.6f
			);
		}
		// The attacker itself is drawn last, retreating along BASE_BACK_X/Y at the current count.
		GraphicUtil.setBasicTexture(gl,
			this.unitDto.enemyFlg ? 2.0f - BASE_BACK_X[this.unitDto.battleSectionCnt] : BASE_BACK_X[this.unitDto.battleSectionCnt]
			, this.unitDto.battleY + BASE_BACK_Y[this.unitDto.battleSectionCnt]
			, this.unitDto.battleUnitSizeX
			, this.unitDto.battleUnitSizeY
			, 0.0f
			, this.unitDto.texture
			, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg)
			, UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt)
			, 0.50f
			, 0.1875f
			, 1.0f
			, 1.0f
			, 1.0f
			, 1.0f
		);
	}
}
