/*
 * Ten column names keyed by WORLD_SHOP_ID with WORLD_ID, sharing the COIN to ITEM_TYPE tail with
 * MBonusSchema and TMailSchema.
 */
package com.nordemex.plex.schema;

public interface MWorldShopSchema{
    String[] COLUM_LIST = {
            "WORLD_SHOP_ID",
            "WORLD_ID",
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
