/*
 * Saves the ally unit list to the private file "backup_fight" and loads it back, using the base
 * class's load and save.
 */
package com.nordemex.plex.dto;

import android.content.Context;

import java.util.List;

public class BackupDto extends BaseSerializableDto {

	private static final long serialVersionUID = 1L;

	public List<UnitDto> allyUnitDtoList;

	public static BackupDto newInstance(Context context) {
		return (BackupDto) BaseSerializableDto.newInstance(context, BackupDto.class, "backup_fight");
	}
}
