/*
 * One owned unit, holding its unit ID and rank as strings.
 */
package com.nordemex.plex.api.response.child;

import java.io.Serializable;

/**
 * ユニット
 */
public class Unit implements Serializable {

	private static final long serialVersionUID = 1L;

	// ユニットID
	public String unit_id;
	// ランク
	public String rank;

}
