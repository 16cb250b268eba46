/*
 * Holds two achievement entity records together with a condition, a progress count, reward text,
 * an achieved flag and a quest id, as one serializable value.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.dto.entity.MAchieveDto;
import com.nordemex.plex.dto.entity.TAchieveDto;

import java.io.Serializable;

public class AchieveDto implements Serializable {
	private static final long serialVersionUID = 1L;
	// Entity
	public MAchieveDto mAchieveDto;
	public TAchieveDto tAchieveDto;
	
	public int condition;
	public int count;
	public String rewardText;
	public boolean isAchieved;
	public int questId;
}
