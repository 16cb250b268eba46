/*
 * Serializable record keyed by worldShopId within a worldId, holding an itemType, unit, equipment
 * and skill slots, and gem and coin values.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MWorldShopDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer worldShopId;
	public Integer worldId;
	public Integer itemType;
	public Integer unitId;
	public Integer equipId;
	public Integer skillType;
	public Integer skillId;
	public Integer skillLv;
	public Integer gem;
	public Integer coin;

}
