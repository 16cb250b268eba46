/*
 * Holds the battle-fetch reply. The timeout flag sits on the response itself beside result, not
 * inside it, so it can be read even when result is null. The result repeats every field of Fight
 * and adds a single fight_entry_id, the opponent's nickname and a list of FightUnit records; apart
 * from that list, every value is a string.
 */
package com.nordemex.plex.api.response;

import com.nordemex.plex.api.response.child.FightUnit;

import java.io.Serializable;
import java.util.List;

/**
 * バトル取得レスポンス
 */
public class FightGetResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// レスポンス
	public FightGetResult result;
	//　タイムアウト
	public String timeout_flg;

	/**
	 * バトル取得レスポンス結果
	 */
	public class FightGetResult implements Serializable {

		private static final long serialVersionUID = 1L;

		// バトルID
		public String fight_id;
		// 勝者のユーザID
		public String win_user_id;
		// 敗者のユーザID
		public String lose_user_id;
		// バトル終了フラグ
		public String end_flg;
		// 本番フラグ
		public String real_flg;
		// バトル開始日
		public String start_date;
		// バトルエントリーID1
		public String fight_entry_id_1;
		// バトルエントリーID2
		public String fight_entry_id_2;
		// バトルエントリーID
		public String fight_entry_id;
		// ユニット情報
		public List<FightUnit> fight_unit;
		// 対戦相手のユーザ名
		public String fight_nickname;
		// ターン数
		public String turn;
		// 順番
		public String is_turn;
		// パターンID
		public String pattern_id;

	}

}
