/*
 * Pairs the master world map record with its T-prefixed counterpart; isTravel reports whether the
 * latter is present.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.dto.entity.MWorldMapDto;
import com.nordemex.plex.dto.entity.TWorldMapDto;

import java.io.Serializable;

/**
 * ワールドマップ
 */
public class WorldMapDto implements Serializable {

    private static final long serialVersionUID = 1L;

    public MWorldMapDto mWorldMapDto;
    public TWorldMapDto tWorldMapDto;
    
    /**
     * 探索情報の有無
     * @return 探索情報
     */
    public boolean isTravel() {
    	// A null tWorldMapDto means there is no exploration data, so this returns false.
    	return this.tWorldMapDto != null;
    }

}
