/*
 * Plays a two-blow critical attack. A first hit sends the opponent spinning and sliding; a heavy
 * second blow launches it in an arc and leaves it flattened. critical picks the phase by comparing
 * frameCnt with BASE_MOTION_1 and BASE_MOTION_2 from AbstractMotion and with the local
 * BASE_MOTION_3 and BASE_MOTION_END. It calls initMotionCnt on the first frame of each later
 * phase, and section02 and section3 time their events by unitDto.battleSectionCnt. Camera movement
 * is on during the section3 phase and off from BASE_MOTION_3. The zoom that section3 turns on is
 * cleared one frame before BASE_MOTION_END.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * 戦闘画面時のユニット 『モーション』。
 * 
 */
public class UnitMotion007 extends AbstractMotion implements UnitMotion
{
	private static final long serialVersionUID = 1L;

	protected static final int BASE_MOTION_3 = 68;

	protected static final int BASE_MOTION_END = 81;

	/**
	 * Lift of the launched opponent, indexed by battleSectionCnt in section3 for counts 0 to 15
	 * only. It rises to 0.39 at counts 5 and 6 and is back to 0 by count 14.
	 */
	protected static final float[] BASE_UP_Y = {0, 0.24f, 0.33f, 0.36f, 0.38f, 0.39f, 0.39f, 0.38f, 0.36f, 0.33f, 0.29f, 0.24f, 0.18f, 0.1f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * Per-count x step that carries the launched opponent back from its 0.4 starting offset. At
	 * count 15 the net offset is 0.4 − 15 × 0.025 = 0.025.
	 */
	protected static final float MOVE_BACK_X = 0.025f;

	@Override
	public void init()
	{
		super.init();

		// The local static BASE_MOTION_END hides the inherited field, so the value 81 is written
		// into the superclass copy that AbstractMotion reads.
		super.BASE_MOTION_END = 81;
	}

	/**
	 * @see com.nordemex.plex.view.motion.UnitMotion#critical(javax.microedition.khronos.opengles.GL10, com.nordemex.plex.dto.UnitDto)
	 */
	@Override
	public boolean critical(GL10 gl, UnitDto opponentUnitDto)
	{
		// 分岐
		if(frameCnt < BASE_MOTION_1)
		{
			section1(gl, opponentUnitDto);
		}
		else if(frameCnt < BASE_MOTION_2)
		{
			// 移動初期化
			if(frameCnt == BASE_MOTION_1)
			{
				initMotionCnt();
			}

			// 攻撃
			if(unitDto.battleSectionCnt == 8)
			{
				// At section count 8 the first blow lands, with sound effect 11 and 10 damage.
				SoundUtil.battleSe(11);
				damage(10);
			}

			// grazingFlg is true from count 8. section02 draws the attacker's attack cells shifted
			// by getDistance(unitDto), plus x when enemyFlg is set.
			section02(gl, opponentUnitDto, unitDto.battleSectionCnt >= 8 ? true : false);
		}
		else if(frameCnt < BASE_MOTION_3)
		{
			// 攻撃初期化
			if(frameCnt == BASE_MOTION_2)
			{
				initMotionCnt();
				// Camera movement is turned on for the second blow.
				Global.battleDto.cameraMoveFlg = true;
			}

			section3(gl, opponentUnitDto);
		}
		else if(frameCnt < BASE_MOTION_END)
		{
			// カメラオンフラグ
			if(frameCnt == BASE_MOTION_3)
			{
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}

			// ズーム解除
			if(frameCnt == BASE_MOTION_END - 1)
			{
				// Clears the zoom that section3 set at count 16, on the last frame of the return
				// phase.
				Global.battleDto.battleZomeFlg = false;
				Global.battleDto.battleZomeEnemyFlg = false;
			}

			// 戻り
			sectionEnd(gl, opponentUnitDto);
		}
		else
		{
			// 基本立ち絵
			stand(gl, unitDto);
			stand(gl, opponentUnitDto);
		}

		// カウントアップ
		plusMotion();

		// Returns true from frame 56 (68 − 12), while the return phase still runs.
		return frameCnt >= BASE_MOTION_3 - 12 ? true : false;
	}

	/**
	 * セクション２
	 * 
	 */
	protected void section02(GL10 gl, UnitDto opponentUnitDto, boolean grazingFlg)
	{
		// 防御側
		damageMotionEx(gl, opponentUnitDto, grazingFlg);

		//攻撃側
		GraphicUtil.setBasicTexture(gl,
								unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)),
								unitDto.battleY,
								unitDto.battleUnitSizeX,
								unitDto.battleUnitSizeY,
								0,
								unitDto.texture,
								UnitUtil.getAtkMotionX(unitDto.enemyFlg),
								UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
								0.5f,
								0.1875f,
								1,
								1,
								1,
								1);
	}

	/**
	 * 攻撃
	 * 
	 */
	protected void damageMotionEx(GL10 gl, UnitDto opponentUnitDto, boolean grazingFlg)
	{
		// From count 8 the opponent slides 0.05 per count past 7 (0.05 at count 8, 0.25 at count
		// 12), in a direction set by its own enemyFlg. It spins 90 degrees per count and shows the
		// hit cell shifted 0.03125 in v. Before count 8 it stands.
		if(grazingFlg)
		{
			GraphicUtil.setBasicTexture(gl,
									opponentUnitDto.battleX + (opponentUnitDto.enemyFlg ? -0.05f : 0.05f) * (unitDto.battleSectionCnt - 7),
									opponentUnitDto.battleY,
									opponentUnitDto.battleUnitSizeX,
									opponentUnitDto.battleUnitSizeY,
									90 * unitDto.battleSectionCnt,
									opponentUnitDto.texture,
									UnitUtil.getHitMotionX(opponentUnitDto.enemyFlg),
									UnitUtil.getHitMotionY() + 0.03125f,
									0.5f,
									0.1875f,
									1,
									1,
									1,
									1);
		}
		else
		{
			stand(gl, opponentUnitDto);
		}

	}

	/**
	 * セクション3
	 * 
	 */
	protected void section3(GL10 gl, UnitDto opponentUnitDto)
	{
		// 防御側
		if(unitDto.battleSectionCnt < 16)
		{
			// For counts 0 to 15 the opponent starts 0.4 back, drifts by MOVE_BACK_X per count and
			// is lifted by BASE_UP_Y. It also spins 90 degrees per count, and its alpha drops to
			// 0.5 on every third frame so it flickers.
			GraphicUtil.setBasicTexture(gl,
									opponentUnitDto.battleX + (opponentUnitDto.enemyFlg ? -0.4f : 0.4f) + (opponentUnitDto.enemyFlg ? MOVE_BACK_X : -MOVE_BACK_X) * unitDto.battleSectionCnt,
									opponentUnitDto.battleY + BASE_UP_Y[unitDto.battleSectionCnt],
									opponentUnitDto.battleUnitSizeX,
									opponentUnitDto.battleUnitSizeY,
									90 * unitDto.battleSectionCnt,
									opponentUnitDto.texture,
									UnitUtil.getHitMotionX(opponentUnitDto.enemyFlg),
									UnitUtil.getHitMotionY() + 0.03125f,
									0.5f,
									0.1875f,
									1,
									1,
									1,
									frameCnt % 3 == 0 ? 0.5f : 1);
		}
		else if(unitDto.battleSectionCnt > 20)
		{
			// After count 20 the opponent is drawn unrotated, 0.2 lower, at size 1 by 0.15. Counts
			// 16 to 20 take the last branch: a 0.02 offset with the same flicker.
			GraphicUtil.setBasicTexture(gl,
									opponentUnitDto.battleX,
									opponentUnitDto.battleY - 0.2f,
									1,
									0.15f,
									0,
									opponentUnitDto.texture,
									UnitUtil.getHitMotionX(opponentUnitDto.enemyFlg),
									UnitUtil.getHitMotionY(),
									0.5f,
									0.1875f,
									1,
									1,
									1,
									1);
		}
		else
		{
			GraphicUtil.setBasicTexture(gl,
									opponentUnitDto.battleX + (opponentUnitDto.enemyFlg ? -0.02f : 0.02f),
									opponentUnitDto.battleY,
									opponentUnitDto.battleUnitSizeX,
									opponentUnitDto.battleUnitSizeY,
									0,
									opponentUnitDto.texture,
									UnitUtil.getHitMotionX(opponentUnitDto.enemyFlg),
									UnitUtil.getHitMotionY(),
									0.5f,
									0.1875f,
									1,
									1,
									1,
									frameCnt % 3 == 0 ? 0.5f : 1);
		}

		if(unitDto.battleSectionCnt == 8)
		{
			// Resets battleWaitCnt and battleMotionCnt at count 8 so the attack cells for the
			// second blow start again from the first cell.
			unitDto.battleWaitCnt = 0;
			unitDto.battleMotionCnt = 0;
		}

		if(unitDto.battleSectionCnt == 16)
		{
			SoundUtil.battleSe(11);

			// The zoom targets the attacker's side because it takes the attacker's enemyFlg. This
			// is the heavy blow, dealing 90 damage.
			Global.battleDto.battleZomeFlg         = true;
			Global.battleDto.battleZomeEnemyFlg = unitDto.enemyFlg;

			damage(90);
		}

		// 攻撃側
		if(unitDto.battleSectionCnt >= 8 && unitDto.battleSectionCnt <= 24)
		{
			// The attacker stays 0.95 ahead of battleX. It plays attack cells for counts 8 to 24
			// and otherwise shows a fixed cell at v 0, with u 0.5 when enemyFlg is set and 0
			// otherwise.
			GraphicUtil.setBasicTexture(gl,
									unitDto.battleX + (unitDto.enemyFlg ? 0.95f : -0.95f),
									unitDto.battleY,
									unitDto.battleUnitSizeX,
									unitDto.battleUnitSizeY,
									0,
									unitDto.texture,
									UnitUtil.getAtkMotionX(unitDto.enemyFlg),
									UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
									0.5f,
									0.1875f,
									1,
									1,
									1,
									1);
		}
		else
		{
			GraphicUtil.setBasicTexture(gl,
									unitDto.battleX + (unitDto.enemyFlg ? 0.95f : -0.95f),
									unitDto.battleY,
									unitDto.battleUnitSizeX,
									unitDto.battleUnitSizeY,
									0,
									unitDto.texture,
									unitDto.enemyFlg ? 0.5f : 0,
									0,
									0.5f,
									0.1875f,
									1,
									1,
									1,
									1);
		}
	}
}
