package com.nordemex.plex.api.response.child;

import com.nordemex.plex.dto.AtkSkillDto;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MPassiveSkillDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;

import java.io.Serializable;
import java.util.List;

/**
 * ユニットデータ
 */
public class UnitData implements Serializable {

	/**
	 * Stats start at 0, lists at null and isStealth at false. Serialization also walks
	 * AtkSkillDto, the skill DTO lists and their elements, so each must be Serializable or writing
	 * throws NotSerializableException. With the UID fixed at 1, older serialized data still reads
	 * after fields are added, leaving the new fields at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	// フィールド開始X
	public int posX = 0;
	// フィールド開始Y
	public int posY = 0;
	// ユニットID
	public int unitId = 0;
	// ユニット番号
	public int unitNumber = 0;
	// LV
	public int lv = 0;
	// 属性マスタ
	public int masterAttr = 0;
	// 攻撃属性
	public int attr = 0;
	// HP
	public int hp = 0;
	// SP
	public int sp = 0;
	// HPMax
	public int hpMax = 0;
	// AP
	public int ap = 0;
	// APMax
	public int apMax = 0;
	// 物理攻撃力
	public int pAtk = 0;
	// 魔法攻撃力
	public int mAtk = 0;
	// 物理防御力
	public int pDef = 0;
	// 魔法防御力
	public int mDef = 0;
	// クリティカル
	public int crt = 0;
	// 命中
	public int hit = 0;
	// 回避
	public int avd = 0;
	// 抵抗(火)
	public int resistFi = 0;
	// 抵抗(水)
	public int resistWa = 0;
	// 抵抗(雷)
	public int resistTh = 0;
	// 抵抗(風)
	public int resistWi = 0;
	// 抵抗(闇)
	public int resistDa = 0;
	// 抵抗(光)
	public int resistLi = 0;
	// 抵抗(毒)
	public int resistPo = 0;
	// 抵抗(麻痺)
	public int resistPh = 0;
	// 抵抗(石化)
	public int resistSt = 0;
	// 抵抗(呪い)
	public int resistCu = 0;
	// 抵抗(沈黙)
	public int resistSi = 0;
	// 抵抗(気絶)
	public int resistEl = 0;
	// 基礎移動量
	public int baseMove = 0;
	// 移動量
	public int move = 0;
	// 物理攻撃力 UP
	public int pAtkUp = 0;
	// 魔法攻撃力 UP
	public int mAtkUp = 0;
	// 物理防御力 UP
	public int pDefUp = 0;
	// 魔法防御力 UP
	public int mDefUp = 0;
	// クリティカル UP
	public int crtUp = 0;
	// 命中 UP
	public int hitUp = 0;
	// 回避 UP
	public int avdUp = 0;
	// 移動量 UP
	public int moveUp = 0;
	// 抵抗(火) UP
	public int resistFiUp = 0;
	// 抵抗(水) UP
	public int resistWaUp = 0;
	// 抵抗(雷) UP
	public int resistThUp = 0;
	// 抵抗(風) UP
	public int resistWiUp = 0;
	// 抵抗(闇) UP
	public int resistDaUp = 0;
	// 抵抗(光) UP
	public int resistLiUp = 0;
	// 抵抗(毒) UP
	public int resistPoUp = 0;
	// 抵抗(麻痺) UP
	public int resistPhUp = 0;
	// 抵抗(石化) UP
	public int resistStUp = 0;
	// 抵抗(呪い) UP
	public int resistCuUp = 0;
	// 抵抗(沈黙) UP
	public int resistSiUp = 0;
	// 抵抗(気絶) UP
	public int resistElUp = 0;
	// Skill攻撃力 UP
	public int skillAtkUp = 0;
	// 移動のAP消費率
	public float decreaseAp = 0.0f;
	// 状態異常タイプ
	public int statusType = 0;
	// 状態異常継続ターン数
	public int statusTurn = 0;
    // 攻撃スキル
	public AtkSkillDto atkSkillDto;
    // 攻撃範囲
	public int atkSizeFrom;
	/**
	 * atkSizeFrom and atkSizeTo bound the attack range; with no initializer both default to 0, the
	 * same as the explicit zeros above.
	 */
	public int atkSizeTo;
	// バトルスキル
	public List<MBattleSkillDto> battleSkillList;
	// 反転バトルスキル
	public List<MBattleSkillDto> invBattleSkillList;
	// サポートスキル
	public List<MSupportSkillDto> supportSkillList;
	// パッシブスキル
	public List<MPassiveSkillDto> passiveSkillList;
    // フラグ : ステルス状態か否か
	public boolean isStealth;
	// バトルエントリーID
	public String fightEntryId;
	// バトルユニットID
	public String fightUnitId;

}
