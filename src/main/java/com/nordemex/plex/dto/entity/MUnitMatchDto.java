/*
 * Serializable record keyed by unitMatchId listing up to five unitIds in fixed slots, followed by
 * nine Integer stat values; slots left unset are null.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MUnitMatchDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer unitMatchId;
	public String comment;
	
	public Integer unitId1;
	public Integer unitId2;
	public Integer unitId3;
	public Integer unitId4;
	public Integer unitId5;
	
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
