/*
 * Plays a gunfire special attack, one frame per critical call. Frame 0 builds six hidden bullet
 * UnitDtos beside the acting unit. Until frame 46, section draws the unit firing, reveals bullets,
 * moves every visible bullet and deals damage. The first five bullets appear during a rapid volley
 * in sections 0–19 and the sixth with a final shot at section 32. From frame 47 both units stand
 * and bullets are no longer drawn.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion062 extends AbstractMotion implements UnitMotion {
	private static final long serialVersionUID = 1L;
	/* モーション */
	/** 攻撃モーション */
	protected static final int MOTION_1 = 47;
	/** 通常攻撃モーション終了 */
	protected static final int BASE_MOTION_END = MOTION_1 + 13;
	/** 弾リスト */
	private List<UnitDto> gunDtoList;
	/** 発射済みの弾数 */
	private int gunCnt = 0;
	/**
	 * Initializer
	 */
	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = BASE_MOTION_END;
	}
	/**
	 * 必殺技
	 */
	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		if (frameCnt == 0) {
			gunCnt = 0;
			gunDtoList = new ArrayList<UnitDto>();
			for (int loop = 0; loop < 6; loop++) {
				UnitDto gunDto = new UnitDto();
				// Bullets start 0.15 toward positive X for an enemy and toward negative X
				// otherwise. They move 0.15 per drawn frame and stay hidden while deadFlg is true.
				gunDto.battleX = this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.15f : -0.15f);
				gunDto.battleY = this.unitDto.battleY;
				gunDto.battleSpd = 0.15f;
				gunDto.deadFlg = true;
				gunDtoList.add(gunDto);
			}
		}
		if (frameCnt < MOTION_1) {
			section(gl , unitDto);
		} else {
			if (this.frameCnt == MOTION_1){
				Global.battleDto.cameraMoveFlg = false;
			}
			stand(gl , this.unitDto);
			stand(gl , unitDto);
		}
		plusMotion();
		// Reports true from frame 39, eight frames before the attack ends at 47.
		return this.frameCnt >= MOTION_1 - 8;
	}
	/**
	 * 攻撃
	 * @param gl
	 * @param dto
	 */
	protected void section(GL10 gl, UnitDto dto) {
		// dto is drawn in its damage motion, with the flag true for sections 0–9.
		damageMotion(gl, dto, 10 > unitDto.battleSectionCnt);
		if (unitDto.battleSectionCnt == 37){
			Global.battleDto.cameraMoveFlg = true;
		}
		// Reveals one bullet each time battleMotionNoWaitCnt is 3, capped at five so that index 5
		// is left for the final shot.
		if (unitDto.battleMotionNoWaitCnt == 3 && gunCnt < 5) {
			gunDtoList.get(gunCnt).deadFlg = false;
			gunCnt++;
		}
		if (unitDto.battleSectionCnt < 20) {
			GraphicUtil.setBasicTexture(gl,
				unitDto.battleX,
				unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleMotionNoWaitCnt),
				0.5f, 0.1875f, 1, 1, 1 , 1);
			if (unitDto.battleSectionCnt == 6) {
				SoundUtil.battleSe(21);
			}
			if (unitDto.battleSectionCnt == 18) {
				SoundUtil.battleSe(21);
			}
			// Hits land at sections 3, 8, 13 and 18, four hits of 10, which with the 60 at section
			// 36 totals 100.
			if (unitDto.battleSectionCnt % 5 == 3) {
				damage(10);
			}
		} else {
			if (unitDto.battleSectionCnt == 20) {
				// Resets battleWaitCnt and battleMotionCnt for the second firing pose. Its sprite
				// row follows battleMotionCnt until section 36 and then stays at row 3.
				unitDto.battleWaitCnt = 0;
				unitDto.battleMotionCnt = 0;
			}
			if (unitDto.battleSectionCnt == 32) {
				gunDtoList.get(gunCnt).deadFlg = false;
				SoundUtil.battleSe(21);
			}
			if (unitDto.battleSectionCnt == 36) {
				damage(60);
			}
			GraphicUtil.setBasicTexture(gl,
				unitDto.battleX,
				unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleSectionCnt < 36 ? unitDto.battleMotionCnt : 3),
				0.5f, 0.1875f, 1, 1, 1 , 1);
		}
		for (UnitDto gunDto : gunDtoList) {
			if (gunDto.deadFlg) {
				continue;
			}
			GraphicUtil.setBasicTexture(gl, gunDto.battleX, gunDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.75f,
				0.5f, 0.1875f, 1, 1, 1 , 1);
			// Bullets move after they are drawn, so each one first appears at its start point.
			if (unitDto.enemyFlg) {
				gunDto.battleX += gunDto.battleSpd;
			} else {
				gunDto.battleX -= gunDto.battleSpd;
			}
		}
	}
}
