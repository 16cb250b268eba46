/*
 * Fifteen column names: map and world ids, a position, MOVE_FLG, EVENT_TYPE, MOVE_WORLD_ID, unit
 * and stage ids, then COIN, GEM, EQUIP_ID and three skill columns, with no ITEM_TYPE column.
 */
package com.nordemex.plex.schema;

public interface MWorldMapSchema{
    String[] COLUM_LIST = {
            "WORLD_MAP_ID",
            "WORLD_ID",
            "POS_X",
            "POS_Y",
            "MOVE_FLG",
            "EVENT_TYPE",
            "MOVE_WORLD_ID",
            "UNIT_ID",
            "STAGE_ID",
            "COIN",
            "GEM",
            "EQUIP_ID",
            "SKILL_ID",
            "SKILL_TYPE",
            "SKILL_LV"
        };
}
