/*
 * Thirty column names: id, counters, EXP, LV and SP, the nine stats HP to CRT, A_SKILL_LV, two
 * equip slots, MASTER_GET_FLG, nine GLOW_ columns in the same stat order, and AWAKE_FLG.
 */
package com.nordemex.plex.schema;

public interface TUnitSchema{
    /**
     * The comma after the last name is legal Java and adds no empty element, so the list holds
     * thirty entries.
     */
    String[] COLUM_LIST = {
            "UNIT_ID",
            "MASTER_VAL",
            "LIMIT_CNT",
            "ENEMY_CNT",
            "EXP",
            "LV",
            "SP",
            "HP",
            "AP",
            "P_ATK",
            "M_ATK",
            "P_DEF",
            "M_DEF",
            "HIT",
            "AVD",
            "CRT",
            "A_SKILL_LV",
            "EQUIP_ID_1",
            "EQUIP_ID_2",
            "MASTER_GET_FLG",
            "GLOW_HP",
            "GLOW_AP",
            "GLOW_P_ATK",
            "GLOW_M_ATK",
            "GLOW_P_DEF",
            "GLOW_M_DEF",
            "GLOW_HIT",
            "GLOW_AVD",
            "GLOW_CRT",
            "AWAKE_FLG",
        };
}
