/*
 * Serializable record keyed by stageMapId giving a mapType at one posX/posY within a patternId.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MStageMapDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer stageMapId;
	public Integer patternId;
	public Integer posX;
	public Integer posY;
	public Integer mapType;
	
}
