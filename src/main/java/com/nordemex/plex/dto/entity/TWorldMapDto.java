/*
 * Links a world map entry to a stage id and a unit id, for serialization.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TWorldMapDto implements Serializable {

  private static final long serialVersionUID = 1L;

  public Integer worldMapId;

  public Integer stageId;

  public Integer unitId;

}
