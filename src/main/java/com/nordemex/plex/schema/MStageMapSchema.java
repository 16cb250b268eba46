/*
 * Five column names linking STAGE_MAP_ID to PATTERN_ID, a position and MAP_TYPE.
 */
package com.nordemex.plex.schema;

public interface MStageMapSchema{
    String[] COLUM_LIST = {
            "STAGE_MAP_ID",
            "PATTERN_ID",
            "POS_X",
            "POS_Y",
            "MAP_TYPE"
            };
}
