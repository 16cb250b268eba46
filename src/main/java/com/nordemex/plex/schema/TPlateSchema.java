/*
 * Six column names: PLATE_ID, a skill id, type and level, RANK and INS_DATE.
 */
package com.nordemex.plex.schema;

public interface TPlateSchema{
    String[] COLUM_LIST = {
            "PLATE_ID",
            "SKILL_ID",
            "SKILL_TYPE",
            "SKILL_LV",
            "RANK",
            "INS_DATE"
        };
}
