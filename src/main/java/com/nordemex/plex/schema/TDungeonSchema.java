/*
 * Thirteen column names: DUNGEON_ID, four BEST_ columns matching WAVE, TURN, MAX_DAMAGE and
 * TOTAL_DAMAGE, those four, then HP, AP, UNIT_DATA and STATUS.
 */
package com.nordemex.plex.schema;

public interface TDungeonSchema{
    String[] COLUM_LIST = {
            "DUNGEON_ID",
            "BEST_WAVE",
            "BEST_TURN",
            "BEST_MAX_DAMAGE",
            "BEST_TOTAL_DAMAGE",
            "WAVE",
            "TURN",
            "MAX_DAMAGE",
            "TOTAL_DAMAGE",
            "HP",
            "AP",
            "UNIT_DATA",
            "STATUS"
        };
}
