/*
 * Plays a special-attack animation where the attacker (this.unitDto) strikes, pushes the target
 * back, then spins it around in an orbit before a final hit. critical is called each frame and
 * picks a phase from frameCnt against BASE_MOTION_1 and the constants below, resetting the section
 * counter at each phase start. section02 and section3 index their offset tables by
 * battleSectionCnt and apply damage at fixed section values.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * ユニットモーション No.55
 */
public class UnitMotion055 extends AbstractMotion implements UnitMotion{

	private static final long serialVersionUID = 1L;

	/**
	 * Phase bounds: section02 runs until frame 38, section3 from 38 to 71, and sectionEnd from 72
	 * to 84.
	 */
	protected static final int BASE_MOTION_2 = 38;
	protected static final int BASE_MOTION_3 = 72;
	protected static final int BASE_MOTION_END = 85;

	/**
	 * Push-back distance for section02, read from section 12 on, so it covers sections 12-21.
	 */
	protected static final float[] MOVE_X_1 = {0.10f, 0.20f, 0.30f, 0.40f, 0.40f, 0.40f, 0.40f, 0.40f, 0.40f, 0.40f,};
	/**
	 * Per-section offsets for section3; each table has 34 entries, one per frame of frames 38-71.
	 * MOVE_Y_2 arcs up to 1.07 and back to 0 by index 28, then adds a small hop.
	 */
	protected static final float[] MOVE_X_2 = {0.40f, 0.38f, 0.36f, 0.34f, 0.32f, 0.30f, 0.28f, 0.26f, 0.24f, 0.22f,
		0.20f, 0.20f, 0.20f, 0.20f, 0.20f, 0.20f, 0.20f, 0.20f, 0.20f, 0.20f, 0.20f, 0.20f, 0.20f, 0.20f, 0.20f, 0.20f,
		0.20f, 0.20f, 0.20f, 0.16f, 0.12f, 0.09f, 0.06f, 0.03f,};
	protected static final float[] MOVE_Y_2 = {0.00f, 0.00f, 0.30f, 0.55f, 0.75f, 0.90f, 1.00f, 1.05f, 1.07f,  1.07f,
		1.07f, 1.07f, 1.07f, 1.07f, 1.07f, 1.07f, 1.07f, 1.07f, 1.07f, 1.07f, 1.07f, 1.07f, 1.05f, 1.00f, 0.90f, 0.75f,
		0.55f, 0.30f, 0.00f, 0.16f, 0.24f, 0.28f, 0.24f, 0.16f,};

	/**
	 * 初期化
	 */
	@Override
	public void init(){
		super.init();
		super.BASE_MOTION_END = UnitMotion055.BASE_MOTION_END;
	}

	/**
	 * 必殺技モーション
	 * @param gl
	 * @param unitDto  ユニット情報
	 * @return true:次行動へ false:モーション継続
	 */
	@Override
	public boolean critical(GL10 gl, UnitDto unitDto){

		boolean damageFlg = false;
		if(this.frameCnt < BASE_MOTION_1){

			this.section1(gl, unitDto);

		}else if(this.frameCnt < UnitMotion055.BASE_MOTION_2){

			if(this.frameCnt == BASE_MOTION_1){
				this.initMotionCnt();
			}
			// damageMotion gets enemyAttack as true only after section 8. Damage of 20 lands once
			// the counter reaches 16, inside the push-back part.
			this.section02(gl, unitDto, this.unitDto.battleSectionCnt > 8);
			if(this.unitDto.battleSectionCnt == 16){
				this.damage(20);
			}

		}else if(this.frameCnt < UnitMotion055.BASE_MOTION_3){

			if(this.frameCnt == UnitMotion055.BASE_MOTION_2){
				this.initMotionCnt();
				// The orbit phase starts with a sound and camera movement; both the counter reset
				// and the camera flag are reversed at BASE_MOTION_3.
				SoundUtil.battleSe(10);
				Global.battleDto.cameraMoveFlg = true;
			}
			this.section3(gl, unitDto);

		}else if(this.frameCnt < UnitMotion055.BASE_MOTION_END){

			if(this.frameCnt == UnitMotion055.BASE_MOTION_3){
				this.initMotionCnt();
				Global.battleDto.cameraMoveFlg = false;
			}
			this.sectionEnd(gl, unitDto);

		}else{

			this.stand(gl, this.unitDto);
			this.stand(gl, unitDto);
		}
		this.plusMotion();

		// Frame 66 falls inside section3, so the caller is told to continue before the orbit phase
		// ends.
		if(this.frameCnt >= 66){
			damageFlg = true;
		}

		return damageFlg;
	}

