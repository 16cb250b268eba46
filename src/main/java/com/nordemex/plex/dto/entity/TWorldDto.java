/*
 * Holds a world's id and travel count for serialization.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TWorldDto implements Serializable {

  private static final long serialVersionUID = 1L;

  public Integer worldId;

  public Integer travelCnt;

}
