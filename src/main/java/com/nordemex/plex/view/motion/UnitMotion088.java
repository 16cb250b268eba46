/*
 * Runs a sweep-and-launch attack in which the passed unit is hit four times while this.unitDto
 * alternates between ground poses and raised positions. critical sends frames below 70 to
 * section01, draws both units standing afterwards, and reports the attack state from frame 64.
 * section01 keys everything off battleSectionCnt: a 12-count cycle decides when the passed unit
 * shows its damage motion with the camera on, and where this.unitDto is drawn along the BASE_UP
 * offsets. Damage rises 10, 20, 30, 40 at counts 16, 32, 48 and 64, 100 in all.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

//脚払い→飛翔
public class UnitMotion088 extends AbstractMotion implements UnitMotion {

	private static final long serialVersionUID = 1L;

//************************************************************************************
//public
//************************************************************************************
	@Override
	public void init() {
		
		super.init();
		
		//全体動作回数
		super.BASE_MOTION_END = 74;

	}

	@Override
	public boolean critical(GL10 gl, UnitDto unitDto) {
		boolean flg = false;

		//セクション01：踏込み～
		if (this.frameCnt < BASE_MOTION_1) {
			section01(gl, unitDto);

		} else {
			if (this.frameCnt == 76) {
				//カメラ移動
				Global.battleDto.cameraMoveFlg = false;
			}

			//スタンバイ
			stand(gl, this.unitDto);
			stand(gl, unitDto);
		}
		
		//戦闘内カウントアップ
		plusMotion();
		
		//攻撃状態判定
		if (this.frameCnt >= 64) {
			flg = true;
		}
		
		return flg;
	}

//************************************************************************************
//protected
//************************************************************************************
	protected static final int BASE_MOTION_END = 74;
	/**
	 * 70: frames 0–69 run section01.
	 */
	protected static final int BASE_MOTION_1 = BASE_MOTION_END - 4;
	
	/**
	 * Offsets for cycle position tmp 0–6: x grows from 0.3 to 1.24 and y sinks 0.02 per step, e.g.
	 * count 13 gives tmp 0 (0.3, 0) and count 19 gives tmp 6 (1.24, −0.12).
	 */
	protected static final float[] BASE_UP_X = {0.3F, 0.44F, 0.56F, 0.7F, 0.86F, 1.04F, 1.24F};
	protected static final float[] BASE_UP_Y = {0.0F, -0.020F, -0.040F, -0.060F, -0.080F, -0.100F, -0.120F};

	protected void section01(GL10 gl, UnitDto unitDto) {

		//脚払い
		if (this.unitDto.battleSectionCnt < 56) {
			//スタンバイ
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

		//回転
		} else if (this.unitDto.battleSectionCnt < 68) {
			// Spin, counts 56–67: the angle is 45° per count, e.g. count 60 gives 2700°, seven and
			// a half turns; the texture row is offset by 0.03125.
			GraphicUtil.setBasicTexture(gl,
					this.unitDto.battleX,
					this.unitDto.battleY,
					this.unitDto.battleUnitSizeX,
					this.unitDto.battleUnitSizeY,
					(this.unitDto.enemyFlg ? 45F : -45F) * this.unitDto.battleSectionCnt,
					this.unitDto.texture,
					UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.03125F + UnitUtil.getAtkMotionY(2),
					0.5F, 0.1875F,
					1F, 1F, 1F, 1F
			);

		//スタンバイ
		} else {
			stand(gl, this.unitDto);
		}
		
		//ノックダウン状態
		int tmp = (this.unitDto.battleSectionCnt - 1) % 12;
		// tmp = (count − 1) % 12, so from count 13 on, the passed unit shows its damage motion and
		// the camera is on while tmp is 6–11, i.e. counts 19–24, 31–36, 43–48, 55–60 and 67–72.
		// The raised sprite further down is drawn in addition, for tmp 0–6, and tmp is not
		// negative from count 13, which keeps the BASE_UP index in range.
		if (this.unitDto.battleSectionCnt < 13 || tmp < 6 || tmp > 12) {
			stand(gl, unitDto);
			Global.battleDto.cameraMoveFlg = false;
		} else {
			Global.battleDto.cameraMoveFlg = true;
			damageMotion(gl, unitDto, true);
		}

		//効果音・ダメージ設定
		if (this.unitDto.battleSectionCnt == 16) {
			SoundUtil.battleSe(17);
			damage(10);
		}
		if (this.unitDto.battleSectionCnt == 32) {
			SoundUtil.battleSe(17);
			damage(20);
		}
		if (this.unitDto.battleSectionCnt == 48) {
			SoundUtil.battleSe(17);
			damage(30);
		}
		if (this.unitDto.battleSectionCnt == 64) {
			SoundUtil.battleSe(17);
			damage(40);
		}

		//上空
		if (this.unitDto.battleSectionCnt >= 13 && tmp <= 6) {
			//キャラ
			GraphicUtil.setBasicTexture(gl,
					this.unitDto.battleX + (this.unitDto.enemyFlg ? BASE_UP_X[tmp] : -BASE_UP_X[tmp]),
					this.unitDto.battleY + BASE_UP_Y[tmp],
					this.unitDto.battleUnitSizeX,
					this.unitDto.battleUnitSizeY,
					0F,
					this.unitDto.texture,
					UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.75F,
					0.5F, 0.1875F,
					1F, 1F, 1F, 1F
			);
		}
		
	}

//************************************************************************************
//private
//************************************************************************************

}
