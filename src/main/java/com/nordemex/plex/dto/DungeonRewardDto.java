/*
 * Pairs an MDungeonRewardDto with a TDungeonRewardDto as one serializable value, and both start
 * null.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.dto.entity.MDungeonRewardDto;
import com.nordemex.plex.dto.entity.TDungeonRewardDto;

import java.io.Serializable;

public class DungeonRewardDto implements Serializable {
	private static final long serialVersionUID = 1L;
	public MDungeonRewardDto mDungeonRewardDto;
	public TDungeonRewardDto tDungeonRewardDto;
}
