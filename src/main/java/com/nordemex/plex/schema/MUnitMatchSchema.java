/*
 * Sixteen column names: an id, five unit id slots UNIT_ID_1 to UNIT_ID_5, the nine stats from HP
 * to CRT, and COMMENT.
 */
package com.nordemex.plex.schema;

public interface MUnitMatchSchema{
    String[] COLUM_LIST = {
            "UNIT_MATCH_ID",
            "UNIT_ID_1",
            "UNIT_ID_2",
            "UNIT_ID_3",
            "UNIT_ID_4",
            "UNIT_ID_5",
            "HP",
            "AP",
            "P_ATK",
            "M_ATK",
            "P_DEF",
            "M_DEF",
            "HIT",
            "AVD",
            "CRT",
            "COMMENT"
        };
}
