/*
 * Plays one critical attack in three stages chosen by frameCnt: frames 0 to 11 show the field
 * unit's attack motion beside the standing unitDto parameter, frames 12 to 17 slide a second
 * attack sprite outward, and frames 18 to 54 run a damage motion with particle effects, after
 * which both units stand. Frame 0 gives this.unitDto a new Counter, and effect() keeps its
 * particle systems and counts in it. Sounds, the camera flag and damage fire on set frames and
 * section counts, and plusMotion runs after every frame.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.gl.ParticleSystem;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion031 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	/**
	 * These three constants hide the inherited ones, so the stages here switch at frames 12, 18
	 * and 55.
	 */
	protected static final int BASE_MOTION_1 = 12;
	protected static final int BASE_MOTION_2 = 18;
	protected static final int BASE_MOTION_END = 55;

	@Override
	public void init() {
		super.init();
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto){

		if(frameCnt == 0){
			// effect() reads this counter from this.unitDto, so it must exist before frame 18; a
			// new Counter on each run drops any particle systems left from a previous run.
			this.unitDto.atkCounter = new Counter();
		}

		if(frameCnt < BASE_MOTION_1){
			section01(gl, unitDto);
		}
		else if(frameCnt < BASE_MOTION_2){
			if(frameCnt == BASE_MOTION_1){
				initMotionCnt();
				SoundUtil.battleSe(37);
			}
			section02(gl, unitDto);
		}
		else if(frameCnt < BASE_MOTION_END){
			if(frameCnt == BASE_MOTION_2){
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = true;
				SoundUtil.battleSe(19);
				// Opening 10 damage at frame 18; with the three 30-point hits in effect(), each
				// firing once, the stage deals 10 + 3 × 30 = 100.
				damage(10);
			}
			sectionEndEx(gl, unitDto);
		}
		else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		plusMotion();

		// Turns true at frame 43, although the damage stage is drawn until frame 54.
		if(frameCnt >= 43) return true;

		return false;
	}

	protected void section01(GL10 gl, UnitDto unitDto) {
		stand(gl, unitDto);

		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt) ,0.5f ,0.1875f, 1f, 1f, 1f, 1f);
	}

	/**
	 * Outward x offsets for the sliding sprite, indexed by section count; the table must cover
	 * every count reached in the six frames 12 to 17, rising from 0 to 1.1.
	 */
	protected static final float BASE_MOTION_X_1[] = {
		0f, 0.1f, 0.2f, 0.4f, 0.7f, 1.1f
	};

	protected void section02(GL10 gl, UnitDto unitDto) {
		stand(gl, unitDto);

		// This sprite uses the fixed row 18/32 and stays 0.1 from battleX; the next one uses row
		// 24/32 and moves by BASE_MOTION_X_1 in the opposite direction for the same enemyFlg.
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? -0.1f : 0.1f), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), (float) 18 / 32 ,0.5f ,0.1875f, 1f, 1f, 1f, 1f);

		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? BASE_MOTION_X_1[this.unitDto.battleSectionCnt] : -BASE_MOTION_X_1[this.unitDto.battleSectionCnt]), this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), (float) 24 / 32 ,0.5f ,0.1875f, 1f, 1f, 1f, 1f);
	}

	protected void sectionEndEx(GL10 gl, UnitDto unitDto) {

		// ﾀﾞﾒｰﾌﾞ
		damageMotion(gl, unitDto, true);

		// 待機ﾓｰｼｮﾝ
		stand(gl, this.unitDto);

		// The camera flag is lowered at frame 48, partway through a stage that runs to 54.
		if(frameCnt == 48){
			Global.battleDto.cameraMoveFlg = false;
		}

		// ﾊﾟｰﾃｨｸﾙ
		effect(gl, unitDto.battleX, unitDto.battleY);
	}

	/**
	 * Here unitDto means the field, because this method has no parameter of that name: the counter
	 * and section counts come from this.unitDto, while x and y are the parameter unit's position
	 * passed by sectionEndEx. The result of particleEnd is returned, and sectionEndEx ignores it.
	 */
	protected boolean effect(GL10 gl, float x, float y) {
		// The particle systems, textures and the 40-count limit are set up on a call where
		// effectCnt is 0.
		if(unitDto.atkCounter.effectCnt == 0){
			unitDto.atkCounter.ps1 = new ParticleSystem(100, 3);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle009;	// 等倍年輪
			unitDto.atkCounter.ps2 = new ParticleSystem(300, 20);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;	// 集約
			unitDto.atkCounter.effectEndCnt = 40;
		}

		// 集光
		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt){
			// While effectCnt is below 40, each call adds four ps2 particles at a random x within
			// ±0.15 of x and 0.2 below y, with the third argument random in 0 to 0.5, the fifth in
			// 0 to 0.2 and the last three in 0 to 1.
			unitDto.atkCounter.ps2.add(x + ((CommonUtil.random.nextFloat() - 0.5f) * 0.3f), y - 0.2f, CommonUtil.random.nextFloat() * 0.5f, 0f, CommonUtil.random.nextFloat() * 0.2f,
					CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat());
			unitDto.atkCounter.ps2.add(x + ((CommonUtil.random.nextFloat() - 0.5f) * 0.3f), y - 0.2f, CommonUtil.random.nextFloat() * 0.5f, 0f, CommonUtil.random.nextFloat() * 0.2f,
					CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat());
			unitDto.atkCounter.ps2.add(x + ((CommonUtil.random.nextFloat() - 0.5f) * 0.3f), y - 0.2f, CommonUtil.random.nextFloat() * 0.5f, 0f, CommonUtil.random.nextFloat() * 0.2f,
					CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat());
			unitDto.atkCounter.ps2.add(x + ((CommonUtil.random.nextFloat() - 0.5f) * 0.3f), y - 0.2f, CommonUtil.random.nextFloat() * 0.5f, 0f, CommonUtil.random.nextFloat() * 0.2f,
					CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat());

			// Three staggered pairs at y, y + 0.4 and y + 0.8 start at counts 0, 6 and 11 and stop
			// after 24, 29 and 34. In each pair the third argument grows 0.07 per count, and the
			// randomly tinted particle runs 0.08 ahead of the one with fixed 1, 1, 1; for example
			// count 10 gives 0.78 and 0.70 for the first pair and 0.43 and 0.35 for the second.
			if(unitDto.battleSectionCnt < 25) unitDto.atkCounter.ps1.add(x, y, unitDto.battleSectionCnt * 0.07f + 0.08f, 0f, 0f, CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat());
			if(unitDto.battleSectionCnt < 25) unitDto.atkCounter.ps1.add(x, y, unitDto.battleSectionCnt * 0.07f, 0f, 0f, 1, 1, 1);

			if(unitDto.battleSectionCnt > 5 && unitDto.battleSectionCnt < 30) unitDto.atkCounter.ps1.add(x, y + 0.4f, (unitDto.battleSectionCnt - 5) * 0.07f + 0.08f, 0f, 0f, CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat());
			if(unitDto.battleSectionCnt > 5 && unitDto.battleSectionCnt < 30) unitDto.atkCounter.ps1.add(x, y + 0.4f, (unitDto.battleSectionCnt - 5) * 0.07f, 0f, 0f, 1, 1, 1);

			if(unitDto.battleSectionCnt > 10 && unitDto.battleSectionCnt < 35) unitDto.atkCounter.ps1.add(x, y + 0.8f, (unitDto.battleSectionCnt - 10) * 0.07f + 0.08f, 0f, 0f, CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat());
			if(unitDto.battleSectionCnt > 10 && unitDto.battleSectionCnt < 35) unitDto.atkCounter.ps1.add(x, y + 0.8f, (unitDto.battleSectionCnt - 10) * 0.07f, 0f, 0f, 1, 1, 1);
		}

		// ﾀﾞﾒｰｼﾞ
		if(unitDto.battleSectionCnt == 10) damage(30);
		// The hits at counts 10, 15 and 20 are checked on every call, whether or not effectCnt is
		// still below 40.
		if(unitDto.battleSectionCnt == 15) damage(30);
		if(unitDto.battleSectionCnt == 20) damage(30);

		return unitDto.atkCounter.particleEnd(gl);
	}
}
