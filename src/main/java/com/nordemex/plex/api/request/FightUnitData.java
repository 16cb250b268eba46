/*
 * Serializable pairing of one unit's data with its debuff data.
 */
package com.nordemex.plex.api.request;

import com.nordemex.plex.api.response.child.DebuffData;
import com.nordemex.plex.api.response.child.UnitData;

import java.io.Serializable;

public class FightUnitData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public UnitData unit_data;
	public DebuffData debuff_data;
}
