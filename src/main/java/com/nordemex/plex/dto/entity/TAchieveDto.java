/*
 * Serializable holder for a single achieveId, the same field name MAchieveDto uses as its key.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TAchieveDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer achieveId;
	
}
