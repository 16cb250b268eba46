/*
 * Same shape as TEquipDto but keyed by userId instead of unitId: an equipId and lv with three
 * skillType, skillId and lv slots.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TFollowEquipDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer userId;
	public Integer equipId;
	public Integer lv;
	public Integer skillType1;
	public Integer skillId1;
	public Integer lv1;
	public Integer skillType2;
	public Integer skillId2;
	public Integer lv2;
	public Integer skillType3;
	public Integer skillId3;
	public Integer lv3;
	
}
