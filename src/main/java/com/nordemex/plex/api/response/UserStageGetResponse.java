/*
 * Holds the user-stage reply: result pairs a list of per-user stage records with the overall rank,
 * which is kept as a string rather than a number.
 */
package com.nordemex.plex.api.response;

import com.nordemex.plex.api.response.child.UserStage;

import java.io.Serializable;
import java.util.List;

/**
 * ユーザステージ取得レスポンス
 */
public class UserStageGetResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// レスポンス
	public UserStageGetResult result;

	/**
	 * ユーザステージ取得レスポンス結果
	 */
	public class UserStageGetResult implements Serializable {

		private static final long serialVersionUID = 1L;

		// ユーザ一覧
		public List<UserStage> user_stage;
		// 総合順位
		public String rank;

	}

}
