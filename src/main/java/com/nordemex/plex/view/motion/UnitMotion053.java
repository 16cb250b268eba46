/*
 * Plays a critical attack animation for a unit pair while drawing a texMoveRange overlay whose
 * last argument ramps up over the first 50 frames. critical picks a phase from frameCnt, running
 * section1_1, section2, section3 and sectionEnd, and then both units stand. In section3 the target
 * takes repeated small damage while the attacker is drawn offset by getDistance and fades. effect
 * feeds two particle systems kept in unitDto.atkCounter, which critical replaces at frame 0.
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

public class UnitMotion053 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	// 基本モーション終了
	protected static final int BASE_MOTION_END  = 85;

	// 攻撃3
	protected static final int MOTION_3 = 72;

	// 初期化
	public void init() {
		super.init();

		// 総合モーション数
		super.BASE_MOTION_END = 85;
	}

	public boolean critical(GL10 gl, UnitDto dto) {
		if (frameCnt == 0) {
			unitDto.atkCounter = new Counter();
		}
		// The last argument is frameCnt * 0.02, for example 0.5 at frame 25, capped at 1 from
		// frame 50.
		GraphicUtil.setBasicTexture(
				gl,
				1.0f, 2.25f,
				2.0f, 1.5f, 0,
				Global.battleInfoDto.texMoveRange,
				1, 1, 1, 1, 0, 0, 0, frameCnt >= 50 ? 1 : frameCnt * 0.02f);

		// BASE_MOTION_1 and BASE_MOTION_2 are inherited; this class defines only MOTION_3 and
		// BASE_MOTION_END.
		if (frameCnt < BASE_MOTION_1) {
			section1_1(gl, dto);
		} else if (frameCnt < BASE_MOTION_2) {
			if(frameCnt == BASE_MOTION_1) {
				initMotionCnt();
				SoundUtil.battleSe(10);
			}
			// The flag passed is true only after section count 8.
			section2(gl, dto, unitDto.battleSectionCnt > 8);
		} else if (frameCnt < MOTION_3) {
			if(frameCnt == BASE_MOTION_2) {
				initMotionCnt();
				SoundUtil.battleSe(23);
				Global.battleDto.cameraMoveFlg = true;
			}
			section3(gl, dto);
		} else if (frameCnt < BASE_MOTION_END) {
			if(frameCnt == MOTION_3) {
				initMotionCnt();
			}
			// Camera movement turned on at BASE_MOTION_2 is switched off at frame 79, partway
			// through the end phase.
			if(frameCnt == 79) {
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, dto);
		} else {
			stand(gl, unitDto);
			stand(gl, dto);
		}
		plusMotion();

		// Returns true from frame 52, while drawing continues until frame 85.
		if (frameCnt >= 52) {
			return true;
		}
		return false;
	}

	protected void section3(GL10 gl, UnitDto dto) {
		// char2
		if(unitDto.battleSectionCnt % 4 == 1) {
			damage(10);
		}
		effect(gl, dto.battleX, dto.battleY);
		damageMotion(gl, dto, true);

		// char1
		GraphicUtil.setBasicTexture(
				gl,
				unitDto.battleX + (unitDto.enemyFlg ? (getDistance(unitDto)) : -(getDistance(unitDto))), unitDto.battleY,
				unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
				unitDto.texture,
				UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(unitDto.battleSectionCnt >= 12 ? 2 : 1), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, unitDto.battleSectionCnt >= 20 ? 0f : (1.0f - (unitDto.battleSectionCnt * 0.05f)));
	}

	/**
	 * On effectCnt 0, sets up two particle systems with different textures. While effectCnt is
	 * below 40, each call adds 6 particles to ps2 and 8 to ps1 at starting points stepped by i.
	 */
	protected boolean effect(GL10 gl, float x, float y) {
		if (unitDto.atkCounter.effectCnt == 0) {
			unitDto.atkCounter.ps1 = new ParticleSystem(500, 20);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.ps2 = new ParticleSystem(500, 20);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle016;
			unitDto.atkCounter.effectEndCnt = 40;
		}
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			for (int i = 0; i < 6; i++) {
				// With enemyFlg set, x starts 0.2 left of the point and steps +0.05 per i, ending
				// at +0.05 for i = 5; without it the offsets mirror. The third argument rises from
				// 0.3 to 0.55.
				unitDto.atkCounter.ps2.add(
						x + ((unitDto.enemyFlg ? 0.05f : -0.05f) * i) + (unitDto.enemyFlg ? -0.2f : 0.2f), y - 0.3f, 0.3f + (i * 0.05f),
						0.2f * CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 1 : -1), 0.15f * CommonUtil.random.nextFloat(), 1f,
						0.1f * CommonUtil.random.nextFloat(), 0.3f * CommonUtil.random.nextFloat());
			}
			for (int i = 0; i < 8; i++) {
				unitDto.atkCounter.ps1.add(
						x + ((unitDto.enemyFlg ? 0.04f : -0.04f) * i) + (unitDto.enemyFlg ? -0.2f : 0.2f), y - 0.3f, 0.4f + (i * 0.05f),
						0.2f * CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 1 : -1), 0.2f * CommonUtil.random.nextFloat(), 1f,
						0, 0.1f * CommonUtil.random.nextFloat());
			}
		}
		return unitDto.atkCounter.particleEnd(gl);
	}

}
