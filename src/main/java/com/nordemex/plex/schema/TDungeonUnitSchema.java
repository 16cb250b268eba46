/*
 * Fifteen column names: UNIT_ID and LV, HP and AP each followed by a MAX_ partner, the remaining
 * seven stats, ASSIST_FLG and SORT.
 */
package com.nordemex.plex.schema;

public interface TDungeonUnitSchema{
    String[] COLUM_LIST = {
            "UNIT_ID",
            "LV",
            "HP",
            "MAX_HP",
            "AP",
            "MAX_AP",
            "P_ATK",
            "M_ATK",
            "P_DEF",
            "M_DEF",
            "HIT",
            "AVD",
            "CRT",
            "ASSIST_FLG",
            "SORT"
        };
}
