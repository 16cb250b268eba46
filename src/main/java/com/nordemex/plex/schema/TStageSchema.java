/*
 * Seven column names keyed by STAGE_ID; the other six come as NORMAL and HARD pairs.
 */
package com.nordemex.plex.schema;

public interface TStageSchema{
    String[] COLUM_LIST = {
            "STAGE_ID",
            "NORMAL",
            "HARD",
            "NORMAL_TURN",
            "HARD_TURN",
            "NORMAL_DAMAGE",
            "HARD_DAMAGE"
        };
}
