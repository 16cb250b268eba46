/*
 * Serializable record for one stageId with parallel normal and hard groups, each a base value plus
 * Turn- and Damage-suffixed values.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TStageDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer stageId;
	public Integer normal;
	public Integer normalTurn;
	public Integer normalDamage;
	public Integer hard;
	public Integer hardTurn;
	public Integer hardDamage;

}
