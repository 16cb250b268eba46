/*
 * Eight column names: BATTLE_SKILL_ID, NAME, RANK, two flags, SP, AP and COMMENT.
 */
package com.nordemex.plex.schema;

public interface MBattleSkillSchema{
    String[] COLUM_LIST = {
            "BATTLE_SKILL_ID",
            "NAME",
            "RANK",
            "PLATE_FLG",
            "KEEP_FLG",
            "SP",
            "AP",
            "COMMENT"
        };
}
