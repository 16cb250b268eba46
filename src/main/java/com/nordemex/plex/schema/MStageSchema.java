/*
 * Twenty-eight column names. The four positions are stored as POS_X_1 to POS_X_4, then POS_Y_1 to
 * POS_Y_4, so the X and Y of one slot are four columns apart. The EQUIP_ID to ITEM_TYPE run
 * matches the end of the bonus and shop schemas.
 */
package com.nordemex.plex.schema;

public interface MStageSchema{
    String[] COLUM_LIST = {
            "STAGE_ID",
            "WORLD_ID",
            "STAGE_TYPE",
            "PATTERN_ID",
            "UNIT_ID",
            "NO",
            "NAME",
            "TURN_CNT",
            "POS_X_1",
            "POS_X_2",
            "POS_X_3",
            "POS_X_4",
            "POS_Y_1",
            "POS_Y_2",
            "POS_Y_3",
            "POS_Y_4",
            "CLEAR_TYPE",
            "RETRY_FLG",
            "COIN",
            "NORMAL_GEM",
            "HARD_GEM",
            "EQUIP_ID",
            "SKILL_ID",
            "SKILL_TYPE",
            "SKILL_LV",
            "ITEM_TYPE",
            "SORT",
            "COMMENT"
        };
}
