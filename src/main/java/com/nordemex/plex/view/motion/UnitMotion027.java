/*
 * Plays a grapple critical: frames 0–11 show a wind-up, 12–39 a grapple that pushes a half-width
 * sprite outward, and 40–59 a finishing throw, after which both units stand. Each later phase
 * starts with initMotionCnt, so section02 and sectionEndEx key their steps to battleSectionCnt.
 * Damage lands at fixed counts. The shared camera flag is set at the finishing hit and cleared at
 * frame 55.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion027 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	protected static final int BASE_MOTION_1 = 12;
	protected static final int BASE_MOTION_2 = 40;
	protected static final int BASE_MOTION_END = 60;

	@Override
	public void init() {
		super.init();
		// Sets the inherited field read by AbstractMotion; the constant above, which critical
		// compares against, holds the same 60.
		super.BASE_MOTION_END = 60;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto atkUnitDto) {

		if (frameCnt < BASE_MOTION_1) {
			section01(gl, atkUnitDto);
		} else if (frameCnt < BASE_MOTION_2) {
			if (frameCnt == BASE_MOTION_1) {
				initMotionCnt();
				SoundUtil.battleSe(29);
			}
			section02(gl, atkUnitDto);
		} else if (frameCnt < BASE_MOTION_END) {
			if (frameCnt == BASE_MOTION_2) {
				initMotionCnt();
			}

			// Frame 55 lies inside the finishing phase, so the camera is released five frames
			// before that phase stops drawing.
			if (frameCnt == BASE_MOTION_END - 5) {
				Global.battleDto.cameraMoveFlg = false;		//後半でズーム戻す
			}
			sectionEndEx(gl, atkUnitDto);
		} else {
			stand(gl, unitDto);
			stand(gl, atkUnitDto);
		}
		// The completion flag returned below turns true at frame 44, while the finishing phase
		// still draws until 60.
		plusMotion();

		//攻撃完了フラグ
		return frameCnt >= BASE_MOTION_END - 16;

	}

	//静止構え
	protected void section01(GL10 gl, UnitDto atkUnitDto) {

		stand(gl, atkUnitDto);

		//構え
		GraphicUtil.setBasicTexture(gl
				, unitDto.battleX
				, unitDto.battleY
				, unitDto.battleUnitSizeX
				, unitDto.battleUnitSizeY
				, 0f
				, unitDto.texture
				, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
				, UnitUtil.getAtkMotionY(unitDto.battleMotionCnt)
				, 0.5f
				, 0.1875f
				, 1
				, 1
				, 1
				, 1
			);

	}

	//組み合い
	protected void section02(GL10 gl, UnitDto atkUnitDto) {

		stand(gl, atkUnitDto);

		GraphicUtil.setBasicTexture(gl
				, unitDto.battleX
				, unitDto.battleY
				, unitDto.battleUnitSizeX
				, unitDto.battleUnitSizeY
				, 0f
				, unitDto.texture
				, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
				, 0.1875f
				, 0.5f
				, 0.1875f
				, 1
				, 1
				, 1
				, 1
			);

		// Integer division moves this sprite every second count. The offset (count / 2 + 1) × 0.10
		// + 0.30 is 0.40 at counts 0–1 and 0.60 at counts 4–5. It is added for an enemy attacker
		// and subtracted otherwise, and the same flag picks texture column 0.75 or 0.00.
		GraphicUtil.setBasicTexture(gl
				, unitDto.battleX + (unitDto.enemyFlg ? (unitDto.battleSectionCnt / 2 + 1) * 0.10f + 0.30f : -(unitDto.battleSectionCnt / 2 + 1) * 0.10f - 0.3f) //可変
				, unitDto.battleY
				, unitDto.battleUnitSizeX / 2f
				, unitDto.battleUnitSizeY
				, 0f
				, unitDto.texture
				, unitDto.enemyFlg ? 0.75f : 0.00f
				, 0.75f
				, 0.25f
				, 0.1875f
				, 1
				, 1
				, 1
				, 1
			);

		// This is the single 20-point grapple hit; the finish adds 80 at its own count 4.
		if (unitDto.battleSectionCnt == 24 ) {
			damage(20);
		}

	}

	//とどめ組んでぶっとばす
	protected void sectionEndEx(GL10 gl, UnitDto atkUnitDto) {

		stand(gl, atkUnitDto);

		//組み合い
		GraphicUtil.setBasicTexture(gl
				, unitDto.battleX
				, unitDto.battleY
				, unitDto.battleUnitSizeX
				, unitDto.battleUnitSizeY
				, 0f
				, unitDto.texture
				, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
				, 0.1875f
				, 0.5f
				, 0.1875f
				, 1
				, 1
				, 1
				, 1
			);

		//飛ばす
		if (unitDto.battleSectionCnt < 4) {
			// Ten half-width sprites sit 0.20 to 1.55 away in 0.15 steps, forming a trail in front
			// of the attacker for counts 0 to 3.
			for (int i = 0; i < 10; i ++) {
				GraphicUtil.setBasicTexture(gl
						, unitDto.battleX + (unitDto.enemyFlg ? 0.20f + 0.15f * i : -0.20f - 0.15f * i) //可変
						, unitDto.battleY
						, unitDto.battleUnitSizeX / 2f
						, unitDto.battleUnitSizeY
						, 0f
						, unitDto.texture
						, unitDto.enemyFlg ? 0.75f : 0.00f
						, 0.75f
						, 0.25f
						, 0.1875f
						, 1
						, 1
						, 1
						, 1
					);
			}
		} else {
			//とどめ
			if (unitDto.battleSectionCnt == 4) {
				// Only count 4 sets the camera and deals 80; later counts just redraw the trail.
				Global.battleDto.cameraMoveFlg = true;
				damage(80);
			}

			for (int i = 0; i < 10; i ++) {
				// Positions match the trail above; only the texture column changes, to 0.50 or
				// 0.25.
				GraphicUtil.setBasicTexture(gl
						, unitDto.battleX + (unitDto.enemyFlg ? 0.20f + 0.15f * i : -0.20f - 0.15f * i) //可変
						, unitDto.battleY
						, unitDto.battleUnitSizeX / 2f
						, unitDto.battleUnitSizeY
						, 0f
						, unitDto.texture
						, unitDto.enemyFlg ? 0.50f : 0.25f
						, 0.75f
						, 0.25f
						, 0.1875f
						, 1
						, 1
						, 1
						, 1
					);
			}
		}

	}

}
