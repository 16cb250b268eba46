/*
 * Serializable record keyed by deployId that ties a unitId to a stageId and a posX/posY pair. It
 * also carries a level, stat values, seven numbered skill slots, hit/avd/crt and two resist
 * blocks. Every field except name is a public nullable Integer.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MDeployDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer deployId;			
	public String name;				
	public Integer stageId;				
	public Integer posX;
	public Integer posY;

	public Integer bossFlg;
	public Integer unitId;							
	public Integer lv;

	public Integer pAtk;
	public Integer mAtk;
	public Integer pDef;
	public Integer mDef;
	public Integer hp;
	public Integer aiAction;
	public Integer waitTurn;
	public Integer battleSkillRate;
	public Integer aSkillLv;

	/**
	 * Seven fixed skill slots, each a skillType/skillId/skillLv triple sharing a numeric suffix;
	 * code reading them must treat any slot as possibly null, and an eighth slot means a new field
	 * triple.
	 */
	public Integer skillType1;
	public Integer skillId1;
	public Integer skillLv1;
	
	public Integer skillType2;
	public Integer skillId2;
	public Integer skillLv2;
	
	public Integer skillType3;
	public Integer skillId3;
	public Integer skillLv3;

	public Integer skillType4;
	public Integer skillId4;
	public Integer skillLv4;
	
	public Integer skillType5;
	public Integer skillId5;
	public Integer skillLv5;

	public Integer skillType6;
	public Integer skillId6;
	public Integer skillLv6;
	
	public Integer skillType7;
	public Integer skillId7;
	public Integer skillLv7;
	
	public Integer hit;
	public Integer avd;
	public Integer crt;
	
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
	
}
