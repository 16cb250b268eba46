/*
 * Serializable record keyed by equipId with a name, a rank, a lv and one skillType/skillId pair.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MEquipDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer equipId;
	public String name;
	public Integer rank;
	public Integer skillType;
	public Integer skillId;
	public Integer lv;

}
