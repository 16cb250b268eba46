/*
 * One unit in a battle: owner, entry, battle-unit and unit IDs with HP, plus unit_data and
 * debuff_data held as unparsed strings.
 */
package com.nordemex.plex.api.response.child;

import java.io.Serializable;

/**
 * バトルユニット情報
 */
public class FightUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	// ユーザID
	public String user_id;
	// バトルエントリーID
	public String fight_entry_id;
	// バトルユニットID
	public String fight_unit_id;
	// ユニットID
	public String unit_id;
	// HP
	public String hp;
	// ユニット情報
	public String unit_data;
	// デバフ情報
	public String debuff_data;

}
