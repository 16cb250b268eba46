/*
 * Plays a rush-then-suplex attack frame by frame through critical(). After the inherited first
 * stage, the attacker pushes the target back with small 3-point hits, then holds a grab pose for
 * two frames (48–49). Both sprites then follow the arc in SECTION4_Y, swap sides and flip 180° at
 * its peak, and land. The landing deals 76 and raises the camera flag, which the closing stage
 * clears at frame 81. critical() starts returning true at frame 71, while the throw is still
 * running.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * 攻撃モーション
 */
public class UnitMotion046 extends AbstractMotion implements UnitMotion {

	//シリアル識別子UID
	private static final long serialVersionUID = 1L;

	//モーション区切りセクション値
	protected static final int  BASE_MOTION_2 = 48;
	/**
	 * Must match the value init() writes into the superclass field.
	 */
	protected static final int  BASE_MOTION_END = 87;
	/**
	 * The grab stage is only frames 48 and 49.
	 */
	protected static final int  MOTION_3 = 50;
	/**
	 * The throw runs frames 50..73: 24 frames, matching SECTION4_Y's 24 entries. A longer stage
	 * would index past the table.
	 */
	protected static final int  MOTION_4 = 74;

	//section4 y値
	protected static final float[] SECTION4_Y = {
		0.3f,
		0.6f,
		0.85f,
		1.05f,
		1.2f,
		1.3f,
		1.4f,
		1.5f,
		1.6f,
		1.7f,
		1.8f,
		1.7f,
		1.6f,
		1.5f,
		1.4f,
		1.3f,
		1.2f,
		1.05f,
		0.85f,
		0.6f,
		0.3f,
		0.0f,
		0.0f,
		0.0f
	};

	/**
	 * 初期処理
	 */
	@Override public void init() {

		// Runs first so 87 replaces whatever the superclass init set.
		super.init();

		//モーション最大数設定
		super.BASE_MOTION_END = 87;

	}

	/**
	 * 攻撃モーション処理
	 */
	@Override public boolean critical(final GL10 gl, final UnitDto targetDto) {

		//第01節
		if (frameCnt < BASE_MOTION_1) {

			//節処理
			section1(gl, targetDto);

		//第02節
		} else if (frameCnt < BASE_MOTION_2) {

			//終了フレーム処理
			if (BASE_MOTION_1 == frameCnt) {
				//モーションカウンタ初期化
				initMotionCnt();
				//効果音再生
				SoundUtil.battleSe(10);
			}

			//節処理
			section02(gl, targetDto);

		//第03節
		} else if (frameCnt < MOTION_3) {

			//終了フレーム処理
			if (BASE_MOTION_2 == frameCnt) {
				//モーションカウンタ初期化
				initMotionCnt();
			}

			//節処理
			section3(gl, targetDto);

		//第04節
		} else if (frameCnt < MOTION_4) {

			//終了フレーム処理
			if (MOTION_3 == frameCnt) {
				//モーションカウンタ初期化
				initMotionCnt();
				//効果音再生
				SoundUtil.battleSe(17);
			}

			//節処理
			section4(gl, targetDto);

		//終節
		} else if (frameCnt < BASE_MOTION_END) {

			//終了フレーム処理
			if (MOTION_4 == frameCnt) {
				//モーションカウンタ初期化
				initMotionCnt();
			}
			// Clears the camera flag on the eighth frame of the closing stage (74..86). The flag
			// was raised at count 22 of the throw.
			if (81 == frameCnt) {
				//カメラ移動フラグセット解除
				Global.battleDto.cameraMoveFlg = false;
			}

			//節処理
			sectionEnd(gl, targetDto);

		//終了処理
		} else {

			//スタンドモーション
			stand(gl, unitDto);
			// After frame 86 both units are drawn standing.
			stand(gl, targetDto);

		}

		//フレームインクリメント
		plusMotion();

		//待機モーション時のみ待機状態をRequestする
		return (71 <= frameCnt) ? true : false;

	}

