/*
 * Plays one critical attack, frame by frame, chosen by frameCnt: frames before BASE_MOTION_1 go to
 * the inherited section1_1, frames up to 66 go to section02, frames 67 to 79 go to sectionEndEx,
 * and later frames draw both units standing. Each frame draws two units: the field this.unitDto
 * with the attack sprite, and the unitDto parameter, which hops, spins and is knocked back.
 * initMotionCnt runs on the first frame of each later section before any drawing, and plusMotion
 * runs after every frame.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion029 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/**
	 * Hides the inherited BASE_MOTION_2, so critical switches from section02 to sectionEndEx at
	 * frame 67 whatever the parent defines.
	 */
	protected static final int BASE_MOTION_2 = 67;
	protected static final int BASE_MOTION_END = 80;

	@Override
	public void init() {
		super.init();
		// Puts this class's end frame, 80, into the parent's field, so parent code that reads
		// super.BASE_MOTION_END uses it.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto){

		if(frameCnt < BASE_MOTION_1){
			section1_1(gl, unitDto);
		}
		else if(frameCnt < BASE_MOTION_2){
			if(frameCnt == BASE_MOTION_1){
				initMotionCnt();
			}
			section02(gl, unitDto);
		}

		else if(frameCnt < BASE_MOTION_END){
			if(frameCnt == BASE_MOTION_2){
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEndEx(gl, unitDto);
		}
		else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		plusMotion();

		// Turns true at frame 59, before the end section starts at 67, while drawing goes on for
		// later frames.
		if(frameCnt >= 59) return true;

		return false;
	}

	/**
	 * Hop heights for section counts 12 to 26 (index count - 12, 15 entries): they rise to 0.62
	 * and fall back to 0.14, the height the later spin keeps.
	 */
	protected static final float MOVE_1_UP_Y[] = {
			0.2f, 0.34f, 0.46f, 0.54f, 0.58f, 0.6f, 0.62f,
			0.61f, 0.6f, 0.58f, 0.54f, 0.48f, 0.4f, 0.28f, 0.14f
	};

	protected void section02(GL10 gl, UnitDto unitDto) {

		// 飛び跳ね
		if(this.unitDto.battleSectionCnt < 12){
			stand(gl, unitDto);

			// At count 8, before the hop starts at 12, the camera flag is raised, sound 10 plays
			// and 40 damage lands.
			if(this.unitDto.battleSectionCnt == 8) {
				Global.battleDto.cameraMoveFlg = true;
				SoundUtil.battleSe(10);

				damage(40);
			}
		}
		else if(this.unitDto.battleSectionCnt < 27){
			// Rotation is count × 90, a quarter turn per count; for example count 14 uses offset
			// MOVE_1_UP_Y[2] = 0.46 and 1260 degrees.
			GraphicUtil.setBasicTexture(gl, unitDto.battleX, unitDto.battleY + MOVE_1_UP_Y[ this.unitDto.battleSectionCnt - 12], unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, this.unitDto.battleSectionCnt * 90f, unitDto.texture, UnitUtil.getMoveMotionX(unitDto.enemyFlg), 0.78125f ,0.5f, 0.1875f, 1f, 1f, 1f, 1f);
		}
		else {
			// From count 27 the spin stays at height 0.14 and deals 10 damage on each count
			// divisible by 4 (28, 32, ...).
			if(this.unitDto.battleSectionCnt % 4 == 0) damage(10);

			GraphicUtil.setBasicTexture(gl, unitDto.battleX, unitDto.battleY + 0.14f, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, this.unitDto.battleSectionCnt * 90f, unitDto.texture, UnitUtil.getMoveMotionX(unitDto.enemyFlg), 0.78125f ,0.5f, 0.1875f, 1f, 1f, 1f, 1f);
		}

		// 拳を振る度ﾓｰｼｮﾝ
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto)), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY((this.unitDto.battleSectionCnt < 30 ? this.unitDto.battleMotionCnt : this.unitDto.battleMotionNoWaitCnt)), 0.5f ,0.1875f, 1f, 1f, 1f, 1f);
	}

	protected void sectionEndEx(GL10 gl, UnitDto unitDto) {

		if(this.unitDto.battleSectionCnt < 2){
			GraphicUtil.setBasicTexture(gl, unitDto.battleX, unitDto.battleY + 0.14f, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, this.unitDto.battleSectionCnt * 90f, unitDto.texture, UnitUtil.getMoveMotionX(unitDto.enemyFlg), 0.78125f ,0.5f, 0.1875f, 1f, 1f, 1f, 1f);
		}else{
			// damage
			damageMotion(gl, unitDto, false);
		}

		// footprint
		if(this.unitDto.battleSectionCnt >= 4){
			// Trail copy four counts behind, with the last four arguments lowered to 0.6, 0.6, 1,
			// 0.4; enemies mirror x as 2 - BASE_BACK_X. BASE_BACK_X and BASE_BACK_Y need an entry
			// for every count this section reaches.
			GraphicUtil.setBasicTexture(gl, (this.unitDto.enemyFlg ? 2f - BASE_BACK_X[this.unitDto.battleSectionCnt - 4] : BASE_BACK_X[this.unitDto.battleSectionCnt - 4]), this.unitDto.battleY + BASE_BACK_Y[this.unitDto.battleSectionCnt - 4], this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0f, this.unitDto.texture, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg), UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt), 0.5f ,0.1875f, 0.6f, 0.6f, 1f, 0.4f);
		}

		if(this.unitDto.battleSectionCnt >= 2){
			// Copy two counts behind at 0.8, 0.8, 1, 0.6; the copies are drawn oldest first, so
			// the current sprite is drawn last.
			GraphicUtil.setBasicTexture(gl, (this.unitDto.enemyFlg ? 2f - BASE_BACK_X[this.unitDto.battleSectionCnt - 2] : BASE_BACK_X[this.unitDto.battleSectionCnt - 2]), this.unitDto.battleY + BASE_BACK_Y[this.unitDto.battleSectionCnt - 2], this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0f, this.unitDto.texture, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg), UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt), 0.5f ,0.1875f, 0.8f, 0.8f, 1f, 0.6f);
		}

		GraphicUtil.setBasicTexture(gl, (this.unitDto.enemyFlg ? 2f - BASE_BACK_X[this.unitDto.battleSectionCnt] : BASE_BACK_X[this.unitDto.battleSectionCnt]), this.unitDto.battleY + BASE_BACK_Y[this.unitDto.battleSectionCnt], this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0f, this.unitDto.texture, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg), UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt), 0.5f ,0.1875f, 1f, 1f, 1f, 1f);
	}

}
