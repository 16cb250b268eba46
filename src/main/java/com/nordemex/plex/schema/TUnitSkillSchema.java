/*
 * Six column names keyed by TID, ending with SKILL_LV and GLOW_FLG; the trailing comma adds no
 * element.
 */
package com.nordemex.plex.schema;

public interface TUnitSkillSchema{
    String[] COLUM_LIST = {
            "TID",
            "UNIT_ID",
            "SKILL_ID",
            "SKILL_TYPE",
            "SKILL_LV",
            "GLOW_FLG",
        };
}
