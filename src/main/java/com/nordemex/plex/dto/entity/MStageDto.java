/*
 * Serializable record keyed by stageId with a name, worldId, type and count fields, two gem
 * values, an itemType with unit, equipment and skill slots, four positions, coin, patternId and
 * sort.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MStageDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer stageId;
	public String name;
	public Integer worldId;
	public Integer stageType;
	public Integer clearType;
	public Integer turnCnt;
	public Integer retryFlg;
	public Integer no;
	public Integer normalGem;
	public Integer hardGem;
	public Integer unitId;
	public Integer itemType;
	public Integer equipId;
	public Integer skillType;
	public Integer skillId;
	public Integer skillLv;
	/**
	 * The four positions are stored as separate columns, posX1 to posX4 and then posY1 to posY4,
	 * so index n in one group pairs with index n in the other.
	 */
	public Integer posX1;
	public Integer posX2;
	public Integer posX3;
	public Integer posX4;
	public Integer posY1;
	public Integer posY2;
	public Integer posY3;
	public Integer posY4;
	public Integer coin;
	public Integer patternId;
	public Integer sort;
	public String comment;

}
