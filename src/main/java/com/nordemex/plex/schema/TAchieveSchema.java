/*
 * Single-column list holding only ACHIEVE_ID, the first column of MAchieveSchema.
 */
package com.nordemex.plex.schema;

public interface TAchieveSchema{
    String[] COLUM_LIST = {
            "ACHIEVE_ID"
        };
}
