/*
 * Animates a three-stage critical attack, one frame per call to critical. The attacker is
 * this.unitDto and the target is the unitDto parameter. Before frame 19 the attacker rises along
 * the SECTION1_UP arc with trailing copies. From frame 19 to 64 it hovers beside the flickering
 * target and deals hits in bursts. From frame 65 to 77 the inherited sectionEnd plays, and later
 * frames only draw both units standing. critical picks the section from frameCnt, switches the
 * shared Global.battleDto.cameraMoveFlg on for the attack section and off at the end section, and
 * calls plusMotion after each frame's drawing.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * クリティカルモーション
 *
 */
public class UnitMotion076 extends AbstractMotion implements UnitMotion{

	private static final long serialVersionUID = 1L;

	/** 接近モーション1 攻撃時 */
	protected static final int MOTION_1 = 19;

	/** 攻撃モーション1カウント */
	protected static final int MOTION_2 = 65;

	/** 終了 */
	protected static final int BASE_MOTION_END = 78;

	/* ===== セクション1 ===== */

	/** 上昇時X */
	protected static final float[] SECTION1_UP_X = new float[]{0.0f, 0.06f, 0.12f, 0.18f, 0.24f, 0.30f, 0.36f, 0.42f, 0.48f, 0.54f, 0.60f, 0.66f, 0.72f, 0.78f, 0.84f, 0.90f, 0.94f, 0.98f, 1.02f};

	/** 上昇時Y */
	protected static final float[] SECTION1_UP_Y = new float[]{0.25f, 0.45f, 0.60f, 0.72f, 0.82f, 0.90f, 0.96f, 1.00f, 1.02f, 1.03f, 1.02f, 1.00f, 0.96f, 0.90f, 0.82f, 0.72f, 0.56f, 0.38f, 0.15f};

	@Override
	public void init() {
		super.init();
		// The constant in this class hides the inherited BASE_MOTION_END field, so the inherited
		// field is assigned separately to hold the same end frame, 78.
		super.BASE_MOTION_END = 78;
	}

	@Override
	public boolean critical(final GL10 gl, final UnitDto unitDto) {

		// カウンタ
		if(frameCnt == 0){
			// A new Counter is put on the attacker whenever the motion starts at frame 0, so no
			// counter state from an earlier run carries over.
			this.unitDto.atkCounter = new Counter();
		}

		if(frameCnt < MOTION_1){
			section01(gl, unitDto);
		}else if(frameCnt < MOTION_2){
			// Section-entry work runs only on the first frame of the section, before that section
			// draws: camera movement is switched on and initMotionCnt is called.
			if(frameCnt == MOTION_1){
				Global.battleDto.cameraMoveFlg = true;
				initMotionCnt();
			}
			section02(gl, unitDto);
		}else if(frameCnt < BASE_MOTION_END){
			if(frameCnt == MOTION_2){
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto);
		}else{
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}

		// モーション値の加算
		plusMotion();

		// Returns true from frame 65 onward, once the attack section is over, even though drawing
		// goes on through frame 78 and beyond.
		return frameCnt >= MOTION_2;
	}

	/**
	 * 上昇セクション
	 * @param gl
	 * @param unitDto
	 */
	protected void section01(final GL10 gl, final UnitDto unitDto){

		// 攻撃ユニット
		stand(gl, unitDto);

		// weak->normal
		if(this.unitDto.battleSectionCnt >= 6){
			// Three lagging copies trail the leading sprite by 6, 4 and 2 table steps, and each
			// appears only once battleSectionCnt reaches its lag. For example, at count 6 the lead
			// uses index 6 (x 0.36, y 0.96) and the copies use indices 0, 2 and 4. The X offset is
			// added for an enemy unit and subtracted otherwise.
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? SECTION1_UP_X[this.unitDto.battleSectionCnt - 6] :
				-SECTION1_UP_X[this.unitDto.battleSectionCnt - 6]), this.unitDto.battleY + SECTION1_UP_Y[this.unitDto.battleSectionCnt - 6],
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
					, UnitUtil.getAtkMotionY(1), 0.5f, 0.1875f, 0.6f, 0.6f, 1.0f, 0.4f);
		}

		// weak->shadow
		if(this.unitDto.battleSectionCnt >= 4){
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? SECTION1_UP_X[this.unitDto.battleSectionCnt - 4] :
				-SECTION1_UP_X[this.unitDto.battleSectionCnt - 4]), this.unitDto.battleY + SECTION1_UP_Y[this.unitDto.battleSectionCnt - 4],
				this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
				, UnitUtil.getAtkMotionY(1), 0.5f, 0.1875f, 0.6f, 0.6f, 1.0f, 0.4f);
		}

		// strong->weak
		if(this.unitDto.battleSectionCnt >= 2){
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? SECTION1_UP_X[this.unitDto.battleSectionCnt - 2] :
				-SECTION1_UP_X[this.unitDto.battleSectionCnt - 2]), this.unitDto.battleY + SECTION1_UP_Y[this.unitDto.battleSectionCnt - 2],
				this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
				, UnitUtil.getAtkMotionY(1), 0.5f, 0.1875f, 0.8f, 0.8f, 1.0f, 0.6f);
		}

		// strong
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? SECTION1_UP_X[this.unitDto.battleSectionCnt] :
			-SECTION1_UP_X[this.unitDto.battleSectionCnt]), this.unitDto.battleY + SECTION1_UP_Y[this.unitDto.battleSectionCnt],
			this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
			, UnitUtil.getAtkMotionY(1), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * 攻撃セクション
	 * @param gl
	 * @param unitDto
	 */
	protected void section02(final GL10 gl, final UnitDto unitDto){

		// 被弾ユニット
		GraphicUtil.setBasicTexture(gl, unitDto.battleX, unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f, 
				unitDto.texture, UnitUtil.getHitMotionX(unitDto.enemyFlg), UnitUtil.getHitMotionY(), 0.5f, 0.1875f,
				1.0f, 1.0f, 1.0f, (frameCnt % 3 == 0 ? 0.5f : 1.0f));

		// 攻撃ユニット
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? (getDistance(this.unitDto) + 0.07f) : -(getDistance(this.unitDto) + 0.07f)),
				this.unitDto.battleY + 0.15f, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
				, UnitUtil.getAtkMotionY(this.unitDto.battleMotionNoWaitCnt), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

		// ダメージ
		if(this.unitDto.battleSectionCnt % 5 == 4){
			// Hits land at battleSectionCnt 4, 9, 14 and so on. Only the first, at count 4, passes
			// 12, and every later one passes 11.
			damage(this.unitDto.battleSectionCnt < 5 ? 12 : 11);
		}

		// SE
		if(this.unitDto.battleSectionCnt % 12 == 0){
			// Sound 12 plays at counts 0, 12, 24, 36 and every further multiple of 12.
			SoundUtil.battleSe(12);
		}
	}
}
