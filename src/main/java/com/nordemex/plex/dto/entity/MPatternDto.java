/*
 * Serializable record keyed by patternId with xLength, yLength and backId as nullable Integers.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class MPatternDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer patternId;
	public Integer xLength;
	public Integer yLength;
	public Integer backId;

}
