/*
 * Keeps the ad reward flags and timestamps for daily and hourly rewards. It is loaded from and
 * saved to the private file "ad_reward" through the base class.
 */
package com.nordemex.plex.dto;

import android.content.Context;

public class AdRewardDto extends BaseSerializableDto {

	private static final long serialVersionUID = 1L;
	public long dailyDateTime;
	public boolean isDailyReward;
	public boolean isDailyItemSummon;
	public boolean isDailyItemMaster;
	public boolean isDailyItemRare;
	public boolean isDailyGem1;
	public boolean isDailyGem2;
	public long hourDateTime;
	public long hourNextDateTime;
	public boolean isHourReward;
	public boolean isHourSp1;
	public boolean isHourSp2;
	public boolean isHourCoin1;
	public boolean isHourCoin2;
	public boolean isHourItemDrop;
	public boolean isHourItemExp;
	public boolean isHourItemLv1;
	public boolean isHourItemLv2;
	
	public boolean isMinReward;

	/**
	 * Returns the saved state, or a new instance with every flag false and every time 0 when the
	 * file is missing or unreadable. Returns null if creating the instance fails.
	 */
	public static AdRewardDto newInstance(Context context) {
		return (AdRewardDto) BaseSerializableDto.newInstance(context, AdRewardDto.class, "ad_reward");
	}
	
	/**
	 * Clears the flags listed below in memory only. The timestamps are not touched, and nothing
	 * reaches the file until save is called.
	 */
	public void initHour() {
		isDailyReward = false;
		isHourSp1 = false;
		isHourSp2 = false;
		isHourCoin1 = false;
		isHourCoin2 = false;
		isHourItemDrop = false;
		isHourItemExp = false;
		isHourItemLv1 = false;
		isHourItemLv2 = false;
	}
	/**
	 * Clears the five daily item and gem flags. dailyDateTime is not touched.
	 */
	public void initDaily() {
		isDailyItemSummon = false;
		isDailyItemMaster = false;
		isDailyItemRare = false;
		isDailyGem1 = false;
		isDailyGem2 = false;
	}
}
