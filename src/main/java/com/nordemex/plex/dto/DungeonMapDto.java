/*
 * Pairs an MDungeonObjectDto with a TDungeonMapDto for one dungeon map entry, and both start null.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.dto.entity.MDungeonObjectDto;
import com.nordemex.plex.dto.entity.TDungeonMapDto;

import java.io.Serializable;

public class DungeonMapDto implements Serializable {
	private static final long serialVersionUID = 1L;
	public MDungeonObjectDto mDungeonObjectDto;
	public TDungeonMapDto tDungeonMapDto;
}
