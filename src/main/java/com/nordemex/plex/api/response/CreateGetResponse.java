/*
 * Holds a reply whose result is a bare list of strings, beside the inherited status and message.
 */
package com.nordemex.plex.api.response;

import java.io.Serializable;
import java.util.List;

/**
 * クリエイト情報取得レスポンス
 */
public class CreateGetResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// レスポンス
	public List<String> result;

}