	/**
	 * 節処理
	 */
	protected void section02(final GL10 gl, final UnitDto targetDto) {

		//テクスチャセット
		GraphicUtil.setBasicTexture(gl,
				targetDto.battleX + (unitDto.battleSectionCnt < 2 ? 0f : ((targetDto.enemyFlg ? -unitDto.battleSectionCnt : unitDto.battleSectionCnt) * 0.01f)),
				targetDto.battleY,
				targetDto.battleUnitSizeX,
				targetDto.battleUnitSizeY,
				0f,
				targetDto.texture,
				UnitUtil.getHitMotionX(targetDto.enemyFlg),
				UnitUtil.getHitMotionY(),
				0.5f,
				0.1875f,
				1f,
				1f,
				1f,
				(frameCnt % 3) == 0 ? 0.5f : 1f);

		//テクスチャセット
		GraphicUtil.setBasicTexture(gl, 
				unitDto.battleX + (unitDto.enemyFlg ? (getDistance(unitDto) + (unitDto.battleSectionCnt * 0.01f)) : (-getDistance(unitDto) - (unitDto.battleSectionCnt * 0.01f))),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(unitDto.battleSectionCnt % 4),
				0.5f,
				0.1875f,
				1f,
				1f,
				1f,
				1f);

		//ダメージ
		if (0 == unitDto.battleSectionCnt % 4) {
			// Hits for 3 at counts 0, 4, 8 and so on, including the stage's first count. Above,
			// the target holds still for counts 0–1 and then slides 0.01 per count away. It is
			// drawn at half opacity whenever frameCnt % 3 is 0, which makes it blink. The attacker
			// follows it 0.01 per count past getDistance and cycles attack rows by count % 4.
			damage(3);
		}

	}

	/**
	 * 節処理
	 */
	protected void section3(final GL10 gl, final UnitDto targetDto) {

		//テクスチャセット
		GraphicUtil.setBasicTexture(gl,
				targetDto.battleX + (targetDto.enemyFlg ? -0.32f : 0.32f),
				targetDto.battleY,
				targetDto.battleUnitSizeX,
				targetDto.battleUnitSizeY,
				0f,
				targetDto.texture,
				targetDto.enemyFlg ? 0.5f : 0f,
				0f,
				0.5f,
				0.1875f,
				1f,
				1f,
				1f,
				1f);

		//テクスチャセット
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (unitDto.enemyFlg ? (getDistance(unitDto) + 0.34f) : (-getDistance(unitDto) - 0.34f)),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(3),
				0.5f,
				0.1875f,
				1f,
				1f,
				1f,
				1f);

	}

	/**
	 * 節処理
	 */
	protected void section4(final GL10 gl, final UnitDto targetDto) {

		// Both positions are overwritten in each branch below. rotate stays 0 unless the sprites
		// are swapped.
		float sx1 = 0f;
		float sx2 = 0f;
		float rotate = 0f;
		// Counts 0..9 are the rise, with the units in their grab spots. From count 10, the peak of
		// SECTION4_Y at 1.8, they trade places and flip.
		if (10 > unitDto.battleSectionCnt) {
			// Target shown 0.32 from its own x, toward the attacker.
			sx1 = targetDto.battleX + (unitDto.enemyFlg ? 0.32f : -0.32f);
			// Attacker just behind, 0.39 beyond its getDistance offset.
			sx2 = unitDto.battleX + (unitDto.enemyFlg ? (getDistance(unitDto) + 0.39f) : (-getDistance(unitDto) - 0.39f));
		} else {
			// After the flip, the target is drawn near the attacker's spot, 0.07 past getDistance.
			sx1 = unitDto.battleX + (unitDto.enemyFlg ? (getDistance(unitDto) + 0.07f) : (-getDistance(unitDto) - 0.07f));
			// The attacker takes the target's x.
			sx2 = targetDto.battleX;
			// 180° also drops both sprites by Constant.UNIT_SIZE_Y in the draws below.
			rotate = 180f;
		}

		//テクスチャセット
		float y = targetDto.battleY + SECTION4_Y[unitDto.battleSectionCnt];
		// The height follows SECTION4_Y: 0.3 at count 0, up to 1.8 at count 10, back to 0 by count
		// 21, then flat for the last three counts.
		GraphicUtil.setBasicTexture(gl,
				sx1,
				y + (180f == rotate ? -Constant.UNIT_SIZE_Y : 0f),
				targetDto.battleUnitSizeX,
				targetDto.battleUnitSizeY,
				rotate,
				targetDto.texture,
				UnitUtil.getHitMotionX(targetDto.enemyFlg),
				UnitUtil.getHitMotionY(),
				0.5f,
				0.1875f,
				1f,
				1f,
				1f,
				1f);

		//テクスチャセット
		GraphicUtil.setBasicTexture(gl,
				sx2, 
				unitDto.battleY + SECTION4_Y[unitDto.battleSectionCnt] + (180f == rotate ? -Constant.UNIT_SIZE_Y : 0f),
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				rotate,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(3),
				0.5f,
				0.1875f,
				1f,
				1f,
				1f,
				1f);

		// Fires once, at count 22, just after the sprites land. If the count starts at 0 on frame
		// 50, that is frame 72.
		if (22 == unitDto.battleSectionCnt) {
			//カメラ移動フラグセット
			Global.battleDto.cameraMoveFlg = true;
			//対象ダメージ操作
			damage(76);
		}

	}

}
