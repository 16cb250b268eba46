/*
 * Holds only a world shop id, for serialization.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TWorldShopDto implements Serializable {

  private static final long serialVersionUID = 1L;

  public Integer worldShopId;

}
