/*
 * Serializable holder for one dungeonStatusId, the key MDungeonStatusDto carries.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TDungeonStatusDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer dungeonStatusId;

}
