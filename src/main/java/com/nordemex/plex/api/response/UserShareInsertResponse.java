/*
 * Holds the share registration reply, with url and text as top-level fields rather than under
 * result.
 */
package com.nordemex.plex.api.response;

import java.io.Serializable;

/**
 * ユーザシェア登録レスポンス
 */
public class UserShareInsertResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// レスポンス
	public String url;
	public String text;

}
