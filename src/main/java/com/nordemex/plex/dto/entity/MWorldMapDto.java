/*
 * Serializable record keyed by worldMapId for one posX/posY point of a worldId, with
 * moveFlg/moveWorldId, an eventType, a stageId, and unit, equipment, skill, coin and gem slots.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MWorldMapDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer worldMapId;
	public Integer worldId;
	public Integer posX;
	public Integer posY;
	public Integer moveFlg;
	public Integer moveWorldId;
	public Integer eventType;
	public Integer stageId;
	public Integer unitId;
	public Integer equipId;
	public Integer skillType;
	public Integer skillId;
	public Integer skillLv;
	public Integer coin;
	public Integer gem;

}
