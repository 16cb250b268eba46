/*
 * Plays a timed attack for one unit, choosing a phase from frameCnt on each call of critical. The
 * phases are a run-up drawn from the two offset tables, a held attack that calls damage at a fixed
 * interval, the inherited end phase, and then standing. Entering the attack phase resets the
 * motion counters, turns the shared camera flag on and plays a sound. Entering the end phase
 * resets the counters again and turns the flag off. Sprites are drawn from the unitDto field,
 * while the dto argument goes to stand and damageMotion.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion009 extends AbstractMotion implements UnitMotion {

	/**
	 * These hide the inherited fields of the same names, so critical here switches at 17, 47 and
	 * 60.
	 */
	protected static final int BASE_MOTION_1 = 17;
	protected static final int BASE_MOTION_2 = 47;
	protected static final int BASE_MOTION_END = 60;
	private static final long serialVersionUID = 1L;

	/**
	 * Has 17 entries, one per frame of the first phase, indexed by battleSectionCnt. A player unit
	 * uses the negated value, so index 15 gives battleX - 0.62 for it and battleX + 0.62 for an
	 * enemy.
	 */
	protected static final float[] BASE_MOTION_X_1 = {-0.04f, -0.12f, -0.16f, -0.22f, -0.27f, -0.27f, -0.27f, -0.27f, -0.27f, -0.27f, -0.27f, -0.23f, -0.13f, 0.0f, 0.25f, 0.62f, 1.03f};
	protected static final float[] BASE_MOTION_Y_1 = {0.13f, 0.18f, 0.20f, 0.18f, 0.14f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f};

	@Override
	public void init() {
		super.init();
		// The local constant hides the inherited field, so it is written into super's field for
		// the base class to use.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto dto) {
		boolean ret = false;
		// 通常セクション1
		if(this.frameCnt < BASE_MOTION_1) {
			section01(gl, dto);
		// 通常セクション2
		} else if(this.frameCnt < BASE_MOTION_2) {
			if(this.frameCnt == BASE_MOTION_1) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = true;
				SoundUtil.battleSe(16);
			}
			section02(gl, dto);
		// 通常セクションEND
		} else if(this.frameCnt < BASE_MOTION_END) {
			if(this.frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, dto);
		// 待機
		} else {
			stand(gl, unitDto);
			stand(gl, dto);
		}
		// 通常カウントアップ
		plusMotion();

		// 攻撃力リターン
		if(this.frameCnt >= BASE_MOTION_2) {
			ret = true;
		}

		return ret;
	}

	// 通常セクション1
	protected void section01(GL10 gl, UnitDto dto) {
		// 待機モーション処理
		stand(gl, dto);

		// 移動モーション処理
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + (!unitDto.enemyFlg ? -BASE_MOTION_X_1[unitDto.battleSectionCnt] : BASE_MOTION_X_1[unitDto.battleSectionCnt]),
				unitDto.battleY + BASE_MOTION_Y_1[unitDto.battleSectionCnt],
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0.0f,
				unitDto.texture,
				(unitDto.battleSectionCnt < 10) ? UnitUtil.getMoveMotionX(unitDto.enemyFlg):UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				(unitDto.battleSectionCnt < 10) ? UnitUtil.getMoveMotionY(unitDto.battleMotionCnt):getAtkMotionY(unitDto.battleMotionCnt),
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
		float atkX = unitDto.battleX + (!unitDto.enemyFlg ? -getDistance(unitDto) : getDistance(unitDto));
		GraphicUtil.setBasicTexture(
				gl,
				atkX,
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0.0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				getAtkMotionY(unitDto.battleMotionCnt),
				0.5f,
				0.1875f,
				1.0f,
				1.0f,
				1.0f,
				1.0f);

		// 攻撃力加算
		if(unitDto.battleSectionCnt % 6 == 0) {
			// Runs when battleSectionCnt is 0, 6, 12 and so on.
			damage(20);
		}
	}

	protected float getAtkMotionY(int cnt) {
		float ret = 0.375f;

		// Rows step by 0.1875; any count past 3 gives row 0.0.
		switch(cnt) {
		case 0:
			ret = 0.1875f;
			break;
		case 1:
			ret = 0.375f;
			break;
		case 2:
			ret = 0.5625f;
			break;
		case 3:
			ret = 0.375f;
			break;
		default:
			ret = 0.0f;
			break;
		}

		return ret;
	}
}
