/*
 * Draws one critical-attack frame per call to critical, choosing the phase from frameCnt: a
 * wind-up until frame 11, the main effect from 12 to 66, then both units standing. The main effect
 * combines three sprite groups around the unit passed as atkUnitDto: a rising sprite, a ring that
 * closes in and passes through that unit, and spinning pieces that later fall inward one by one.
 * Damage lands at fixed section counts, and the shared Global.battleDto camera flag is set during
 * the effect and cleared at frame 67.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion025 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	protected static final int BASE_MOTION_1 = 12;
	protected static final int BASE_MOTION_2 = 67;
	protected static final int BASE_MOTION_END = 80;

	//↑移動テーブル
	protected static final float [] MOVE_UP_X = new float [] {
		0.28f, 0.38f, 0.50f, 0.64f, 0.80f, 0.96f, 1.12f, 1.28f, 1.44f, 1.60f,
	};

	@Override
	public void init() {
		super.init();
		// This writes the inherited field rather than the constant declared above, so
		// AbstractMotion code reading that field sees 80 for this motion.
		super.BASE_MOTION_END = 80;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto atkUnitDto) {

		if (frameCnt < BASE_MOTION_1) {
			section01(gl, atkUnitDto);
		} else if (frameCnt < BASE_MOTION_2) {
			// Runs only on the phase's first frame, so the counters reset and sound 25 starts
			// once.
			if (frameCnt == BASE_MOTION_1) {
				initMotionCnt();
				SoundUtil.battleSe(25);
			}
			section02(gl, atkUnitDto);
		} else {
			if (frameCnt == BASE_MOTION_2) {
				Global.battleDto.cameraMoveFlg = false;		//後半でズーム戻す
			}
			stand(gl, unitDto);
			stand(gl, atkUnitDto);
		}
		// The completion flag returned below turns true from frame 61, six frames before the main
		// phase stops at 67.
		plusMotion();

		//攻撃完了フラグ
		return frameCnt >= 61;

	}

	//静止構え
	protected void section01(GL10 gl, UnitDto atkUnitDto) {

		// Draws only the other unit idling and the wind-up frame picked by battleMotionCnt; no
		// damage is applied in this phase.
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

	//金しばり飛んで攻撃
	protected void section02(GL10 gl, UnitDto atkUnitDto) {

		// The flag turns true from count 8, the same count at which the first 5-point hit and the
		// camera change happen.
		damageMotion(gl, atkUnitDto, unitDto.battleSectionCnt > 7);

		if (unitDto.battleSectionCnt == 8) {
			//カメラズーム確定
			Global.battleDto.cameraMoveFlg = true;

			damage(5);
		}

		GraphicUtil.setBasicTexture(gl
				, unitDto.battleX
				, unitDto.battleY
				, unitDto.battleUnitSizeX
				, unitDto.battleUnitSizeY
				, 0f
				, unitDto.texture
				, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
				, UnitUtil.getAtkMotionY(1)
				, 0.5f
				, 0.1875f
				, 1
				, 1
				, 1
				, 1
			);

		//上昇
		if (unitDto.battleSectionCnt < 10) {
			// Counts 0 to 9 index MOVE_UP_X, whose ten entries match the guard. The offset is
			// added for an enemy attacker and subtracted otherwise, so at count 3 the sprite sits
			// 0.64 from battleX.
			GraphicUtil.setBasicTexture(gl
					, unitDto.battleX + (unitDto.enemyFlg ? MOVE_UP_X[unitDto.battleSectionCnt] : -MOVE_UP_X[unitDto.battleSectionCnt])
					, unitDto.battleY
					, unitDto.battleUnitSizeX
					, unitDto.battleUnitSizeY
					, 0f
					, unitDto.texture
					, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
					, 0.75f
					, 0.5f
					, 0.1875f
					, 1
					, 1
					, 1
					, 1
				);
		}
		//貫通
		else if (unitDto.battleSectionCnt < 36) {
			// Twelve copies sit 30 degrees apart at radius 0.15 × (15 − count). The radius is 0.75
			// at count 10 and zero at count 15, where the 40-point hit lands. After that it turns
			// negative, so each copy crosses to the opposite side and the ring spreads out again
			// until count 35.
			for (int angle = 0; angle < 360; angle += 30) {
				GraphicUtil.setBasicTexture(gl
						, atkUnitDto.battleX + (float)Math.cos(angle * (Math.PI / 180)) * 0.15f * (15 - unitDto.battleSectionCnt)
						, atkUnitDto.battleY + (float)Math.sin(angle * (Math.PI / 180)) * 0.15f * (15 - unitDto.battleSectionCnt)
						, unitDto.battleUnitSizeX * 1.5f
						, unitDto.battleUnitSizeY * 1.5f
						, angle
						, unitDto.texture
						, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
						, 0.75f
						, 0.5f
						, 0.1875f
						, 1
						, 1
						, 1
						, 1
					);
			}
			if (unitDto.battleSectionCnt == 15) {
				damage(40);
			}
		}

		//爆散
		if (unitDto.battleSectionCnt < 24) {
			// This block is independent of the one above, so from count 0 the 24 pieces spin on a
			// fixed 0.7 circle beside the other sprites.
			for (int angle = 0; angle < 360; angle += 15) {
				GraphicUtil.setBasicTexture(gl
						, atkUnitDto.battleX + (float)Math.cos(angle * (Math.PI / 180)) * 0.10f * 7f
						, atkUnitDto.battleY + (float)Math.sin(angle * (Math.PI / 180)) * 0.10f * 7f
						, unitDto.battleUnitSizeX * 0.6f
						, unitDto.battleUnitSizeY * 0.6f
						, (angle + 5) * 6 * unitDto.battleSectionCnt
						, unitDto.texture
						, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
						, 0.78125f
						, 0.5f
						, 0.1875f
						, 1
						, 1
						, 1
						, 1
					);
			}
		}
		//たらり
		else {
			int cnt = 0;
			for (int angle = 0; angle < 360; angle += 15) {
				// cnt counts pieces already falling. At count 24 only the angle-0 piece fails this
				// test, and at 25 the angles 0 and 15 do, so one more piece starts falling per
				// count.
				if (cnt > unitDto.battleSectionCnt - 24) {
					GraphicUtil.setBasicTexture(gl
							, atkUnitDto.battleX + (float)Math.cos(angle * (Math.PI / 180)) * 0.10f * 7f
							, atkUnitDto.battleY + (float)Math.sin(angle * (Math.PI / 180)) * 0.10f * 7f
							, unitDto.battleUnitSizeX * 0.6f
							, unitDto.battleUnitSizeY * 0.6f
							, (angle + 5) * 6 * unitDto.battleSectionCnt
							, unitDto.texture
							, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
							, 0.78125f
							, 0.5f
							, 0.1875f
							, 1
							, 1
							, 1
							, 1
						);
				} else {
					// ++cnt in the X argument runs before Y is evaluated, so both use the same
					// value. The k-th falling piece sits at radius 0.15 × (28 + k − count): the
					// first starts at 0.75 at count 24 and moves 0.15 inward per count.
					GraphicUtil.setBasicTexture(gl
							, atkUnitDto.battleX + (float)Math.cos(angle * (Math.PI / 180)) * 0.15f * (28 + ++cnt - unitDto.battleSectionCnt)
							, atkUnitDto.battleY + (float)Math.sin(angle * (Math.PI / 180)) * 0.15f * (28 + cnt - unitDto.battleSectionCnt)
							, unitDto.battleUnitSizeX * 0.6f
							, unitDto.battleUnitSizeY * 0.6f
							, angle
							, unitDto.texture
							, UnitUtil.getAtkMotionX(unitDto.enemyFlg)
							, 0.75f
							, 0.5f
							, 0.1875f
							, 1
							, 1
							, 1
							, 1
						);
				}
			}
			// Only reached from count 24, so hits land on 24, 27, 30 and so on.
			if (unitDto.battleSectionCnt % 3 == 0) {
				damage(5);
			}
		}

	}

}
