/*
 * Runs a ranged attack over 85 frames: critical draws this.unitDto in place while the passed unit
 * reacts, and it calls effect on every frame, including after section01 ends. Frame 0 creates the
 * Counter and a list holding one effect position from initEffect. effect moves each entry down a
 * slanted line and emits jet, movement and smoke particles there until effectCnt reaches 80.
 * section01 turns the camera on at count 10 and deals damage(25) every fifth count from 60.
 * critical turns the camera off at frame 80 and reports the attack state from frame 60.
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

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

//ロケットランチャー
public class UnitMotion087 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

//************************************************************************************
//public
//************************************************************************************
	@Override
	public void init() {
		
		super.init();
		
		//全体動作回数
		super.BASE_MOTION_END = 85;

	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		// Starts true and is cleared below while frameCnt is under 60.
		boolean flg = true;

		//最初だけ処理
		if (this.frameCnt == 0) {
			//攻撃効果用カウンタの初期化
			this.unitDto.atkCounter = new Counter();
			//エフェクト
			this.gunDtoList = new ArrayList<UnitDto>();
			// One pass, so gunDtoList holds a single entry; effect loops over the list, so each
			// added entry would get its own particles and path.
			for (int i = 0; i < 1; i++) {
				this.gunDtoList.add(initEffect(null));
			}
		}

		//セクション01：踏込み～
		if (this.frameCnt < BASE_MOTION_1) {
			section01(gl, unitDto);

		//セクション99：発生中待機
		} else {
			if (this.frameCnt == BASE_MOTION_1) {
				//カメラ移動
				Global.battleDto.cameraMoveFlg = false;
			}
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		
		//攻撃効果
		effect(gl);
		
		//戦闘内カウントアップ
		plusMotion();
		
		//攻撃状態判定
		if (this.frameCnt < 60) {
			flg = false;
		}
		
		return flg;
	}

//************************************************************************************
//protected
//************************************************************************************
	protected static final int BASE_MOTION_END = 85;
	/**
	 * 80: section01 covers frames 0–79, and effect reuses this value as its emission end.
	 */
	protected static final int BASE_MOTION_1 = BASE_MOTION_END - 5;
	protected static final float MOVE_X = 0.2F;

	protected void section01(GL10 gl, UnitDto unitDto) {
		
		//効果音再生
		if (this.unitDto.battleSectionCnt == 10) {
			Global.battleDto.cameraMoveFlg = true;
			SoundUtil.battleSe(43);
		}
		if (this.unitDto.battleSectionCnt == 50) {
			SoundUtil.battleSe(43);
		}
		
		//キャラ描画
		damageMotion(gl, unitDto, (this.unitDto.battleSectionCnt > 16 ? true : false));
		GraphicUtil.setBasicTexture(gl,
				this.unitDto.battleX,
				this.unitDto.battleY,
				this.unitDto.battleUnitSizeX,
				this.unitDto.battleUnitSizeY,
				0F,
				this.unitDto.texture,
				UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt),
				0.5F, 0.1875F,
				1F, 1F, 1F, 1F
		);
		
		//ダメージ設定
		if (this.unitDto.battleSectionCnt >= 60 && this.unitDto.battleSectionCnt % 5 == 0) {
			// Lands on counts 60, 65, 70, 75 and so on, 25 each.
			damage(25);
		}

	}
	
	/**
	 * エフェクト初期化
	 */
	private UnitDto initEffect(UnitDto effectDto) {
		
		//新規生成
		if (effectDto == null) {
			effectDto = new UnitDto();
		}

		//初期座標
		effectDto.battleX = this.unitDto.battleX + (this.unitDto.enemyFlg ? -1F : 1F);
		// The start point is 1 unit to the side (−1 when enemyFlg) and 1.7 above the unit (1.5 ×
		// 0.8 + 0.5). It is kept in attrV and attrU so effect can rebuild x from the total drop.
		effectDto.attrV = effectDto.battleX;
		effectDto.battleY = this.unitDto.battleY + 1.5F * 0.8F + 0.5F;
		effectDto.attrU = effectDto.battleY;

		//移動速度
		effectDto.battleSpd = 0.03F;

		return effectDto;
	}
	
	/**
	 * エフェクト生成
	 */
	private boolean effect(GL10 gl) {

		//最初だけ初期化
		if (this.unitDto.atkCounter.effectCnt == 0) {
			// The three particle systems and textures are set up only while effectCnt is 0; the
			// Counter itself is new from frame 0 in critical.
			this.unitDto.atkCounter.ps1 = new ParticleSystem(100, 3);
			this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
			this.unitDto.atkCounter.ps2 = new ParticleSystem(400, 20);
			this.unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle003;
			this.unitDto.atkCounter.ps3 = new ParticleSystem(400, 10);
			this.unitDto.atkCounter.texture3 = Global.battleInfoDto.texParticle002;
			//パーティクル終了フレーム
			this.unitDto.atkCounter.effectEndCnt = BASE_MOTION_1;
		}

		//効果音再生
		if (this.unitDto.atkCounter.effectCnt == 5) {
			// The sound plays once, at effectCnt 5.
			SoundUtil.battleSe(23);
		}

		//パーティクル生成
		if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {

			for (UnitDto gunDto : this.gunDtoList) {
				// Per entry and call: four jet particles stepped 0.1 × i in x (negative when
				// enemyFlg) and 0.08 × i in y, with a third value of 1.5 − 0.1 × i plus up to 0.1
				// (i = 3 gives 1.2–1.3); four smoke particles; then eight movement particles.
				for (int i = 0; i < 4; i++) {
					//噴射
					this.unitDto.atkCounter.ps1.add(
							gunDto.battleX + (this.unitDto.enemyFlg ? -0.1F * i : 0.1F * i), 
							gunDto.battleY + 0.08F * i, 
							CommonUtil.random.nextFloat() * 0.1F + (1.5F - 0.1F * i),
							(CommonUtil.random.nextFloat() - 0.5F) * 0.01F,
							(CommonUtil.random.nextFloat() - 0.5F) * 0.01F,
							1F,
							CommonUtil.random.nextFloat() * 0.5F,
							0F);
					//煙
					this.unitDto.atkCounter.ps3.add(
							gunDto.battleX + CommonUtil.random.nextFloat() * (this.unitDto.enemyFlg ? -0.1F : 0.1F) * i,
							gunDto.battleY + CommonUtil.random.nextFloat() * 0.1F * i,
							CommonUtil.random.nextFloat() * 0.5F,
							CommonUtil.random.nextFloat() * (this.unitDto.enemyFlg ? -0.05F : 0.05F),
							CommonUtil.random.nextFloat() * 0.05F,
							1F,
							CommonUtil.random.nextFloat() * 0.5F,
							CommonUtil.random.nextFloat() * 0.5F);
				}
				//移動
				for (int i = 0; i < 8; i++) {
					this.unitDto.atkCounter.ps2.add(
							gunDto.battleX + CommonUtil.random.nextFloat() * (this.unitDto.enemyFlg ? -0.1F : 0.1F) * i,
							gunDto.battleY + CommonUtil.random.nextFloat() * 0.1F * i,
							CommonUtil.random.nextFloat() * 0.3F,
							CommonUtil.random.nextFloat() * (this.unitDto.enemyFlg ? -0.05F : 0.05F),
							CommonUtil.random.nextFloat() * 0.05F,
							1F,
							CommonUtil.random.nextFloat() * 0.5F,
							CommonUtil.random.nextFloat() * 0.5F);
				}
				//描画位置の移動
				gunDto.battleY -= gunDto.battleSpd;
				// Each call lowers y by battleSpd (0.03) and sets x from the start by the total
				// drop over sin 60° (about 0.866). For example, after 10 calls y is 0.3 lower and
				// x is about 0.346 further, toward +x when enemyFlg and −x otherwise.
				if (this.unitDto.enemyFlg) {
					gunDto.battleX = gunDto.attrV + (gunDto.attrU - gunDto.battleY) / sin;
				} else {
					gunDto.battleX = gunDto.attrV - (gunDto.attrU - gunDto.battleY) / sin;
				}
			}
		}

		//パーティクル描画(これ以外のタイミングで描画)
		return this.unitDto.atkCounter.particleEnd(gl);
	}
	
//************************************************************************************
//private
//************************************************************************************
	private List<UnitDto> gunDtoList;
	/**
	 * sin 60°, computed once per instance and used as the divisor for the slanted path.
	 */
	private float sin = (float) Math.sin(Math.PI / 180F * 60F);

}
