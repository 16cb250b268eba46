/*
 * Serializable record of a token with stage id, unit id, turn, power and damage values.
 */
package com.nordemex.plex.api.request;

import java.io.Serializable;

public class UserStageData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String	token;
	
	public int	stageId;
	public int	unitId;
	public int	turn;
	public int	power;
	public int	damage;
}
