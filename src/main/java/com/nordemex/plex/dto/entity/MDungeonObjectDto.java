/*
 * Serializable record keyed by dungeonObjectId with a name, a comment, a posX/posY pair and three
 * Integer type or flag fields.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MDungeonObjectDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer dungeonObjectId;
	public String name;
	public Integer mapType;
	public Integer vanishFlg;
	public Integer posX;
	public Integer posY;
	public Integer targetType;
	public String comment;

}
