/*
 * Serializable record keyed by worldId with a categoryId, a name, unit, equipment and skill slots,
 * and coin and gem values.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MWorldDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer worldId;
	public Integer categoryId;
	public Integer unitId;
	public Integer equipId;
	public Integer skillType;
	public Integer skillId;
	public Integer skillLv;
	public Integer coin;
	public Integer gem;
	public String name;

}
