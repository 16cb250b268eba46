/*
 * Animates a four-stage critical attack, one frame per call to critical, between the attacker
 * this.unitDto and the target given as unitDto. The inherited section1 runs first. The inherited
 * section2 follows, with its flag set after section count 8 and one hit at count 12. section3,
 * from BASE_MOTION_2 to frame 59, dashes the attacker forward, deals two more hits and fires a
 * ring-shaped particle effect. sectionEndEx, frames 60 to 84, spins the attacker back. Each
 * section's first frame calls initMotionCnt, and Global.battleDto.cameraMoveFlg is switched on
 * when section3 starts and off when sectionEndEx starts.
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
 * クリティカルモーション
 *
 */
public class UnitMotion078 extends AbstractMotion implements UnitMotion{

	private static final long serialVersionUID = 1L;

	/** 移動幅X */
	protected static final float MOVE_X = 0.07f;

	/** 後退時幅X */
	protected static final float MOVE_BACK_X = 0.075f;

	/** 後退時幅Y */
	protected static final float MOVE_BACK_Y[] = new float[]{0.1f, 0.19f, 0.27f, 0.34f, 0.40f, 0.45f, 0.49f,
		0.52f, 0.54f, 0.55f, 0.54f, 0.52f, 0.49f, 0.45f, 0.40f, 0.34f, 0.27f, 0.19f, 0.1f, 0.0f};

	/** 攻撃モーション3カウント */
	protected static final int BASE_MOTION_3 = 60;

	/** 終了カウント */
	protected static final int BASE_MOTION_END = 85;

	@Override
	public void init() {
		super.init();
		// This class's constant hides the inherited end field, so the inherited field is set here
		// to the same value, 85.
		super.BASE_MOTION_END = 85;
	}

	@Override
	public boolean critical(final GL10 gl, final UnitDto unitDto) {

		// カウンタ
		if(frameCnt == 0){
			this.unitDto.atkCounter = new Counter();
		}

		if(frameCnt < BASE_MOTION_1){
			section1(gl, unitDto);
		}else if(frameCnt < BASE_MOTION_2){
			if(frameCnt == BASE_MOTION_1){
				initMotionCnt();
			}
			// The last argument becomes true once battleSectionCnt passes 8. The hit at count 12
			// deals 20 and plays sound 10 in the same frame.
			section2(gl, unitDto, this.unitDto.battleSectionCnt > 8);
			if(this.unitDto.battleSectionCnt == 12){
				damage(20);
				SoundUtil.battleSe(10);
			}
		}else if(frameCnt < BASE_MOTION_3){
			if(frameCnt == BASE_MOTION_2){
				initMotionCnt();
				Global.battleDto.cameraMoveFlg = true;
			}
			section3(gl, unitDto);
		}else if(frameCnt < BASE_MOTION_END){
			if(frameCnt == BASE_MOTION_3){
				Global.battleDto.cameraMoveFlg = false;
				initMotionCnt();
			}
			sectionEndEx(gl, unitDto);
		}else{
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}

		// モーション値の加算
		plusMotion();

		// Returns true from frame 60, when sectionEndEx begins.
		return frameCnt >= BASE_MOTION_3;
	}

