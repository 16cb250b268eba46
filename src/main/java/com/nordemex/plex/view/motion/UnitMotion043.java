/*
 * Plays a shorter critical animation in three timed sections chosen by frameCnt, each drawing a
 * texMoveRange overlay at the fixed position (1, 2.25). In frames 0 to 19 the overlay fades in
 * while the unit slides and fades out. In frames 20 to 51 the unit reappears beside the enemy and
 * strikes. In frames 52 to 64 the overlay fades out with both units standing. critical calls
 * initMotionCnt on the first frame of sections 2 and 3, and after frame 64 both units just stand.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion043 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	// ***************************************************************************************************
	// * ユニット
	// ***************************************************************************************************

	/** 動きのセクション終了フレーム */
	protected static final int BASE_MOTION_1 = 20;
	/**
	 * Section 1 covers 20 frames, section 2 covers 32 (20 to 51) and section 3 covers 13 (52 to
	 * 64).
	 */
	protected static final int BASE_MOTION_2 = 52;
	protected static final int BASE_MOTION_END = 65;

	// ***************************************************************************************************
	// * コンストラクタ
	// ***************************************************************************************************

	public UnitMotion043() {
	}

	// ***************************************************************************************************
	// * 抽象メソッド実装
	// ***************************************************************************************************

	/** {@inheritDoc} */
	@Override
	public void init() {
		super.init();

		// Sets the inherited end frame so the base class sees the same 65 that critical uses.
		super.BASE_MOTION_END = 65;
	}

	/** {@inheritDoc} */
	@Override
	public boolean critical(GL10 gl, UnitDto enemyUnitDto) {
		boolean atkEnd;

		//動き開始~基準動き終了
		if(frameCnt < BASE_MOTION_1){
			section01(gl, enemyUnitDto);
		}else if(frameCnt < BASE_MOTION_2){
			if(frameCnt == BASE_MOTION_1){
				// Frame 20 restarts the motion counters and plays sound 17 as the unit reappears.
				initMotionCnt();
				SoundUtil.battleSe(17);
			}
			section02(gl, enemyUnitDto);
		}else if(frameCnt < BASE_MOTION_END){
			if(frameCnt == BASE_MOTION_2){
				// Frame 52 stops the camera movement that section02 turned on at count 24.
				Global.battleDto.cameraMoveFlg = false;
				initMotionCnt();
			}
			sectionEndEx(gl, enemyUnitDto);
		}else {
			stand(gl, unitDto);
			stand(gl, enemyUnitDto);
		}

		plusMotion();

		// Reports the attack finished from frame 52, when section 3 starts, though the fade-out
		// keeps drawing until frame 65.
		if(frameCnt >= BASE_MOTION_2){
			atkEnd = true;
		}else{
			atkEnd = false;
		}

		return atkEnd;
	}

	// ***************************************************************************************************
	// * protected メソッド
	// ***************************************************************************************************

	/**
	 ***************************************************************************************************
	 * 動き開始~基準動き終了(移動まで)
	 ***************************************************************************************************
	 *
	 * @param gl
	 * @param enemyUnitDto
	 */
	protected void section01(GL10 gl, UnitDto enemyUnitDto){

		stand(gl, enemyUnitDto);
		// Only counts 0 to 14 draw the unit; it shifts 0.01 per count in X, with the sign set by
		// enemyFlg, and its alpha drops 0.02 per count, from 1 to 0.72 at count 14.
		if(unitDto.battleSectionCnt < 15){
			GraphicUtil.setBasicTexture(gl,
					unitDto.battleX + (unitDto.enemyFlg ? -unitDto.battleSectionCnt * 0.01f: unitDto.battleSectionCnt * 0.01f),
					unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture, UnitUtil.getMoveMotionX(unitDto.enemyFlg),
					UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
					0.5f, 0.1875f,
					1f, 1f, 1f, 1f - unitDto.battleSectionCnt * 0.02f);
		}
		// Overlay alpha rises 0.04 per count, from 0 at count 0 to 0.76 at count 19, just under
		// the 0.80 that section02 holds it at.
		GraphicUtil.setBasicTexture(gl, 1f, 2.25f, 2, 1.5f, 0, Global.battleInfoDto.texMoveRange, 1, 1, 1, 1, 0, 0, 0, 0 + unitDto.battleSectionCnt * 0.04f);
	}

	/**
	 ***************************************************************************************************
	 * 攻撃~ダメージ
	 ***************************************************************************************************
	 *
	 * @param gl
	 * @param enemyUnitDto
	 */
	protected void section02(GL10 gl, UnitDto enemyUnitDto){
		boolean dmg;

		// The enemy shows its hit reaction from count 25, after damage is dealt at count 24.
		if(unitDto.battleSectionCnt > 24){
			dmg = true;
		}else{
			dmg = false;
		}

		damageMotion(gl, enemyUnitDto, dmg);
		GraphicUtil.setBasicTexture(gl, 1f, 2.25f, 2, 1.5f , 0, Global.battleInfoDto.texMoveRange, 1, 1, 1, 1, 0, 0, 0, 0.80f);

		// Counts 0 to 15 draw the move sprite, offset getDistance(unitDto) + 0.15 from battleX and
		// raised 0.15, flickering to alpha 0.5 on frames divisible by 3 and 0.8 otherwise.
		if(unitDto.battleSectionCnt < 16){
			GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) + 0.15f : -getDistance(unitDto) - 0.15f),
				unitDto.battleY + 0.15f, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture, UnitUtil.getMoveMotionX(unitDto.enemyFlg), 0,
				0.5f, 0.1875f,
				1f, 1f, 1f, frameCnt % 3 == 0 ? 0.5f : 0.8f);
		}else{
			// Count 24 deals damage(100) once and turns camera movement on; from count 16 the
			// attack sprite follows battleMotionCnt.
			if(unitDto.battleSectionCnt == 24){
				Global.battleDto.cameraMoveFlg = true;
				damage(100);
			}
			GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) + 0.15f : -getDistance(unitDto) - 0.15f),
				unitDto.battleY + 0.15f, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
				0.5f, 0.1875f,
				1f, 1f, 1f, 1f);
		}
	}

	/**
	 ***************************************************************************************************
	 * 基本動き終了+
	 ***************************************************************************************************
	 *
	 * @param gl
	 * @param enemyUnitDto
	 */
	protected void sectionEndEx(GL10 gl, UnitDto enemyUnitDto){

		stand(gl, unitDto);
		stand(gl, enemyUnitDto);
		// Overlay alpha falls 0.1 per count from 1.8, so counts 0 to 12 run from 1.8 down to 0.6.
		GraphicUtil.setBasicTexture(gl, 1f, 2.25f, 2, 1.5f, 0, Global.battleInfoDto.texMoveRange, 1, 1, 1, 1, 0, 0, 0, 1.8f - unitDto.battleSectionCnt * 0.1f);
	}
}
