/*
 * Plays a fire special attack, one frame per critical call. The unit rises during frames 0–29,
 * then charges a flame burst with a particle effect during 30–42. During 43–75 a fireball follows
 * the SECTION3 tables and deals 100 damage, and the inherited sectionEnd runs until frame 88.
 * Positions come from tables indexed by unitDto.battleSectionCnt and mirrored by enemyFlg: an
 * enemy adds the table X and a non-enemy subtracts it. Both particle effects keep their state in
 * unitDto.atkCounter, which critical replaces at frame 0 and again at frame 43.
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

public class UnitMotion061 extends AbstractMotion implements UnitMotion {
	private static final long serialVersionUID = 1L;
	/** 大火炎 */
	protected static final int MOTION_1 = 30;
	/** 炎の玉構え */
	protected static final int MOTION_2 = MOTION_1 + 13;
	/** 炎の玉発射 */
	protected static final int MOTION_3 = MOTION_2 + 33;
	/** 通常攻撃モーション終了 */
	protected static final int BASE_MOTION_END = MOTION_3 + 13;
	/** セクション1用座標(→方向) */
	protected final static float[] SECTION1_UP_X = {
		-0.01f, -0.02f, -0.03f, -0.04f, -0.05f, -0.06f, -0.07f, -0.08f, -0.09f, -0.1f,
		-0.11f, -0.12f, -0.13f, -0.15f, -0.15f, -0.15f, -0.15f, -0.15f, -0.15f, -0.15f,
		-0.15f, -0.15f, -0.15f, -0.15f, -0.15f, -0.15f, -0.15f, -0.15f, -0.15f, -0.15f,
		-0.15f, -0.15f };
	/**
	 * Both SECTION1 tables end at (−0.15, 0.7), the point where section02 holds the sprite and
	 * SECTION3 begins, so the phases join without a jump. Each has 32 entries for a 30-frame
	 * phase.
	 */
	protected final static float[] SECTION1_UP_Y = {
		0.05f, 0.1f, 0.15f, 0.2f, 0.25f, 0.3f, 0.35f, 0.4f, 0.45f, 0.5f,
		0.55f, 0.6f, 0.65f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f,
		0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f,
		0.7f, 0.7f };
	/** セクション3用座標 */
	protected final static float[] SECTION3_UP_X = {
		-0.15f, -0.05f, 0.05f, 0.2f, 0.35f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1,
		1.1f, 1.15f, 1.2f, 1.25f, 1.3f, 1.4f, 1.42f, 1.44f, 1.46f,
		1.48f, 1.5f, 1.45f, 1.4f, 1.35f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f,
		1.05f, 1 , 0.95f };
	/**
	 * 33 entries each, one per frame of the 43–75 fireball phase; Y dips to −0.04 at entry 13 and
	 * makes a small 0.18 bounce near the end.
	 */
	protected final static float[] SECTION3_UP_Y = {
		0.7f, 0.6f, 0.5f, 0.4f, 0.3f, 0.25f, 0.2f, 0.15f, 0.1f, 0.06f,
		0.02f, 0 , -0.02f, -0.04f, -0.02f, 0f, 0f, 0f, 0f, 0 ,
		0 , 0 , 0 , 0.06f, 0.11f, 0.15f, 0.17f, 0.18f,
		0.18f, 0.17f , 0.15f, 0.11f, 0.06f };
	/**
	 * Initializer
	 */
	@Override
	public void init() {
		super.init();
		// Copies this class's end frame, 89, into the superclass field.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl , UnitDto unitDto) {
		if (frameCnt == 0) {
			this.unitDto.atkCounter = new Counter();
		}
		if (frameCnt < MOTION_1) {
			section01(gl , unitDto);
		} else if (frameCnt < MOTION_2) {
			// 初回のみカウンタ初期化
			if (this.frameCnt == MOTION_1) {
				initMotionCnt();
				// Once, at frame 30, battle sound 23 starts the flame burst.
				SoundUtil.battleSe(23);
			}
			section02(gl , unitDto, false);
		} else if (frameCnt < MOTION_3) {
			// 初回のみカウンタ初期化
			if (this.frameCnt == MOTION_2) {
				initMotionCnt();
				// A fresh counter at frame 43 keeps effect2's particle systems and counts apart
				// from those effect1 used.
				this.unitDto.atkCounter = new Counter();
			}
			section3(gl , unitDto);
		} else if (frameCnt < BASE_MOTION_END) {
			// 初回のみカウンタ初期化
			if (this.frameCnt == MOTION_3) {
				initMotionCnt();
			}
			// At frame 84, camera movement is switched off; section3 switched it on at its hit in
			// section 8.
			if (this.frameCnt == MOTION_3 + 8) {
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl , unitDto);
		} else {
			stand(gl , this.unitDto);
			stand(gl , unitDto);
		}
		plusMotion();
		// Reports true from frame 64, 21 frames into the fireball phase.
		return this.frameCnt >= MOTION_2 + 21;
	}
	/** Section1まとめ */
	protected void section01(GL10 gl , UnitDto dto) {
		stand(gl , dto);
		GraphicUtil.setBasicTexture(gl,
			unitDto.battleX + (unitDto.enemyFlg ? SECTION1_UP_X[unitDto.battleSectionCnt] : -SECTION1_UP_X[unitDto.battleSectionCnt]),
			unitDto.battleY + SECTION1_UP_Y[unitDto.battleSectionCnt],
			unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture,
			UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
			0.5f, 0.1875f, 1, 1, 1, 1);
	}
	/** 大火炎 */
	protected void section02(GL10 gl , UnitDto dto, boolean flg) {
		stand(gl , dto);
		effect1(gl,
			unitDto.battleX + (unitDto.enemyFlg ? -0.15f : 0.15f),
			unitDto.battleY + 0.6f);
		GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? -0.15f : 0.15f), unitDto.battleY + 0.7f,
			unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture,
			UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(1),
			0.5f, 0.1875f, 1, 1, 1, 1);
	}
	/** 炎の玉発射 */
	protected void section3(GL10 gl , UnitDto dto) {
		stand(gl , dto);
		// Section 8 is the hit: 100 damage, with camera movement turned on.
		if (unitDto.battleSectionCnt == 8) {
			Global.battleDto.cameraMoveFlg = true;
			damage(100);
		}
		effect2(gl,
			unitDto.battleX + (unitDto.enemyFlg ? SECTION3_UP_X[unitDto.battleSectionCnt] : -SECTION3_UP_X[unitDto.battleSectionCnt]),
			unitDto.battleY + SECTION3_UP_Y[unitDto.battleSectionCnt]);
		// The sprite uses attack row 2 up to section 20 and row 0 after it.
		GraphicUtil.setBasicTexture(gl,
			unitDto.battleX + (unitDto.enemyFlg ? SECTION3_UP_X[unitDto.battleSectionCnt] : -SECTION3_UP_X[unitDto.battleSectionCnt]),
			unitDto.battleY + SECTION3_UP_Y[unitDto.battleSectionCnt],
			unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture,
			UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleSectionCnt > 20 ? 0 : 2),
			0.5f, 0.1875f, 1, 1, 1, 1);
	}
	/** 溜め(流星) */
	protected boolean effect1(GL10 gl, float x, float y) {
		// The particle systems, texture and emission limit are set up only while effectCnt is 0.
		if (unitDto.atkCounter.effectCnt == 0) {
			unitDto.atkCounter.ps1 = new ParticleSystem(500, 15);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle002;
			unitDto.atkCounter.effectEndCnt = 13;
		}
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			// Adds 25 particles per call while effectCnt is below 13. The random terms fall in [0,
			// 0.4), [−0.125, 0.125) and [−0.03, 0.12).
			for (int loop = 0; loop < 25; loop++) {
				unitDto.atkCounter.ps1.add(x, y,
					CommonUtil.random.nextFloat() * 0.4f, (CommonUtil.random.nextFloat() - 0.5f) * 0.25f, (CommonUtil.random.nextFloat() - 0.2f) * 0.15f,
					1, CommonUtil.random.nextFloat() * 0.5f, 0);
			}
		}
		// Returns whatever particleEnd reports; section02 ignores the result.
		return unitDto.atkCounter.particleEnd(gl);
	}
	/** 炎の玉発射 */
	protected boolean effect2(GL10 gl, float x , float y) {
		if (unitDto.atkCounter.effectCnt == 0) {
			unitDto.atkCounter.ps1 = new ParticleSystem(400, 20);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.ps2 = new ParticleSystem(400, 20);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle002;
			unitDto.atkCounter.effectEndCnt = 38;
		}
		// Each loop pass adds one particle to both systems, 40 per call while effectCnt is below
		// 38. The second term is signed by enemyFlg, negative for an enemy, and reaches up to 0.1
		// for ps1 and 0.04 for ps2.
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			for (int loop = 0; loop < 20; loop++) {
				unitDto.atkCounter.ps1.add(x, y,
					CommonUtil.random.nextFloat() * 0.3f, CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? -0.1f : 0.1f), (CommonUtil.random.nextFloat() - 0.3f) * 0.1f,
					1, CommonUtil.random.nextFloat() * 0.5f, 0);
				unitDto.atkCounter.ps2.add(
					x, y,
					CommonUtil.random.nextFloat() * 0.4f, CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? -0.04f : 0.04f), (CommonUtil.random.nextFloat() - 0.3f) * 0.05f,
					1, CommonUtil.random.nextFloat() * 0.5f, 0);
			}
		}
		return unitDto.atkCounter.particleEnd(gl);
	}
}
