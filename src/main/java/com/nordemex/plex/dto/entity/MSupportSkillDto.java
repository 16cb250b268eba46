/*
 * Serializable record keyed by supportSkillId with a name, a comment, rank, plateFlg and five more
 * Integers, none validated or defaulted.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MSupportSkillDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer supportSkillId;
	public String name;
	public Integer rank;
	public Integer plateFlg;
	public Integer sp;
	public Integer ap;
	public Integer skillRange;
	public Integer targetType;
	public Integer turnCnt;
	public String comment;

}
