/*
 * Four column names: PATTERN_ID, BACK_ID and an X/Y length pair.
 */
package com.nordemex.plex.schema;

public interface MPatternSchema{
    String[] COLUM_LIST = {
            "PATTERN_ID",
            "BACK_ID",
            "X_LENGTH",
            "Y_LENGTH"
        };
}
