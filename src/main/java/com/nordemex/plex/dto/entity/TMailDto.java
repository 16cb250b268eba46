/*
 * Serializable record keyed by mailId with a title, a comment and a receiveDate, an itemType with
 * unit, equipment, skill, gem and coin values, and readFlg and getFlg.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;
import java.util.Date;

public class TMailDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer mailId;
	public String title;
	public String comment;
	public Date receiveDate;
	public Integer itemType;
	public Integer unitId;
	public Integer equipId;
	public Integer skillType;
	public Integer skillId;
	public Integer skillLv;
	public Integer gem;
	public Integer coin;
	public Integer readFlg;
	public Integer getFlg;

}
