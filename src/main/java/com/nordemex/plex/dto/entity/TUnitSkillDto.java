/*
 * Serializable record tying a unitId to one skillType, skillId and skillLv with a glowFlg and a
 * tid.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TUnitSkillDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer tid;
	public Integer unitId;				// ユニットID
	public Integer skillType;
	public Integer skillId;
	public Integer skillLv;
	public Integer glowFlg;	

}
