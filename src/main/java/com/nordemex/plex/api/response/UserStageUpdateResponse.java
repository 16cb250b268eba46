/*
 * Holds the user-stage update reply, which returns only the overall rank as a top-level string.
 */
package com.nordemex.plex.api.response;

import java.io.Serializable;

/**
 * ユーザステージ登録レスポンス
 */
public class UserStageUpdateResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// 総合順位
	public String rank;

}
