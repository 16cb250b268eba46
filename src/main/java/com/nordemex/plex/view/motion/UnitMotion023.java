/*
 * Plays a shield-bash critical: section01 runs until frame 49, then both units stand, with camera
 * movement stopping at frame 55. From count 13 it repeats a 12-count cycle. In each cycle the
 * shield slides out through the BASE_UP tables and strikes with a sound at cycle step 6, and the
 * enemy shows its damage pose for steps 6–11. Hits of 20, 30 and 50 are scheduled at counts 16, 32
 * and 48.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * 盾OK
 */
public class UnitMotion023 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 上モーション定数 */
	protected static final float[] BASE_UP_X = new float[]{0.30f, 0.44f, 0.56f, 0.70f, 0.86f, 1.04f, 1.24f};
	/**
	 * Shield offset for cycle steps 0–6: x moves outward from the unit (sign from enemyFlg) and y
	 * drops slightly.
	 */
	protected static final float[] BASE_UP_Y = new float[]{0.00f, -0.02f, -0.04f, -0.06f, -0.08f, -0.10f, -0.12f};

	/** モーション定数 */
	protected static final int BASE_MOTION_1   = 49;
	protected static final int BASE_MOTION_END = 62;

	@Override
	public void init() {

		super.init();
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto enemyDto) {

		// ダメージフラグ
		boolean endFlg = false;

		if(this.frameCnt < BASE_MOTION_1) {
			section01(gl, enemyDto);
		}
		else {
			if(this.frameCnt == 55) Global.battleDto.cameraMoveFlg = false;
			stand(gl, this.unitDto);
			stand(gl, enemyDto);
		}
		plusMotion();

		// The attack counts as finished from frame 43.
		if(this.frameCnt < 43) endFlg = false;
		else                   endFlg = true;

		return endFlg;
	}

	protected void section01(GL10 gl, UnitDto enemyDto) {

		if(this.unitDto.battleSectionCnt < 42) GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		else stand(gl, this.unitDto);

		// ダメージモーション
		int cnt = (this.unitDto.battleSectionCnt - 1) % 12;
		// cnt never exceeds 11, so the enemy shows damage only from count 13 with cnt 6–11, e.g.
		// counts 19–24. Camera movement follows the same split, set on every call.
		if(this.unitDto.battleSectionCnt < 13 || (cnt < 6 || cnt > 12)) {
			stand(gl, enemyDto);
			Global.battleDto.cameraMoveFlg = false;
		}
		else {
			Global.battleDto.cameraMoveFlg = true;
			damageMotion(gl, enemyDto, true);
		}

		if(this.unitDto.battleSectionCnt == 16) damage(20);
		if(this.unitDto.battleSectionCnt == 32) damage(30);
		if(this.unitDto.battleSectionCnt == 48) damage(50);

		// Before count 13 no shield is drawn and no sound plays, though the damage checks above
		// still run. For example, count 13 gives cnt 0 and a shield offset of 0.30. Count 19 gives
		// cnt 6, offsets 1.24 and −0.12, and the impact sound.
		if(this.unitDto.battleSectionCnt < 13) return;

		// 盾とぶつかる音
		if(cnt == 6) SoundUtil.battleSe(10);

		// 盾を上に動かす
		if(cnt <= 6) GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? BASE_UP_X[cnt] : -BASE_UP_X[cnt]), this.unitDto.battleY + BASE_UP_Y[cnt], this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.75f, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
	}
}
