/*
 * Plays a five-phase attack driven by frameCnt: the inherited section1 and section2, a slide with
 * trailing copies of the unit, a quick lunge that deals the main hit, and the inherited end phase
 * before standing. Each phase boundary calls initMotionCnt before that phase draws. The shared
 * camera flag is turned on inside section4 and off at frame 55. The inherited BASE_MOTION_1 and
 * BASE_MOTION_2 set the first two boundaries.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion010 extends AbstractMotion implements UnitMotion {

	protected static final int BASE_MOTION_3 = 42;
	protected static final int BASE_MOTION_4 = 48;
	protected static final int BASE_MOTION_END = 61;
	private static final long serialVersionUID = 1L;

	/**
	 * Offsets for section3 and section4, indexed by battleSectionCnt, so the count must stay below
	 * 10 and 6. Section4 lasts 48 - 42 = 6 frames, one entry per frame.
	 */
	protected static final float[] SECTION3_BASE_UP_X = {0.0f, -0.04f, -0.08f, -0.12f, -0.15f, -0.18f, -0.21f, -0.24f, -0.24f, -0.24f};
	protected static final float[] SECTION4_BASE_UP_X = {-0.24f, -0.12f, 0.0f, 0.0f, 0.0f, 0.0f};

	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	/**
	 * Returns true once frameCnt, read after plusMotion, is 45 or more, which falls inside the
	 * section4 range.
	 */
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
				SoundUtil.battleSe(13);
				damage(20);
			}

			section2(gl, dto, (unitDto.battleSectionCnt > 8));
		// 通常セクション3
		} else if(this.frameCnt < BASE_MOTION_3) {
			if(this.frameCnt == BASE_MOTION_2) {
				initMotionCnt();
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
			}
			if(this.frameCnt == 55) {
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
		return !(this.frameCnt < 45);
	}

	// 通常セクション3
	protected void section3(GL10 gl, UnitDto dto) {
		// 待機モーション処理
		stand(gl, dto);

		// 移動モーション処理
		if(unitDto.battleSectionCnt >= 2) {
			// Copies are drawn farthest first so the main sprite lands on top. They appear one at
			// a time, at counts 2 and 1, with smaller last arguments than the main draw. For a
			// player unit at count 4 the table gives -0.15, so the main sprite sits 0.15 right of
			// battleX - distance and the copies at +0.05 and -0.05.
			GraphicUtil.setBasicTexture(
					gl,
					unitDto.battleX + ((!unitDto.enemyFlg) ? -getDistance(unitDto) : getDistance(unitDto)) +
							((!unitDto.enemyFlg) ? -(SECTION3_BASE_UP_X[unitDto.battleSectionCnt]+0.2f) : (SECTION3_BASE_UP_X[unitDto.battleSectionCnt]+0.2f)),
					unitDto.battleY,
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0.0f,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg),
					0.1875f,
					0.5f,
					0.1875f,
					0.6f,
					0.6f,
					1.0f,
					0.4f);
		}
		if(unitDto.battleSectionCnt >= 1) {
			GraphicUtil.setBasicTexture(
					gl,
					unitDto.battleX + ((!unitDto.enemyFlg) ? -getDistance(unitDto) : getDistance(unitDto)) +
							((!unitDto.enemyFlg) ? -(SECTION3_BASE_UP_X[unitDto.battleSectionCnt]+0.1f) : (SECTION3_BASE_UP_X[unitDto.battleSectionCnt]+0.1f)),
					unitDto.battleY,
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0.0f,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg),
					0.1875f,
					0.5f,
					0.1875f,
					0.8f,
					0.8f,
					1.0f,
					0.6f);
		}
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + ((!unitDto.enemyFlg) ? -getDistance(unitDto) : getDistance(unitDto)) +
						((!unitDto.enemyFlg) ? -SECTION3_BASE_UP_X[unitDto.battleSectionCnt] : SECTION3_BASE_UP_X[unitDto.battleSectionCnt]),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0.0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				0.1875f,
				0.5f,
				0.1875f,
				1.0f,
				1.0f,
				1.0f,
				1.0f);
	}

	// 通常セクション4
	protected void section4(GL10 gl, UnitDto dto) {
		// ダメージ時モーション処理
		damageMotion(gl, dto, (unitDto.battleSectionCnt > 1));

		// The camera start and the 80 damage happen at count 2, when the table offset reaches 0.0.
		if(unitDto.battleSectionCnt == 2) {
			Global.battleDto.cameraMoveFlg = true;
			damage(80);
		}

		// 攻撃モーション処理
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + ((!unitDto.enemyFlg) ? -getDistance(unitDto) : getDistance(unitDto)) +
						((!unitDto.enemyFlg) ? -SECTION4_BASE_UP_X[unitDto.battleSectionCnt] : SECTION4_BASE_UP_X[unitDto.battleSectionCnt]),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0.0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				(unitDto.battleMotionCnt < 3) ? UnitUtil.getAtkMotionY(2):UnitUtil.getAtkMotionY(3),
				0.5f,
				0.1875f,
				1.0f,
				1.0f,
				1.0f,
				1.0f);
	}
}
