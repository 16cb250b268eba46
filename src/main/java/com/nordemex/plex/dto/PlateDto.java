/*
 * Extends SkillDto with a TPlateDto record and an isSelect flag that starts false.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.dto.entity.TPlateDto;

import java.io.Serializable;

public class PlateDto extends SkillDto implements Serializable {
	private static final long serialVersionUID = 1L;
	public TPlateDto tPlateDto;
	public boolean isSelect;
}
