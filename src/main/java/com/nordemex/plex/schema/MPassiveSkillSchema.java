/*
 * Thirty-four column names: id, name, rank, two flags, SP, type and limit fields, GENERAL_TEXT and
 * GENERAL_VAL, the nine stats HP to CRT plus MOVE, twelve RESIST_ columns, then COMMENT. HP to CRT
 * appear in the same order as in MAchieveSchema, MUnitMatchSchema and TUnitSchema.
 */
package com.nordemex.plex.schema;

public interface MPassiveSkillSchema{
    String[] COLUM_LIST = {
            "PASSIVE_SKILL_ID",
            "NAME",
            "RANK",
            "PLATE_FLG",
            "UNIT_SKILL_FLG",
            "SP",
            "SKILL_TYPE",
            "VAL_TYPE",
            "LV_LIMIT",
            "GENERAL_TEXT",
            "GENERAL_VAL",
            "HP",
            "AP",
            "P_ATK",
            "M_ATK",
            "P_DEF",
            "M_DEF",
            "HIT",
            "AVD",
            "CRT",
            "MOVE",
            "RESIST_FI",
            "RESIST_WA",
            "RESIST_TH",
            "RESIST_WI",
            "RESIST_DA",
            "RESIST_LI",
            "RESIST_PO",
            "RESIST_PH",
            "RESIST_ST",
            "RESIST_CU",
            "RESIST_SI",
            "RESIST_EL",
            "COMMENT"
        };
}
