/*
 * Serializable record tying a userId and a unitId to one skillType, skillId and skillLv.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TFollowSkillDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer userId;
	public Integer unitId;
	public Integer skillType;
	public Integer skillId;
	public Integer skillLv;
	
}
