/*
 * One damage entry: an amount, recover and reflect draw values, miss, crt, add-hit and extreme
 * flags, and a draw counter, all starting at zero or false.
 */
package com.nordemex.plex.dto;

import java.io.Serializable;

public class DamageDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public int damage = 0;
	public int recoverDraw = 0;
	public int reflectDraw = 0;
	public boolean missFlg = false;
	public boolean crtFlg = false;
	public boolean addHitFlg = false;
	public boolean extremeFlg = false;

	public int atkActionDrawCnt = 0;
}
