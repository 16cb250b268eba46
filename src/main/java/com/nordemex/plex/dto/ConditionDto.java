/*
 * Holds two ids, join and random flags, a sort value, a limit, an excluded id and an id list, with
 * no checks on any of them.
 */
package com.nordemex.plex.dto;

import java.io.Serializable;
import java.util.List;

public class ConditionDto implements Serializable {
	private static final long serialVersionUID = 1L;
	public int generalId;
	public int secGeneralId;
	public boolean isGeneralJoin;
	public boolean isLeftJoin;
	public int sort;
	public int limit;
	public int excludeId;
	public boolean isRandom;
	public List<Integer> generalIdList;
}