	/**
	 * 第2セクション
	 * @param gl
	 * @param unitDto  ユニット情報
	 * @param enemyAttack  damageMotionへ渡すフラグ
	 */
	protected void section02(GL10 gl, UnitDto unitDto, boolean enemyAttack){

		// Before section 12 the attacker stands at its distance with its sprite row taken from
		// battleMotionCnt. After that, target and attacker both slide by MOVE_X_1 so they move
		// apart together, and the target keeps an extra 0.05 gap.
		if(this.unitDto.battleSectionCnt < 12){

			this.damageMotion(gl, unitDto, enemyAttack);

			/*正面Image*/
			GraphicUtil.setBasicTexture(
					gl,
					this.unitDto.battleX +
					(this.unitDto.enemyFlg ? this.getDistance(this.unitDto) : -this.getDistance(this.unitDto)),
					this.unitDto.battleY,
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
					this.unitDto.texture,
					UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
					UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt),
					0.5f,
					0.1875f,
					1.0f, 1.0f,
					1.0f, 1.0f);
		}else{
			/*後ろImage*/
			GraphicUtil.setBasicTexture(
					gl,
					unitDto.battleX + (unitDto.enemyFlg ?
							-UnitMotion055.MOVE_X_1[this.unitDto.battleSectionCnt - 12] - 0.05f :
							UnitMotion055.MOVE_X_1[this.unitDto.battleSectionCnt - 12] + 0.05f),
					unitDto.battleY,
					unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0,
					unitDto.texture,
					UnitUtil.getHitMotionX(unitDto.enemyFlg),
					UnitUtil.getHitMotionY(),
					0.5f,
					0.1875f,
					1.0f, 1.0f,
					1.0f, (this.frameCnt % 3 == 0) ? 0.5f : 1.0f);

			/*攻撃Image*/
			GraphicUtil.setBasicTexture(
					gl,
					this.unitDto.battleX +
					(this.unitDto.enemyFlg ?
							this.getDistance(this.unitDto) +  UnitMotion055.MOVE_X_1[this.unitDto.battleSectionCnt - 12] :
							-this.getDistance(this.unitDto) - UnitMotion055.MOVE_X_1[this.unitDto.battleSectionCnt - 12]),
					this.unitDto.battleY,
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
					this.unitDto.texture,
					UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
					UnitUtil.getAtkMotionY(3),
					0.5f,
					0.1875f,
					1.0f, 1.0f,
					1.0f, 1.0f);
		}
	}

	/**
	 * 第3セクション
	 * @param gl
	 * @param unitDto  ユニット情報
	 */
	protected void section3(GL10 gl, UnitDto unitDto){

		// The target circles 0.4 units around the attacker's path: the angle steps 30 degrees per
		// section and wraps every 9 sections (0-240 degrees). For example, at section 3 cos is 0
		// and sin is 1, so it sits 0.4 above. The cos term is added without mirroring by side.
		if(this.unitDto.battleSectionCnt < 29){

			/*円状移動*/
			GraphicUtil.setBasicTexture(
					gl,
					this.unitDto.battleX + 0.4f * (float)Math.cos(30 * (this.unitDto.battleSectionCnt % 9) * (Math.PI / 180)) +
					(this.unitDto.enemyFlg ?
							this.getDistance(this.unitDto) + UnitMotion055.MOVE_X_2[this.unitDto.battleSectionCnt] :
							-this.getDistance(this.unitDto) - UnitMotion055.MOVE_X_2[this.unitDto.battleSectionCnt]),
					unitDto.battleY + 0.4f * (float)Math.sin(30 * (this.unitDto.battleSectionCnt % 9) * (Math.PI / 180)) +
					UnitMotion055.MOVE_Y_2[this.unitDto.battleSectionCnt],
					unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, ((this.unitDto.battleSectionCnt + 1) * (this.unitDto.enemyFlg ? -90 : 90)),
					unitDto.texture,
					UnitUtil.getHitMotionX(unitDto.enemyFlg),
					UnitUtil.getHitMotionY() + 0.03125f,
					0.5f,
					0.1875f,
					1.0f, 1.0f,
					1.0f, 1.0f);

			/*軌跡*/
			GraphicUtil.setBasicTexture(
					gl,
					this.unitDto.battleX +
					(this.unitDto.enemyFlg ?
							this.getDistance(this.unitDto) + UnitMotion055.MOVE_X_2[this.unitDto.battleSectionCnt] :
								-this.getDistance(this.unitDto) - UnitMotion055.MOVE_X_2[this.unitDto.battleSectionCnt]),
					this.unitDto.battleY + UnitMotion055.MOVE_Y_2[this.unitDto.battleSectionCnt],
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, ((this.unitDto.battleSectionCnt + 1) * (this.unitDto.enemyFlg ? -90 : 90)),
					this.unitDto.texture,
					UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
					0.40625f,
					0.5f,
					0.1875f,
					1.0f, 1.0f,
					1.0f, 1.0f);

			// Hits of 10 land at sections 0, 8, 16 and 24.
			if((this.unitDto.battleSectionCnt % 8) == 0){	/*ダメージ算出*/
				this.damage(10);
			}

		}else{
			// From section 29 the target plays its damage motion while the attacker makes the
			// small hop at the end of MOVE_Y_2. The closing hit of 40 lands at section 30.
			this.damageMotion(gl, unitDto, false);

			GraphicUtil.setBasicTexture(
					gl,
					this.unitDto.battleX +
					(this.unitDto.enemyFlg ?
							this.getDistance(this.unitDto) + UnitMotion055.MOVE_X_2[this.unitDto.battleSectionCnt] :
							-this.getDistance(this.unitDto) - UnitMotion055.MOVE_X_2[this.unitDto.battleSectionCnt]),
					this.unitDto.battleY + UnitMotion055.MOVE_Y_2[this.unitDto.battleSectionCnt],
					this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0,
					this.unitDto.texture,
					UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
					UnitUtil.getAtkMotionY(0),
					0.5f,
					0.1875f,
					1.0f, 1.0f,
					1.0f, 1.0f);
			if(this.unitDto.battleSectionCnt == 30){	/*ダメージ算出*/
				this.damage(40);
			}
		}
	}
}
