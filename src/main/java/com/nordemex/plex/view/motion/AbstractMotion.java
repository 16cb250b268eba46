/*
 * Base animation for one battle unit, driven once per rendered frame. setUnitDto and then init
 * must run before drawing: init places the unit (enemies at x 0.4, allies at x 1.6, mirrored about
 * 1.0) and creates the aura particles. attack splits the motion by frameCnt into advance, strike
 * and retreat phases, then stands; every call advances the counters through plusMotion. damage
 * builds DamageDto results and appends them to Global.battleDto, updating combo, totals and score.
 * Subclasses can override the section methods and getDistance.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.DamageDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.gl.ParticleSystem;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.UnitUtil;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

public abstract class AbstractMotion implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 攻撃移動距離 */
	protected static final float BASE_MOVE_X = 0.058f;
	/** 後退時の位置x */
	protected static final float[] BASE_BACK_X = new float[]{
		0.75f,0.82f,0.85f,0.88f,0.95f,1.00f,1.00f,1.10f,1.20f,1.27f,1.33f,1.40f,1.50f
	};
	/** 後退時の位置y */
	protected static final float[] BASE_BACK_Y = new float[]{
		0.06f,0.08f,0.085f,0.08f,0.06f,0,0,0.06f,0.08f,0.10f,0.08f,0.06f,0.04f
	};
	/**
	 * Has 12 entries, one fewer than BASE_BACK_X.
	 */
	protected static final float[] BASE_OVER_BACK_Y = new float[]{
		0.10f,0.16f,0.20f,0.22f,0.23f,0.24f,0.24f,0.23f,0.22f,0.20f,0.16f,0.10f
	};

	protected static final float POSITION_ENEMY = 0.4f; 
	protected static final float POSITION_ALLY = 1.6f; 

	/** ノーマル攻撃 */
	/** 前半の動きが終わるフレーム數 */
	protected int BASE_MOTION_1 = 16; 
	protected int BASE_MOTION_2 = 32; 
	protected int BASE_MOTION_END = 45; 

	/** アクション攻撃 */
	protected int ATK_MOTION_1 = 16; 
	protected int ATK_MOTION_2 = 32; 
	protected int ATK_MOTION_END = 45; 

	/** 攻撃時の前進距離 */
	protected static final float DISTANCE = 0.95f;
	/** 回転の微調整 */
	protected static final float ROTATE_ADJUST = 0.03125f;

	protected UnitDto unitDto;
	protected Counter auraCounter;

	/**
	 * Counts frames for this motion only; attack, dead and isAttackEnd all read it, so they must
	 * not share one instance between overlapping animations.
	 */
	protected int frameCnt;

	/**
	 * Running total of rate values passed to damage, used only in the log line.
	 */
	private int per = 0;

	public void setUnitDto(UnitDto unitDto) {
		this.unitDto = unitDto;
	}

	public void init() {
		if(unitDto.enemyFlg) {
			unitDto.battleX = POSITION_ENEMY;
		} else {
			unitDto.battleX = POSITION_ALLY;
		}
		unitDto.battleY = 2.0f;
		// 各種カウンタ類初期化
		initMotionCnt();
		frameCnt = 0;
		auraCounter = new Counter();
		auraCounter.ps1 = new ParticleSystem(40, 30); 
		auraCounter.texture1 = Global.battleInfoDto.texParticle001;
		per = 0;
	}

	/**
	 * 各種カウンタ類初期化
	 */
	protected void initMotionCnt() {
		unitDto.battleWaitCnt = 0;
		unitDto.battleMotionCnt = 0;
		unitDto.battleSectionCnt = 0;
		unitDto.battleMotionNoWaitCnt = 0;
	}

	public void plusMotion() {
		movePlusMotion();
		unitDto.battleSectionCnt++;
		frameCnt++;
	}

	public void movePlusMotion() {
		// battleMotionCnt cycles 0 to 3 and steps once every Global.waitCnt calls, which picks the
		// walk or attack sprite row. battleMotionNoWaitCnt cycles 0 to 3 on every call.
		unitDto.battleWaitCnt++;

		if(unitDto.battleWaitCnt == Global.waitCnt) {
			unitDto.battleMotionCnt++;
			if(unitDto.battleMotionCnt > 3) {
				unitDto.battleMotionCnt = 0;
			}
			unitDto.battleWaitCnt = 0;
		}
		unitDto.battleMotionNoWaitCnt++;
		if(unitDto.battleMotionNoWaitCnt > 3) {
			unitDto.battleMotionNoWaitCnt = 0;
		}
	}

	public void stand(GL10 gl, UnitDto unitDto) {

		aura(gl, unitDto);

		// col picks the left half of the sheet (u 0) for allies and the right half (u 0.5) for
		// enemies.
		int col = 0;
		if(unitDto.enemyFlg == true) {
			col = 1;
		}
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX,
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0,
				unitDto.texture,
				(0.5f * col),
				0,
				0.5f,
				0.1875f,
				1,1,1,1);
	}

	public void standAssistDef(GL10 gl, UnitDto unitDto) {

		int col = 0;
		if(unitDto.enemyFlg == true) {
			col = 1;
		}

		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX - 0.4f,
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0,
				unitDto.texture,
				(0.5f * col),
				0,
				0.5f,
				0.1875f,
				1,1,1,1);

		// Overlay pulse with period 9: with k = battleSectionCnt % 9, it rises 0.01k, grows 0.03k
		// and fades to alpha 1 - 0.1k, so at k = 8 it is 0.24 larger and at alpha 0.2.
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX - 0.4f,
				unitDto.battleY + ((unitDto.battleSectionCnt % 9) * 0.01f),
				unitDto.battleUnitSizeX + ((unitDto.battleSectionCnt % 9) * 0.03f),
				unitDto.battleUnitSizeY + ((unitDto.battleSectionCnt % 9) * 0.03f),
				0,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(1),
				0.5f,
				0.1875f,
				1,1,1,1 - ((unitDto.battleSectionCnt % 9) * 0.1f));		

		plusMotion();
	}

	public void aura(GL10 gl, UnitDto unitDto) {

		// auraCounter exists only after init, so stand draws no aura before then.
		if(auraCounter == null) {
			return;
		}

		// Rank 4 spawns fully random colours and rank 3 a fixed 0.5/0.5 with a random third
		// channel. Other ranks spawn nothing, but particleEnd still runs so earlier particles keep
		// updating.
		if(unitDto.mUnitDto.rank == 4) {
			auraCounter.ps1.add(
					unitDto.battleX + (CommonUtil.random.nextFloat() * (CommonUtil.random.nextBoolean() ? 0.16f : -0.16f)),
					unitDto.battleY - (unitDto.battleUnitSizeY * 0.45f),
					CommonUtil.random.nextFloat() * 0.2f,
					0,
					CommonUtil.random.nextFloat() * 0.03f, 
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat(),
					CommonUtil.random.nextFloat()
					);
		} else if(unitDto.mUnitDto.rank == 3) {
			auraCounter.ps1.add(
					unitDto.battleX + (CommonUtil.random.nextFloat() * (CommonUtil.random.nextBoolean() ? 0.16f : -0.16f)),
					unitDto.battleY - (unitDto.battleUnitSizeY * 0.45f),
					CommonUtil.random.nextFloat() * 0.2f,
					0,
					CommonUtil.random.nextFloat() * 0.02f, 
					0.5f,
					0.5f,
					CommonUtil.random.nextFloat() / 4
					);
		}

		auraCounter.particleEnd(gl);

	}

	/**
	 * ダメージモーション
	 * 
	 * @param gl
	 * @param unitDto
	 * @param hitFlg
	 */
	protected void damageMotion(GL10 gl, UnitDto unitDto, boolean hitFlg) {
			
		if(hitFlg) {

			final float COL_SIZE_X = 0.5f;
			final float COL_SIZE_Y = 0.1875f;

			// The hit sprite is nudged 0.02 left for enemies and right for allies. Its flicker
			// uses this motion's frameCnt, so the defender blinks at alpha 0.5 on every third
			// attacker frame.
			GraphicUtil.setBasicTexture(gl,
					unitDto.battleX + (unitDto.enemyFlg ? -0.02f : 0.02f),
					unitDto.battleY,
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0,
					unitDto.texture,
					UnitUtil.getHitMotionX(unitDto.enemyFlg),
					UnitUtil.getHitMotionY(),
					COL_SIZE_X,
					COL_SIZE_Y,
					1,1,1,(frameCnt % 3) == 0 ? 0.5f : 1f);


		} else {

			// ヒットしていなければ通常の立ち
			stand(gl, unitDto);
		}

	}

	/**
	 * HP0戦闘不能
	 * 
	 * @param gl
	 */
	public void dead(GL10 gl) {

		// Draws only on even frames up to 35, so the sprite blinks while it thins, stretches and
		// fades. At frame 34 it is 0.272 narrower and 0.204 taller at alpha 0.66. From 36 on
		// nothing draws and frameCnt stays at 36.
		if(35 < frameCnt) {
			return;
		}

		if((frameCnt % 2) == 0) {

	
			GraphicUtil.setBasicTexture(gl,
					unitDto.battleX,
					unitDto.battleY + (frameCnt * 0.003f),
					unitDto.battleUnitSizeX - (frameCnt * 0.008f),
					unitDto.battleUnitSizeY + (frameCnt * 0.006f),
					0,
					unitDto.texture,
					UnitUtil.getHitMotionX(unitDto.enemyFlg),
					UnitUtil.getHitMotionY(),
					0.5f,
					0.1875f,
					1,1,1,1 - (frameCnt * 0.01f));
		}

		frameCnt++;

	}

	/**
	 * ATKタイプ攻撃動作
	 * 
	 * @param gl
	 * @param defenderDto
	 * @return 攻撃動作が終わったらtrue
	 */
	public boolean attack(GL10 gl, UnitDto defenderDto) {

		// With the defaults: frames 0-15 advance, 16-31 strike, 32-44 retreat, 45 and later stand.
		if(frameCnt < ATK_MOTION_1) {

			section1(gl, defenderDto);

		} else if(frameCnt < ATK_MOTION_2) {

			if(frameCnt == ATK_MOTION_1) {
				// Restarting battleSectionCnt at each phase start makes the section methods
				// measure offsets and table indexes from that phase's first frame.
				initMotionCnt();
			}
			// The camera flag is raised five frames before the strike phase ends (frame 27) and
			// cleared five frames before the retreat ends (frame 40).
			if(frameCnt == (ATK_MOTION_2 - 5)) {
				Global.battleDto.cameraMoveFlg = true;
			}

			boolean hitFlg = false;
			// 1回目の攻撃ダメージ
			if(unitDto.battleSectionCnt > 8) {
				// The defender shows the hit from the ninth frame of the strike onward, frame 25
				// by default.
				hitFlg = true;
			}

			section2(gl, defenderDto, hitFlg);

		} else if(frameCnt < ATK_MOTION_END) {

			if(frameCnt == ATK_MOTION_2) {
				initMotionCnt();
			}

			if(frameCnt == (ATK_MOTION_END - 5)) {
				Global.battleDto.cameraMoveFlg = false;
			}

			sectionEnd(gl, defenderDto);

		} else {

			// 最終フレーム数に達したら通常の立ち
			stand(gl, unitDto);

			// 攻撃を受けたデフェンダー
			stand(gl, defenderDto);

		}

		// frameCnt rises before the return, so the call that draws frame 31 already returns true.
		plusMotion();

		return (frameCnt >= ATK_MOTION_2);

	}

	/**
	 * 必殺動作
	 * 
	 * @param gl
	 * @param defenderDto
	 * @return 攻撃動作が終わったらtrue
	 */
	public boolean critical(GL10 gl, UnitDto defenderDto) {
		return attack(gl, defenderDto);
	}

	/**
	 * 前進シーン
	 * 
	 * @param gl
	 * @param defenderDto
	 */
	protected void section1(GL10 gl, UnitDto defenderDto) {

		stand(gl, defenderDto);

		// Enemies move right and allies left by 0.058 per frame; at frame 15 an ally at 1.6 is at
		// 1.6 - 0.87 = 0.73.
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (BASE_MOVE_X * (unitDto.enemyFlg ? unitDto.battleSectionCnt : -(unitDto.battleSectionCnt))),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0,
				unitDto.texture,
				UnitUtil.getMoveMotionX(unitDto.enemyFlg),
				UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
				0.5f,
				0.1875f,
				1,1,1,1);

	}

	/**
	 * 前進シーン（残像付き）
	 * 
	 * @param gl
	 * @param defenderDto
	 */
	protected void section1_1(GL10 gl, UnitDto defenderDto) {

		stand(gl, defenderDto);

		// 残像
		if(4 <= unitDto.battleSectionCnt) {
			GraphicUtil.setBasicTexture(gl,
					unitDto.battleX + (BASE_MOVE_X * (unitDto.enemyFlg ? (unitDto.battleSectionCnt - 4) : -(unitDto.battleSectionCnt - 4))),
					unitDto.battleY,
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0,
					unitDto.texture,
					UnitUtil.getMoveMotionX(unitDto.enemyFlg),
					UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
					0.5f,
					0.1875f,
					0.6f,0.6f,1,0.4f);
		}

		// 残像
		if(2 <= unitDto.battleSectionCnt) {
			GraphicUtil.setBasicTexture(gl,
					unitDto.battleX + (BASE_MOVE_X * (unitDto.enemyFlg ? (unitDto.battleSectionCnt - 2) : -(unitDto.battleSectionCnt - 2))),
					unitDto.battleY,
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0,
					unitDto.texture,
					UnitUtil.getMoveMotionX(unitDto.enemyFlg),
					UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
					0.5f,
					0.1875f,
					0.8f,0.8f,1,0.6f);
		}

		// 本体
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (BASE_MOVE_X * (unitDto.enemyFlg ? unitDto.battleSectionCnt : -(unitDto.battleSectionCnt))),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0,
				unitDto.texture,
				UnitUtil.getMoveMotionX(unitDto.enemyFlg),
				UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
				0.5f,
				0.1875f,
				1,1,1,1);

	}

	/**
	 * 攻撃シーン
	 * 
	 * @param gl
	 * @param defenderDto
	 * @param hitFlg 攻撃がヒットしたらtrue
	 */
	protected void section2(GL10 gl, UnitDto defenderDto, boolean hitFlg) {

		// ダメージモーション
		damageMotion(gl, defenderDto, hitFlg);

		// getDistance is the hook subclasses override to change how far the strike pose sits from
		// the start; the default 0.95 puts an enemy at 0.4 + 0.95 = 1.35.
		GraphicUtil.setBasicTexture(gl,
				unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)),
				unitDto.battleY,
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0,
				unitDto.texture,
				UnitUtil.getAtkMotionX(unitDto.enemyFlg),
				UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
				0.5f,
				0.1875f,
				1,1,1,1);

	}

	/**
	 * 後退シーン
	 * 
	 * @param gl
	 * @param defenderDto
	 */
	protected void sectionEnd(GL10 gl, UnitDto defenderDto) {

		stand(gl, defenderDto);

		// 残像
		if(4 <= unitDto.battleSectionCnt) {
			GraphicUtil.setBasicTexture(gl,
					(unitDto.enemyFlg ? 2 - BASE_BACK_X[unitDto.battleSectionCnt - 4] : BASE_BACK_X[unitDto.battleSectionCnt - 4]),
					unitDto.battleY + BASE_BACK_Y[unitDto.battleSectionCnt - 4],
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0,
					unitDto.texture,
					UnitUtil.getMoveMotionX(unitDto.enemyFlg),
					UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
					0.5f,
					0.1875f,
					0.6f,0.6f,1,0.4f);
		}

		// 残像
		if(2 <= unitDto.battleSectionCnt) {
			GraphicUtil.setBasicTexture(gl,
					(unitDto.enemyFlg ? 2 - BASE_BACK_X[unitDto.battleSectionCnt - 2] : BASE_BACK_X[unitDto.battleSectionCnt - 2]),
					unitDto.battleY + BASE_BACK_Y[unitDto.battleSectionCnt - 2],
					unitDto.battleUnitSizeX,
					unitDto.battleUnitSizeY,
					0,
					unitDto.texture,
					UnitUtil.getMoveMotionX(unitDto.enemyFlg),
					UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
					0.5f,
					0.1875f,
					0.8f,0.8f,1,0.6f);
		}

		// 本体
		GraphicUtil.setBasicTexture(gl,
				(unitDto.enemyFlg ? 2 - BASE_BACK_X[unitDto.battleSectionCnt] : BASE_BACK_X[unitDto.battleSectionCnt]),
				unitDto.battleY + BASE_BACK_Y[unitDto.battleSectionCnt],
				unitDto.battleUnitSizeX,
				unitDto.battleUnitSizeY,
				0,
				unitDto.texture,
				UnitUtil.getMoveMotionX(unitDto.enemyFlg),
				UnitUtil.getMoveMotionY(unitDto.battleMotionCnt),
				0.5f,
				0.1875f,
				1,1,1,1);

	}

	/**
	 * アタックシーンの終わったフレーム
	 * 
	 * @return true終わった
	 */
	public boolean isAttackEnd() {
		// With the defaults, both branches give 55, ten frames past the motion end.
		return (frameCnt > (Global.battleInfoDto.isNormal ? (ATK_MOTION_END + 10) : (BASE_MOTION_END + 10)));
	}

	/**
	 * フレームを飛ばす
	 */
	public void setSkipFrameCnt() {
		// Jumps straight to frame 25, inside the strike phase with the default thresholds.
		frameCnt = BASE_MOTION_END - 20;
	}

	public void addFrameCnt() {
		frameCnt++;
	}

	/**
	 * ダメージ計算（damage * rate(%) / 100）
	 * 
	 * @param rate
	 */
	public void damage(int rate) {

		// The extra hit below reuses this miss result but is never critical or extreme and carries
		// a fifth of the damage. It also goes through getDamageDto, so on a hit it adds to the
		// combo a second time.
		boolean missFlg = !CommonUtil.isRandomNum(100, Global.battleDto.hit);
		boolean crtFlg = CommonUtil.isRandomNum(100, Global.battleDto.crt);
		Global.battleDto.damageDtoList.add(getDamageDto(
				rate
				, Global.battleDto.damage
				, missFlg
				, crtFlg
				, !this.unitDto.enemyFlg && Global.battleDto.extremeFrame > 0
				, false));

		// add：追加
		if(CommonUtil.isRandomNum(100, Global.battleDto.addHitRate)) {
			Global.battleDto.damageDtoAddList.add(getDamageDto(rate, Global.battleDto.damage / 5, missFlg, false, false, true));
		}

		per = per + rate;

		CommonUtil.println("[" + unitDto.mUnitDto.unitId + "] hitcnt= " + Global.battleDto.damageDtoList.size() + " per= " + per);
	}

	public DamageDto getDamageDto(int rate, int damage, boolean missFlg, boolean crtFlg, boolean extremeFlg, boolean addHitFlg) {

		DamageDto dmgDto = new DamageDto();
		dmgDto.missFlg = missFlg;
		dmgDto.crtFlg = crtFlg;
		dmgDto.extremeFlg = extremeFlg;
		// On a hit, the order is extreme ×2 or else crit ×3/2, combo (100 + combo)%, attribute
		// ×1.2, rate%, assist defence halving, block to zero, each in integer math. For example,
		// 100 with crit, combo 10, matching attribute, rate 50 and assist defence gives 150, 165,
		// 198, 99, 49.
		dmgDto.addHitFlg = addHitFlg;


		// ミス
		if(dmgDto.missFlg) {

			dmgDto.damage = 0;

			// ミスの場合はコンボリセット
			if((!unitDto.enemyFlg && Global.battleInfoDto.comboType == 1)
					|| (unitDto.enemyFlg && Global.battleInfoDto.comboType == 2)) {
				Global.battleInfoDto.combo = 0;
			}

		} else {

			// ダメージ
			dmgDto.damage = damage;


			// 通常必殺、極限必殺
			if(dmgDto.extremeFlg) {
				dmgDto.damage = dmgDto.damage * 2;
			} else if(dmgDto.crtFlg) {
				dmgDto.damage = (dmgDto.damage * 3) / 2;
			}
			if(!unitDto.enemyFlg) {

				if(Global.battleInfoDto.comboType == 1) {

					// 盤面コンボ
					dmgDto.damage = dmgDto.damage * (100 + Global.battleInfoDto.combo) / 100;

					// 属性コンボ
					if((Global.battleInfoDto.comboAttrType != 0) && (Global.battleInfoDto.comboAttrType == Global.battleInfoDto.comboAttrTypeBefore)) {
						dmgDto.damage = (dmgDto.damage * 120) / 100;
					}
					Global.battleInfoDto.combo++;

				}

			} else if(Global.battleInfoDto.comboType == 2) {

				// 盤面コンボ
				dmgDto.damage = dmgDto.damage * (100 + Global.battleInfoDto.combo) / 100;

				// 属性コンボ
				if((Global.battleInfoDto.comboAttrType != 0) && (Global.battleInfoDto.comboAttrType == Global.battleInfoDto.comboAttrTypeBefore)) {
					dmgDto.damage = (dmgDto.damage * 120) / 100;
				}
				Global.battleInfoDto.combo++;

			}

			dmgDto.damage = (dmgDto.damage * rate) / 100;

			if(Global.battleDto.assistDefFlg) {
				dmgDto.damage = dmgDto.damage / 2;
			}

			if(Global.battleDto.isBlock) {
				dmgDto.damage = 0;
			}

			// リフレクト時、自分に20%返戻
			if(Global.battleDto.isReflect) {
				// Reflect takes 20% of the final damage from the attacker, after block and
				// halving, and keeps hp from going below zero.
				unitDto.hp -= dmgDto.damage * 0.2f;
				if(unitDto.hp < 0) {
					unitDto.hp = 0;
				}
			}

			Global.battleDto.damageTotal += dmgDto.damage;

		}

		// Set for misses too, so misses are also drawn for 20 frames.
		dmgDto.atkActionDrawCnt = 20;

		// スコア計算用
		Global.battleInfoDto.damageTmp += dmgDto.damage;

		return dmgDto;

	}

	protected float getDistance(UnitDto unitDto) {
		return DISTANCE;
	}

}
