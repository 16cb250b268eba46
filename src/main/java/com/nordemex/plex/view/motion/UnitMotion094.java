/*
 * Plays a leaping critical attack with no particles, one frame per critical() call. frameCnt
 * selects, in turn, a jump arc, a hit sequence, the inherited closing routine and a standing pose.
 * In the hit sequence the enemy is knocked up and tilted 45 degrees while the attacker spins.
 * Positions come from offset tables indexed by unitDto.battleSectionCnt, so each table's length
 * must cover its stage. While the shared battle damage is non-zero, the enemy sprite drops to half
 * alpha on every third frame. Damage is one hit of 70 at frame 20 plus smaller hits from
 * section02.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * クリティカル攻撃モーション
 *
 */
public class UnitMotion094 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 攻撃モーションのベースエンド */
	protected static final int BASE_MOTION_END = 63;

	/** 攻撃モーション1 */
	protected static final int MOTION_1 = 20;

	/** 攻撃モーション2 */
	protected static final int MOTION_2 = 50;

	/** 攻撃モーション(セクション1)のフレーム別移動座標(上昇時) */
	protected static final float[] SECTION1_UP_X = new float[] {0, 0.06f, 0.12f, 0.18f, 0.24f, 0.3f, 0.36f, 0.42f, 0.48f, 0.54f, 0.6f, 0.66f, 0.7f, 0.74f, 0.78f, 0.82f, 0.86f, 0.9f, 0.94f, 0.98f};
	/**
	 * Both tables hold 20 entries, one per count of the first stage (frames 0–19); Y peaks at 1.03
	 * at index 9 and lands at 0.
	 */
	protected static final float[] SECTION1_UP_Y = new float[] {0.25f, 0.45f, 0.6f, 0.72f, 0.82f, 0.9f, 0.96f, 1.0f, 1.02f, 1.03f, 1.02f, 1.0f, 0.96f, 0.9f, 0.82f, 0.72f, 0.6f, 0.45f, 0.25f, 0.0f};

	/** 攻撃モーション(移動フレーム)のフレーム別移動座標 */
	protected static final float[] SECTION2_MOVE_Y = new float[] {0.2f, 0.3f, 0.4f, 0.45f, 0.47f, 0.48f, 0.48f, 0.47f, 0.45f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.3f, 0.2f, 0.0f};
	/**
	 * These tables hold 30 entries for frames 20–49; a battleSectionCnt outside 0–29 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected static final float[] SECTION2_UP_Y = new float[] {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.2f, 0.3f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.35f, 0.2f, 0.0f, 0.0f, 0.0f};

	/**
	 * 初期化
	 */
	@Override
	public void init() {
		super.init();

		// Writes the inherited field; the static constant declared here hides it inside this
		// class, and both hold 63.
		super.BASE_MOTION_END = 63;
	}

	/**
	 * クリティカル
	 * @param gl ジオメトリ
	 * @param enemyDto 敵ユニットDto
	 * @return true:完了
	 */
	@Override
	public boolean critical(GL10 gl, UnitDto enemyDto) {
		// Frames 0–19 are the jump, 20–49 the hit sequence, 50–62 the closing routine, and 63 on
		// the standing pose.
		if(frameCnt < MOTION_1) {

			// 上昇
			section01(gl, enemyDto);
		} else if(frameCnt < MOTION_2) {
			if(frameCnt == MOTION_1) {

				// カメラ移動ON
				Global.battleDto.cameraMoveFlg = true;

				initMotionCnt();

				// The opening hit of 70 lands once, on frame 20, together with the sound and the
				// camera start.
				SoundUtil.battleSe(11);

				// ダメージ
				damage(70);
			}

			section02(gl, enemyDto);
		} else if(frameCnt < BASE_MOTION_END) {
			if(frameCnt == MOTION_2) {
				initMotionCnt();

				// カメラ移動OFF
				Global.battleDto.cameraMoveFlg = false;
			}

			sectionEnd(gl, enemyDto);
		} else {

			// 静止
			stand(gl, unitDto);
			stand(gl, enemyDto);
		}

		// フレーム回数プラス
		plusMotion();

		// Completion is reported from frame 50, while closing frames still draw.
		return (frameCnt >= MOTION_2) ? true : false;
	}

	/**
	 * セクション1
	 * @param gl ジオメトリ
	 * @param enemyDto 敵ユニットDto
	 */
	protected void section01(GL10 gl, UnitDto enemyDto) {
		// 敵
		stand(gl, enemyDto);

		// 自分
		float sx;
		float sy;
		// The pose follows the section count: counts 0–11 use the move pose, 12–17 attack row 1,
		// 18–19 attack row 2.
		if(unitDto.battleSectionCnt < 12) {
			sx = UnitUtil.getMoveMotionX(unitDto.enemyFlg);
			sy = UnitUtil.getMoveMotionY(0);
		} else if(unitDto.battleSectionCnt < 18) {
			sx = UnitUtil.getAtkMotionX(unitDto.enemyFlg);
			sy = UnitUtil.getAtkMotionY(1);
		} else {
			sx = UnitUtil.getAtkMotionX(unitDto.enemyFlg);
			sy = UnitUtil.getAtkMotionY(2);
		}
		// The X offset is added when enemyFlg is set and subtracted otherwise, mirroring the arc;
		// at count 9 the unit is 0.54 across and 1.03 up.
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + (unitDto.enemyFlg ? SECTION1_UP_X[unitDto.battleSectionCnt] : -SECTION1_UP_X[unitDto.battleSectionCnt]),
				unitDto.battleY + SECTION1_UP_Y[unitDto.battleSectionCnt],
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0,
				unitDto.texture,
				sx,
				sy,
				0.5f,
				0.1875f,
				1.0f,
				1.0f,
				1.0f,
				1.0f);
	}

	/**
	 * セクション2
	 * @param gl ジオメトリ
	 * @param enemyDto 敵ユニットDto
	 */
	protected void section02(GL10 gl, UnitDto enemyDto) {

		// 敵
		GraphicUtil.setBasicTexture(
				gl,
				enemyDto.battleX + (enemyDto.enemyFlg ? -0.02f : 0.02f),
				enemyDto.battleY + SECTION2_MOVE_Y[unitDto.battleSectionCnt],
				enemyDto.battleUnitSizeX,
				enemyDto.battleUnitSizeY,
				(enemyDto.enemyFlg ? 45 : -45),
				enemyDto.texture,
				UnitUtil.getHitMotionX(enemyDto.enemyFlg),
				UnitUtil.getHitMotionY() + 0.03125f,
				0.5f,
				0.1875f,
				1.0f,
				1.0f,
				1.0f,
				(Global.battleDto.damage != 0 && frameCnt % 3 == 0) ? 0.5f : 1.0f);

		// 自分
		if(unitDto.battleSectionCnt == 16) {
			// A second sound plays 16 counts into this stage.
			SoundUtil.battleSe(11);
		}
		// Rotation is 0 before count 8, then count·90 degrees, a quarter turn per count; from
		// count 8 the sprite uses attack row 1 shifted by 0.03125, and row 3 before that.
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)),
				unitDto.battleY + SECTION2_UP_Y[unitDto.battleSectionCnt],
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				(unitDto.battleSectionCnt < 8 ? 0 : unitDto.battleSectionCnt * 90),
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				(unitDto.battleSectionCnt >= 8 && unitDto.battleSectionCnt < 38 ? UnitUtil.getAtkMotionY(1) + 0.03125f : UnitUtil.getAtkMotionY(3)),
				0.5f,
				0.1875f,
				1.0f,
				1.0f,
				1.0f,
				1.0f);

		// ダメージ
		if(unitDto.battleSectionCnt % 8 == 6) {
			// Within the 30-entry range, counts 6, 14 and 22 satisfy count % 8 == 6, giving three
			// extra hits of 10 after the opening 70.
			damage(10);
		}
	}
}
