package com.nordemex.plex.api.response;

/**
 * ベースレスポンス
 */
public class BaseResponse {

	// ステータス
	public String status;

	// メッセージ
	public String message;

}
