/*
 * Three column names linking a WORLD_MAP_ID to a UNIT_ID and a STAGE_ID.
 */
package com.nordemex.plex.schema;

public interface TWorldMapSchema{
    String[] COLUM_LIST = {
            "WORLD_MAP_ID",
            "UNIT_ID",
            "STAGE_ID"
        };
}
