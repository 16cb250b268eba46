/*
 * Holds the reply to a battle-entry request: the new entry's ID and a list of FightUnit records,
 * whose unit_data and debuff_data fields stay strings rather than parsed objects.
 */
package com.nordemex.plex.api.response;

import com.nordemex.plex.api.response.child.FightUnit;

import java.io.Serializable;
import java.util.List;

/**
 * バトルエントリー依頼レスポンス
 */
public class FightEntryInsertResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// レスポンス
	public FightEntryInsertResult result;

	/**
	 * バトルエントリー依頼レスポンス結果
	 */
	public class FightEntryInsertResult implements Serializable {

		private static final long serialVersionUID = 1L;

		// バトルエントリーID
		public String fight_entry_id;
		// バトルユニット情報
		public List<FightUnit> fight_unit;

	}

}
