/*
 * Serializable record keyed by passiveSkillId. It holds a name, a comment and header flags, then
 * valType and per-stat values, two resist blocks, move and a generalVal/generalText pair.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MPassiveSkillDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer passiveSkillId;
	public String name;
	public Integer rank;
	public Integer plateFlg;
	public Integer skillType;
	public Integer lvLimit;
	public Integer unitSkillFlg;
	public Integer sp;
	public Integer ap;
	public String comment;
	
	public Integer valType;
	
	public Integer pAtk;
	public Integer mAtk;
	public Integer pDef;
	public Integer mDef;
	public Integer hp;

	public Integer hit;
	public Integer avd;
	public Integer crt;
	
	/**
	 * Twelve resist fields in two groups of seven and five, matched by name in the deploy and unit
	 * records, so keeping them aligned means adding any new kind to each.
	 */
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

	public Integer move;
	
	public Integer generalVal;
	public Integer generalText;
	
}
