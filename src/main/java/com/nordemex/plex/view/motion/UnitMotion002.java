/*
 * Draws a critical-hit sequence in which this unit first slides along the BASE_BACK tables and
 * then strikes the target repeatedly, with critical() called once per frame. This class declares
 * its own BASE_MOTION_1 of 13, giving these phases: section01 (frames 0 to 12), the inherited
 * section2 (13 to 28), section3 (29 to 54), sectionEnd (55 to 67), then standing poses. The first
 * frame of each later phase resets the motion counters. Frame 29 raises the camera flag and deals
 * 40, section3 adds four hits of 15, and frame 55 clears the flag.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * ユニットのモーションを管理するクラス(001)<br>
 *
 */
public class UnitMotion002 extends AbstractMotion implements UnitMotion {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	// 攻撃フェーズの計算
	protected static final int BASE_MOTION_1 = 13;
	protected static final int BASE_MOTION_2 = 29;
	protected static final int BASE_MOTION_3 = 55;
	protected static final int BASE_MOTION_END = 68;

	/**
	 * 初期化を実施する<br>
	 */
	public void init() {

		super.init();
		// The local constant hides the inherited field, so only this write through super changes
		// the superclass's value.
		super.BASE_MOTION_END = 68;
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
			
			// This calls this class's section01, not the inherited section1.
			section01(gl, dto);

		} else if (frameCnt < BASE_MOTION_2) {
			
			if (frameCnt == BASE_MOTION_1) {
				this.initMotionCnt();
			}
			
			// Sound 12 plays when the section counter is 6 in this phase; section3 plays it again
			// at counts 6 and 20.
			if (unitDto.battleSectionCnt == 6) {
				// 体力を移動させた際のSE
				SoundUtil.battleSe(12);
			}
			
			// The flag passed to section2 turns true from count 9.
			section2(gl, dto, (unitDto.battleSectionCnt > 8));
			
		} else if (frameCnt < BASE_MOTION_3) {
			
			if (frameCnt == BASE_MOTION_2) {
				// Camera movement starts together with the 40-point hit as section3 begins; it
				// stops when frame 55 starts the last phase.
				Global.battleDto.cameraMoveFlg = true;
				this.damage(40);
				this.initMotionCnt();
			}
			
			section3(gl, dto);
			
		} else if (frameCnt < BASE_MOTION_END) {
			
			if (frameCnt == BASE_MOTION_3) {
				Global.battleDto.cameraMoveFlg = false;
				this.initMotionCnt();
			}
			
			sectionEnd(gl, dto);

		} else {
			
			// 基本モーション
			stand(gl, unitDto);
			stand(gl, dto);
		}

		//ウェイトをカウントアップする
		plusMotion();

		// Returns false through frame 54 and true once the last phase starts at frame 55.
		return (frameCnt < BASE_MOTION_3) ? false : true;
	}
	
	/**
	 * 構えモーションを実施する<br>
	 * 
	 * @param gl
	 * @param dto
	 */
	protected void section01(GL10 gl, UnitDto dto) {

		// 敵基本モーション
		stand(gl, dto);

		// The BASE_BACK tables are read backward: index 12 minus count runs from 12 down to 0 over
		// the 13 frames, so each table needs at least 13 entries. Enemies are mirrored as 2.0 - x.
		// The fainter image (alpha 0.4) lags four counts behind and appears from count 4.
		if (unitDto.battleSectionCnt >= 4) {
			// 残像描画
			GraphicUtil.setBasicTexture(
					gl,
					unitDto.enemyFlg ? 2.0f - BASE_BACK_X[12 - (unitDto.battleSectionCnt - 4)] : BASE_BACK_X[12 - (unitDto.battleSectionCnt - 4)],
					unitDto.battleY + BASE_BACK_Y[12 - (unitDto.battleSectionCnt - 4)],
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0.0f,
					unitDto.texture,
					UnitUtil.getMoveMotionX(unitDto.enemyFlg),
					UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
					0.5f,
					0.1875f,
					0.6f, 0.6f, 1.0f, 0.4f
			);
		}

		// The nearer image (alpha 0.6) lags two counts behind. For example, at count 6 the two
		// images use indexes 10 and 8, and the body uses index 6.
		if (unitDto.battleSectionCnt >= 2) {
			// 残像描画
			GraphicUtil.setBasicTexture(
					gl,
					unitDto.enemyFlg ? 2.0f - BASE_BACK_X[12 - (unitDto.battleSectionCnt - 2)] : BASE_BACK_X[12 - (unitDto.battleSectionCnt - 2)],
					unitDto.battleY + BASE_BACK_Y[12 - (unitDto.battleSectionCnt - 2)],
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0.0f,
					unitDto.texture,
					UnitUtil.getMoveMotionX(unitDto.enemyFlg),
					UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
					0.5f,
					0.1875f,
					0.8f, 0.8f, 1.0f, 0.6f
			);
		}

		// 本体
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.enemyFlg ? 2.0f - BASE_BACK_X[12 - unitDto.battleSectionCnt] : BASE_BACK_X[12 - unitDto.battleSectionCnt],
				unitDto.battleY + BASE_BACK_Y[12 - unitDto.battleSectionCnt],
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0.0f,
				unitDto.texture,
				UnitUtil.getMoveMotionX(unitDto.enemyFlg),
				UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
				0.5f,
				0.1875f,
				1.0f, 1.0f, 1.0f, 1.0f
		);
	}

	/**
	 * The target is held in its hit pose for all of frames 29 to 54.
	 */
	protected void section3(GL10 gl, UnitDto dto) {
		// ユニットを高速移動させた際のダメージモーション
		damageMotion(gl, dto, true);

		if (unitDto.battleSectionCnt == 6) {
			// 体力を移動させた際のSE
			SoundUtil.battleSe(12);
		}

		if (unitDto.battleSectionCnt == 20) {
			// 体力を移動させた際のSE
			SoundUtil.battleSe(12);
		}
		
		// Four hits of 15 land at counts 4, 8, 12 and 16, bringing the total with the earlier 40
		// to 100. After count 16, the texture row stops following battleMotionNoWaitCnt and stays
		// at 3.
		if (unitDto.battleSectionCnt == 4
		 || unitDto.battleSectionCnt == 4 * 2
		 || unitDto.battleSectionCnt == 4 * 3
		 || unitDto.battleSectionCnt == 4 * 4) {
			this.damage(15);
		}

		// 片道
		//■3.5sec移動
		float enemyX = unitDto.battleX;
		//■3.5sec攻撃
		GraphicUtil.setBasicTexture(
				gl,
				enemyX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0.0f, unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY((unitDto.battleSectionCnt < 4*4) ? unitDto.battleMotionNoWaitCnt : 3),
				0.5f,
				0.1875f,
				1.0f, 1.0f, 1.0f, 1.0f
		);
	}
}
