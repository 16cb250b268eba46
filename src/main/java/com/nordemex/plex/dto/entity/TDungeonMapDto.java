/*
 * Serializable record keyed by dungeonMapId for one posX/posY point, with a mapType, a nullable
 * dungeonObjectId and an activateCnt.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TDungeonMapDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer dungeonMapId;
	public Integer posX;
	public Integer posY;
	public Integer mapType;
	public Integer dungeonObjectId;
	public Integer activateCnt;

}
