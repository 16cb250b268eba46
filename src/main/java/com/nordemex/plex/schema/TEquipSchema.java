/*
 * Twelve column names: EQUIP_ID and LV, three numbered slots stored by column group as SKILL_ID_1
 * to 3, SKILL_TYPE_1 to 3 and LV_1 to 3, then UNIT_ID.
 */
package com.nordemex.plex.schema;

public interface TEquipSchema{
    String[] COLUM_LIST = {
            "EQUIP_ID",
            "LV",
            "SKILL_ID_1",
            "SKILL_ID_2",
            "SKILL_ID_3",
            "SKILL_TYPE_1",
            "SKILL_TYPE_2",
            "SKILL_TYPE_3",
            "LV_1",
            "LV_2",
            "LV_3",
            "UNIT_ID"
        };
}
