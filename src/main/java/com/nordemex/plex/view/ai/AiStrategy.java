/*
 * Contract each AI behavior implements to drive one unit's turn.
 */
package com.nordemex.plex.view.ai;

import com.nordemex.plex.dto.UnitDto;

public interface AiStrategy
{
	public void command(UnitDto unitDto);
}
