/*
 * Pairs the master world record with its T-prefixed counterpart in one serializable object, with
 * no logic.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.dto.entity.MWorldDto;
import com.nordemex.plex.dto.entity.TWorldDto;

import java.io.Serializable;

/**
 * ワールド
 */
public class WorldDto implements Serializable {

    private static final long serialVersionUID = 1L;

    public MWorldDto mWorldDto;
    public TWorldDto tWorldDto;

}
