/*
 * Plays a timed critical-attack animation for one unit against an enemy, with each frame chosen by
 * frameCnt. critical splits frames into four sections that end at 28, 42, 77 and 84, calls
 * initMotionCnt at each boundary, and passes the section number to section. section draws the
 * unit, the enemy and the effects. The unit rises with a particle trail from effect1, takes an
 * attack pose, sends a diagonal effect with ring bursts around the enemy through effect2, then
 * sinks back. Both effect methods keep their particle systems in unitDto.atkCounter, which
 * critical replaces at frame 0 and frame 42.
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

public class UnitMotion042 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

	// ***************************************************************************************************
	// * ユニット
	// ***************************************************************************************************

	/** 動きのセクション終了フレーム */
	protected static final int MOTION_1 = 28;
	/**
	 * MOTION_2 ends the 14-frame attack pose (28 to 41), MOTION_3 ends the 35-frame strike (42 to
	 * 76), and the 7 frames up to 84 are the descent.
	 */
	protected static final int MOTION_2 = 42;
	protected static final int MOTION_3 = 77;
	/**
	 * critical reads this class constant, and init sets the inherited BASE_MOTION_END to the same
	 * 84.
	 */
	protected static final int BASE_MOTION_END = 84;

	/** ユニット上移動Y座標補正 */
	protected static final float[] MOVE_UP_Y = { 0.2f, 0.35f, 0.47f, 0.57f, 0.65f, 0.67f, 0.72f, 0.75f, 0.77f, 0.77f,
		0.75f, 0.72f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f, 0.70f };

	/** 攻撃エフェクトのX座標オフセット */
	protected static final float[] SECTION4_UP_X = { 0.26f, 0.3f, 0.36f, 0.44f, 0.54f, 0.66f, 0.8f, 0.96f, 1.12f, 1.28f, 1.44f, 1.6f };

	/** 指定X座標に対するエフェクトY座標を計算する際の傾き */
	private float yTan;

	// ***************************************************************************************************
	// * コンストラクタ
	// ***************************************************************************************************

	public UnitMotion042() {
		// tan(30°) is about 0.577, so section drops the effect point about 0.577 in Y for each
		// unit its X offset grows, keeping it on a 30-degree line.
		yTan = (float) Math.tan(Math.PI / 180 * 30);
	}

	// ***************************************************************************************************
	// * 抽象メソッド実装
	// ***************************************************************************************************

	/** {@inheritDoc} */
	@Override
	public void init() {
		super.init();

		// Sets the inherited end frame so the base class sees the same 84 that critical uses.
		super.BASE_MOTION_END = 84;
	}

	/** {@inheritDoc} */
	@Override
	public boolean critical(GL10 gl, UnitDto enemyUnitDto) {
		boolean atkEnd;

		if (frameCnt == 0) {
			// A new Counter at the first frame gives effect1 its own counter and particle systems
			// for section 1.
			unitDto.atkCounter = new Counter();
		}

		if (frameCnt < MOTION_1) {
			section(1, gl, enemyUnitDto);
		} else if (frameCnt < MOTION_2) {
			if (frameCnt == MOTION_1) {
				// initMotionCnt runs once on the first frame of sections 2, 3 and 4 (frameCnt 28,
				// 42 and 77).
				initMotionCnt();
			}
			section(2, gl, enemyUnitDto);
		} else if (frameCnt < MOTION_3) {
			if (frameCnt == MOTION_2) {
				// Replacing the counter here gives effect2 a fresh counter instead of the one
				// effect1 filled.
				unitDto.atkCounter = new Counter();
				initMotionCnt();
				SoundUtil.battleSe(17);
			}
			section(3, gl, enemyUnitDto);
		} else if(frameCnt < BASE_MOTION_END){
			if (frameCnt == MOTION_3) {
				initMotionCnt();
			}
			if(frameCnt == MOTION_3 + 4){
				// Frame 81, four frames into the descent, turns camera movement off again; section
				// 3 sets it on every frame once battleSectionCnt passes 10.
				Global.battleDto.cameraMoveFlg = false;
			}
			section(4, gl, enemyUnitDto);
		}else {
			stand(gl, unitDto);
			stand(gl, enemyUnitDto);
		}

		plusMotion();

		// The attack reports finished from frame 67, ten frames before section 3 ends, while
		// drawing goes on through section 4 and after it.
		if(frameCnt >= 67){
			atkEnd = true;
		}else{
			atkEnd = false;
		}

		return atkEnd;
	}

	// ***************************************************************************************************
	// * protected メソッド
	// ***************************************************************************************************

	/**
	 ***************************************************************************************************
	 * モーション毎の表示を制御します
	 ***************************************************************************************************
	 *
	 * @param sectionNo
	 * @param gl
	 * @param enemyUnitDto
	 */
	protected void section(int sectionNo, GL10 gl, UnitDto enemyUnitDto) {
		float uvX;
		float uvY;
		float unitDrawY;
		boolean atkEffect;

		atkEffect = false;
		// Default height offset; sections 1 and 4 overwrite it, and the default branch sets 0.
		unitDrawY = 0.7f;

		switch (sectionNo) {
		case 1:
			stand(gl, enemyUnitDto);
			uvX = UnitUtil.getMoveMotionX(unitDto.enemyFlg);
			if (unitDto.battleSectionCnt < 8) {
				// For the first 8 counts the move sprite stays on row 2, and after that it follows
				// battleMotionCnt.
				uvY = UnitUtil.getMoveMotionY(2);
			} else {
				uvY = UnitUtil.getMoveMotionY(unitDto.battleMotionCnt);
			}
			// 上に移動
			unitDrawY = MOVE_UP_Y[unitDto.battleSectionCnt];
			// MOVE_UP_Y has 28 entries, one per frame of section 1, rising from 0.2 to a peak of
			// 0.77 and settling at 0.7, the height section 4 starts from; the rise sound plays at
			// count 10 and effect1 emits from count 11 at the raised position.
			if (unitDto.battleSectionCnt == 10) {
				SoundUtil.battleSe(24);
			}
			if (unitDto.battleSectionCnt > 10) {
				effect1(gl, unitDto.battleX, unitDto.battleY + unitDrawY);
			}
			break;

		case 2:
			// 攻撃モーション
			stand(gl, enemyUnitDto);
			uvX = UnitUtil.getAtkMotionX(unitDto.enemyFlg);
			uvY = UnitUtil.getAtkMotionY(unitDto.battleMotionCnt);
			break;

		case 3:
			// damage(100) is applied once, at count 12, the first count after the effect point
			// stops; counts 0 to 11 keep atkEffect true, which keeps every SECTION4_UP_X index
			// within its 12 entries.
			if(unitDto.battleSectionCnt >= 12){
				if(unitDto.battleSectionCnt == 12){
					damage(100);
				}
			}else{
				atkEffect = true;
			}
			uvX = UnitUtil.getAtkMotionX(unitDto.enemyFlg);
			uvY = UnitUtil.getAtkMotionY(3);
			// From count 11 the enemy plays its hit reaction, and camera movement is requested on
			// every frame until section 4 clears it.
			if(unitDto.battleSectionCnt > 10){
				damageMotion(gl, enemyUnitDto, true);
				Global.battleDto.cameraMoveFlg = true;
			}else{
				stand(gl, enemyUnitDto);
			}
			if(atkEffect){
				// At count 0 X is offset 0.26 in the direction set by enemyFlg and Y is battleY +
				// (1.2 - 0.26) × 0.577 - 0.1, about battleY + 0.44; at count 11 the offset is 1.6
				// and Y is about battleY - 0.33.
				effect2(gl, unitDto.battleX + (unitDto.enemyFlg ? SECTION4_UP_X[unitDto.battleSectionCnt] : -SECTION4_UP_X[unitDto.battleSectionCnt]),
						unitDto.battleY + (1.2f - SECTION4_UP_X[unitDto.battleSectionCnt]) * yTan - 0.1F, enemyUnitDto);
			}else{
				// From count 12 the emitter position passed is (-1, -1), while effect2 still adds
				// its enemy rings and calls particleEnd.
				effect2(gl, -1, -1, enemyUnitDto);
			}
			break;

		case 4:
			//unit no change.stand motion
			uvX = 0f;
			uvY = 0f;
			stand(gl, enemyUnitDto);
			// Descends 0.1 per count from 0.7, so count 6 gives 0.1.
			unitDrawY = 0.7f - unitDto.battleSectionCnt * 0.1F;
			break;

		default:
			uvX = 0f;
			uvY = 0f;
			unitDrawY = 0f;
			break;
		}

		// The unit sprite is drawn in every section, from a 0.5 by 0.1875 texture cell at the UV
		// picked above.
		GraphicUtil.setBasicTexture(gl, unitDto.battleX, unitDto.battleY + unitDrawY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0f,
				unitDto.texture, uvX, uvY, 0.5f, 0.1875f, 1f, 1f, 1f, 1f);
		if (atkEffect) {
			// 攻撃エフェクト位置に拡大したユニットを重ねて描画
			uvX = unitDto.battleX + (unitDto.enemyFlg ? SECTION4_UP_X[unitDto.battleSectionCnt] : -SECTION4_UP_X[unitDto.battleSectionCnt]);
			// Overlays the unit at 1.5 times size on the effect line, without the -0.1 drop, using
			// the attack column and fixed V 0.75; uvX is reused here to hold the X position.
			GraphicUtil.setBasicTexture(gl, uvX, unitDto.battleY + (1.2f - SECTION4_UP_X[unitDto.battleSectionCnt]) * yTan,
					unitDto.battleUnitSizeX * 1.5f, unitDto.battleUnitSizeY * 1.5f, 0f, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg),
					0.75f, 0.5f, 0.1875f, 1f, 1f, 1f, 1f);
		}
	}

	/***************************************************************************************************
	 * 上昇時のパーティクルエフェクト
	 ***************************************************************************************************
	 *
	 * @param gl
	 * @param x
	 * @param y
	 */
	protected boolean effect1(GL10 gl, float x, float y) {
		// Setup runs only while effectCnt is 0, replacing ps1 and setting a 13-count emission
		// window.
		if (unitDto.atkCounter.effectCnt == 0) {
			unitDto.atkCounter.ps1 = new ParticleSystem(500, 15);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.effectEndCnt = 13;
		}
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			// Adds 20 random particles per call inside the window; particleEnd is called and
			// returned on every call, also after emission stops.
			for (int i = 0; i < 20; i++) {
				unitDto.atkCounter.ps1.add(x, y, CommonUtil.random.nextFloat() * 0.4f, (CommonUtil.random.nextFloat() - 0.5f) * 0.3f,
						(CommonUtil.random.nextFloat() - 0.1f) * 0.1f, 1, 1, 1);
			}
		}
		return unitDto.atkCounter.particleEnd(gl);
	}

	/***************************************************************************************************
	 * 攻撃時のパーティクルと敵位置の円形エフェクト
	 ***************************************************************************************************
	 *
	 * @param gl
	 * @param x
	 * @param y
	 * @param enemyUnitDto
	 */
	protected boolean effect2(GL10 gl, float x, float y, UnitDto enemyUnitDto) {
		// Setup builds ps1 for the trail at (x, y) and ps2 for rings around the enemy, with a
		// 20-count emission window.
		if (unitDto.atkCounter.effectCnt == 0) {
			unitDto.atkCounter.ps1 = new ParticleSystem(300, 20);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.ps2 = new ParticleSystem(200, 3);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
			unitDto.atkCounter.effectEndCnt = 20;
		}
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
			// particle
			for (int i = 0; i < 10; i++) {
				// The sign of the second random argument follows enemyFlg, mirroring the spread
				// for the two sides.
				unitDto.atkCounter.ps1.add(x, y, CommonUtil.random.nextFloat() * 0.15f, unitDto.enemyFlg ? CommonUtil.random.nextFloat() * -0.03f
						: CommonUtil.random.nextFloat() * 0.03f, CommonUtil.random.nextFloat() * 0.03f, 1f, 1f, 1f);
			}
			// circular
			if (unitDto.atkCounter.effectCnt > 8) {
				for (int angle = 0; angle < 360; angle += 30) {
					unitDto.atkCounter.ps2.add(
							enemyUnitDto.battleX + (float) Math.cos(angle * Math.PI / 180f) * 0.08f * (unitDto.atkCounter.effectCnt - 8),
							enemyUnitDto.battleY + (float) Math.sin(angle * Math.PI / 180f) * 0.08f * (unitDto.atkCounter.effectCnt - 8), 0.12f
									+ (unitDto.atkCounter.effectCnt - 8) * 0.05f, 0f, 0f, 0.5f, 1f, 1f);
				}
			}
			// From effectCnt 16 a second ring of 9 points every 40° grows the same way; inside the
			// 20-count window it is added at most four times, at counts 16 to 19.
			if (unitDto.atkCounter.effectCnt > 15) {
				for (int angle = 0; angle < 360; angle += 40) {
					unitDto.atkCounter.ps2.add(
							enemyUnitDto.battleX + (float) Math.cos(angle * Math.PI / 180f) * 0.08f * (unitDto.atkCounter.effectCnt - 15),
							enemyUnitDto.battleY + (float) Math.sin(angle * Math.PI / 180f) * 0.08f * (unitDto.atkCounter.effectCnt - 15), 0.1f
									+ (unitDto.atkCounter.effectCnt - 15) * 0.05f, 0f, 0f, 1f, 1f, 1f);
				}
			}
		}
		return unitDto.atkCounter.particleEnd(gl);
	}
}
