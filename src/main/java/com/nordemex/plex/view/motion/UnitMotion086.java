/*
 * Plays a stab attack frame by frame: critical picks a section from frameCnt, draws this.unitDto
 * and the passed unit, and advances the count through plusMotion. Frame 0 puts a new Counter in
 * this.unitDto.atkCounter, and effect fills that Counter with its particle system, so the sequence
 * has to start at frame 0 before section01 calls effect. section01 runs the approach, the stab and
 * a single damage(100) with the camera switched on. sectionEnd covers frames 66–78, after the
 * camera is released.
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

//突き刺す(上部貫通;刺し違え)
public class UnitMotion086 extends AbstractMotion implements  UnitMotion {

	private static final long serialVersionUID = 1L;
	
//************************************************************************************
//public
//************************************************************************************
	@Override
	public void init() {
		
		//インスタンス領域の初期化
		super.init();
		
		//全体動作回数
		super.BASE_MOTION_END = 79;
		
	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		boolean flg = false;
		
		//最初だけ処理
		if (this.frameCnt == 0) {
			//攻撃効果用カウンタの初期化
			this.unitDto.atkCounter = new Counter();
			//SE
			SoundUtil.battleSe(32);
		}
		
		//セクション01：踏込み～
		if (this.frameCnt < BASE_MOTION_1) {
			section01(gl, unitDto);

		//セクション02：戻り移動状態
		} else if (this.frameCnt < BASE_MOTION_END) {
			if (this.frameCnt == BASE_MOTION_1) {
				//セクション間のカウンタをリセット
				initMotionCnt();
				//カメラ移動
				Global.battleDto.cameraMoveFlg = false;
			}
			sectionEnd(gl, unitDto);

		//セクション99：発生中待機
		} else {
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		
		//戦闘内カウントアップ
		plusMotion();
		
		//攻撃状態判定
		if (this.frameCnt >= 56) {
			// Checked after plusMotion; from frame 56 on the method reports the attack state.
			flg = true;
		}
		
		return flg;
	}
	
//************************************************************************************
//protected
//************************************************************************************
	protected static final int BASE_MOTION_END = 79;
	/**
	 * 66 (79 − 13): frames below it run section01, and frames 66–78 run sectionEnd. critical reads
	 * these constants, which hide the inherited BASE_MOTION_END that init sets through super.
	 */
	protected static final int BASE_MOTION_1 = BASE_MOTION_END - 13;

	protected void section01(GL10 gl, UnitDto unitDto) {
		
		//攻撃効果
		effect(gl);
		
		//スタンバイ
		stand(gl, unitDto);
		
		//移動
		if (this.unitDto.battleSectionCnt < 40) {
			// Approach, counts 0–39: the x offset is count × MOVE_RATE, signed by enemyFlg, e.g.
			// count 20 gives 0.1 and count 39 gives 0.195.
			GraphicUtil.setBasicTexture(gl,
					this.unitDto.battleX + this.unitDto.battleSectionCnt * (this.unitDto.enemyFlg ? MOVE_RATE : -MOVE_RATE),
					this.unitDto.battleY,
					this.unitDto.battleUnitSizeX,
					this.unitDto.battleUnitSizeY,
					0F,
					this.unitDto.texture,
					UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(1),
					0.5F, 0.1875F,
					1F, 1F, 1F, 1F
			);
			
		//突き刺し開始
		} else if (this.unitDto.battleSectionCnt < 48) {
			if (this.unitDto.battleSectionCnt == 44) {
				SoundUtil.battleSe(49);
			}
			// Stab, counts 40–47: offset = BASE_MOVE_X + (count − 40) × STAB_RATE, so count 40
			// starts at 0.2 and count 44, where the sound plays, reaches 0.6.
			GraphicUtil.setBasicTexture(gl,
					this.unitDto.battleX + (this.unitDto.enemyFlg ? (this.unitDto.battleSectionCnt - 40) * STAB_RATE + BASE_MOVE_X : -BASE_MOVE_X  - (this.unitDto.battleSectionCnt - 40) * STAB_RATE),
					this.unitDto.battleY,
					this.unitDto.battleUnitSizeX,
					this.unitDto.battleUnitSizeY,
					0F,
					this.unitDto.texture,
					UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(2),
					0.5F, 0.1875F,
					1F, 1F, 1F, 1F
			);

		//刺してから戻り開始
		} else {
			// Damage and the camera flag fire on count 48 only; later counts just hold the sprite
			// 1 unit out.
			if (this.unitDto.battleSectionCnt == 48) {
				//ダメージ設定
				damage(100);
				//カメラ移動
				Global.battleDto.cameraMoveFlg = true;
			}
			GraphicUtil.setBasicTexture(gl,
					this.unitDto.battleX + (this.unitDto.enemyFlg ? 1F : -1F),
					this.unitDto.battleY,
					this.unitDto.battleUnitSizeX,
					this.unitDto.battleUnitSizeY,
					0F,
					this.unitDto.texture,
					UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
					0.5F, 0.1875F,
					1F, 1F, 1F, 1F
			);
		}
	}

	/**
	 * エフェクト生成
	 */
	protected boolean effect(GL10 gl) {
		
		//最初だけ初期化
		if (this.unitDto.atkCounter.effectCnt == 0) {
			// Built only while effectCnt is 0, inside the Counter created on frame 0, and later
			// drawn by particleEnd.
			this.unitDto.atkCounter.ps1 = new ParticleSystem(400, 30);
			this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle012;
			//パーティクル終了フレーム
			this.unitDto.atkCounter.effectEndCnt = 60;
		}
		
		//パーティクル生成
		if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {

			// Four particles per call until effectCnt reaches 60: x is 0 or 2 by side, y spreads
			// over 2.25 ± 0.7 (1.55 to 2.95), and the fourth value is a random 0–0.2 signed by
			// enemyFlg.
			for (int i = 0; i < 4; i++) {
				this.unitDto.atkCounter.ps1.add(
						this.unitDto.enemyFlg ? 0F : 2F, 
						2.25F + (CommonUtil.random.nextFloat() - 0.5F) * 1.4F, 
						CommonUtil.random.nextFloat() * 0.5F,
						CommonUtil.random.nextFloat() * (this.unitDto.enemyFlg ? EFFECT_FLY_X : -EFFECT_FLY_X),
						0F,
						CommonUtil.random.nextFloat() / 2F, 
						CommonUtil.random.nextFloat(), 
						CommonUtil.random.nextFloat() / 2F);				
			}
		}

		//パーティクル描画(これ以外のタイミングで描画)
		return this.unitDto.atkCounter.particleEnd(gl);
	}

//************************************************************************************
//private
//************************************************************************************
	private static final float MOVE_RATE = 0.005F;
	private static final float STAB_RATE = 0.1F;
	private static final float BASE_MOVE_X = 0.2F;
	private static final float EFFECT_FLY_X = 0.2F;

}
