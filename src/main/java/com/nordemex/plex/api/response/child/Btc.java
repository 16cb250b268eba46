/*
 * One price point: the price, its high and low, and a time, all kept as strings.
 */
package com.nordemex.plex.api.response.child;

import java.io.Serializable;

/**
 * BTC情報
 */
public class Btc implements Serializable {

	private static final long serialVersionUID = 1L;

	// 値段
	public String price;
	// 値段(高値)
	public String price_h;
	// 値段(安値)
	public String price_l;
	// 時間
	public String date;

}
