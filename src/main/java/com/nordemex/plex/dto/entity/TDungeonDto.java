/*
 * Serializable record keyed by dungeonId that pairs each damage, wave and turn value with a
 * best-prefixed counterpart, plus status, hp, ap and unitData as one String.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TDungeonDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer dungeonId;
	public Integer status;
	public Integer maxDamage;
	public Integer totalDamage;
	public Integer bestMaxDamage;
	public Integer bestTotalDamage;
	public Integer wave;
	public Integer bestWave;
	public Integer turn;
	public Integer bestTurn;
	public Integer hp;
	public Integer ap;
	public String unitData;

}
