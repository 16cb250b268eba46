/*
 * Serializable record tying a userId to a unitId; its fields largely repeat TUnitDto's names,
 * adding assistFlg and leaving out masterGetFlg, awakeFlg and the glow-prefixed block.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TFollowUnitDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer userId;
	public Integer unitId;
	public Integer lv;
	public Integer limitCnt;
	public Integer exp;
	public Integer equipId1;
	public Integer equipId2;
	public Integer assistFlg;
	public Integer aSkillLv;
	public Integer enemyCnt;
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
	
}
