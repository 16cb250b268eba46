/*
 * Holds the reply for ending a battle entry: the result reports SP, coin and gem rewards plus an
 * item type, all as strings that callers must parse before any arithmetic.
 */
package com.nordemex.plex.api.response;

import java.io.Serializable;

/**
 * バトルエントリー終了レスポンス
 */
public class FightEntryEndResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// レスポンス
	public FightEntryEndResult result;

	/**
	 * バトルエントリー終了レスポンス結果
	 */
	public class FightEntryEndResult implements Serializable {

		private static final long serialVersionUID = 1L;

		// 報酬SP
		public String reward_sp;
		// 報酬コイン
		public String reward_coin;
		// 報酬ジェム
		public String reward_gem;
		// 報酬アイテムタイプ
		public String reward_item_type;

	}

}
