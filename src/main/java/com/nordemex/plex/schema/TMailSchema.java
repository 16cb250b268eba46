/*
 * Fourteen column names: MAIL_ID, TITLE, COMMENT, RECEIVE_DATE, READ_FLG and GET_FLG, then the
 * COIN to ITEM_TYPE tail shared with the bonus and shop schemas.
 */
package com.nordemex.plex.schema;

public interface TMailSchema{
    String[] COLUM_LIST = {
            "MAIL_ID",
            "TITLE",
            "COMMENT",
            "RECEIVE_DATE",
            "READ_FLG",
            "GET_FLG",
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
