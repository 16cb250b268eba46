/*
 * Plays a three-stage sword attack, one frame per call to critical(). frameCnt picks the stage,
 * and each stage draws the attacker's sprite at an offset from its battle position, draws or
 * knocks back the target, and feeds particles into unitDto.atkCounter. The first stage charges in
 * place with a rising burst. The second slides the attacker forward by MOVE_X with a trailing
 * streak. The third holds the attacker 0.95 ahead while the target takes hits and a spreading
 * burst. The counter lives on the attacker's DTO and is shared by all three effect methods, so
 * each stage replaces it before building its own particle systems.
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
 * 攻撃モーション（剣で攻撃）
 */
public class UnitMotion044 extends AbstractMotion implements UnitMotion {

	//シリアル識別子UID
	private static final long serialVersionUID = 1L;

	//モーション区切りセクション値
	protected static final int  BASE_MOTION_1 = 30;
	/**
	 * Frames 30..35 form the second stage: six frames, matching the six MOVE_X steps.
	 */
	protected static final int  BASE_MOTION_2 = 36;
	/**
	 * Frames 36..56 are the hit stage. From frame 57 on, critical() returns true.
	 */
	protected static final int  BASE_MOTION_3 = 57;
	/**
	 * Must equal the value init() writes into the superclass field, or the two limits disagree.
	 */
	protected static final int  BASE_MOTION_END = 70;

	//剣X移動量
	protected static final float[] MOVE_X = {0.1f, 0.2f, 0.35f, 0.55f, 0.7f, 0.925f};

	/**
	 * 初期処理
	 */
	@Override public void init() {

		// Runs before the assignment below, so whatever super.init() leaves in BASE_MOTION_END is
		// overwritten with 70.
		super.init();

		//モーション最大数設定
		super.BASE_MOTION_END = 70;

	}

	/**
	 * 攻撃モーション処理
	 */
	@Override public boolean critical(final GL10 gl, final UnitDto targetDto) {

		//初期処理
		if (0 == frameCnt) {

			//エフェクトカウンタ
			unitDto.atkCounter = new Counter();

		}

		//第01節
		if (frameCnt < BASE_MOTION_1) {

			// Fires only on the single frame where frameCnt is 6, so the sound plays once while
			// the charge effect is already running.
			if (6 == frameCnt) {

				//効果音再生
				SoundUtil.battleSe(27);

			}

			//節処理
			section01(gl, targetDto);

		//第02節
		} else if (frameCnt < BASE_MOTION_2) {

			//終了フレーム処理
			if (BASE_MOTION_1 == frameCnt) {
				//モーションカウンタ初期化
				initMotionCnt();
			}

			//節処理
			section02(gl, targetDto);

		//第03節
		} else if (frameCnt < BASE_MOTION_3) {

			//終了フレーム処理
			if (BASE_MOTION_2 == frameCnt) {
				//カメラ移動フラグセット
				Global.battleDto.cameraMoveFlg = true;
				//モーションカウンタ初期化
				initMotionCnt();
			}

			//節処理
			section3(gl, targetDto);

		//終節
		} else if (frameCnt < BASE_MOTION_END) {

			//終了フレーム処理
			if (BASE_MOTION_3 == frameCnt) {
				//カメラ移動フラグセット解除
				Global.battleDto.cameraMoveFlg = false;
				//モーションカウンタ初期化
				initMotionCnt();
			}

			//節処理
			sectionEnd(gl, targetDto);

		//終了処理
		} else {

			//スタンドモーション
			stand(gl, unitDto);
			// Past the last stage, both units are drawn standing, so the scene stays filled until
			// the caller stops calling.
			stand(gl, targetDto);

		}

		//フレームインクリメント
		plusMotion();

		//待機モーション時のみ待機状態をRequestする
		return (BASE_MOTION_3 <= frameCnt) ? true : false;

	}

