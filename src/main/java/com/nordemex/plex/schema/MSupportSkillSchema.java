/*
 * Ten column names keyed by SUPPORT_SKILL_ID: NAME, RANK, PLATE_FLG, TARGET_TYPE, SP, AP,
 * SKILL_RANGE, TURN_CNT and COMMENT.
 */
package com.nordemex.plex.schema;

public interface MSupportSkillSchema{
    String[] COLUM_LIST = {
            "SUPPORT_SKILL_ID",
            "NAME",
            "RANK",
            "PLATE_FLG",
            "TARGET_TYPE",
            "SP",
            "AP",
            "SKILL_RANGE",
            "TURN_CNT",
            "COMMENT"
        };
}
