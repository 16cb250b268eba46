/*
 * Holds a lasting skill effect: a list of skill positions, a turn count, a skill id, an attribute,
 * a range, and stat and resistance increases. Each increase starts at 0 and is stored as given,
 * positive or negative. Nothing here applies the increases or counts the turns down.
 */
package com.nordemex.plex.dto;

import java.io.Serializable;
import java.util.List;

public class KeepSkillEffectDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<SkillPosDto> keepSkillPosDtoList;

	public int keepTurnCnt;
	public int skillId;
	public int attr = 0;
	public int range;
	public int pAtkUp = 0;
	public int mAtkUp = 0;
	public int pDefUp = 0;
	public int mDefUp = 0;
	public int hitUp = 0;
	public int avdUp = 0;
	public int crtUp = 0;
	public int moveUp = 0;

	/**
	 * Twelve resistance increases, one for each two-letter suffix, all 0 by default.
	 */
	public int resistFiUp = 0;
	public int resistWaUp = 0;
	public int resistThUp = 0;
	public int resistWiUp = 0;
	public int resistDaUp = 0;
	public int resistLiUp = 0;
	public int resistPoUp = 0;
	public int resistPhUp = 0;
	public int resistStUp = 0;
	public int resistCuUp = 0;
	public int resistSiUp = 0;
	public int resistElUp = 0;

	public int skillAtkUp = 0;
}
