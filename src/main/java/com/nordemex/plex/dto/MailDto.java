/*
 * Extends SkillDto with a TMailDto record and an isSelect flag that starts false.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.dto.entity.TMailDto;

import java.io.Serializable;

public class MailDto extends SkillDto implements Serializable {
	private static final long serialVersionUID = 1L;
	public TMailDto tMailDto;
	public boolean isSelect;
}