	/**
	 * 攻撃セクション
	 * @param gl
	 * @param unitDto
	 */
	protected void section3(final GL10 gl, final UnitDto unitDto){

		final int MOTION_RAY = 1;

		// The target is drawn through the inherited damageMotion for the whole section, before the
		// attacker sprites.
		damageMotion(gl, unitDto, true);

		// Two hits land in this section: 60 at count 3, and 20 at count 21. The second comes with
		// sound 11 and the start of the particle effect.
		if(this.unitDto.battleSectionCnt == 3)
			damage(60);

		if(this.unitDto.battleSectionCnt == 21){
			damage(20);
			SoundUtil.battleSe(11);
		}

		if(this.unitDto.battleSectionCnt > 8){
			// On count 9 the attacker's wait and motion counters return to 0, so the shadow's
			// motion row starts again from getAtkMotionY(0).
			if(this.unitDto.battleSectionCnt == 9){
				// モーション番号の切替 レーザー照射へ
				this.unitDto.battleWaitCnt = 0;
				this.unitDto.battleMotionCnt = 0;
			}

			// 攻撃ユニット(shadow)
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto)), this.unitDto.battleY,
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
					, UnitUtil.getAtkMotionY(this.unitDto.battleSectionCnt < 25 ? this.unitDto.battleMotionCnt : MOTION_RAY), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 0.6f);

			if(this.unitDto.battleSectionCnt >= 21){
				// エフェクト
				effect(gl, unitDto.battleX, unitDto.battleY);
			}

			// 攻撃ユニット(weak)
			final float x = this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto));
			// After count 8 the solid copy stays 8 × MOVE_X = 0.56 beyond the shadow, the distance
			// it had reached by count 8.
			GraphicUtil.setBasicTexture(gl, x + (this.unitDto.enemyFlg ? MOVE_X * 8 : -MOVE_X * 8), this.unitDto.battleY,
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
					, UnitUtil.getAtkMotionY(3), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

		}else{

			// 攻撃ユニット(shadow)
			GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto)), this.unitDto.battleY,
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
					, UnitUtil.getAtkMotionY(1), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 0.6f);

			// 攻撃ユニット(weak)
			final float x = this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto));
			// Up to count 8 the solid copy moves MOVE_X further per count. For example, count 5
			// puts it 0.35 beyond the shadow, on the side chosen by enemyFlg.
			GraphicUtil.setBasicTexture(gl, x + (this.unitDto.enemyFlg ? MOVE_X * this.unitDto.battleSectionCnt : -MOVE_X * this.unitDto.battleSectionCnt), this.unitDto.battleY,
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
					, UnitUtil.getAtkMotionY(3), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	/**
	 * 終了セクション
	 * @param gl
	 * @param unitDto
	 */
	protected void sectionEndEx(final GL10 gl, final UnitDto unitDto){

		// 攻撃ユニット
		stand(gl, unitDto);

		// For counts 0 to 4 the attacker holds the 0.56 forward position reached in section3,
		// using the fixed texture coordinate 0.5625 in place of getAtkMotionY.
		if(this.unitDto.battleSectionCnt < 5){
			// shadow
			final float baseX = this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto))
					 + (this.unitDto.enemyFlg ? MOVE_X * 8 : -MOVE_X * 8);
			GraphicUtil.setBasicTexture(gl, baseX, this.unitDto.battleY,
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
					, 0.5625f, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		}else{
			// 回転 急行後退
			final float baseX = this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) + 0.56f : -(getDistance(this.unitDto) + 0.56f));
			// From count 5 the attacker rises and falls along MOVE_BACK_Y while sliding 0.075 per
			// count back toward battleX, turning 45 degrees per count. For example, count 14 reads
			// index 9, a lift of 0.55 and a slide of 0.675.
			final float baseY = this.unitDto.battleY + MOVE_BACK_Y[this.unitDto.battleSectionCnt - 5];
			GraphicUtil.setBasicTexture(gl, baseX - (this.unitDto.enemyFlg ? (this.unitDto.battleSectionCnt - 5) * MOVE_BACK_X : -(this.unitDto.battleSectionCnt - 5) * MOVE_BACK_X), baseY,
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, this.unitDto.battleSectionCnt * (this.unitDto.enemyFlg ? 45.0f : -45.0f), this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg)
					, 0.59375f, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	/**
	 * エフェクト
	 * @param gl
	 * @param x
	 * @param y
	 * @return
	 */
	protected boolean effect(final GL10 gl, final float x, final float y){

		if(unitDto.atkCounter.effectCnt == 0){
			// Only ps1 is set up for this effect, and emission stops once effectCnt reaches 10.
			unitDto.atkCounter.ps1 = new ParticleSystem(100, 3);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle003;
			unitDto.atkCounter.effectEndCnt = 10;
		}

		// エフェクト
		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt){
			// Each call emits 12 particles, 30 degrees apart, on a ring of radius 0.08 ×
			// effectCnt, and the ring turns a further 5 degrees per effectCnt. At effectCnt 3 the
			// radius is 0.24, the angles run 15, 45 … 345, and the third argument is 0.22. At
			// effectCnt 0 every particle starts at the centre.
			for(int i = unitDto.atkCounter.effectCnt * 5; i < unitDto.atkCounter.effectCnt * 5 + 360; i += 30){
				unitDto.atkCounter.ps1.add(x + 0.08f * unitDto.atkCounter.effectCnt * (float)Math.cos(i * Math.PI / 180)
						, y + 0.08f * unitDto.atkCounter.effectCnt * (float)Math.sin(i * Math.PI / 180)
						, unitDto.atkCounter.effectCnt * 0.04f + 0.1f, 0.0f, 0.0f
						, CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat());
			}
		}

		// The particleEnd result is returned, though section3 does not use it.
		return unitDto.atkCounter.particleEnd(gl);
	}
}
