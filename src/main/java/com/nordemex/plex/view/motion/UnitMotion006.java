/*
 * Plays a critical attack in which the attacker holds its attack pose while three columns of
 * particles and a moving water splash sweep across the field. critical is the per-frame entry
 * point. On frame 0 it installs a fresh Counter on unitDto.atkCounter, and effect and water then
 * fill that Counter with three particle systems. Frames below BASE_MOTION_1 run section01, which
 * draws the hit opponent, the attacker and the effect; later frames draw both units standing.
 * effect turns the camera flag on at its step 30, and critical turns it off again at frame 73.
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

/**
 * 戦闘画面時のユニット 『モーション』。
 * 
 */
public class UnitMotion006 extends AbstractMotion implements UnitMotion
{
	private static final long serialVersionUID = 1L;

	/**
	 * Frame at which the effect phase ends, the camera flag is cleared and both units go back to
	 * standing.
	 */
	protected static final int BASE_MOTION_1 = 73;

	protected static final int BASE_MOTION_END = 78;

	@Override
	public void init()
	{
		super.init();

		// The static BASE_MOTION_END declared here hides the superclass field of that name, and
		// code in AbstractMotion reads only its own copy, so the value 78 is also written into the
		// inherited field.
		super.BASE_MOTION_END = 78;
	}

	/**
	 * @see com.nordemex.plex.view.motion.UnitMotion#critical(javax.microedition.khronos.opengles.GL10, com.nordemex.plex.dto.UnitDto)
	 */
	@Override
	public boolean critical(GL10 gl, UnitDto opponentUnitDto)
	{
		// 初期化
		if(frameCnt == 0)
		{
			// A new Counter for each run, so effect sees effectCnt at 0 and builds new particle
			// systems instead of drawing those left by an earlier motion.
			unitDto.atkCounter = new Counter();
		}

		// 分岐
		if(frameCnt < BASE_MOTION_1)
		{
			// section01 draws the opponent in its damage pose, then the attacker's attack cell.
			// That cell follows battleMotionCnt only while battleSectionCnt is below 48, then
			// stays on the cell for 0. The effect origin is 0.2 ahead of the attacker (plus x when
			// enemyFlg is set) and 0.4 below battleY.
			section01(gl, opponentUnitDto);
		}
		else
		{
			// カメラオンフラグ
			if(frameCnt == BASE_MOTION_1)
			{
				// Clears the camera flag that effect set at its step 30, on the first frame after
				// the effect phase.
				Global.battleDto.cameraMoveFlg = false;
			}

			// 基本立ち絵
			stand(gl, unitDto);
			stand(gl, opponentUnitDto);
		}

		// カウントアップ
		plusMotion();

		// Returns true from frame 53 (73 − 20), while this motion keeps drawing.
		return frameCnt >= BASE_MOTION_1 - 20 ? true : false;
	}

	/**
	 * パート１
	 * 
	 */
	protected void section01(GL10 gl, UnitDto opponentUnitDto)
	{
		// 防御側
		damageMotion(gl, opponentUnitDto, true);

		// 攻撃側
		GraphicUtil.setBasicTexture(gl,
								unitDto.battleX,
								unitDto.battleY,
								unitDto.battleUnitSizeX,
								unitDto.battleUnitSizeY,
								0,
								unitDto.texture,
								UnitUtil.getAtkMotionX(unitDto.enemyFlg),
								UnitUtil.getAtkMotionY(unitDto.battleSectionCnt < 48 ? unitDto.battleMotionCnt : 0),
								0.5f,
								0.1875f,
								1,
								1,
								1,
								1);

		// エフェクト
		effect(gl, unitDto.battleX + (unitDto.enemyFlg ? 0.2f : -0.2f), unitDto.battleY - 0.4f);
	}

