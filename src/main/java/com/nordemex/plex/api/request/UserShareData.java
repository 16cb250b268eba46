/*
 * Serializable record of a user token and power value, plus four main and four sub unit ids, each
 * with its own power value.
 */
package com.nordemex.plex.api.request;

import java.io.Serializable;

public class UserShareData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String token;
	public int power;
	public int mainUnitId1;
	public int mainUnitId2;
	public int mainUnitId3;
	public int mainUnitId4;
	public int subUnitId1;
	public int subUnitId2;
	public int subUnitId3;
	public int subUnitId4;
	public int mainUnitPow1;
	public int mainUnitPow2;
	public int mainUnitPow3;
	public int mainUnitPow4;
	public int subUnitPow1;
	public int subUnitPow2;
	public int subUnitPow3;
	public int subUnitPow4;
}
