/*
 * Plays a critical-hit volley: the unit holds an attack pose while arrows from a pool of 40 fly
 * out, each launching another at random once it is far enough out. critical builds the pool on
 * frame 0 with one arrow live and drives the shared camera flag from frameCnt. section01 moves the
 * live arrows, deals repeated small damage and recycles arrows that leave the field.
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

public class UnitMotion039 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/** モーションの終了カウンタ */
	protected static final int BASE_MOTION_END = 65;

	/** 矢 */
	private List<UnitDto> arrowDtoList;

	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto enemyUnitDto) {

		if (frameCnt == 0) {
			arrowDtoList = new ArrayList<UnitDto>();

			for (int i = 0; i < 40; i++) {
				// rowY runs from 0.20 to 0.46 in steps of 0.02, so arrows start between 0.06 below
				// and 0.20 above battleY, 0.4 out on the side enemyFlg selects. Speed is 0.1 or
				// 0.2 per frame.
				float rowY = (CommonUtil.random.nextInt(14) + 10) * 0.02f;
				
				UnitDto arrowDto = new UnitDto();
				arrowDto.battleX = unitDto.battleX + (unitDto.enemyFlg ? 0.4f : -0.4f);
				arrowDto.battleY = unitDto.battleY + 0.4f - rowY;
				arrowDto.battleUnitSizeX = unitDto.battleUnitSizeX + CommonUtil.random.nextFloat() / 8;
				arrowDto.battleUnitSizeY = unitDto.battleUnitSizeY + CommonUtil.random.nextFloat() / 8;
				arrowDto.battleSpd = (CommonUtil.random.nextInt(2) + 1) * 0.1f;
				arrowDto.deadFlg = true;
				// Only the first arrow starts live; the rest wait with deadFlg set until a flying
				// arrow activates them.
				if (i == 0) {
					arrowDto.deadFlg = false;
				}
				
				arrowDtoList.add(arrowDto);
			}

		}

		if (frameCnt == 8) {
			// 攻撃音
			SoundUtil.battleSe(35);
		}

		if (frameCnt < BASE_MOTION_END) {
			section01(gl, enemyUnitDto);

		} else {
			stand(gl, unitDto);
			stand(gl, enemyUnitDto);
		}

		plusMotion();

		// The camera move is on only for frames 41-59 and is cleared on every other frame.
		if (frameCnt > 40 && frameCnt < 60) {
			Global.battleDto.cameraMoveFlg = true;
		} else {
			Global.battleDto.cameraMoveFlg = false;
		}

		if (frameCnt >= 55) {
			return true;
		}
		return false;
	}

	protected void section01(GL10 gl, UnitDto enemyUnitDto) {
		// 硬直描画準備
		super.damageMotion(gl, enemyUnitDto, true);

		// ユニットの表示
		if (unitDto.battleSectionCnt < 48) {

			// 攻撃モーションの表示
			GraphicUtil.setBasicTexture(gl,
					unitDto.battleX,
					unitDto.battleY,
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg),
					UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
					0.5f,
					0.1875f,
					1,
					1,
					1,
					1);

		} else {
			stand(gl, unitDto);
		}

		// Deals damage at counts 6, 12, 18 and so on; the > 5 test excludes count 0.
		if (unitDto.battleSectionCnt > 5 && unitDto.battleSectionCnt % 6 == 0) {
			damage(10);
		}

		for (UnitDto arrowDto : arrowDtoList) {
			if (arrowDto.deadFlg) {
				continue;
			}

			// 矢の表示
			GraphicUtil.setBasicTexture(gl,
					arrowDto.battleX,
					arrowDto.battleY,
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0,
					unitDto.texture,
					UnitUtil.getAtkMotionX(unitDto.enemyFlg),
					0.75f,
					0.5f,
					0.1875f,
					1,
					1,
					1,
					1);

			float moveX = 0f;
			if (unitDto.enemyFlg) {
				arrowDto.battleX += arrowDto.battleSpd;
				moveX = arrowDto.battleX - unitDto.battleX;
			} else {
				arrowDto.battleX -= arrowDto.battleSpd;
				moveX = unitDto.battleX - arrowDto.battleX;
			}

			// 一定距離進んだら次の矢をランダムに発射
			if (moveX >= 0.5f && !arrowDto.dummyFlg) {
				if (unitDto.battleSectionCnt < 48) {
					UnitDto dummyArrowDto = arrowDtoList.get(CommonUtil.random.nextInt(arrowDtoList.size()));
					if (dummyArrowDto.deadFlg) {
						dummyArrowDto.deadFlg = false;
						arrowDto.dummyFlg = true;
					}
				}
			}
			
			// An arrow at |x| >= 2 goes back to the pool: it is hidden, returned to its start x
			// and has its launch flag cleared, so it can fly again.
			if (Math.abs(arrowDto.battleX) >= 2) {
				arrowDto.deadFlg = true;
				arrowDto.battleX = unitDto.battleX + (unitDto.enemyFlg ? 0.4f : -0.4f);
				arrowDto.dummyFlg = false;
			}
		}
	}
}