	/**
	 * エフェクト
	 */
	protected boolean effect(GL10 gl, float x, float y)
	{
		// 初期化
		if(unitDto.atkCounter.effectCnt == 0)
		{
			// ps1 and ps2 take the jets and ps3 takes the water splash. effectEndCnt 65 bounds the
			// spawning branch below.
			unitDto.atkCounter.ps1 = new ParticleSystem(300, 20);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle002;

			unitDto.atkCounter.ps2 = new ParticleSystem(300, 15);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;

			unitDto.atkCounter.ps3 = new ParticleSystem(400, 10);
			unitDto.atkCounter.texture3 = Global.battleInfoDto.texParticle016;

			unitDto.atkCounter.effectEndCnt = 65;
		}

		// Sound effect 31 plays at effect step 8, and camera movement is enabled at step 30.
		if(unitDto.atkCounter.effectCnt == 8)
		{
			SoundUtil.battleSe(31);
		}
		else if(unitDto.atkCounter.effectCnt == 30)
		{
			Global.battleDto.cameraMoveFlg = true;
		}

		// 描画
		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt)
		{
			// Each call runs three rounds of nine particles across three columns at x, x ± 0.4 and
			// x ± 0.8, with the sign of each offset and of the fourth argument following enemyFlg.
			// The fifth argument grows by column: 0, up to 0.02, up to 0.05. Per call this adds 18
			// particles to ps1 and 9 to ps2.
			for(int i = 0;i < 3;i++)
			{
				unitDto.atkCounter.ps1.add(x, y+ (CommonUtil.random.nextFloat() * 0.1f), CommonUtil.random.nextFloat() * 0.5f, CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.2f : -0.2f), 0, 0.4f, 0.8f, 1);
				unitDto.atkCounter.ps1.add(x, y+ (CommonUtil.random.nextFloat() * 0.1f), CommonUtil.random.nextFloat() * 0.2f, CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.2f : -0.2f), 0, 1, 1, 1);
				unitDto.atkCounter.ps2.add(x, y+ (CommonUtil.random.nextFloat() * 0.1f), CommonUtil.random.nextFloat() * 0.3f, CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.2f : -0.2f), 0, 0.4f, 0.8f, 1);

				unitDto.atkCounter.ps1.add(x + (unitDto.enemyFlg ? 0.4f : -0.4f), y + (CommonUtil.random.nextFloat() * 0.1f), CommonUtil.random.nextFloat() * 0.5f, CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.2f : -0.2f), CommonUtil.random.nextFloat() * 0.02f, 0.4f, 0.8f, 1);
				unitDto.atkCounter.ps1.add(x + (unitDto.enemyFlg ? 0.4f : -0.4f), y + (CommonUtil.random.nextFloat() * 0.1f), CommonUtil.random.nextFloat() * 0.2f, CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.2f : -0.2f), CommonUtil.random.nextFloat() * 0.02f, 1, 1, 1);
				unitDto.atkCounter.ps2.add(x + (unitDto.enemyFlg ? 0.4f : -0.4f), y + (CommonUtil.random.nextFloat() * 0.1f), CommonUtil.random.nextFloat() * 0.3f, CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.2f : -0.2f), CommonUtil.random.nextFloat() * 0.02f, 0.4f, 0.8f, 1);

				unitDto.atkCounter.ps1.add(x + (unitDto.enemyFlg ? 0.8f : -0.8f), y + (CommonUtil.random.nextFloat() * 0.1f), CommonUtil.random.nextFloat() * 0.5f, CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.2f : -0.2f), CommonUtil.random.nextFloat() * 0.05f, 0.4f, 0.8f, 1);
				unitDto.atkCounter.ps1.add(x + (unitDto.enemyFlg ? 0.8f : -0.8f), y + (CommonUtil.random.nextFloat() * 0.1f), CommonUtil.random.nextFloat() * 0.2f, CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.2f : -0.2f), CommonUtil.random.nextFloat() * 0.05f, 1, 1, 1);
				unitDto.atkCounter.ps2.add(x + (unitDto.enemyFlg ? 0.8f : -0.8f), y + (CommonUtil.random.nextFloat() * 0.1f), CommonUtil.random.nextFloat() * 0.3f, CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.2f : -0.2f), CommonUtil.random.nextFloat() * 0.05f, 0.4f, 0.8f, 1);
			}

			// Damage of 10 on every seventh battleSectionCnt (0, 7, 14, …) while spawning lasts.
			if(unitDto.battleSectionCnt % 7 == 0)
			{
				damage(10);
			}

			// The splash x moves 0.2 every nine effect steps: 0.7 up to 1.9 when enemyFlg is set,
			// 1.3 down to 0.1 otherwise. These are absolute x values, not offsets from the unit.
			// Steps 63 and 64 add no splash.
			if(unitDto.atkCounter.effectCnt < 9) water(gl, unitDto.enemyFlg ? 0.7f : 1.3f);
			else if(unitDto.atkCounter.effectCnt < 18) water(gl, unitDto.enemyFlg ? 0.9f : 1.1f);
			else if(unitDto.atkCounter.effectCnt < 27) water(gl, unitDto.enemyFlg ? 1.1f : 0.9f);
			else if(unitDto.atkCounter.effectCnt < 36) water(gl, unitDto.enemyFlg ? 1.3f : 0.7f);
			else if(unitDto.atkCounter.effectCnt < 45) water(gl, unitDto.enemyFlg ? 1.5f : 0.5f);
			else if(unitDto.atkCounter.effectCnt < 54) water(gl, unitDto.enemyFlg ? 1.7f : 0.3f);
			else if(unitDto.atkCounter.effectCnt < 63) water(gl, unitDto.enemyFlg ? 1.9f : 0.1f);
		}

		// particleEnd(gl) is called on every call, whether or not spawning ran, and its result is
		// what effect returns.
		return unitDto.atkCounter.particleEnd(gl);
	}

	/**
	 * 水しぶき
	 */
	protected void water(GL10 gl, float x)
	{
		// 水しぶき
		for(int j = 0;j < 6;j++)
		{
			// Six particles stacked 0.02 apart from 0.24 below battleY, with the third argument
			// falling from 0.5 to 0.25 as j rises. Each gets a random bluish colour: red under
			// 1/3, green under 1/2, blue 1.
			unitDto.atkCounter.ps3.add(x, unitDto.battleY - 0.24f + j * 0.02f, 0.5f + j * -0.05f, (CommonUtil.random.nextFloat() - 0.5f) * 0.02f, 0.1f * CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat() / 3, CommonUtil.random.nextFloat() / 2, 1);
		}

		// Six pairs jittered up to 0.1 either side of x, from battleY upward. In each pair, one
		// particle is bluish with 0 as the fourth argument, and one is white with a small random
		// fourth argument.
		for(int j = 0;j < 6;j++)
		{
			unitDto.atkCounter.ps3.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.2f, unitDto.battleY + j * 0.02f, CommonUtil.random.nextFloat() * 0.4f, 0, CommonUtil.random.nextFloat() * 0.2f, CommonUtil.random.nextFloat() / 3, CommonUtil.random.nextFloat() / 2, 1);
			unitDto.atkCounter.ps3.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.2f, unitDto.battleY + j * 0.02f, CommonUtil.random.nextFloat() * 0.4f, (CommonUtil.random.nextFloat() - 0.5f) * 0.05f, CommonUtil.random.nextFloat() * 0.2f, 1, 1, 1);
		}
	}
}
