/*
 * Serializable record for one unitId: level and progress counters, two equipment slots, flags,
 * stat values and a glow-prefixed block that repeats nine of them.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TUnitDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer unitId;
	public Integer lv;
	public Integer limitCnt;
	public Integer exp;
	public Integer equipId1;
	public Integer equipId2;
	public Integer aSkillLv;
	public Integer enemyCnt;
	public Integer masterGetFlg;	
	public Integer awakeFlg;	
	
	public Integer masterVal;
	public Integer pAtk;
	public Integer mAtk;
	public Integer pDef;
	public Integer mDef;
	public Integer hp;
	public Integer ap;
	public Integer sp;

	public Integer hit;
	public Integer avd;
	public Integer crt;
	
	/**
	 * The glow block has no counterpart for sp or masterVal, so code iterating both sets must not
	 * assume a one-to-one match.
	 */
	public Integer glowHp;
	public Integer glowPAtk;
	public Integer glowMAtk;
	public Integer glowPDef;
	public Integer glowMDef;
	public Integer glowAp;
	public Integer glowHit;
	public Integer glowAvd;
	public Integer glowCrt;

}
