/*
 * Serializable record keyed by dungeonRewardId and a wave number, holding an itemType plus unitId,
 * equipId, a skill triple, gem, coin and sp, all nullable.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MDungeonRewardDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer dungeonRewardId;
	public Integer wave;
	public Integer itemType;
	public Integer unitId;
	public Integer equipId;
	public Integer skillType;
	public Integer skillId;
	public Integer skillLv;
	public Integer gem;
	public Integer coin;
	public Integer sp;

}
