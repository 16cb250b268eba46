/*
 * Serializable pair of a userId and a unitData String, the same field name TDungeonDto uses.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TDungeonFriendDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer userId;
	public String unitData;

}
