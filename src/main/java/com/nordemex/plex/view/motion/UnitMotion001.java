/*
 * Draws a critical-hit sequence in which this motion's unit (unitDto) moves against the target
 * unit (dto), is drawn spinning and rising at the target's position, then drifts back. critical()
 * is called once per frame. It chooses a phase by comparing frameCnt with the phase bounds, resets
 * the motion counters with initMotionCnt on the first frame of each phase, and delegates drawing
 * to section1, section02, section3 and sectionEnd. Damage comes in two steps, 40 at frame 28 and
 * 60 at frame 62. Global.battleDto.cameraMoveFlg is raised inside section3 and cleared six frames
 * into the last phase.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * ユニットのモーションを管理するクラス(000)<br>
 *
 */
public class UnitMotion001 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	// 攻撃フェーズの計算
	protected static final int BASE_MOTION_2 = 28;
	/**
	 * Section3 runs from frame 28 to frame 61, and it indexes ATK_UP_Y by battleSectionCnt.
	 * Changing this bound or BASE_MOTION_2 without resizing the table would let the last counts
	 * index past its end.
	 */
	protected static final int BASE_MOTION_3 = 62;
	/**
	 * The last phase covers frames 62 to 74, 13 frames in all; from frame 75 on, critical() only
	 * draws both units standing.
	 */
	protected static final int BASE_MOTION_END = 75;

	/**
	 * Vertical offsets indexed by battleSectionCnt in section3: 34 entries, one for each count 0 to
	 * 33 of the launch phase (frames 28 to 61).
	 */
	protected static final float[] ATK_UP_Y = new float[] {
		 0.00f, 
		 0.00f, 
		 0.30f, 0.55f, 0.75f, 0.90f, 1.00f, 1.05f, 1.07f, 1.07f, 
		 1.07f, 1.07f, 1.07f, 1.07f, 1.07f, 1.07f, 1.07f, 1.07f,
		 1.07f, 1.07f, 1.07f, 1.05f, 1.00f, 0.90f, 0.75f, 0.55f, 
		 0.30f, 0.00f, 0.16f, 0.24f, 0.28f, 0.24f, 0.16f, 0.00f,
	};
	
	/**
	 * 初期化を実施する<br>
	 */
	public void init() {

		super.init();
		// The local constant of the same name hides the inherited field, so the value is written
		// through super to reach the superclass's field. The local constant is seen only by code
		// in this class.
		super.BASE_MOTION_END = 75;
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
			
			// BASE_MOTION_1 is not declared in this class, so the inherited value marks the end of
			// the opening phase.
			section1(gl, dto);

		} else if (frameCnt < BASE_MOTION_2) {
			
			if (frameCnt == BASE_MOTION_1) {
				// The condition holds only on the frame equal to the phase's lower bound, so the
				// counter reset happens once, as the phase starts.
				this.initMotionCnt();
			}
			
			// The target is switched to its hit pose only once battleSectionCnt passes 8.
			section02(gl, dto, (unitDto.battleSectionCnt > 8));
			
		} else if (frameCnt < BASE_MOTION_3) {
			
			if (frameCnt == BASE_MOTION_2) {
				this.initMotionCnt();
				
				// This is the first of two hits, 40 here and 60 at frame 62.
				this.damage(40);
				
				// 体力を移動させた際のSE
				SoundUtil.battleSe(10);
			}
			
			section3(gl, dto);
			
		} else if (frameCnt < BASE_MOTION_END) {
			
			if (frameCnt == BASE_MOTION_3) {
				this.initMotionCnt();
				
				this.damage(60);
			}

			// At frame 68 this clears the camera flag that section3 raised at count 27.
			if (frameCnt == BASE_MOTION_3+6) {
				Global.battleDto.cameraMoveFlg = false;
			}
			
			sectionEnd(gl, dto);

		} else {
			
			// 基本モーション
			stand(gl, unitDto);
			// Both units are drawn standing: unitDto is the field this motion animates, and dto is
			// the other unit passed in.
			stand(gl, dto);
		}

		//ウェイトをカウントアップする
		plusMotion();

		// Returns false through frame 61 and true from frame 62, the frame of the second hit. The
		// check runs after plusMotion.
		return (frameCnt < BASE_MOTION_3) ? false : true;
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
		damageMotion(gl, dto, damageFlg);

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
	}

	/**
	 * The damage flag holds the target in its hit pose for counts 0 to 3 and 29 to 33 and gives it
	 * the other pose in between. The counts then select one of three poses for this unit: spinning
	 * while rising (0 to 14), a held 90-degree tilt (15 to 28), and a slide with the tilt reduced
	 * (29 to 33).
	 */
	protected void section3(GL10 gl, UnitDto dto) {
		// ユニットを高速移動させた際のダメージモーション
		damageMotion(gl, dto, unitDto.battleSectionCnt < 4 || unitDto.battleSectionCnt > 4*7);
		
		// X defaults to the target's X, so from count 2 onward this unit is drawn at the target's
		// position.
		float enemyX = dto.battleX;
		// For counts 0 and 1, this unit is instead pushed past getDistance by 0.04 per count:
		// count 0 adds 0.040 and count 1 adds 0.080.
		if (unitDto.battleSectionCnt < 2) {
			// 思いっきりのけぞる
			enemyX = unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) + (unitDto.battleSectionCnt+1) * 0.040f : -getDistance(unitDto) - (unitDto.battleSectionCnt+1) * 0.040f);
		}
		
		// ■1.33sec 敵キャラが頭飛んでく...
		if (unitDto.battleSectionCnt < 15) {

			// The trailing image uses the height from two counts earlier, and this guard keeps the
			// index cnt-2 from going negative. Both images rotate by (cnt+1)*45 degrees, for
			// example 45 at count 0 and 675 at count 14, with the sign flipped for enemies.
			if (1 < unitDto.battleSectionCnt) {
				// 残像描画
				GraphicUtil.setBasicTexture(
						gl,
						enemyX,
						unitDto.battleY + ATK_UP_Y[unitDto.battleSectionCnt-2],
						unitDto.battleUnitSizeX,
						unitDto.battleUnitSizeY,
						(unitDto.battleSectionCnt + 1) * (unitDto.enemyFlg ? -45.0f : 45.0f),
						unitDto.texture,
						UnitUtil.getAtkMotionX(unitDto.enemyFlg),
						0.59375f,
						0.5f,
						0.1875f,
						0.6f, 0.6f, 1.0f, 0.4f
				);
			}
			// 本体
			GraphicUtil.setBasicTexture(
					gl,
					enemyX,
					unitDto.battleY + ATK_UP_Y[unitDto.battleSectionCnt],
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					(unitDto.battleSectionCnt + 1) * (unitDto.enemyFlg ? -45.0f : 45.0f),
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg),
					0.59375f,
					0.5f,
					0.1875f,
					1.0f, 1.0f, 1.0f, 1.0f
			);
			
		} else {
			
			// Counts 15 to 28 hold the 90-degree tilt. Counts 29 to 33 shift X by 0.06 per count
			// past 27 (0.12 at 29, 0.36 at 33) and halve the tilt to 45 degrees from count 32.
			if (29 > unitDto.battleSectionCnt) {

				// Count 27 raises the camera flag, and critical clears it at frame 68.
				if (27 == unitDto.battleSectionCnt) {
					// カメラ移動開始 (カメラ移動は背景描画の前にセット)
					Global.battleDto.cameraMoveFlg = true;
				}
				
				// At count 15 itself no trailing image is drawn, so the first frame after leaving
				// the spinning branch shows only the body.
				if (15 < unitDto.battleSectionCnt) {
					// 残像描画
					GraphicUtil.setBasicTexture(
							gl,
							enemyX,
							unitDto.battleY + ATK_UP_Y[unitDto.battleSectionCnt-2],
							unitDto.battleUnitSizeX,
							unitDto.battleUnitSizeY,
							unitDto.enemyFlg ? -90.0f : 90.0f,
							unitDto.texture,
							UnitUtil.getAtkMotionX(unitDto.enemyFlg),
							0.59375f,
							0.5f,
							0.1875f,
							0.6f, 0.6f, 1.0f, 0.4f
					);
				}
				
				// 本体
				GraphicUtil.setBasicTexture(
						gl,
						enemyX,
						unitDto.battleY + ATK_UP_Y[unitDto.battleSectionCnt],
						unitDto.battleUnitSizeX,
						unitDto.battleUnitSizeY,
						unitDto.enemyFlg ? -90.0f : 90.0f,
						unitDto.texture,
						UnitUtil.getAtkMotionX(unitDto.enemyFlg),
						0.59375f,
						0.5f,
						0.1875f,
						1.0f, 1.0f, 1.0f, 1.0f
				);

			} else {
				
				// ■0.5sec リズムを刻みながらカメラが戻る
				GraphicUtil.setBasicTexture(
						gl,
						enemyX + ((unitDto.enemyFlg ? -0.060f : 0.060f) * (unitDto.battleSectionCnt - 27)),
						unitDto.battleY + ATK_UP_Y[unitDto.battleSectionCnt],
						unitDto.battleUnitSizeX,
						unitDto.battleUnitSizeY,
						(unitDto.enemyFlg ? -90.0f : 90.0f) / (unitDto.battleSectionCnt < 32 ? 1.0f : 2.0f),
						unitDto.texture,
						UnitUtil.getAtkMotionX(unitDto.enemyFlg),
						0.59375f,
						0.5f,
						0.1875f,
						1.0f, 1.0f, 1.0f, 1.0f
				);
			}
		}
	}
}
