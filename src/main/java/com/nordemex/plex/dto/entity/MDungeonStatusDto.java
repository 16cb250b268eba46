/*
 * Serializable record keyed by dungeonStatusId holding twelve more public Integer values and no
 * behaviour; unset values are null rather than zero, so unboxing one unchecked throws.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MDungeonStatusDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer dungeonStatusId;
	public Integer hp;
	public Integer ap;
	public Integer sp;
	public Integer gem;
	public Integer coin;
	public Integer pAtk;
	public Integer mAtk;
	public Integer pDef;
	public Integer mDef;
	public Integer hit;
	public Integer avd;
	public Integer crt;
	
}
