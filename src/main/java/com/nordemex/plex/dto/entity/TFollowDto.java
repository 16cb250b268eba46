/*
 * Serializable record of a userId with its name, plus loginDate and insDate as mutable
 * java.util.Date values.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;
import java.util.Date;

public class TFollowDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer userId;
	public String name;
	public Date loginDate;
	public Date insDate;		// フォロー日
	
}
