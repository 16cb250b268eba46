/*
 * Draws a critical-hit sequence in which this unit strikes the target, rises away along an arc,
 * and then moves back, with critical() called once per frame. critical() chooses among the
 * inherited section1, then section02, section3, section4 and sectionEnd. It uses the inherited
 * BASE_MOTION_1 and BASE_MOTION_2 along with this class's bounds 49, 57 and 70, and resets the
 * motion counters on each phase's first frame. ATK_UP_Y lifts the target in section02 and lowers
 * it in section3. Damage is 20 at count 12 of section02 and 80 at count 7 of section3, and camera
 * movement runs from that second hit until frame 49.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * ユニットのモーションを管理するクラス(002 角に飛ばして打つやつ)<br>
 *
 */
public class UnitMotion003 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	// 攻撃フェーズの計算
	protected static final int BASE_MOTION_3 = 49;
	/**
	 * Section4 spans frames 49 to 56, eight counts.
	 */
	protected static final int BASE_MOTION_4 = 57;
	protected static final int BASE_MOTION_END = 70;

	/**
	 * Target lift heights, 10 entries. damageMotionEx reads index count-8, covering counts 8 to 17
	 * and rising to 0.69; section3 reads index 9-count for counts 0 to 9 to bring the target back
	 * down.
	 */
	protected static final float[] ATK_UP_Y = new float[] {
		 0.00f, 
		 0.00f, 
		 0.16f, 
		 0.30f, 
		 0.42f, 
		 0.52f, 
		 0.60f,  
		 0.65f, 
		 0.68f, 
		 0.69f,
	};
	/**
	 * This unit's arc in section3: X grows to 0.50 while Y peaks at 0.63 and returns to 0. The 17
	 * entries are read at the section counter and at two and four counts behind it, so section3
	 * must not run past count 16.
	 */
	protected static final float[] BASE_UP_X = new float[] {
		 0.00f, 0.00f, 0.18f, 0.26f, 0.30f, 0.33f, 0.36f,  
		 0.38f, 0.40f, 0.42f, 0.44f, 0.46f, 0.47f, 0.48f, 
		 0.49f, 0.50f, 0.50f
	};
	protected static final float[] BASE_UP_Y = new float[] {
		 0.00f, 0.00f, 0.20f, 0.36f, 0.48f, 0.56f, 0.60f,  
		 0.62f, 0.63f, 0.62f, 0.6f, 0.5f, 0.4f, 0.3f,
		 0.2f, 0.0f, 0.0f
	};
	/**
	 * Section4 starts this unit at getDistance plus the last BASE_UP_X (0.50) and subtracts 0.07
	 * per count. At count 7 it has moved 0.49 back, leaving it 0.01 beyond getDistance.
	 */
	protected static final float MOVE_BACK_X = 0.07f;
	
	/**
	 * 初期化を実施する<br>
	 */
	public void init() {

		super.init();
		// The local constant hides the superclass field, so the value is written through super.
		super.BASE_MOTION_END = 70;
	}

	/**
	 * ユニットのクリティカルを描画する<br>
	 * 
	 * @param gl
	 * @param dto
	 * @return boolean
	 */
	public boolean critical(GL10 gl, UnitDto dto) {
		
		// 構え
		if (frameCnt < BASE_MOTION_1) {
			
			section1(gl, dto);

		} else if (frameCnt < BASE_MOTION_2) {
			
			if (frameCnt == BASE_MOTION_1) {
				// The sound plays once, on the phase's first frame.
				this.initMotionCnt();
				
				// 盾で隠す動作SE
				SoundUtil.battleSe(10);
			}
			
			// The hit pose starts at count 8, the first count for which ATK_UP_Y[count-8] is in
			// range. While the pose is shown, damageMotionEx halves the target's alpha on every
			// frame whose frameCnt is divisible by 3.
			section02(gl, dto, (unitDto.battleSectionCnt >= 8));
			
		} else if (frameCnt < BASE_MOTION_3) {
			
			if (frameCnt == BASE_MOTION_2) {
				this.initMotionCnt();
			}
			
			section3(gl, dto);
			
		} else if (frameCnt < BASE_MOTION_4) {
			
			if (frameCnt == BASE_MOTION_3) {
				this.initMotionCnt();
				
				// Clears the flag that section3 raised at count 7.
				Global.battleDto.cameraMoveFlg = false;
			}
			
			// The target stands while this unit returns along MOVE_BACK_X, drawn with texture row
			// 0.
			section4(gl, dto);
			
		} else if (frameCnt < BASE_MOTION_END) {
			
			if (frameCnt == BASE_MOTION_4) {
				this.initMotionCnt();
			}
			
			sectionEnd(gl, dto);

		} else {
			
			// 基本モーション
			stand(gl, unitDto);
			// Both units are drawn standing, unitDto as this motion's unit and dto as the other
			// unit.
			stand(gl, dto);
		}

		//ウェイトをカウントアップする
		plusMotion();

		// Becomes true five frames after section3 begins rather than at a later phase boundary.
		// BASE_MOTION_2 comes from the superclass.
		return (frameCnt < BASE_MOTION_2 + 5) ? false : true;
	}
	
	/**
	 * 構えモーションを実施する<br>
	 * 
	 * @param gl
	 * @param dto
	 * @param damageFlg
	 */
	protected void section02(GL10 gl, UnitDto dto, boolean damageFlg) {
		
		// ユニットを高速移動させた際のダメージモーション
		damageMotionEx(gl, dto, damageFlg);
		
		// ■0.5sec ユニット突進
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0.0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
				0.5f,
				0.1875f,
				1.0f, 1.0f, 1.0f, 1.0f
		);
		
		// The first hit, 20 points, lands at count 12; section3 deals the remaining 80.
		if (unitDto.battleSectionCnt == 12) {
			// ダメージ処理
			this.damage(20);
		}
	}
	
	/**
	 * 全身が隠れるダメージモーション
	 * 
	 * @param gl
	 * @param dto
	 * @param damageFlg [ true -> for Damage, false -> for Not Damage ]
	 */
	protected void damageMotionEx(GL10 gl, UnitDto dto, boolean damageFlg) {

		// ユニットダメージモーション
		if (damageFlg) {

			// for Damage
			GraphicUtil.setBasicTexture(
					gl,
					dto.battleX + (dto.enemyFlg ? -0.020f : 0.020f),
					dto.battleY + ATK_UP_Y[this.unitDto.battleSectionCnt-8],
					dto.battleUnitSizeX,
					dto.battleUnitSizeY,
					0.0f, dto.texture,
					UnitUtil.getHitMotionX(dto.enemyFlg),
					UnitUtil.getHitMotionY(),
					0.5f,
					0.1875f,
					1.0f, 1.0f, 1.0f, (this.frameCnt % 3 == 0 ? 0.5f : 1.0f)
			);

		} else {

			// for Not Damage
			stand(gl, dto);
		}
	}

	/**
	 * 防御側 -> 構えモーションを実施する<br>
	 * 
	 * @param gl
	 * @param dto
	 */
	protected void section3(GL10 gl, UnitDto dto) {

		// 防御側
		if (unitDto.battleSectionCnt < 10) {
			
			// 全身が隠れるダメージモーション
			GraphicUtil.setBasicTexture(
					gl,
					dto.battleX + (dto.enemyFlg ? -0.020f : 0.020f),
					dto.battleY + ATK_UP_Y[9 - this.unitDto.battleSectionCnt],
					dto.battleUnitSizeX,
					dto.battleUnitSizeY,
					0.0f, dto.texture,
					UnitUtil.getHitMotionX(dto.enemyFlg),
					UnitUtil.getHitMotionY(),
					0.5f,
					0.1875f,
					1.0f, 1.0f, 1.0f, (this.unitDto.battleSectionCnt < 2 || this.frameCnt % 3 != 0 ? 1.0f : 0.5f)
			);
			
		} else {
			
			// Before count 10, the target flickers on frames divisible by 3, except at counts 0
			// and 1. From count 10 the lowering is done and the target stands.
			stand(gl, dto);
		}

		// 攻撃側
		if (unitDto.battleSectionCnt == 7) {
			
			// カメラ移動開始
			Global.battleDto.cameraMoveFlg = true;
			// Camera movement, sound 10 and the 80-point hit all start at count 7, two counts
			// after the fainter trailing image first appears.
			SoundUtil.battleSe(10);
			this.damage(80);
		}
		
		// The fainter image (alpha 0.4) reads the arc four counts behind; starting at count 5
		// makes its first index 1.
		if (unitDto.battleSectionCnt >= 5) {
			// 残像描画
			GraphicUtil.setBasicTexture(
					gl,
					unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) + BASE_UP_X[unitDto.battleSectionCnt-4] : -getDistance(unitDto) - BASE_UP_X[unitDto.battleSectionCnt-4]),
					unitDto.battleY + BASE_UP_Y[unitDto.battleSectionCnt-4],
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0.0f,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg),
					9.0f / 16.0f,
					0.5f,
					0.1875f,
					0.6f, 0.6f, 1.0f, 0.4f
			);
		}
		
		// The nearer image (alpha 0.6) reads two counts behind, starting at count 3. For example,
		// at count 10 the images use indexes 6 and 8 and the body uses index 10, giving X offsets
		// of 0.36, 0.40 and 0.44.
		if (unitDto.battleSectionCnt >= 3) {
			// 残像描画
			GraphicUtil.setBasicTexture(
					gl,
					unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) + BASE_UP_X[unitDto.battleSectionCnt-2] : -getDistance(unitDto) - BASE_UP_X[unitDto.battleSectionCnt-2]),
					unitDto.battleY + BASE_UP_Y[unitDto.battleSectionCnt-2],
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0.0f,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg),
					9.0f / 16.0f,
					0.5f,
					0.1875f,
					0.8f, 0.8f, 1.0f, 0.6f
			);
		}

		//■ 2.0sec 敵キャラが頭飛んでく...
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) + BASE_UP_X[unitDto.battleSectionCnt] : -getDistance(unitDto) - BASE_UP_X[unitDto.battleSectionCnt]),
				unitDto.battleY + BASE_UP_Y[unitDto.battleSectionCnt],
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0.0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				9.0f / 16.0f,
				0.5f,
				0.1875f,
				1.0f, 1.0f, 1.0f, 1.0f
		);				
	}

	/**
	 * 防御側 -> 構えモーションを実施する<br>
	 * 
	 * @param gl
	 * @param dto
	 */
	protected void section4(GL10 gl, UnitDto dto) {

		// 防御側
		stand(gl, dto);

		// 攻撃側
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + (unitDto.enemyFlg ? (getDistance(unitDto) + BASE_UP_X[BASE_UP_X.length-1]) - (unitDto.battleSectionCnt * MOVE_BACK_X) : -(getDistance(unitDto)  + BASE_UP_X[BASE_UP_X.length-1]) + (unitDto.battleSectionCnt * MOVE_BACK_X)),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0.0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				0.000f,
				0.5f,
				0.1875f,
				1.0f, 1.0f, 1.0f, 1.0f
		);
	}
}
