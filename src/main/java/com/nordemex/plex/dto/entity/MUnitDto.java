/*
 * Serializable record keyed by unitId holding fixed data as public fields: a name, labels and
 * flags, reward slots, and stats in base, up-prefixed and max-prefixed groups. It also holds an
 * assist skill, an aSkill block, twelve resists and aiAction.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MUnitDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer unitId;
	public String name;							// 名前
	public Integer rank;						// レアリティ
	public Integer maxLv;						// 最大LV
	public Integer move;						// 移動力
	public Integer raceType;					// 種族タイプ
	public Integer flyFlg;						// 0:陸ユニット,1:空ユニット
	public Integer waterFlg;					// 0:陸ユニット,1:水上ユニット
	public Integer rewardEquipId;
	public Integer rewardSkillType;
	public Integer rewardSkillId;
	public Integer rewardSkillLv;
	public String comment;

	/**
	 * Each of these five base values has an up-prefixed and a max-prefixed partner below with the
	 * same suffix, and the four values from hit to ap follow the same pattern; a new stat needs
	 * all three fields.
	 */
	public Integer pAtk;
	public Integer mAtk;
	public Integer pDef;
	public Integer mDef;
	public Integer hp;
	
	public Integer upPAtk;
	public Integer upMAtk;
	public Integer upPDef;
	public Integer upMDef;
	public Integer upHp;
	
	public Integer maxPAtk;
	public Integer maxMAtk;
	public Integer maxPDef;
	public Integer maxMDef;
	public Integer maxHp;
	
	public Integer hit;
	public Integer avd;
	public Integer crt;
	public Integer ap;
	
	public Integer upHit;
	public Integer upAvd;
	public Integer upCrt;
	public Integer upAp;
	
	public Integer maxHit;
	public Integer maxAvd;
	public Integer maxCrt;
	public Integer maxAp;
	
	public Integer assistSkillType;
	public Integer assistSkillId;
	public Integer assistSkillLv;
	public Integer assistCnt;
	
	/**
	 * Apart from aSkillName every aSkill field is an Integer, so values such as aSkillAtkUp carry
	 * no fractional part.
	 */
	public String aSkillName;
	public Integer aSkillType;
	public Integer aSkillFrom;					// スキル範囲からX以上
	public Integer aSkillTo;					// スキル範囲からX以下
	public Integer aSkillAtk;					// ベースとなる攻撃力
	public Integer aSkillAtkUp;					// 攻撃力上昇率
	public Integer aSkillAttr;					// 属性
	public Integer aSkillSp;					// SP消費量
	public Integer aSkillHitCnt;				// 攻撃回数
	
	public Integer resistDa;
	public Integer resistCu;
	public Integer resistSi;
	public Integer resistPh;
	public Integer resistTh;
	public Integer resistFi;
	public Integer resistEl;
	
	public Integer resistSt;
	public Integer resistPo;
	public Integer resistLi;
	public Integer resistWi;
	public Integer resistWa;
	
	public Integer aiAction;
	
}
