/*
 * Ten column names: BONUS_ID and LOGIN_CNT, then a COIN to ITEM_TYPE tail identical to
 * MWorldShopSchema's.
 */
package com.nordemex.plex.schema;

public interface MBonusSchema{
    String[] COLUM_LIST = {
            "BONUS_ID",
            "LOGIN_CNT",
            "COIN",
            "GEM",
            "UNIT_ID",
            "EQUIP_ID",
            "SKILL_ID",
            "SKILL_TYPE",
            "SKILL_LV",
            "ITEM_TYPE"
        };
}
