/*
 * Serializable record keyed by battleSkillId with a name, a comment and six more public Integer
 * fields, each nullable.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MBattleSkillDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer battleSkillId;
	public String name;
	public Integer rank;
	public Integer plateFlg;
	public Integer keepFlg;
	public Integer sp;
	public Integer ap;
	public String comment;

}
