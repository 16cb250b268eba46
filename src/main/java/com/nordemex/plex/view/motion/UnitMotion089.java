/*
 * Runs a four-part attack keyed to frameCnt: section1, section2, section3 and sectionEnd in turn,
 * with initMotionCnt resetting the section counters at the first frame of each later part, then
 * both units stand. A single damage(100) with sound lands on count 12 of the second part and
 * switches the camera on. The camera is switched off when the return part begins. The method
 * reports the attack state from frame 55, the start of that return part.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

//そのまま
public class UnitMotion089 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

//************************************************************************************
//public
//************************************************************************************
	@Override
	public void init() {
		
		super.init();
		
		//全体動作回数
		super.BASE_MOTION_END = 68;

	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		boolean flg = false;
		
		//セクション01：踏込み～
		if (this.frameCnt < BASE_MOTION_1) {
			section1(gl, unitDto);
			
		//セクション02：そのまま～
		} else if (this.frameCnt < BASE_MOTION_2) {
			if (this.frameCnt == BASE_MOTION_1) {
				//セクション間のカウンタをリセット
				initMotionCnt();
			}
			
			// Set before section2 draws: the flag turns on after count 8, four counts ahead of the
			// damage at count 12.
			boolean hitFlg = false;
			if (this.unitDto.battleSectionCnt > 8) {
				hitFlg = true;
			}
			section2(gl, unitDto, hitFlg);
			
			//効果音・ダメージ設定
			if (this.unitDto.battleSectionCnt == 12) {
				SoundUtil.battleSe(31);
				damage(100);
				//カメラ移動
				Global.battleDto.cameraMoveFlg = true;
			}
			
		//セクション03：そのまま～
		} else if (this.frameCnt < BASE_MOTION_3) {
			if (this.frameCnt == BASE_MOTION_2) {
				//セクション間のカウンタをリセット
				initMotionCnt();
				
				//効果音再生
				SoundUtil.battleSe(18);
			}
			section3(gl, unitDto);

		//セクション04：戻り移動状態
		} else if (this.frameCnt < BASE_MOTION_END) {
			if (this.frameCnt == BASE_MOTION_3) {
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
		
		//攻撃状態判定(セクション04開始時点から攻撃状態)
		if (this.frameCnt >= BASE_MOTION_3) {
			flg = true;
		}
		
		return flg;
	}

//************************************************************************************
//protected
//************************************************************************************
	protected static final int BASE_MOTION_END = 68;
	/**
	 * 55 (68 − 13): sectionEnd runs frames 55–67.
	 */
	protected static final int BASE_MOTION_3 = BASE_MOTION_END - 13;
	
	/**
	 * Draws the passed unit in its hit cell with a new random tint on each call (red 0–0.5, green
	 * and blue 0–1, opaque), so it flickers. It then draws this.unitDto at getDistance from its
	 * own x, signed by enemyFlg.
	 */
	protected void section3(GL10 gl, UnitDto unitDto) {
		//被ヒットキャラ描画
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX,
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0F,
				unitDto.texture,
				UnitUtil.getHitMotionX(unitDto.enemyFlg), UnitUtil.getHitMotionY(),
				0.5F, 0.1875F,
				CommonUtil.random.nextFloat() / 2F, CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat(), 1F
		);
		
		//攻撃キャラ描画
		GraphicUtil.setBasicTexture(gl,
				this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto)),
				this.unitDto.battleY,
				this.unitDto.battleUnitSizeX,
				this.unitDto.battleUnitSizeY,
				0F,
				this.unitDto.texture,
				UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(1),
				0.5F, 0.1875F,
				1F, 1F, 1F, 1F
		);
	}

//************************************************************************************
//private
//************************************************************************************

}
