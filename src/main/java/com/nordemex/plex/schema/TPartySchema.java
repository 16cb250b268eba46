/*
 * Five column names keyed by TID, placing a UNIT_ID under NO with ASSIST_FLG and SORT.
 */
package com.nordemex.plex.schema;

public interface TPartySchema{
    String[] COLUM_LIST = {
            "TID",
            "NO",
            "UNIT_ID",
            "ASSIST_FLG",
            "SORT"
        };
}
