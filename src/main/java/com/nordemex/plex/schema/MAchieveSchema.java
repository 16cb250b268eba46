/*
 * Lists nineteen column names: ACHIEVE_ID and COMMENT, then counters and totals, then the nine
 * stats HP to CRT. As an interface field, COLUM_LIST is implicitly public static final.
 */
package com.nordemex.plex.schema;

public interface MAchieveSchema{
    String[] COLUM_LIST = {
            "ACHIEVE_ID",
            "COMMENT",
            "FIGHT_CNT",
            "UNIT_CNT",
            "ENEMY_CNT",
            "TOTAL_COIN",
            "TOTAL_SP",
            "MAX_DAMAGE",
            "STAGE_CNT",
            "PARTY_POWER",
            "HP",
            "AP",
            "P_ATK",
            "M_ATK",
            "P_DEF",
            "M_DEF",
            "HIT",
            "AVD",
            "CRT"
        };
}
