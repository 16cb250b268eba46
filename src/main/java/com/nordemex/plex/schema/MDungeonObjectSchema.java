/*
 * Eight column names: id, NAME, a POS_X/POS_Y pair, MAP_TYPE, TARGET_TYPE, VANISH_FLG and COMMENT.
 */
package com.nordemex.plex.schema;

public interface MDungeonObjectSchema{
    String[] COLUM_LIST = {
            "DUNGEON_OBJECT_ID",
            "NAME",
            "POS_X",
            "POS_Y",
            "MAP_TYPE",
            "TARGET_TYPE",
            "VANISH_FLG",
            "COMMENT"
    };
}
