/*
 * Six column names, EQUIP_ID first, pairing one SKILL_ID with SKILL_TYPE and LV.
 */
package com.nordemex.plex.schema;

public interface MEquipSchema{
    String[] COLUM_LIST = {
            "EQUIP_ID",
            "NAME",
            "RANK",
            "SKILL_ID",
            "SKILL_TYPE",
            "LV"
        };
}
