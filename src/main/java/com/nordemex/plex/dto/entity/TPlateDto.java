/*
 * Serializable record keyed by plateId holding one skillType, skillId and skillLv with a rank and
 * an insDate timestamp.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;
import java.util.Date;

public class TPlateDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer plateId;
	public Integer skillType;
	public Integer skillId;
	public Integer skillLv;
	public Integer rank;
	public Date insDate;

}
