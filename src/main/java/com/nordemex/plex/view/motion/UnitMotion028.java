/*
 * Plays a rapid-fire arrow critical. On frame 0, critical fills a pool of 50 arrow UnitDto
 * objects. section01 then draws the attacker's stance by battleSectionCnt and moves every live
 * arrow, reviving a pooled one whenever an arrow has flown far enough. Firing happens in two
 * windows: straight shots before count 32, and a spread volley from 37 to 67. Between and after
 * them the attacker rises and sinks, and each window deals damage every third count. The shared
 * camera flag is set at frame 20 and cleared at frame 70.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * ******** アルティメット連射 ********
 * 
 * 矢キャラを用意しておいて、一定時間射出する
 *
 */
public class UnitMotion028 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/**
	 * section01 runs for frames 0–79, so the standing branch in critical is reached only from
	 * frame 80.
	 */
	protected static final int MOTION_1 = 80;

	protected static final int BASE_MOTION_END = 80;

	//矢
	private List<UnitDto> arrowDtoList;

	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = 80;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto atkUnitDto) {

		if (frameCnt == 0) {
			// The pool exists only after critical has passed frame 0, which section01 relies on.
			// Every arrow starts dead except the first, which flies at once.
			arrowDtoList = new ArrayList<UnitDto>();

			for (int i = 0; i < 50; i ++) {
				// nextInt(14) yields 0 to 13, so each arrow starts 0.10 to 0.23 below the
				// attacker; its speed is 0.1 or 0.2 per move.
				float plusY = (CommonUtil.random.nextInt(14) + 10) * 0.01f;

				UnitDto arrowDto = new UnitDto();
				arrowDto.battleX = unitDto.battleX + (unitDto.enemyFlg ? 0.2f : -0.2f);
				arrowDto.battleY = unitDto.battleY - plusY;
				arrowDto.battleSpd = (1 + CommonUtil.random.nextInt(2)) * 0.1f;
				arrowDto.battleSpdY = 0;
				arrowDto.deadFlg = true;

				//最初の1本だけ射出する
				if (i == 0) {
					arrowDto.deadFlg = false;
				}

				arrowDtoList.add(arrowDto);
			}
		}

		if (frameCnt < MOTION_1) {
			section01(gl, atkUnitDto);
		} else {
			stand(gl, unitDto);

			stand(gl, atkUnitDto);
		}
		plusMotion();

		// BASE_MOTION_END − 10 is frame 70, ten frames after the completion flag turns true.
		if (this.frameCnt == 20) {
			Global.battleDto.cameraMoveFlg = true;
		} else if (this.frameCnt == BASE_MOTION_END - 10) {
			Global.battleDto.cameraMoveFlg = false;
		}

		//攻撃完了フラグ
		return frameCnt >= BASE_MOTION_END - 20;	//60

	}

	//矢の連射
	protected void section01(GL10 gl, UnitDto atkUnitDto) {

		damageMotion(gl, atkUnitDto, true);

		// Sound 37 repeats every 15 counts: 15 and 30 fall in the straight window, 45 and 60 in
		// the spread one.
		if (unitDto.battleSectionCnt == 15
			|| unitDto.battleSectionCnt == 30
			|| unitDto.battleSectionCnt == 45
			|| unitDto.battleSectionCnt == 60
			) {
			SoundUtil.battleSe(37);
		}

		// Branch order matters. The third test, count <= 36, catches only counts 32–36, lifting
		// the stance 0.1 to 0.5 to meet the spread stance's +0.50. Counts 68–72 lower it back from
		// 0.5 to 0.1.
		if (unitDto.battleSectionCnt < 32) {

			if (unitDto.battleSectionCnt > 4) {
				// The first hit is 10 at count 6, then 5 on counts 9, 12 … 30.
				if (unitDto.battleSectionCnt % 3 == 0) {
					damage(unitDto.battleSectionCnt == 6 ? 10 : 5);
				}
			}

			//------------------------------- 構え-------------------
			GraphicUtil.setBasicTexture(gl
					, unitDto.battleX
					, unitDto.battleY
					, unitDto.battleUnitSizeX
					, unitDto.battleUnitSizeY
					, 0f
					, unitDto.texture
					, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
					, UnitUtil.getAtkMotionY(unitDto.battleMotionCnt)
					, 0.5f
					, 0.1875f
					, 1
					, 1
					, 1
					, 1
				);
		} else if (unitDto.battleSectionCnt > 36 && unitDto.battleSectionCnt < 68) {

			// The spread window repeats the pattern: 10 at count 42, then 5 on 45, 48 … 66.
			if (unitDto.battleSectionCnt > 40) {
				if (unitDto.battleSectionCnt % 3 == 0) {
					damage(unitDto.battleSectionCnt == 42 ? 10 : 5);
				}
			}

			//------------------------------- 構え(少しひねる)-------------------
			GraphicUtil.setBasicTexture(gl
					, unitDto.battleX
					, unitDto.battleY + 0.50f
					, unitDto.battleUnitSizeX
					, unitDto.battleUnitSizeY
					, unitDto.enemyFlg ? -20 : 20
					, unitDto.texture
					, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
					, UnitUtil.getAtkMotionY(unitDto.battleMotionCnt)
					, 0.5f
					, 0.1875f
					, 1
					, 1
					, 1
					, 1
				);
		} else if (unitDto.battleSectionCnt <= 36) {
			//------------------------------- section1_5_1-------------------
			GraphicUtil.setBasicTexture(gl
					, unitDto.battleX
					, unitDto.battleY + (unitDto.battleSectionCnt - 31) * 0.1f
					, unitDto.battleUnitSizeX
					, unitDto.battleUnitSizeY
					, 0f
					, unitDto.texture
					, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
					, UnitUtil.getAtkMotionY(unitDto.battleMotionCnt)
					, 0.5f
					, 0.1875f
					, 1
					, 1
					, 1
					, 1
				);
		} else  if (unitDto.battleSectionCnt >= 68 && unitDto.battleSectionCnt < 73) {
			//------------------------------- section1_5_2-------------------
			GraphicUtil.setBasicTexture(gl
					, unitDto.battleX
					, unitDto.battleY + (73 - unitDto.battleSectionCnt) * 0.1f
					, unitDto.battleUnitSizeX
					, unitDto.battleUnitSizeY
					, 0f
					, unitDto.texture
					, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
					, UnitUtil.getAtkMotionY(unitDto.battleMotionCnt)
					, 0.5f
					, 0.1875f
					, 1
					, 1
					, 1
					, 1
				);
		} else {
			//------------------------------- section1_6-------------------
			stand(gl, unitDto);
		}

		//矢を射出
		for (UnitDto arrowDto : arrowDtoList) {

			// Dead arrows wait in the pool to be revived and are neither drawn nor moved.
			if (arrowDto.deadFlg) {
				continue;
			}

			GraphicUtil.setBasicTexture(gl
					, arrowDto.battleX
					, arrowDto.battleY
					, unitDto.battleUnitSizeX
					, unitDto.battleUnitSizeY
					, arrowDto.battleRotate // Z軸外周回転 角度
					, unitDto.texture
					, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
					, 0.75f
					, 0.5f
					, 0.1875f
					, 1
					, 1
					, 1
					, 1
				);

			// arrowSpace is the horizontal distance from the shooter after this move. At speed 0.2
			// from a 0.2 start it reads 0.4, 0.6, then 0.8, triggering the next shot on the third
			// move.
			float arrowSpace;
			if (unitDto.enemyFlg) {
				arrowDto.battleX += arrowDto.battleSpd;
				arrowDto.battleY += arrowDto.battleSpdY;
				arrowSpace = unitDto.battleX - arrowDto.battleX;
			} else {
				arrowDto.battleX -= arrowDto.battleSpd;
				arrowDto.battleY += arrowDto.battleSpdY;
				arrowSpace = unitDto.battleX - arrowDto.battleX;
			}

			//一定距離進んだら次の矢を射出する
			if (Math.abs(arrowSpace) >= 0.7f && !arrowDto.dummyFlg
				&& (unitDto.battleSectionCnt < 32
					|| (unitDto.battleSectionCnt > 36 && unitDto.battleSectionCnt < 68)
					)
				) {

				// The pick spans the whole pool and may be a live arrow or this one. Then nothing
				// is revived, and since dummyFlg stays false, this arrow retries on the next
				// frame. In the spread window the picked arrow is repositioned before the dead
				// check.
				UnitDto targetArrowDto = arrowDtoList.get(CommonUtil.random.nextInt(arrowDtoList.size()));
				if (unitDto.battleSectionCnt > 36) {

					//------------------------------- 広がる矢-------------------
					targetArrowDto.battleX = unitDto.battleX + (unitDto.enemyFlg ? 0.30f : -0.30f);
					targetArrowDto.battleY = unitDto.battleY + 0.22f;
					// Lower starts get steeper drops and tilts. For example, case 2 starts 0.20
					// above and falls 0.16 per move at 30 degrees. The tilt sign flips for an
					// enemy attacker.
					switch (CommonUtil.random.nextInt(3)) {
					case 0:
						targetArrowDto.battleY = unitDto.battleY + 0.24f;
						targetArrowDto.battleRotate = unitDto.enemyFlg ? -14 : 14;
						targetArrowDto.battleSpd = 0.27f;
						targetArrowDto.battleSpdY = -0.08f;
						break;
					case 1:
						targetArrowDto.battleY = unitDto.battleY + 0.22f;
						targetArrowDto.battleRotate = unitDto.enemyFlg ? -22 : 22;
						targetArrowDto.battleSpd = 0.25f;
						targetArrowDto.battleSpdY = -0.12f;
						break;
					case 2:
						targetArrowDto.battleY = unitDto.battleY + 0.20f;
						targetArrowDto.battleRotate = unitDto.enemyFlg ? -30 : 30;
						targetArrowDto.battleSpd = 0.23f;
						targetArrowDto.battleSpdY = -0.16f;
						break;
					default:
						break;
					}
				}

				if (targetArrowDto.deadFlg ) {
					targetArrowDto.deadFlg = false;
					// dummyFlg keeps this arrow from spawning another; it is cleared only when the
					// arrow is recycled.
					arrowDto.dummyFlg = true;
				}
			}
			// Recycling tests absolute screen X, not distance from the shooter. The arrow returns
			// to 0.20 in front of the attacker but keeps its Y and speeds until a spread reset
			// changes them.
			if (Math.abs(arrowDto.battleX) >= 1.8f) {
				arrowDto.deadFlg = true;
				arrowDto.battleX = unitDto.battleX + (unitDto.enemyFlg ? 0.20f : -0.20f);
				arrowDto.dummyFlg = false;
			}
		}

	}

}
