/*
 * Holds the battle-entry status reply: a FightEntry with its nested Fight, plus real_cnt, the real
 * participant count kept as a string, while FightEntry carries its own timeout and start flags.
 */
package com.nordemex.plex.api.response;

import com.nordemex.plex.api.response.child.FightEntry;

import java.io.Serializable;

/**
 * バトルエントリー状態取得レスポンス
 */
public class FightEntryGetResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// レスポンス
	public FightEntryGetResult result;

	/**
	 * バトルエントリー状態取得レスポンス結果
	 */
	public class FightEntryGetResult implements Serializable {

		private static final long serialVersionUID = 1L;

		// バトルエントリー情報
		public FightEntry fight_entry;
		// 本当の参加人数
		public String real_cnt;

	}

}
