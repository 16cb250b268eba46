package com.nordemex.plex.api.response.child;

import java.io.Serializable;

/**
 * バトル情報
 */
public class Fight implements Serializable {

	/**
	 * Same fields as FightGetResult minus entry, unit and nickname data; flags and counts are
	 * strings.
	 */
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
	// ターン数
	public String turn;
	// 順番
	public String is_turn;
	// パターンID
	public String pattern_id;

}
