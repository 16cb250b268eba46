/*
 * Plays a critical attack in which the attacker dashes repeatedly, leaving a trail of translucent
 * afterimages over a rising particle column, while the opponent takes many small hits and one
 * large one. critical creates a fresh Counter on frame 0 and runs section01 on every frame below
 * 85. section01 times sound, camera, damage and drawing by unitDto.battleSectionCnt, and calls
 * sectionLoop for the afterimages and effect for the particles.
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
 * 戦闘画面時のユニット 『モーション』
 * 
 */
public class UnitMotion008 extends AbstractMotion implements UnitMotion
{
	private static final long serialVersionUID = 1L;

	protected static final int BASE_MOTION_END = 85;

	protected static final float BACK_X = 0.07f;

	protected static final float MOVE_X = 0.012f;

	/**
	 * 初期化
	 */
	@Override
	public void init()
	{
		super.init();

		// The local static BASE_MOTION_END hides the inherited field, so 85 is written into the
		// superclass copy as well.
		super.BASE_MOTION_END = 85;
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
			unitDto.atkCounter = new Counter();
		}

		// 分岐
		if(frameCnt < BASE_MOTION_END)
		{
			section01(gl, opponentUnitDto);
		}
		else
		{
			// 基本立ち絵
			stand(gl, unitDto);
			stand(gl, opponentUnitDto);
		}

		// フレーム更新
		plusMotion();

		// Returns true from frame 65 (85 − 20), while section01 keeps drawing.
		return frameCnt >= BASE_MOTION_END - 20 ? true : false;
	}

	/**
	 * パート１
	 * 
	 */
	protected void section01(GL10 gl, UnitDto opponentUnitDto)
	{
		// The opponent stands until count 10, when the camera flag also turns on; the flag is
		// cleared at count 70.
		if(unitDto.battleSectionCnt < 10)
		{
			stand(gl, opponentUnitDto);
		}
		else
		{
			// 防御側
			damageMotion(gl, opponentUnitDto, true);
		}

		stand(gl, unitDto);

		// Sound effect 17 repeats on counts divisible by 20, starting at count 0.
		if(unitDto.battleSectionCnt % 20 == 0)
		{
			SoundUtil.battleSe(17);
		}

		if(unitDto.battleSectionCnt == 10)
		{
			Global.battleDto.cameraMoveFlg = true;
		}

		if(unitDto.battleSectionCnt == 70)
		{
			Global.battleDto.cameraMoveFlg = false;
		}

		// Damage is 35 at count 58 plus 5 at each multiple of 6 from 6 to 78. That is thirteen
		// small hits, 65 in total.
		if(unitDto.battleSectionCnt == 58)
		{
			damage(35);
		}
		else if(unitDto.battleSectionCnt > 0 && unitDto.battleSectionCnt < 80
				&& unitDto.battleSectionCnt % 6 == 0)
		{
			damage(5);
		}

		// 攻撃側
		if(unitDto.battleSectionCnt > 50 && unitDto.battleSectionCnt <= 66)
		{
			// The attack cell is overlaid for counts 51 to 66, shifted by getDistance(unitDto).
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

		for(int i = 0;i < 25;i++)
		{
			// The caller passes count − 5i and sectionLoop adds count again, so image i sits at
			// step 2·count − 5i. At count 10, images 0 to 4 sit at steps 20, 15, 10, 5 and 0,
			// which is an x offset of 1.16 down to 0.
			sectionLoop(gl, unitDto.battleSectionCnt - i * 5);
		}

		effect(gl, unitDto.battleX);
	}

	/**
	 * 残像
	 */
	protected void sectionLoop(GL10 gl, int sectionCnt)
	{
		sectionCnt += unitDto.battleSectionCnt;

		// Images whose step is still negative are not drawn.
		if(sectionCnt < 0)
		{
			return;
		}

		GraphicUtil.setBasicTexture(gl,
								unitDto.battleX + (unitDto.enemyFlg ? sectionCnt * 0.058f : -sectionCnt * 0.058f),
								unitDto.battleY,
								unitDto.battleUnitSizeX,
								unitDto.battleUnitSizeY,
								0,
								unitDto.texture,
								UnitUtil.getMoveMotionX(unitDto.enemyFlg),
								UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
								0.5f,
								0.1875f,
								1,
								1,
								1,
								0.7f);
	}

	/**
	 * エフェクト
	 */
	protected boolean effect(GL10 gl, float x)
	{
		// 初期化
		if(unitDto.atkCounter.effectCnt == 0)
		{
			// Builds one 500/30 particle system with texParticle002. Spawning runs for effect
			// steps below 80.
			unitDto.atkCounter.ps1 = new ParticleSystem(500, 30);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle002;

			unitDto.atkCounter.effectEndCnt = 80;
		}

		// 描画
		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt)
		{
			for(int i = 0;i < 20;i++)
			{
				// Twenty white particles per call, in a column rising 0.01 apart from 0.3 below
				// battleY, jittered up to 0.05 either side of x.
				unitDto.atkCounter.ps1.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.1f, unitDto.battleY - 0.3f + i * 0.01f, CommonUtil.random.nextFloat() * 0.4f, (CommonUtil.random.nextFloat() - 0.5f) * 0.03f, CommonUtil.random.nextFloat() * 0.05f, 1, 1, 1);
			}
		}

		return unitDto.atkCounter.particleEnd(gl);
	}
}
