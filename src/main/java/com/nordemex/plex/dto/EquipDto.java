/*
 * Pairs a TEquipDto with an MEquipDto as one serializable equipment value.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.dto.entity.MEquipDto;
import com.nordemex.plex.dto.entity.TEquipDto;

import java.io.Serializable;

public class EquipDto implements Serializable{
	private static final long serialVersionUID = 1L;
	public TEquipDto tEquipDto;
	public MEquipDto mEquipDto;
}
