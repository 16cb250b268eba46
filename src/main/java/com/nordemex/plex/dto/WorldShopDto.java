/*
 * Pairs a master world shop record with its T-prefixed counterpart for serialization, with no
 * behavior of its own.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.dto.entity.MWorldShopDto;
import com.nordemex.plex.dto.entity.TWorldShopDto;

import java.io.Serializable;

/**
 * ワールドショップ
 */
public class WorldShopDto implements Serializable {

    private static final long serialVersionUID = 1L;

    public MWorldShopDto mWorldShopDto;
    public TWorldShopDto tWorldShopDto;

}
