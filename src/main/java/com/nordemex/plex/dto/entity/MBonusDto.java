/*
 * Serializable record keyed by bonusId; besides loginCnt and itemType it holds gem, coin, unitId,
 * equipId and a skillType/skillId/skillLv triple, all nullable Integers.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MBonusDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer bonusId;
	public Integer loginCnt;
	public Integer itemType;
	public Integer gem;
	public Integer coin;
	public Integer unitId;
	public Integer equipId;
	public Integer skillType;
	public Integer skillId;
	public Integer skillLv;

}
