package com.nordemex.plex.dto;

import java.io.Serializable;

/**
 * Grid position kept in movement lists, with a down flag and working distance and move count
 * values.
 */
public class MovePosDto implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean downFlg = false;
	public int posX;
	public int posY;
	public double tmpDistance;
	public int tmpMoveCnt;
}
