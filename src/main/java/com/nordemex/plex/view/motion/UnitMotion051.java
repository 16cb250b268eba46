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
 * ユニットモーション051
 */
public class UnitMotion051 extends AbstractMotion implements UnitMotion{

//========== 非公開定数の定義 ==========

	/** 固有モーション1開始フレーム */
	protected static final int MOTION_1 =  15;
	/** 固有モーション2開始フレーム */
	protected static final int MOTION_2 =  57;
	/** ベースモーション終了フレーム */
	protected static final int BASE_MOTION_END = 72;

	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1L;


//========== 非公開フィールドの定義 ==========

	/** 横移動幅係数 */
	private float addParaboraMaxX = 0.35f;
	/** 縦移動幅係数 */
	private float addParaboraMaxY = 0.65f;
	/** 放物線補正値 */
	private float paraboraA = addParaboraMaxY / (addParaboraMaxX * addParaboraMaxX);
	/** 攻撃モーションフラグ */
	private boolean atkMotionFlg = false;


//========== 公開メソッドの定義 ==========

	/**
	 * 初期化処理
	 */
	public void init(){
		// Assigned after super.init(), so the parent ends up holding this class's end frame of 72.
		super.init();
		// ベースモーション終了フレームを親クラスへ設定
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	/**
	 * 攻撃処理
	 */
	public boolean critical(GL10 gl, UnitDto target){

		/** 攻撃完了フラグ */
		boolean atkEndFlg = false;

		// 攻撃パーツの初期化
		if(frameCnt == 0){
			// Each attack gets its own Counter, because effect() builds its particle systems only
			// while effectCnt is 0.
			unitDto.atkCounter = new Counter();
			// Must be cleared per attack, or the latch from the last attack would skip the opening
			// frames of section 2.
			atkMotionFlg = false;
		}

		/** モーション区分を取得 */
		if(frameCnt < MOTION_1){

			//========== 基本モーション1 ==========
			section(1, gl, target);

		} else if (frameCnt < MOTION_2){

			//========== 基本モーション2 ==========
			// 表示カウンタ初期化
			if(frameCnt == MOTION_1){
				initMotionCnt();
			}

			// 表示
			section(2, gl, target);

			// カメラ移動フラグをONにする
			if(frameCnt == 28){
				// Set once, 13 frames into section 2. Section 3 clears it on every one of its
				// frames.
				Global.battleDto.cameraMoveFlg = true;
			}

		} else if (frameCnt < BASE_MOTION_END){

			//========== 基本モーション3 ==========
			// 表示カウンタ初期化
			if(frameCnt == MOTION_2){
				initMotionCnt();
			}

			// 表示
			section(3, gl, target);

			// カメラ移動フラグをOFFにする
			Global.battleDto.cameraMoveFlg = false;

		} else {

			//========== 待機処理 ==========
			stand(gl, unitDto);
			// From frame 72 on, both units are drawn standing.
			stand(gl, target);
		}

		// 基本モーション追加共通処理
		plusMotion();

		// 攻撃完了フラグ設定
		if(frameCnt >= MOTION_2){
			// Completion is reported from frame 57 on, while the return motion is still drawn
			// through frame 71.
			atkEndFlg = true;
		}

		return atkEndFlg;
	}


//========== 非公開メソッドの定義 ==========

	/**
	 * 単位モーション処理（モーションを1単位で表示）
	 */
	protected void section(int sectionId, GL10 gl, UnitDto target){

		/** デフォルトパラメータ */
		// Xパラメータ
		float dfX = 0;
		// Yパラメータ
		float dfY = 0;
		// 読み込みX開始位置
		float posX = 0;
		// 読み込みY開始位置
		float posY = 0;

		// Any other sectionId leaves every offset and read position at 0, so the base pose is
		// drawn at the unit's resting point.
		switch(sectionId){

		case 1:

			//========== 移動 ==========
			// 待機
			stand(gl, target);

			// 読み込み位置取得
			posX = UnitUtil.getMoveMotionX(unitDto.enemyFlg);
			posY = UnitUtil.getMoveMotionY(unitDto.battleMotionCnt);

			// 横移動係数の計算
			dfX = -((addParaboraMaxX / 15) * unitDto.battleSectionCnt);
			// 縦移動係数の計算
			dfY = paraboraA * (dfX * dfX);
			break;

		case 2:

			//========== 攻撃 ==========
			// ダメージ処理
			damageMotion(gl, target, unitDto.battleSectionCnt > 12);

			// 横移動係数の計算
			dfX = -(addParaboraMaxX * 1);
			// 縦移動係数の計算
			dfY = addParaboraMaxY;

			posX = UnitUtil.getAtkMotionX(unitDto.enemyFlg);

			// Once battleMotionCnt reaches 3, the flag latches for the rest of section 2. The pose
			// stays on frame 3 and the effect and hits keep running even if the count drops below
			// 3 again.
			if(unitDto.battleMotionCnt < 3 && !atkMotionFlg){
				posY = UnitUtil.getAtkMotionY(unitDto.battleMotionCnt);
			} else {
				// モーションフラグをONにする
				atkMotionFlg = true;
				posY = UnitUtil.getAtkMotionY(3);
				// The effect is anchored at the same mirrored offset as the sprite, so it follows
				// the enemy-side flip. Its return value is not used.
				effect(gl, unitDto.battleX + ((unitDto.enemyFlg) ? -dfX : dfX), unitDto.battleY + dfY);

				// ダメージ処理
				if(unitDto.battleSectionCnt % 4 == 3){
					// Hits land only after the flag latches, on counts 3, 7, 11 and so on. From
					// count 31 each hit deals 20 instead of 10.
					damage(unitDto.battleSectionCnt > 30 ? 20 : 10);
				}
			}
			break;

		case 3:

			//========== 戻り ==========
			// ダメージ処理
			damageMotion(gl, target, true);

			// 読み込み位置取得
			posX = UnitUtil.getMoveMotionX(unitDto.enemyFlg);
			posY = UnitUtil.getMoveMotionY(unitDto.battleMotionCnt);

			// 横移動係数の計算
			dfX = - addParaboraMaxX + ((addParaboraMaxX / 15) * unitDto.battleSectionCnt);
			// 縦移動係数の計算
			dfY = paraboraA * (dfX * dfX);
			break;
		}

		/** バトルX */
		float battleX = unitDto.battleX + ((unitDto.enemyFlg) ? -dfX : dfX);
		/** バトルY */
		float battleY = unitDto.battleY + dfY;

		// 基本モーションの表示
		GraphicUtil.setBasicTexture(
			gl,
			battleX,
			battleY,
			unitDto.battleUnitSizeX,
			unitDto.battleUnitSizeY,
			0f,
			unitDto.texture,
			posX,
			posY,
			0.5f,
			0.1875f,
			1f,
			1f,
			1f,
			1f
		);
	}

	/**
	 * エフェクト処理
	 */
	protected boolean effect(GL10 gl, float changeX, float changeY){

		// 初期化
		if(unitDto.atkCounter.effectCnt == 0){

			// パーティクル1
			unitDto.atkCounter.ps1 = new ParticleSystem(300, 15);
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle002;
			// パーティクル2
			unitDto.atkCounter.ps2 = new ParticleSystem(200, 10);
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
			// Particles are added only while effectCnt is below 30.
			unitDto.atkCounter.effectEndCnt = 30;
		}

		// SE処理
		if(unitDto.atkCounter.effectCnt == 4){
			// The sound plays once, at effect count 4, not on the first effect frame.
			SoundUtil.battleSe(23);
		}

		/** パーティクル追加 */
		if(unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt){

			// Each frame adds 12 particles at three heights below the anchor: 9 to ps1 and 3 to
			// ps2. The enemy side offsets x by +0.2 to +0.4 with upward y speed. The other side
			// mirrors this with negative x offsets and downward y speed.
			if(unitDto.enemyFlg){

				unitDto.atkCounter.ps1.add(
					changeX + 0.2f,
					changeY - 0.2f, // base
					CommonUtil.random.nextFloat() * 0.4f,  // x speed
					CommonUtil.random.nextFloat()* 0.05f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					0f, //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX + 0.2f,
					changeY - 0.2f, // base
					CommonUtil.random.nextFloat() * 0.4f,  // x speed
					CommonUtil.random.nextFloat()* 0.05f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					0.2f, //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX + 0.2f,
					changeY - 0.2f, // base
					CommonUtil.random.nextFloat() * 0.3f,  // x speed
					CommonUtil.random.nextFloat()* 0.05f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					0.5f, //particleRate
					0
				);

				unitDto.atkCounter.ps2.add(
					changeX + 0.2f,
					changeY - 0.2f, // base
					CommonUtil.random.nextFloat() * 0.5f,  // x speed
					CommonUtil.random.nextFloat()* 0.05f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					CommonUtil.random.nextFloat(), //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX + 0.3f,
					changeY - 0.5f, // base
					CommonUtil.random.nextFloat() * 0.4f,  // x speed
					CommonUtil.random.nextFloat()* 0.1f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					0f, //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX + 0.3f,
					changeY - 0.5f, // base
					CommonUtil.random.nextFloat() * 0.4f,  // x speed
					CommonUtil.random.nextFloat()* 0.1f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					0.2f, //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX + 0.3f,
					changeY - 0.5f, // base
					CommonUtil.random.nextFloat() * 0.3f,  // x speed
					CommonUtil.random.nextFloat()* 0.1f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					0.5f, //particleRate
					0
				);

				unitDto.atkCounter.ps2.add(
					changeX + 0.3f,
					changeY - 0.5f, // base
					CommonUtil.random.nextFloat() * 0.5f,  // x speed
					CommonUtil.random.nextFloat()* 0.1f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					CommonUtil.random.nextFloat(), //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX + 0.4f,
					changeY - 0.8f, // base
					CommonUtil.random.nextFloat() * 0.4f,  // x speed
					CommonUtil.random.nextFloat()* 0.15f, // y speed
					CommonUtil.random.nextFloat() * -0.05f, // z speed
					1,  // sizeRate
					0f, //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX + 0.4f,
					changeY - 0.8f, // base
					CommonUtil.random.nextFloat() * 0.4f,  // x speed
					CommonUtil.random.nextFloat()* 0.15f, // y speed
					CommonUtil.random.nextFloat() * -0.05f, // z speed
					1,  // sizeRate
					0.2f, //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX + 0.4f,
					changeY - 0.8f, // base
					CommonUtil.random.nextFloat() * 0.3f,  // x speed
					CommonUtil.random.nextFloat()* 0.15f, // y speed
					CommonUtil.random.nextFloat() * -0.05f, // z speed
					1,  // sizeRate
					0.5f, //particleRate
					0
				);

				unitDto.atkCounter.ps2.add(
					changeX + 0.4f,
					changeY - 0.8f, // base
					CommonUtil.random.nextFloat() * 0.5f,  // x speed
					CommonUtil.random.nextFloat()* 0.15f, // y speed
					CommonUtil.random.nextFloat() * -0.05f, // z speed
					1,  // sizeRate
					CommonUtil.random.nextFloat(), //particleRate
					0
				);

			} else {

				unitDto.atkCounter.ps1.add(
					changeX - 0.2f,
					changeY - 0.2f, // base
					CommonUtil.random.nextFloat() * 0.4f,  // x speed
					CommonUtil.random.nextFloat()* -0.05f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					0f, //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX - 0.2f,
					changeY - 0.2f, // base
					CommonUtil.random.nextFloat() * 0.4f,  // x speed
					CommonUtil.random.nextFloat()* -0.05f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					0.2f, //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX - 0.2f,
					changeY - 0.2f, // base
					CommonUtil.random.nextFloat() * 0.3f,  // x speed
					CommonUtil.random.nextFloat()* -0.05f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					0.5f, //particleRate
					0
				);

				unitDto.atkCounter.ps2.add(
					changeX - 0.2f,
					changeY - 0.2f, // base
					CommonUtil.random.nextFloat() * 0.5f,  // x speed
					CommonUtil.random.nextFloat()* -0.05f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					CommonUtil.random.nextFloat(), //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX - 0.3f,
					changeY - 0.5f, // base
					CommonUtil.random.nextFloat() * 0.4f,  // x speed
					CommonUtil.random.nextFloat()* -0.1f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					0f, //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX - 0.3f,
					changeY - 0.5f, // base
					CommonUtil.random.nextFloat() * 0.4f,  // x speed
					CommonUtil.random.nextFloat()* -0.1f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					0.2f, //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX - 0.3f,
					changeY - 0.5f, // base
					CommonUtil.random.nextFloat() * 0.3f,  // x speed
					CommonUtil.random.nextFloat()* -0.1f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					0.5f, //particleRate
					0
				);

				unitDto.atkCounter.ps2.add(
					changeX - 0.3f,
					changeY - 0.5f, // base
					CommonUtil.random.nextFloat() * 0.5f,  // x speed
					CommonUtil.random.nextFloat()* -0.1f, // y speed
					CommonUtil.random.nextFloat() * -0.1f, // z speed
					1,  // sizeRate
					CommonUtil.random.nextFloat(), //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX - 0.4f,
					changeY - 0.8f, // base
					CommonUtil.random.nextFloat() * 0.4f,  // x speed
					CommonUtil.random.nextFloat()* -0.15f, // y speed
					CommonUtil.random.nextFloat() * -0.05f, // z speed
					1,  // sizeRate
					0f, //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX - 0.4f,
					changeY - 0.8f, // base
					CommonUtil.random.nextFloat() * 0.4f,  // x speed
					CommonUtil.random.nextFloat()* -0.15f, // y speed
					CommonUtil.random.nextFloat() * -0.05f, // z speed
					1,  // sizeRate
					0.2f, //particleRate
					0
				);

				unitDto.atkCounter.ps1.add(
					changeX - 0.4f,
					changeY - 0.8f, // base
					CommonUtil.random.nextFloat() * 0.3f,  // x speed
					CommonUtil.random.nextFloat()* -0.15f, // y speed
					CommonUtil.random.nextFloat() * -0.05f, // z speed
					1,  // sizeRate
					0.5f, //particleRate
					0
				);

				unitDto.atkCounter.ps2.add(
					changeX - 0.4f,
					changeY - 0.8f, // base
					CommonUtil.random.nextFloat() * 0.5f,  // x speed
					CommonUtil.random.nextFloat()* -0.15f, // y speed
					CommonUtil.random.nextFloat() * -0.05f, // z speed
					1,  // sizeRate
					CommonUtil.random.nextFloat(), //particleRate
					0
				);
			}
		}
		// エフェクド終了判定
		return unitDto.atkCounter.particleEnd(gl);
	}

}
