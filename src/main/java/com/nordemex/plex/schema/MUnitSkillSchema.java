/*
 * Five column names pairing a UNIT_ID with a SKILL_ID and SKILL_TYPE, plus AWAKE_FLG.
 */
package com.nordemex.plex.schema;

public interface MUnitSkillSchema{
    String[] COLUM_LIST = {
            "UNIT_SKILL_ID",
            "UNIT_ID",
            "SKILL_ID",
            "SKILL_TYPE",
            "AWAKE_FLG"
        };
}
