/*
 * Serializable link row keyed by unitSkillId tying a unitId to a skillType/skillId pair with an
 * awakeFlg.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MUnitSkillDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer unitSkillId;
	public Integer unitId;
	public Integer skillType;
	public Integer skillId;
	public Integer awakeFlg;

}
