/*
 * Six column names: id, position, MAP_TYPE, DUNGEON_OBJECT_ID and ACTIVATE_CNT; the trailing comma
 * adds no element.
 */
package com.nordemex.plex.schema;

public interface TDungeonMapSchema{
    String[] COLUM_LIST = {
            "DUNGEON_MAP_ID",
            "POS_X",
            "POS_Y",
            "MAP_TYPE",
            "DUNGEON_OBJECT_ID",
            "ACTIVATE_CNT",
    };
}
