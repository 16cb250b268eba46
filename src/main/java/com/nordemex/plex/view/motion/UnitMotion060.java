/*
 * Plays a three-phase special attack, one frame per call to critical, by drawing the acting unit's
 * sprites with GraphicUtil at offsets read from per-section tables. Frames 0–22 draw a rising
 * charge (action01). Frames 23–54 draw a lunge with afterimages that deals damage in two hits
 * (action02). Frames 55–74 draw a spinning return arc (sectionEndEx), and later frames only stand.
 * Each table is indexed by unitDto.battleSectionCnt, so it needs an entry for every section its
 * phase reaches, and Global.battleDto.cameraMoveFlg is on during the lunge and off five frames
 * into the return.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion060 extends AbstractMotion implements UnitMotion {
	private static final long serialVersionUID = 1L;
	/** Sectionごとの移動距離 */
	protected static final float MOVE_X = 0.07f;
	/** Sectionごとの移動距離(帰り用) */
	protected static final float MOVE_BACK_X = 0.075f;
	/** 攻撃モーション開始1 */
	protected static final int ACTION_1 = 23;
	/** 攻撃モーション開始2 */
	protected static final int ACTION_2 = 55;
	/** 通常行動モーション終了 */
	protected static final int BASE_MOTION_END = ACTION_2 + 20;
	/** 通常攻撃（→方向のみ） */
	protected final static float[] SECTION1_Y = {
		0.10f, 0.18f, 0.26f, 0.32f, 0.37f, 0.42f, 0.46f,
		0.49f, 0.51f, 0.54f, 0.55f, 0.55f, 0.55f, 0.55f,
		0.55f, 0.55f, 0.55f, 0.55f, 0.55f, 0.55f, 0.55f,
		0.55f, 0.55f};
	/** 通常攻撃2（↗方向のみ→↘方向のみ） */
	protected final static float[] SECTION2_X = {
		0.02f, 0.04f, 0.1f, 0.2f, 0.32f, 0.45f, 0.6f, 0.8f, 1.0f, 1.2f,
		1.21f, 1.22f, 1.23f, 1.24f, 1.25f, 1.25f, 1.25f, 1.25f, 1.25f, 1.25f,
		1.25f, 1.25f, 1.25f, 1.25f, 1.25f, 1.25f, 1.25f, 1.25f, 1.25f, 1.25f,
		1.25f, 1.25f };
	/**
	 * Paired entry by entry with SECTION2_X: 32 entries each, one per frame of the 23–54 lunge
	 * phase; the drop reaches 0 at entry 9 while X levels off at 1.25.
	 */
	protected final static float[] SECTION2_Y = {
		0.54f, 0.53f, 0.51f, 0.47f, 0.42f, 0.35f, 0.27f, 0.14f, 0.09f, 0f,
		0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
		0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
		0f, 0f };

	/**
	 * Height of the return arc, with 20 entries for frames 55–74; it peaks at 0.55 at entry 9 and
	 * lands back at 0.
	 */
	protected final static float[] MOVE_BACK_Y = {
		0.1f, 0.19f, 0.27f, 0.34f, 0.4f, 0.45f, 0.49f,
		0.52f, 0.54f, 0.55f, 0.54f, 0.52f, 0.49f, 0.45f,
		0.4f, 0.34f, 0.27f, 0.19f, 0.1f, 0};
	/**
	 * Initializer
	 */
	@Override
	public void init() {
		super.init();
		// Copies this class's end frame, 75, into the superclass field that the static constant
		// here hides.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}
	/**
	 * 必殺技
	 */
	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		// The attack counter goes on the field unit this.unitDto, not on the unitDto parameter,
		// which the phase methods receive as dto.
		if (frameCnt == 0) {
			this.unitDto.atkCounter = new Counter();
		}
		if (frameCnt < ACTION_1) {
			action01(gl, unitDto);
		} else if (frameCnt < ACTION_2) {
			// 初回のみカウンタ初期化
			if (this.frameCnt == ACTION_1) {
				// Runs once when the lunge phase begins, together with battle sound 17.
				initMotionCnt();
				SoundUtil.battleSe(17);
			}
			action02(gl, unitDto);
		} else if (frameCnt < BASE_MOTION_END) {
			// 初回のみカウンタ初期化
			if (this.frameCnt == ACTION_2) {
				initMotionCnt();
			}
			// At frame 60, camera movement is switched off again; action02 switched it on from
			// section 10 of the lunge.
			if (this.frameCnt == ACTION_2 + 5) {
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEndEx(gl , unitDto);
		} else {
			// From frame 75 on, both the field unit and the parameter unit are drawn standing.
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		plusMotion();
		// Reports true from frame 45 onward, 22 frames into the lunge and well before the return
		// phase ends at 75.
		return ACTION_1 + 22 <= this.frameCnt;
	}
	/** 攻撃 */
	protected void action01(GL10 gl, UnitDto dto) {
		// In the phase methods, unitDto is the field and dto is the unit passed to critical; dto
		// is drawn through stand or damageMotion, and every other sprite uses the field.
		stand(gl, dto);
		// 特殊（チャージ）モーション
		GraphicUtil.setBasicTexture(
			gl, unitDto.battleX, unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
			unitDto.texture, unitDto.enemyFlg ? 0.5f : 0, 0, 0.5f, 0.1875f, 0.1f, 0.1f, 0.1f, 1);
		// Sections 0–14 draw the unit rising without rotation. From section 15 the sprite turns by
		// (cnt − 14) × 45°, negated for a non-enemy, so section 22 gives 8 × 45 = 360°, and its
		// texture row moves down by 0.03125. SECTION1_Y has 23 entries, so the count must stay
		// below 23.
		if (unitDto.battleSectionCnt < 15) {
			GraphicUtil.setBasicTexture(
				gl, unitDto.battleX, unitDto.battleY + SECTION1_Y[unitDto.battleSectionCnt],
				unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture, UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(1),
				0.5f, 0.1875f, 1, 1, 1, 1);
		} else {
			GraphicUtil.setBasicTexture(
				gl, unitDto.battleX,
				unitDto.battleY + SECTION1_Y[unitDto.battleSectionCnt],
				unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
				(unitDto.battleSectionCnt - 14) * (unitDto.enemyFlg ? 45 : -45), unitDto.texture,
				UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(1) + 0.03125f,
				0.5f, 0.1875f, 1, 1, 1, 1);
		}
	}
	/** 対象移動 */
	protected void action02(GL10 gl, UnitDto dto) {
		// Sprite row for the jumping sprite and its afterimages: attack row 1 for sections 0–2,
		// row 2 for 3–9, and row 3 from section 10, when dto switches to its damage motion and
		// camera movement turns on.
		float y = 0;
		if (unitDto.battleSectionCnt < 3) {
			stand(gl, dto);
			y = UnitUtil.getAtkMotionY(1);
		} else if (unitDto.battleSectionCnt < 10) {
			stand(gl, dto);
			y = UnitUtil.getAtkMotionY(2);
		} else {
			damageMotion(gl, dto, true);
			Global.battleDto.cameraMoveFlg = true;
			y = UnitUtil.getAtkMotionY(3);
		}
		// 攻撃モーション
		if (unitDto.battleSectionCnt < 16) {
			GraphicUtil.setBasicTexture(
				gl, unitDto.battleX + 0.058f * (unitDto.enemyFlg ? unitDto.battleSectionCnt : -unitDto.battleSectionCnt),
				unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture, UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
				0.5f, 0.1875f, 0.1f, 0.1f, 0.1f, 1);
		} else {
			GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)),
				unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
				0.5f, 0.1875f, 0.1f, 0.1f, 0.1f, 1);
		}
		// Two fading afterimages trail the jump through section 9. They sit 0.12 and 0.24 back
		// along the table path and 0.055 and 0.11 higher, with alpha 0.8 from section 2 and 0.6
		// from section 4.
		if (unitDto.battleSectionCnt < 10) {
			if (4 <= unitDto.battleSectionCnt) {
				GraphicUtil.setBasicTexture(gl,
					unitDto.battleX + (unitDto.enemyFlg ? SECTION2_X[unitDto.battleSectionCnt] - 0.24f : -(SECTION2_X[unitDto.battleSectionCnt] - 0.24f)),
					unitDto.battleY + (SECTION2_Y[unitDto.battleSectionCnt] + 0.11f), unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), y,
					0.5f, 0.1875f, 0.1f, 0.1f, 0.1f, 0.6f);
			}
			if (2 <= unitDto.battleSectionCnt) {
				GraphicUtil.setBasicTexture(gl,
					unitDto.battleX + (unitDto.enemyFlg ? SECTION2_X[unitDto.battleSectionCnt] - 0.12f : -(SECTION2_X[unitDto.battleSectionCnt] - 0.12f)),
					unitDto.battleY + (SECTION2_Y[unitDto.battleSectionCnt] + 0.055f), unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), y,
					0.5f, 0.1875f, 0.1f, 0.1f, 0.1f, 0.8f);
			}
		}
		// SECTION2_X and SECTION2_Y have 32 entries, so battleSectionCnt must stay below 32 here.
		GraphicUtil.setBasicTexture(gl,
			unitDto.battleX + (unitDto.enemyFlg ? SECTION2_X[unitDto.battleSectionCnt] : -SECTION2_X[unitDto.battleSectionCnt]),
			unitDto.battleY + SECTION2_Y[unitDto.battleSectionCnt], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
			unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), y, 0.5f, 0.1875f, 1, 1, 1, 1);
		// Damage is split into 70 at section 8 and 30 at section 24.
		if (unitDto.battleSectionCnt == 8) {
			damage(70);
		}
		if (unitDto.battleSectionCnt == 24) {
			damage(30);
		}
	}
	/** 復帰および対象移動 */
	protected void sectionEndEx(GL10 gl, UnitDto dto) {
		stand(gl, dto);
		// X starts at getDistance + 0.56 on the signed side and steps back by MOVE_BACK_X per
		// section; for a non-enemy at section 10 that is −(d + 0.56) + 0.75. The sprite turns 45°
		// per section, a full 360° at section 8.
		GraphicUtil.setBasicTexture(gl,
			unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) + 0.56f : -(getDistance(unitDto) + 0.56f))
				- MOVE_BACK_X * (unitDto.enemyFlg ? unitDto.battleSectionCnt : -unitDto.battleSectionCnt),
			unitDto.battleY + MOVE_BACK_Y[unitDto.battleSectionCnt],
			unitDto.battleUnitSizeX, unitDto.battleUnitSizeY,
			45 * (unitDto.enemyFlg ? unitDto.battleSectionCnt : -unitDto.battleSectionCnt),
			unitDto.texture,
			UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.03125f,
			0.5f, 0.1875f, 1, 1, 1, 1);
	}
}
