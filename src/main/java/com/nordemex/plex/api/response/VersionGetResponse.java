/*
 * Holds the version reply: result gives the Android app version and the master data version, both
 * as strings.
 */
package com.nordemex.plex.api.response;

import java.io.Serializable;

/**
 * バージョン取得レスポンス
 */
public class VersionGetResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// レスポンス
	public VersionGetResult result;

	/**
	 * バージョン取得レスポンス結果
	 */
	public class VersionGetResult {

		// アプリケーションバージョン(Android)
		public String app_android;
		// マスタバージョン
		public String master;

	}

}
