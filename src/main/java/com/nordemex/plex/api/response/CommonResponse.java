/*
 * Adds no fields, so only the inherited status and message are carried.
 */
package com.nordemex.plex.api.response;

import java.io.Serializable;

/**
 * 共通レスポンス
 */
public class CommonResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

}
