/*
 * Serializable record holding a unitId together with tid, no, assistFlg and sort as nullable
 * Integers.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TPartyDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer tid;
	public Integer no;
	public Integer unitId;
	public Integer assistFlg;
	public Integer sort;

}
