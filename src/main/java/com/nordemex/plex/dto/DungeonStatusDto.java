/*
 * Pairs an MDungeonStatusDto with a TDungeonStatusDto as one serializable value, and both start
 * null.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.dto.entity.MDungeonStatusDto;
import com.nordemex.plex.dto.entity.TDungeonStatusDto;

import java.io.Serializable;

public class DungeonStatusDto implements Serializable {
	private static final long serialVersionUID = 1L;
	public MDungeonStatusDto mDungeonStatusDto;
	public TDungeonStatusDto tDungeonStatusDto;
}
