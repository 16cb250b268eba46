/*
 * Serializable attack skill record whose attack grows with its level.
 */
package com.nordemex.plex.dto;

import java.io.Serializable;

public class AtkSkillDto implements Serializable {
	private static final long serialVersionUID = 1L;
	public int type;
	public int lv;
	public String name;
	public int hitCnt;
	public int atk;
	public int atkUp;
	public int sp;
	public int attr;
	public int from;
	public int to;
	
	/**
	 * Adds atkUp once for each level above 1, so atk 100, atkUp 10 and lv 3 give 120.
	 */
	public int getAtk() {
		return atk + (atkUp * (lv - 1));
	}
}
