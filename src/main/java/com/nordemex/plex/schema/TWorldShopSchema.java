/*
 * Holds a one-entry column-name array, WORLD_SHOP_ID, as an interface constant.
 */
package com.nordemex.plex.schema;

public interface TWorldShopSchema {
  /* カラム一覧 */
  public final String[] COLUM_LIST = new String[] {
      "WORLD_SHOP_ID"
      };
}
