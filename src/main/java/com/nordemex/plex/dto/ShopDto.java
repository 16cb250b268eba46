/*
 * Serializable shop entry whose price is stored as a String, not a number.
 */
package com.nordemex.plex.dto;

import java.io.Serializable;

public class ShopDto implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;
	public String comment;
	public String price;
	public int num;
	public String appliServiceId;
}
