/*
 * Plays a four-phase critical animation by frameCnt: a windup, a first hit, a tumbling multi-hit
 * phase and a closing sectionEnd, then standing. Phase boundaries reset the motion count and
 * switch Global.battleDto.cameraMoveFlg on and off. section3 bounces and spins the target along
 * fixed tables while the attacker stays in place.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * MOVE_X and MOVE_Y have 24 entries, indexed by battleSectionCnt in section3. MOVE_Y repeats a
 * 0.25 to 1.0 to 0 hop every 8 counts, while MOVE_X swings out to −1.50 at index 13 and back to 0.
 */
public class UnitMotion041 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 基本モーション3 */
	protected static final int BASE_MOTION_3 = 56;

	/** 基本モーション終了カウント */
	protected static final int BASE_MOTION_END = 69;

	/** セクション3移動X */
	protected static final float[] MOVE_X = {
		0.15f, 0.3f, 0.15f, 0.0f,-0.15f,-0.3f,-0.45f,-0.60f,-0.75f,-0.90f,
		-1.05f,-1.2f,-1.35f,-1.50f,-1.35f,-1.2f,-1.05f,-0.90f,-0.75f,-0.60f,
		-0.45f,-0.3f,-0.15f,0.0f};

	/** セクション3移動Y */
	protected static final float[] MOVE_Y = {0.25f, 0.50f, 0.75f, 1.0f, 0.75f, 0.50f, 0.25f, 0.0f, 0.25f, 0.50f, 
		0.75f, 1.0f, 0.75f, 0.50f, 0.25f, 0.0f, 0.25f, 0.50f, 0.75f, 1.0f, 
		0.75f, 0.50f, 0.25f, 0.0f};

	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = 69;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		boolean ret = false;
		if (frameCnt < BASE_MOTION_1) {
			section1(gl, unitDto);
		}else if (frameCnt < BASE_MOTION_2) {
			if (frameCnt == BASE_MOTION_1) {
				initMotionCnt();
			}
			// Sound 14 and 20 damage happen only on the frame where the count equals 12.
			if (this.unitDto.battleSectionCnt == 12) {
				SoundUtil.battleSe(14);
				damage(20);
			}
			section2(gl, unitDto, (this.unitDto.battleSectionCnt > 8));
		}else if (frameCnt < BASE_MOTION_3) {
			if (frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = true;
			}
			if (this.unitDto.battleSectionCnt == 4) {
				SoundUtil.battleSe(28);
			}
			section3(gl, unitDto);
		}else if (frameCnt < BASE_MOTION_END) {
			// The camera flag is cleared on the first sectionEnd frame, at the same boundary where
			// the count is reset.
			if (frameCnt == BASE_MOTION_3) {
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto);
		}else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		plusMotion();
		// Reports completion from frame 56, the first sectionEnd frame, while drawing continues.
		if (frameCnt >= BASE_MOTION_3) {
			ret = true;
		}
		return ret;
	}

	/**
	 * セクション3
	 * @param gl
	 * @param unitDto
	 */
	protected void section3(GL10 gl, UnitDto unitDto) {
		// 20 damage lands at counts 4, 10, 16 and 22: four hits, 80 in total. The target's x
		// offset is negated when enemyFlg is set, its fifth argument grows by 90 per count, and
		// its alpha drops to 0.5 on every third frame. The attacker is drawn fixed at getDistance
		// using attack frame 3.
		if (this.unitDto.battleSectionCnt % 6 == 4) {
			damage(20);
		}
		// ヒットモーション
		GraphicUtil.setBasicTexture(gl, 
				unitDto.battleX + ((unitDto.enemyFlg) ? -MOVE_X[this.unitDto.battleSectionCnt] : MOVE_X[this.unitDto.battleSectionCnt]), 
				unitDto.battleY + MOVE_Y[this.unitDto.battleSectionCnt], 
				unitDto.battleUnitSizeX, 
				unitDto.battleUnitSizeY, 
				this.unitDto.battleSectionCnt * 90f, 
				unitDto.texture, 
				UnitUtil.getHitMotionX(unitDto.enemyFlg), 
				UnitUtil.getHitMotionY() + 0.03125f, 
				0.5f, 0.1875f, 
				1.0f, 1.0f, 1.0f, (frameCnt % 3 == 0) ? 0.5f : 1.0f);

		// 攻撃モーション
		GraphicUtil.setBasicTexture(gl, 
				this.unitDto.battleX + ((this.unitDto.enemyFlg) ? getDistance(this.unitDto) : -getDistance(this.unitDto)), 
				this.unitDto.battleY, 
				this.unitDto.battleUnitSizeX, 
				this.unitDto.battleUnitSizeY, 
				0, 
				this.unitDto.texture, 
				UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 
				UnitUtil.getAtkMotionY(3), 
				0.5f, 
				0.1875f, 
				1.0f, 1.0f, 1.0f, 1.0f);
	}
}
