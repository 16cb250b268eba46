/*
 * Holds a BTC price reply whose result groups Btc lists by candle interval, one list per field,
 * from one-minute up to daily; ResponseListener checks the inherited status before result is
 * handed on.
 */
package com.nordemex.plex.api.response;

import com.nordemex.plex.api.response.child.Btc;

import java.io.Serializable;
import java.util.List;

/**
 * BTC情報取得レスポンス
 */
public class BtcGetResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// レスポンス
	public BtcGetResult result;

	/**
	 * BTC情報取得レスポンス結果
	 */
	public class BtcGetResult implements Serializable {

		private static final long serialVersionUID = 1L;

		// 1分足
		public List<Btc> m1;
		// 15分足
		public List<Btc> m15;
		// 5分足
		public List<Btc> m5;
		// 1時間足
		public List<Btc> h1;
		// 4時間足
		public List<Btc> h4;
		// 日足
		public List<Btc> d1;

	}

}
