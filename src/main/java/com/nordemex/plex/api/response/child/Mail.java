package com.nordemex.plex.api.response.child;

import java.io.Serializable;

/**
 * メール
 */
public class Mail implements Serializable {

	/**
	 * Every reward field is optional text; any not sent stays null, and amounts must be parsed
	 * before use.
	 */
	private static final long serialVersionUID = 1L;

	// メールID
	public String id;
	// ユニットID
	public String unit_id;
	// 装備ID
	public String equip_id;
	// ジェム
	public String gem;
	// 購入ジェム
	public String buy_gem;
	// コイン
	public String coin;
	// SP
	public String sp;
	// アイテムタイプ
	public String item_type;
	// タイトル
	public String title;
	// 本文
	public String comment;
	// スキルID
	public String skill_id;
	// スキルレベル
	public String skill_lv;
	// スキルタイプ
	public String skill_type;
	// スキルリセットフラグ
	public String is_skill_reset;

}
