/*
 * Serializable grid position with a down flag, a working attack counter, a dead flag and two
 * string fields.
 */
package com.nordemex.plex.dto;

import java.io.Serializable;

public class AtkPosDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean downFlg = false;
	public int posX;
	public int posY;
	public int tmpAtkCnt;
	public boolean deadFlg;
	
	public String fastAtkXStr;
	public String fastAtkYStr;
}