	/**
	 * 節処理
	 */
	protected void section01(final GL10 gl, final UnitDto targetDto) {

		//スタンドモーション
		stand(gl, targetDto);

		//エフェクト
		effect1(gl, unitDto.battleX, unitDto.battleY);

		//テクスチャセット
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX,
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(4 <= unitDto.battleSectionCnt ? 1 :  0),
				0.5f,
				0.1875f,
				1f,
				1f,
				1f,
				1f);

	}

	/**
	 * 節処理
	 */
	protected void section02(final GL10 gl, final UnitDto targetDto) {

		//スタンドモーション
		stand(gl, targetDto);

		//テクスチャセット
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (unitDto.enemyFlg ? MOVE_X[unitDto.battleSectionCnt] : -MOVE_X[unitDto.battleSectionCnt]),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(4 <= unitDto.battleSectionCnt ? 3 :  2),
				0.5f,
				0.1875f,
				1f,
				1f,
				1f,
				1f);

		//エフェクト
		effect2(gl, unitDto.battleX + (unitDto.enemyFlg ? MOVE_X[unitDto.battleSectionCnt] : -MOVE_X[unitDto.battleSectionCnt]));

	}

	/**
	 * 節処理
	 */
	protected void section3(final GL10 gl, final UnitDto targetDto) {

		//食らい
		damageMotion(gl, targetDto, (8 < unitDto.battleSectionCnt ? true : false));

		//テクスチャセット
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (unitDto.enemyFlg ? 0.95f : -0.95f),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0f,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(4 <= unitDto.battleSectionCnt ? 3 :  2),
				0.5f,
				0.1875f,
				1f,
				1f,
				1f,
				1f);

		//エフェクト
		effect3(gl, targetDto.battleX, unitDto.battleY - 0.12f);

		//ダメージ操作
		if ((unitDto.battleSectionCnt % 4) == 3) {
			// Hits land when battleSectionCnt % 4 is 3. If the count runs 0..20 over this stage's
			// 21 frames, that is counts 3, 7, 11, 15 and 19, for five hits of 20. Earlier in this
			// method, damageMotion gets true only once the count passes 8, which switches the
			// target's reaction partway through.
			damage(20);
		}

	}

	/**
	 * effect処理
	 */
	protected boolean effect1(final GL10 gl, final float x, final float y) {

		//初期処理
		if (0 == unitDto.atkCounter.effectCnt) {

			//パーティクル作成
			unitDto.atkCounter.ps1 = new ParticleSystem(400, 10);
			//テクスチャセット
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			//実行回数セット
			unitDto.atkCounter.effectEndCnt = 20;

		}

		//パーティクル作成
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {

			//剣作成
			for (int i = 0; i < 5; i++) {

				// Builds a short vertical blade of five particles. For i from 0 to 4, y climbs
				// from y-0.24 to y-0.04 in 0.05 steps while z drops from 0.6 to 0.4. Each particle
				// gets a small random sideways drift (±0.01) and upward drift. Particles are added
				// only while effectCnt is below effectEndCnt (20).
				unitDto.atkCounter.ps1.add(
						x, 								//x
						y - 0.24f + (i * 0.05f), 		//y
						0.6f + (i * -0.05f),			//z
						(CommonUtil.random.nextFloat() - 0.5f) * 0.02f,//速度x
						CommonUtil.random.nextFloat() * 0.05f,//速度y
						CommonUtil.random.nextFloat() / 2,	//速度z
						CommonUtil.random.nextFloat(),	//不透明度
						1f								//色
						);

			}

			//爆発
			for (int i = 0; i < 10; i++) {

				// Adds ten burst particles in a column. x is jittered by up to ±0.1, and y rises
				// from y to y+0.45 in 0.05 steps. x speed is zero, so they only rise and spread in
				// depth.
				unitDto.atkCounter.ps1.add(
						x + (CommonUtil.random.nextFloat() - 0.5f) * 0.2f,//x
						y + (i * 0.05f), 		//y
						CommonUtil.random.nextFloat() * 0.5f,			//z
						0f,//速度x
						CommonUtil.random.nextFloat() * 0.5f,//速度y
						CommonUtil.random.nextFloat() / 2,	//速度z
						CommonUtil.random.nextFloat(),	//不透明度
						1f								//色
						);

			}

		}

		//終了判定
		return unitDto.atkCounter.particleEnd(gl);

	}

	/**
	 * effect処理
	 */
	protected boolean effect2(final GL10 gl, final float sx) {

		//初期化
		if (0 == unitDto.battleSectionCnt) {
			// Replaces the Counter left by effect1 when this stage's count is 0, so the streak
			// starts from its own particle state and does not add to the first stage's system.
			unitDto.atkCounter = new Counter();
		}

		//初期処理
		if (0 == unitDto.atkCounter.effectCnt) {

			//パーティクル作成
			unitDto.atkCounter.ps1 = new ParticleSystem(300, 3);
			//テクスチャセット
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			//実行回数セット
			unitDto.atkCounter.effectEndCnt = 20;

		}

		//パーティクル作成
		if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {

			// Lays 20 particles in a horizontal line that extends opposite to the attacker's
			// slide. For a non-enemy unit, the unit moves toward -x and the line runs +x from sx.
			// The line spans 19 × 0.014 = 0.266, and z falls from 0.4 to 0.115.
			for (int i = 0; i < 20; i++) {

				// Velocity x has the same sign as the line's offset, so the streak keeps drifting
				// away from the attacker.
				unitDto.atkCounter.ps1.add(
						sx + (unitDto.enemyFlg ? -0.014f * i : 0.014f * i),//x
						unitDto.battleY - 0.1f, 		//y
						0.4f + (i * -0.015f),			//z
						unitDto.enemyFlg ? -0.01f : 0.01f,//速度x
						0f,//速度y
						CommonUtil.random.nextFloat() / 2,	//速度z
						CommonUtil.random.nextFloat(),	//不透明度
						1f								//色
						);

			}

		}

		//終了判定
		return unitDto.atkCounter.particleEnd(gl);

	}

	/**
	 * effect処理
	 */
	protected boolean effect3(final GL10 gl, final float tx, final float ty) {

		//初期化
		if (0 == unitDto.battleSectionCnt) {
			// Same reset as in effect2: a fresh Counter at the start of the hit stage, so ps1 and
			// ps2 below are built anew.
			unitDto.atkCounter = new Counter();
		}

		//初期処理
		if (0 == unitDto.atkCounter.effectCnt) {

			//パーティクル作成
			unitDto.atkCounter.ps1 = new ParticleSystem(300, 5);
			//テクスチャセット
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			//パーティクル作成
			unitDto.atkCounter.ps2 = new ParticleSystem(200, 15);
			//テクスチャセット
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;

			//実行回数セット
			unitDto.atkCounter.effectEndCnt = 20;

		}

		//速度
		float speed = unitDto.enemyFlg ? -0.015f : 0.015f;

		//爆発
		unitDto.atkCounter.ps1.add(
				tx + (unitDto.enemyFlg ? 0.10f : -0.10f) + ((unitDto.enemyFlg ? 0.06f : -0.06f) * unitDto.battleSectionCnt),//x
				ty, 		//y
				0.7f,			//z
				speed,//速度x
				0f,//速度y
				0.6f,	//速度z
				0.8f,	//不透明度
				1f								//色
				);
		// Unlike effect1 and effect2, these adds are not gated by effectEndCnt, so five particles
		// go into ps1 on every call. Each has a base offset (0.10 down to 0.02) plus a per-count
		// step (0.06 down to 0.03), so the row fans out as the count grows. For a non-enemy at
		// count 10, the first lands at tx-0.70 and the fifth at tx-0.32.
		unitDto.atkCounter.ps1.add(
				tx + (unitDto.enemyFlg ? 0.08f : -0.08f) + ((unitDto.enemyFlg ? 0.05f : -0.05f) * unitDto.battleSectionCnt),//x
				ty, 		//y
				0.65f,			//z
				speed,//速度x
				0f,//速度y
				0.6f,	//速度z
				0.8f,	//不透明度
				1f								//色
				);
		// Only the first two particles get z speed 0.6. This one and the two after it have no z
		// speed and stay flat.
		unitDto.atkCounter.ps1.add(
				tx + (unitDto.enemyFlg ? 0.06f : -0.06f) + ((unitDto.enemyFlg ? 0.04f : -0.04f) * unitDto.battleSectionCnt),//x
				ty, 		//y
				0.6f,			//z
				speed,//速度x
				0f,//速度y
				0f,	//速度z
				0.8f,	//不透明度
				1f								//色
				);
		// Fourth particle: 0.04 base and 0.035 per count.
		unitDto.atkCounter.ps1.add(
				tx + (unitDto.enemyFlg ? 0.04f : -0.04f) + ((unitDto.enemyFlg ? 0.035f : -0.035f) * unitDto.battleSectionCnt),//x
				ty, 		//y
				0.5f,			//z
				speed,//速度x
				0f,//速度y
				0f,	//速度z
				0.8f,	//不透明度
				1f								//色
				);
		// Its x matches the ps2 spark below, so the sparks come out of the innermost point of the
		// fan.
		unitDto.atkCounter.ps1.add(
				tx + (unitDto.enemyFlg ? 0.02f : -0.02f) + ((unitDto.enemyFlg ? 0.03f : -0.03f) * unitDto.battleSectionCnt),//x
				ty, 		//y
				0.4f,			//z
				speed,//速度x
				0f,//速度y
				0f,	//速度z
				0.8f,	//不透明度
				1f								//色
				);

		// One spark per call, with y jittered by ±0.1, a small random vertical drift, and twice
		// the x speed of the fan particles.
		unitDto.atkCounter.ps2.add(
				tx + (unitDto.enemyFlg ? 0.02f : -0.02f) + ((unitDto.enemyFlg ? 0.03f : -0.03f) * unitDto.battleSectionCnt),//x
				ty + (CommonUtil.random.nextFloat() - 0.5f) * 0.2f, 		//y
				CommonUtil.random.nextFloat() * 0.2f,			//z
				speed * 2,//速度x
				(CommonUtil.random.nextFloat() - 0.5f) * 0.01f,//速度y
				0f,	//速度z
				CommonUtil.random.nextFloat(),	//不透明度
				1f								//色
				);

		//終了判定
		return unitDto.atkCounter.particleEnd(gl);

	}

}
