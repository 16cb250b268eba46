/*
 * Holds one unit's combined state for menus and battle: its master and owned records, skill lists,
 * base stats with separate "Up" buffs, map position and reachable-cell lists, animation counters,
 * and touch and target flags. Derived values combine these fields. getAtk chooses physical or
 * magic attack by mUnitDto.aSkillType, getDef by a type the caller passes, and getPow folds the
 * stats and the summed SkillDto.getSp into one power figure. resetSkillUp clears the Up buffs and
 * restores attr from masterAttr, and init replaces the four position lists. Whether tUnitDto is
 * set changes the results of getMaxLv, getTotalSp and getPow.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MDeployDto;
import com.nordemex.plex.dto.entity.MPassiveSkillDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;
import com.nordemex.plex.dto.entity.MUnitDto;
import com.nordemex.plex.dto.entity.MUnitMatchDto;
import com.nordemex.plex.dto.entity.MUnitSkillDto;
import com.nordemex.plex.dto.entity.TDungeonUnitDto;
import com.nordemex.plex.dto.entity.TPartyDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.Effect;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.UnitUtil;
import com.nordemex.plex.view.ai.AiStrategy;
import com.nordemex.plex.view.motion.UnitMotion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ユニット情報データクラス
 */
public class UnitDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public MUnitDto mUnitDto; /** マスターユニット */
	/**
	 * A null tUnitDto makes getMaxLv return the master cap, getTotalSp return 0 and getPow skip
	 * the assist bonus.
	 */
	public TUnitDto tUnitDto; /** ユニット（味方） */
	public TDungeonUnitDto tDungeonUnitDto; /** ダンジョンユニット（敵） */
	public TPartyDto tPartyDto; /** パーティ */
	public String fightEntryId; /** 対戦エントリーID */
	public String fightUnitId; /** 対戦ユニットID */

	public List<MPassiveSkillDto> mPassiveSkillDtoList; /** パッシブスキルリスト、当ユニットのもの */
	public List<MUnitSkillDto> mUnitSkillDtoList; /** ユニットスキルリスト、Tユニットが所持しているもの */
	/**
	 * getPow sums getSp over these entries, and isMenu ignores this list.
	 */
	public List<SkillDto> skillDtoList; /** スキルリスト、ユニットメニュー用 */
	public List<MUnitMatchDto> mUnitMatchDtoList; /** ユニットマッチリスト、当ユニットのもの */
	public List<AchieveDto> achieveDtoList; /** アチーブリスト、当ユニットのもの */
	public EquipDto equipDto1 ; /** 装備1 */
	public EquipDto equipDto2 ; /** 装備2 */

	public List<MBattleSkillDto> battleSkillList; /** バトルスキルリスト。 */
	public List<MSupportSkillDto> supportSkillList; /** サポートスキルリスト */
	public List<MPassiveSkillDto> passiveSkillList; /** パッシブスキルリスト 戦闘時はここ */

	public List<MBattleSkillDto> invBattleSkillList; /** 封印バトルスキルリスト */
	public List<SkillDto> invKeepSkillList; /** 封印キープスキルリスト */
	public boolean isStealth; /** ステルス */

	public String name; /** ユニット名 */
	public boolean enemyFlg; /** 敵フラグ */
	public boolean partyFlg = false; /** 味方フラグ */
	public int lv = 0; /** レベル */
	/**
	 * Source value that resetSkillUp copies back into attr, undoing any attribute change made
	 * during battle.
	 */
	public int masterAttr = 0; /** 元の属性 */
	public int attr = 0; /** 属性 */
	public int hp = 0; /** HP */
	public int hpMax = 0; /** HP最大値 */
	public int sp = 0; /** スキルポイント */
	public int ap = 0; /** AP */
	public int apMax = 0; /** AP最大値 */
	/**
	 * Base stats are kept apart from the matching Up fields below; getAtk and getDef add the pair,
	 * and resetSkillUp zeroes only the Up side.
	 */
	public int pAtk = 0; /** P攻撃 */
	public int mAtk = 0; /** M攻撃 */
	public int pDef = 0; /** P防御 */
	public int mDef = 0; /** M防御 */
	public int crt = 0; /** CRT */
	public int hit = 0; /** HIT */
	public int avd = 0; /** AVD */
	public int move = 0; /** 移動力（基本） */
	public int baseMove = 0; /** 移動力（基準） */
	public float attrU; /** 属性座標X */
	public float attrV; /** 属性座標Y */

	public int pAtkUp = 0; /** P攻撃UP */
	public int mAtkUp = 0; /** M攻撃UP */
	public int pDefUp = 0; /** P防御UP */
	public int mDefUp = 0; /** M防御UP */
	public int crtUp = 0; /** CRTUP */
	public int hitUp = 0; /** HITUP */
	public int avdUp = 0; /** AVDUP */
	public int moveUp = 0; /** 移動力UP */
	public int resistFi = 0; /** 耐性（Fi） */
	public int resistWa = 0; /** 耐性（Wa） */
	public int resistTh = 0; /** 耐性（Th） */
	public int resistWi = 0; /** 耐性（Wi） */
	public int resistDa = 0; /** 耐性（Da） */
	public int resistLi = 0; /** 耐性（Li） */
	public int resistPo = 0; /** 耐性（Po） */
	public int resistSt = 0; /** 耐性（St） */
	public int resistPh = 0; /** 耐性（Ph） */
	public int resistCu = 0; /** 耐性（Cu） */
	public int resistSi = 0; /** 耐性（Si） */
	public int resistEl = 0; /** 耐性（El） */
	public int resistFiUp = 0; /** 耐性UP（Fi） */
	public int resistWaUp = 0; /** 耐性UP（Wa） */
	public int resistThUp = 0; /** 耐性UP（Th） */
	public int resistWiUp = 0; /** 耐性UP（Wi） */
	public int resistDaUp = 0; /** 耐性UP（Da） */
	public int resistLiUp = 0; /** 耐性UP（Li） */
	public int resistPoUp = 0; /** 耐性UP（Po） */
	public int resistStUp = 0; /** 耐性UP（St） */
	public int resistPhUp = 0; /** 耐性UP（Ph） */
	public int resistCuUp = 0; /** 耐性UP（Cu） */
	public int resistSiUp = 0; /** 耐性UP（Si） */
	public int resistElUp = 0; /** 耐性UP（El） */
	public int skillAtkUp = 0; /** スキル攻撃UP */
	/**
	 * A float, unlike the other Up fields; resetSkillUp sets it back to 0.
	 */
	public float decreaseAp = 0; /** AP消費削減 */

	public int posX = 0; /** X座標 */
	public int posY = 0; /** Y座標 */
	public int hpRecUp = 0; /** HP回復UP */

	/**
	 * Animation frame index that plusMotion cycles through 0, 1, 2, 3.
	 */
	public int unitTurnMove; /** プレイヤー、移動中動き */
	public int waitCnt = 0; /** プレイヤー、ウェイトカウンタ */

	public double tmpDistance = 0; /** 距離(ダメージ，回復アニメーションの際に使用) */
	public float battleX = 0; /** ユニット戦闘アニメーション X座標 */
	public float battleY = 0; /** ユニット戦闘アニメーション Y座標 */
	public float battleSpd; /** ユニット戦闘アニメーション スピード */
	public float battleSpdY; /** ユニット戦闘アニメーション スピードY */
	public float battleUnitSizeX = 0; /** ユニット戦闘アニメーション 描画間隔X */
	public float battleUnitSizeY = 0; /** ユニット戦闘アニメーション 描画間隔Y */
	public float battleRotate; /** ユニット戦闘アニメーション 回転幅 */
	public int battleMotionCnt = 0; /** ユニット戦闘モーションカウンタ */
	public int battleMotionNoWaitCnt = 0; /** ユニット戦闘モーションカウンタ(ウェイトなし) */
	public int battleWaitCnt = 0; /** ユニット戦闘回復時のカウンタ */
	public int battleSectionCnt = 0; /** ユニット戦闘区間カウンタ */

	public UnitDto assistUnitDto; /** アシストユニット情報 */
	public MDeployDto mDeployDto; /** マスター配置情報 */
	public boolean tmpMoveFlg; /** ユニットの移動中フラグ */
	public boolean dummyFlg = false; /** ダミーフラグ */
	public int unitNumber; /** ユニット番号 */
	public int turnSort = 0; /** ターンソート */
	public boolean removeFlg; /** 消去フラグ */
	public boolean isActionEnd; /** 行動終了フラグ */
	public AiStrategy aiStrategy; /** AI戦略 */

	public MSupportSkillDto turnSkillDto; /** ターンスキル使用する場合の情報保持 */
	public boolean turnFlg; /** ターン開始フラグ */
	public boolean unitTouchDownFlg; /** ユニットマスタッチフラグ */
	public boolean skillTargetFlg; /** スキルターゲットフラグ */
	public boolean skillTargetTouchDownFlg; /** スキルターゲットタッチダウンフラグ */
	public boolean tmpSkillTargetFlg; /** スキルターゲット仮フラグ */
	public boolean atkTargetFlg; /** 攻撃ターゲットフラグ */
	public boolean atkTargetTouchDownFlg; /** 攻撃ターゲットタッチダウンフラグ */
	public Counter atkCounter; /** ダメージ時のカウンタ */
	public List<Effect> atkEffectList; /** 攻撃時のエフェクトリスト */
	public boolean deadFlg; /** 移動終了時に死亡フラグ */
	public boolean dispAtkMoveBoxFlg = false; /** 移動範囲表示フラグ */
	public boolean dispOtherAtkMoveBoxFlg = false; /** 他ユニットの移動範囲表示フラグ */
	public boolean isResonance = false; /** 共振フラグ */

	public int atkSizeFrom; /** トゥルーダメージ用に使用(範囲攻撃による敵全員への攻撃処理時に使用) ダメージ非表示-表示する際に使用 */
	public int atkSizeTo; /** トゥルーダメージ用に使用(範囲攻撃による敵全員への攻撃処理時に使用) ダメージ非表示-表示する際に使用MAX値を保持するために使用する。 */

	public int actForce = 0;//行動力

	public int assistCnt = 0; /** アシスト残カウンタ */
	public int assistMaxCnt = 0; /** アシストMAXカウンタ */

	public List<KeepSkillEffectDto> keepPassiveSkillEffectList; /** キープパッシブスキル効果リスト */
	public List<KeepSkillEffectDto> keepSupportSkillEffectList; /** キープサポートスキル効果リスト */
	public List<KeepSkillEffectDto> execKeepPassiveSkillEffectList; /** 実行キープパッシブスキル効果リスト */

	public int tmpPosX; /** X座標 仮 */
	public int tmpPosY; /** Y座標 仮 */
	/**
	 * These four lists are wrapped with Collections.synchronizedList, so each single call locks
	 * the list, but iterating over one still needs a synchronized block on that list.
	 */
	public List<MovePosDto> mMovePosDtoList = Collections.synchronizedList(new ArrayList<MovePosDto>()); /** 現在地点から移動可能な座標リスト */
	public List<SkillPosDto> mSkillPosDtoList = Collections.synchronizedList(new ArrayList<SkillPosDto>()); /** 現在地点からスキル範囲座標リスト */
	public List<AtkPosDto> mAtkPosDtoList = Collections.synchronizedList(new ArrayList<AtkPosDto>()); /** 敵攻撃時、移動座標リスト */
	public List<AtkPosDto> mAtkPosDtoSingleList = Collections.synchronizedList(new ArrayList<AtkPosDto>()); /** 敵攻撃時、移動座標リスト、移動座標から範囲攻撃時に使用する座標リストは別で持つ必要あり */

	public boolean attackedFlg = false; /** 攻撃済フラグ */
	public boolean doubleAtkFlg = false; /** ダブル発動フラグ */

    public int texture; /** テクスチャ */
    public UnitMotion unitMotion; /** モーションクラス */

	public AtkSkillDto atkSkillDto; /** 攻撃スキル */

    public int statusType; /** 状態異常種類 */
    public int statusTurn; /** 状態異常実行対象ターン */
    public int mapDamage; /** マップダメージ */

	/**
	 * 状態の初期化を行う
	 */
	public void init() {
		// Assigns fresh empty lists rather than clearing the old ones, so any code still holding a
		// previous list keeps its old contents.
		mMovePosDtoList = Collections.synchronizedList(new ArrayList<MovePosDto>());
		mSkillPosDtoList = Collections.synchronizedList(new ArrayList<SkillPosDto>());
		mAtkPosDtoList = Collections.synchronizedList(new ArrayList<AtkPosDto>());
		mAtkPosDtoSingleList = Collections.synchronizedList(new ArrayList<AtkPosDto>());
	}

	/**
	 * 攻撃を返す
	 * @return 攻撃
	 */
	public int getAtk() {
		// Attack type 1 uses the physical pair and every other value the magic pair, for example
		// pAtk 100 with pAtkUp 20 gives 120; mUnitDto must be non-null.
		if( this.mUnitDto.aSkillType == 1 ) {
			return this.pAtk + this.pAtkUp;
		} else {
			return this.mAtk + this.mAtkUp;
		}
	}

	/**
	 * 防御を返す
	 * @param skillType
	 * @return 防御
	 */
	public int getDef(int skillType) {
		// As with getAtk, only type 1 is physical, so any other value, including 0, falls through
		// to magic defense.
		if( skillType == 1 ) {
			return this.pDef + this.pDefUp;
		} else {
			return this.mDef + this.mDefUp;
		}
	}

	/**
	 * 戦闘力を返す
	 * @return 戦闘力
	 */
	public int getPow() {
		/// スキルポイント加算
		int sp = 0;
		// The skill SP total is divided by 10 with integer division, so a sum of 255 adds 25; a
		// null list adds nothing.
		if( this.skillDtoList != null ) {
			for(SkillDto tmpSkillDto : this.skillDtoList ) {
				sp += tmpSkillDto.getSp();
			}
			sp /= 10;
		} else {
			sp = 0;
		}
		
		/// アシストスキル加算
		if( this.tUnitDto != null ) {
			// Assist bonus, for example aSkillLv 2 and masterVal 55 add 60 + 5 = 65.
			sp += this.tUnitDto.aSkillLv * 30 + this.tUnitDto.masterVal / 10;
		}

		// Attack includes its Up buff through getAtk while pDef and mDef are used bare. For
		// example hpMax 2000, apMax 40, attack 120, pDef 50, mDef 40, hit 30, avd 10, crt 5, move
		// 4 and sp 0 give 100 + 20 + 120 + 50 + 40 + 30 + 20 + 50 + 40 = 470.
		return this.hpMax / 20 + this.apMax / 2 + this.getAtk() + this.pDef + this.mDef + this.hit + this.avd * 2 + this.crt * 10 + this.move * 10 + sp;
	}

	/**
	 * スキルアップをリセットする
	 */
	public void resetSkillUp() {
		// Only the Up buffs, attr, skillAtkUp and decreaseAp are reset; the base stats, hpRecUp
		// and baseMove keep their values.
		this.attr = this.masterAttr;
		this.pAtkUp = 0; /** 物理UP */
		this.mAtkUp = 0; /** 魔法UP */
		this.pDefUp = 0; /** 物理防御UP */
		this.mDefUp = 0; /** 魔法防御UP */
		this.crtUp = 0; /** CRTUP */
		this.hitUp = 0; /** HITUP */
		this.avdUp = 0; /** AVDUP */
		this.moveUp = 0; /** 移動力UP */

		this.resistFiUp = 0; /** Fi耐性UP */
		this.resistWaUp = 0; /** Wa耐性UP */
		this.resistThUp = 0; /** Th耐性UP */
		this.resistWiUp = 0; /** Wi耐性UP */
		this.resistDaUp = 0; /** Da耐性UP */
		this.resistLiUp = 0; /** Li耐性UP */
		this.resistPoUp = 0; /** Po耐性UP */
		this.resistPhUp = 0; /** Ph耐性UP */
		this.resistStUp = 0; /** St耐性UP */
		this.resistCuUp = 0; /** Cu耐性UP */
		this.resistSiUp = 0; /** Si耐性UP */
		this.resistElUp = 0; /** El耐性UP */

		this.skillAtkUp = 0; /// スキル攻撃UP値リセット
		this.decreaseAp = 0; /// スキル消費デクリーズAPリセット
	}

	/**
	 * HPの現在の割合を返す
	 * @return HP割合
	 */
	public float hpPer() {
		float ret = 0;
		// Float division, so hp 150 of hpMax 200 gives 0.75; an hpMax of 0 gives NaN when hp is 0
		// and Infinity when hp is positive.
		ret = ((float)this.hp / (float)this.hpMax);
		return ret;
	}

	/**
	 * 最大LVを取得する
	 * @return 最大LV
	 */
	public int getMaxLv() {
		// Without owned data only the master cap applies; otherwise the extra levels from
		// UnitUtil.getLimitLv are added on top.
		if( this.tUnitDto == null ) {
			return this.mUnitDto.maxLv;
		} else {
			int limitLv = UnitUtil.getLimitLv(this);
			return this.mUnitDto.maxLv + limitLv;
		}
	}

	/**
	 * MAXスキルポイントを取得する
	 * @return MAXスキルポイントを返す
	 */
	public int getTotalSp() {
		// Units without owned data, such as those with only master records, have no SP budget.
		if( this.tUnitDto == null ) {
			return 0;
		}

		int sp = 0;
		// Base SP depends on master rank, with ranks 1 and 2 giving 100, 3 giving 150 and 4 giving
		// 200, and any other rank starting from 0; each level adds 10, so rank 3 at level 20 gives
		// 350.
		switch(this.mUnitDto.rank) {
		case 1:
		case 2:
			sp = 100;
			break;
		case 3:
			sp = 150;
			break;
		case 4:
			sp = 200;
			break;
		}
		sp += this.tUnitDto.lv * 10;

		return sp;
	}

	/**
	 * モーションを+1します
	 */
	public void plusMotion() {
		// waitCnt counts calls until it equals Global.waitCnt, then the frame advances and the
		// count restarts; with Global.waitCnt 5 the frame changes every fifth call and wraps 3
		// back to 0.
		this.waitCnt++;
		if( this.waitCnt == Global.waitCnt ) {
			this.unitTurnMove++;
			if( this.unitTurnMove > 3 ) {
				this.unitTurnMove = 0;
			}
			this.waitCnt = 0;
		}
	}

	/**
	 * メニュー表示対象（スキルリストあり）の場合にtrueを返します
	 * @return メニュー表示対象
	 */
	public boolean isMenu() {
		boolean ret = false;
		// Only null-ness is tested, so a unit with empty skill lists still counts as a menu
		// target.
		if( this.mUnitSkillDtoList != null || this.mPassiveSkillDtoList != null ) {
			ret = true;
		}
		return ret;
	}

}
