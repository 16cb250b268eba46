/*
 * Plays a shooting critical, one frame per critical() call, choosing one of three timed sections
 * by frameCnt and then showing both units standing. Section01 fires a single shot that hits for
 * 40. Section02 steps forward and fires a chain of bullets held in gunDtoList for six hits of 10.
 * Section03 walks the unit back. gunDtoList is built only on the call where frameCnt is 0, so the
 * sequence must start from that frame before section02 reads the list.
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

/**
 * 射撃OK
 */
public class UnitMotion021 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** モーション定数 */
	protected static final int MOTION_1        = 25;
	/**
	 * Frame boundaries for critical(): section01 runs for frameCnt 0–24, section02 for 25–61 and
	 * section03 for 62–69, and both units stand from 70 on.
	 */
	protected static final int MOTION_2        = 62;
	protected static final int BASE_MOTION_END = 70;

	/** 銃弾リスト */
	private List<UnitDto> gunDtoList;

	@Override
	public void init() {

		super.init();
		// Copies this class's end frame into the base class field of the same name, which the
		// static constant here hides.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto enemyDto) {

		// ダメージフラグ
		boolean endFlg = false;

		// 初期設定
		if(this.frameCnt == 0) {
			// Ten bullets start 0.9 ahead of the shooter, on the side picked by enemyFlg. All
			// start dead except the first, and section02 wakes each next one in turn.
			this.gunDtoList = new ArrayList<UnitDto>();
			for(int i = 0; i < 10; i++) {
				UnitDto dto = new UnitDto();
				dto.battleX = this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.9f : -0.9f);
				dto.battleY = this.unitDto.battleY;
				dto.battleSpd = 0.15f;
				dto.deadFlg = true;
				if(i == 0) dto.deadFlg = false;
				this.gunDtoList.add(dto);
			}
		}

		if     (this.frameCnt < MOTION_1)        section01(gl, enemyDto);
		else if(this.frameCnt < MOTION_2) {
			// On the first frame of a section the motion counters are reset, so battleSectionCnt
			// counts from the section's own start. Camera movement is turned off until a hit turns
			// it back on.
			if(this.frameCnt == MOTION_1) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			section02(gl, enemyDto);
		}
		else if(this.frameCnt < BASE_MOTION_END) {
			if(this.frameCnt == MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			section03(gl, enemyDto);
		}
		else {
			stand(gl, this.unitDto);
			stand(gl, enemyDto);
		}
		// Runs after drawing, so the end check below sees the counters as advanced for this frame.
		plusMotion();

		// The attack counts as finished from frame 57, before section03 and the standing frames
		// have played out.
		if(this.frameCnt < 57) endFlg = false;
		else                   endFlg = true;

		return endFlg;
	}

	protected void section01(GL10 gl, UnitDto enemyDto) {

		// ダメージモーション
		damageMotion(gl, enemyDto, (this.unitDto.battleSectionCnt > 18));

		// 発射用モーション
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY, this.unitDto.battleUnitSizeX + 0, this.unitDto.battleUnitSizeY + 0, 0.0f, this.unitDto.texture, (this.unitDto.battleSectionCnt < 16 ? UnitUtil.getAtkMotionX(this.unitDto.enemyFlg) : UnitUtil.getMoveMotionX(this.unitDto.enemyFlg)), (this.unitDto.battleSectionCnt < 16 ? UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt) : UnitUtil.getMoveMotionY(0)), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		if(this.unitDto.battleSectionCnt == 12) SoundUtil.battleSe(21);
		// The shot appears one count after the firing sound and travels 0.15 per count from 0.3
		// ahead. At count 16 it is 0.3 + 0.6 = 0.9 ahead, where the bullets of section02 start.
		if(this.unitDto.battleSectionCnt > 12) {
			float x = this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.3f : -0.3f);
			GraphicUtil.setBasicTexture(gl, x + (this.unitDto.enemyFlg ? 0.15f : -0.15f) * (this.unitDto.battleSectionCnt - 12), this.unitDto.battleY, this.unitDto.battleUnitSizeX + 0, this.unitDto.battleUnitSizeY + 0, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.75f, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		// Impact count: the enemy's damage pose starts on the next count, because the check above
		// is > 18.
		if(this.unitDto.battleSectionCnt == 18) {
			Global.battleDto.cameraMoveFlg = true;
			damage(40);
		}
	}

	protected void section02(GL10 gl, UnitDto enemyDto) {

		// ダメージモーション
		damageMotion(gl, enemyDto, (this.unitDto.battleSectionCnt > 12));

		// 発射音
		if(this.unitDto.battleSectionCnt == 16) SoundUtil.battleSe(21);

		if(this.unitDto.battleSectionCnt == 12) Global.battleDto.cameraMoveFlg = true;
		// Six hits of 10, four counts apart, for 60 in all on top of section01's 40.
		if(this.unitDto.battleSectionCnt == 12 || this.unitDto.battleSectionCnt == 16 || this.unitDto.battleSectionCnt == 20 || this.unitDto.battleSectionCnt == 24 || this.unitDto.battleSectionCnt == 28 || this.unitDto.battleSectionCnt == 32) damage(10);

		// 発射用モーション
		if(this.unitDto.battleSectionCnt < 12) {
			// Steps forward 0.05 per count, reaching 0.55 at count 11, then jumps to the 0.6
			// firing spot in the else branch.
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.05f : -0.05f) * this.unitDto.battleSectionCnt, this.unitDto.battleY, this.unitDto.battleUnitSizeX + 0, this.unitDto.battleUnitSizeY + 0, 0.0f, this.unitDto.texture, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg), UnitUtil.getMoveMotionY(this.unitDto.battleMotionNoWaitCnt), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		else {
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.6f : -0.6f), this.unitDto.battleY, this.unitDto.battleUnitSizeX + 0, this.unitDto.battleUnitSizeY + 0, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleMotionNoWaitCnt), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		}

		// 銃弾
		if(this.unitDto.battleSectionCnt > 16) {
			// Each live bullet moves by its speed each count. Once it passes an absolute x
			// threshold (1.8 with enemyFlg, 0.2 otherwise) it wakes the next bullet, which is
			// drawn later in this same pass. Bullets are never set dead again, so every bullet
			// keeps flying once woken.
			for(int i = 0; i < this.gunDtoList.size(); i++) {
				UnitDto dto = this.gunDtoList.get(i);
				if(!dto.deadFlg) {
					GraphicUtil.setBasicTexture(gl, dto.battleX, dto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.75f, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
					if(this.unitDto.enemyFlg == true) {
						dto.battleX += dto.battleSpd;
						if(dto.battleX > 1.8f && i + 1 != this.gunDtoList.size()) this.gunDtoList.get(i + 1).deadFlg = false;
					}
					else {
						dto.battleX -= dto.battleSpd;
						if(dto.battleX < 0.2f && i + 1 != this.gunDtoList.size()) this.gunDtoList.get(i + 1).deadFlg = false;
					}
				}
			}
		}
	}

	/**
	 * Walks back from the 0.6 firing spot by 0.07 per count; at count 7 the offset is 0.6 − 0.49 =
	 * 0.11.
	 */
	protected void section03(GL10 gl, UnitDto enemyDto) {

		// 待機モーション
		stand(gl, enemyDto);

		// 発射用モーション
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.6f : -0.6f) - (this.unitDto.enemyFlg ? 0.07f : -0.07f) * this.unitDto.battleSectionCnt, this.unitDto.battleY, this.unitDto.battleUnitSizeX + 0, this.unitDto.battleUnitSizeY + 0, 0.0f, this.unitDto.texture, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg), UnitUtil.getMoveMotionY(this.unitDto.battleMotionNoWaitCnt), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
	}
}
