/*
 * Plays a five-phase attack driven by frameCnt. The inherited section1 and section2 deal a 25 hit,
 * a held flurry deals 5 at intervals, a finishing leap deals 60, and the inherited end phase
 * follows. The shared camera flag is on from the start of section3 until section4 ends, and a
 * sound plays at that start. critical returns true once frameCnt, read after plusMotion, reaches
 * 59, when section4 is over.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion011 extends AbstractMotion implements UnitMotion {

	protected static final int BASE_MOTION_3 = 44;
	protected static final int BASE_MOTION_4 = 59;
	protected static final int BASE_MOTION_END = 72;
	private static final long serialVersionUID = 1L;

	/**
	 * The 15 entries match section4's 59 - 44 frames. Each value pulls the sprite from its attack
	 * spot back toward battleX, so at index 4 a player unit is drawn at battleX - distance + 0.40.
	 * It then returns and overshoots by 0.1 from index 11, and MOVE_Y adds a hop over the first
	 * five entries.
	 */
	protected static final float[] MOVE_X = {0.08f, 0.16f, 0.24f, 0.32f, 0.40f, 0.40f, 0.40f, 0.3f, 0.2f, 0.1f, 0.0f, -0.1f, -0.1f, -0.1f, -0.1f};
	protected static final float[] MOVE_Y = {0.06f, 0.08f, 0.085f, 0.08f, 0.06f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f};



	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto dto) {
		// 通常セクション1
		if(this.frameCnt < BASE_MOTION_1) {
			section1(gl, dto);
		// 通常セクション2
		} else if(this.frameCnt < BASE_MOTION_2) {
			if(this.frameCnt == BASE_MOTION_1) {
				initMotionCnt();
			}
			// 攻撃力付与
			if(unitDto.battleSectionCnt == 12) {
				damage(25);
			}

			section2(gl, dto, (unitDto.battleSectionCnt > 8));
		// 通常セクション3
		} else if(this.frameCnt < BASE_MOTION_3) {
			if(this.frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = true;
				SoundUtil.battleSe(14);
			}
			section3(gl, dto);
		// 通常セクション4
		} else if(this.frameCnt < BASE_MOTION_4) {
			if(this.frameCnt == BASE_MOTION_3) {
				initMotionCnt();
			}
			section4(gl, dto);
		// 通常セクションEND
		} else if(this.frameCnt < BASE_MOTION_END) {
			if(this.frameCnt == BASE_MOTION_4) {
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
		return !(this.frameCnt < BASE_MOTION_4);
	}

	// 通常セクション3
	protected void section3(GL10 gl, UnitDto dto) {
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
				UnitUtil.getAtkMotionY(unitDto.battleMotionNoWaitCnt),
				0.5f,
				0.1875f,
				1.0f,
				1.0f,
				1.0f,
				1.0f);

		// 攻撃力加算
		if(unitDto.battleSectionCnt % 4 == 3 ) {
			damage(5);
		}
	}

	// 通常セクション4
	protected void section4(GL10 gl, UnitDto dto) {
		// ダメージ時モーション処理
		if(unitDto.battleSectionCnt < 11) {
			stand(gl, dto);
		// 正面
		} else {
			GraphicUtil.setBasicTexture(
					gl,
					dto.battleX + (dto.enemyFlg ? -0.08f : 0.08f),
					dto.battleY,
					dto.battleUnitSizeX,
					dto.battleUnitSizeY,
					0.0f,
					dto.texture,
					UnitUtil.getHitMotionX(dto.enemyFlg),
					UnitUtil.getHitMotionY(),
					0.5f,
					0.1875f,
					1.0f,
					1.0f,
					1.0f,
					1.0f);
		}

		// 攻撃モーション処理
		float atkX = unitDto.battleX + (!unitDto.enemyFlg ? -getDistance(unitDto)+MOVE_X[unitDto.battleSectionCnt] : getDistance(unitDto)-MOVE_X[unitDto.battleSectionCnt]);
		GraphicUtil.setBasicTexture(
				gl,
				atkX,
				unitDto.battleY + MOVE_Y[unitDto.battleSectionCnt],
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0.0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY((unitDto.battleSectionCnt < 8) ? 1:2),
				0.5f,
				0.1875f,
				1.0f,
				1.0f,
				1.0f,
				1.0f);

		// 攻撃力加算
		if(unitDto.battleSectionCnt == 12) {
			damage(60);
		}
	}
}
