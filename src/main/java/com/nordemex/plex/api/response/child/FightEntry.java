/*
 * One battle entry: its ID, timeout and start flags as strings, and a nested Fight record.
 */
package com.nordemex.plex.api.response.child;

import java.io.Serializable;

/**
 * バトルエントリー情報
 */
public class FightEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	// バトルエントリーID
	public String fight_entry_id;
	// タイムアウトフラグ
	public String timeout_flg;
	// バトル情報
	public Fight fight;
	// バトル開始フラグ
	public String fight_flg;

}
