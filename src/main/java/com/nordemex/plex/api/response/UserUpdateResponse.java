/*
 * Holds the user update reply, whose result bundles the user ID, a code, a token, a sync date and
 * a list of Mail items, with every scalar value kept as a string.
 */
package com.nordemex.plex.api.response;

import com.nordemex.plex.api.response.child.Mail;

import java.io.Serializable;
import java.util.List;

/**
 * ユーザ更新レスポンス
 */
public class UserUpdateResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// レスポンス
	public UserUpdateResult result;


	/**
	 * ユーザ更新レスポンス結果
	 */
	public class UserUpdateResult {

		// ユーザID
		public String user_id;
		// コード
		public String code;
		// メールリスト
		public List<Mail> mail;
		// 同期日
		public String sync_date;
		// トークン
		public String token;

	}

}
