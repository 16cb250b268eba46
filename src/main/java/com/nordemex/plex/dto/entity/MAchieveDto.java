/*
 * Serializable record with an id, a comment and two blocks of public Integer fields, and no
 * methods.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MAchieveDto implements Serializable {
	/**
	 * Fixed at 1L, so streams written before fields were added still deserialize, with the absent
	 * fields left null.
	 */
	private static final long serialVersionUID = 1L;
	
	public Integer achieveId;
	public String comment;

	public Integer totalCoin;
	public Integer totalSp;
	public Integer maxDamage;
	public Integer fightCnt;
	public Integer enemyCnt;
	public Integer stageCnt;
	public Integer unitCnt;
	public Integer partyPower;
	

	public Integer pAtk;
	public Integer mAtk;
	public Integer pDef;
	public Integer mDef;
	public Integer hp;
	public Integer ap;
	public Integer hit;
	public Integer avd;
	public Integer crt;
		
}
