/*
 * Plays a grab-and-spin attack driven frame by frame through critical(). After the inherited first
 * stage, the second stage holds the attacker in front of the target, plays sound 10 and deals 10
 * every fourth count. The third stage, from frame 32 to 68, raises the camera flag, plays sound
 * 16, and swings the target's hit sprite around the attacker on a 0.4 circle while both sprites
 * turn 90° per count. critical() returns true from frame 69, when the closing stage clears the
 * camera flag.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * 攻撃モーション
 */
public class UnitMotion045 extends AbstractMotion implements UnitMotion {

	//シリアル識別子UID
	private static final long serialVersionUID = 1L;

	//モーション区切りセクション値
	protected static final int  BASE_MOTION_2 = 32;
	/**
	 * The spin stage runs 37 frames, from 32 to 68.
	 */
	protected static final int  BASE_MOTION_3 = 69;
	/**
	 * Must match the value init() writes into the superclass field.
	 */
	protected static final int  BASE_MOTION_END = 82;

	/**
	 * 初期処理
	 */
	@Override public void init() {

		// Runs before the assignment so 82 replaces whatever the superclass init left in
		// BASE_MOTION_END.
		super.init();

		//モーション最大数設定
		super.BASE_MOTION_END = 82;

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
			section02(gl, targetDto, (8 < unitDto.battleSectionCnt ? true : false));

		//第03節
		} else if (frameCnt < BASE_MOTION_3) {

			//終了フレーム処理
			if (BASE_MOTION_2 == frameCnt) {
				//モーションカウンタ初期化
				initMotionCnt();
				//カメラ移動フラグセット
				Global.battleDto.cameraMoveFlg = true;
				//効果音再生
				SoundUtil.battleSe(16);
			}

			//節処理
			section3(gl, targetDto);

		//終節
		} else if (frameCnt < BASE_MOTION_END) {

			//終了フレーム処理
			if (BASE_MOTION_3 == frameCnt) {
				//モーションカウンタ初期化
				initMotionCnt();
				//カメラ移動フラグセット解除
				Global.battleDto.cameraMoveFlg = false;
			}

			//節処理
			sectionEnd(gl, targetDto);

		//終了処理
		} else {

			//スタンドモーション
			stand(gl, unitDto);
			// Past frame 81 both units are just drawn standing.
			stand(gl, targetDto);

		}

		//フレームインクリメント
		plusMotion();

		//待機モーション時のみ待機状態をRequestする
		return (BASE_MOTION_3 <= frameCnt) ? true : false;

	}

	/**
	 * 節処理
	 */
	protected void section02(final GL10 gl, final UnitDto targetDto, final boolean dirFlg) {

		//食らい
		damageMotion(gl, targetDto, dirFlg);

		//テクスチャセット
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(unitDto.battleMotionNoWaitCnt),
				0.5f,
				0.1875f,
				1f,
				1f,
				1f,
				1f);

		//ダメージ操作
		if (((unitDto.battleSectionCnt % 4) == 3)) {
			// Deals 10 at counts 3, 7, 11 and so on. The dirFlg passed in flips the target's
			// reaction once the count passes 8.
			damage(10);
		}

	}

	/**
	 * 節処理
	 */
	protected void section3(final GL10 gl, final UnitDto targetDto) {

		//回転角度（度）
		int degrees = ((unitDto.battleSectionCnt % 9) * 30);
		//ラジアン変換
		double radians = degrees * 0.017453292519943295;
		//テクスチャセット
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (float) Math.cos(radians) * 0.4f + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)) + (unitDto.enemyFlg ? 0.005f : -0.005f) * unitDto.battleSectionCnt,
				targetDto.battleY + (float) Math.sin(radians) * 0.4f,
				targetDto.battleUnitSizeX,
				targetDto.battleUnitSizeY,
				(unitDto.battleSectionCnt + 1) * (targetDto.enemyFlg ? -90f : 90f),
				targetDto.texture,
				UnitUtil.getHitMotionX(targetDto.enemyFlg),
				UnitUtil.getHitMotionY() + 0.03125f,
				0.5f,
				0.1875f,
				1f,
				1f,
				1f,
				1f);

		//テクスチャセット
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)) + (unitDto.enemyFlg ? 0.005f : -0.005f) * unitDto.battleSectionCnt,
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				(unitDto.battleSectionCnt + 1) * (unitDto.enemyFlg ? -90f : 90f),
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				0.40625f,
				0.5f,
				0.1875f,
				1f,
				1f,
				1f,
				1f);

		//ダメージ操作
		if (((unitDto.battleSectionCnt % 6) == 4)) {
			// In section3, the angle is (count % 9) × 30°, cycling 0..240, and the constant is
			// π/180. At count 3 the angle is 90°, so the cosine term is 0 and the target sits 0.4
			// above targetDto.battleY. Both sprites also drift 0.005 per count. Damage falls at
			// counts 4, 10, 16, 22 and so on, wherever count % 6 is 4.
			damage(10);
		}

	}

}
