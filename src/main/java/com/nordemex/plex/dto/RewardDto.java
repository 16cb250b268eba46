package com.nordemex.plex.dto;

import android.content.Context;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.entity.MBonusDto;
import com.nordemex.plex.dto.entity.MEquipDto;
import com.nordemex.plex.dto.entity.MUnitDto;
import com.nordemex.plex.dto.entity.TMailDto;

import java.io.Serializable;

/**
 * リワードクラス
 */
public class RewardDto implements Serializable{
	private static final long serialVersionUID = 1L;

	public int type;
	public int value;

	// Entity
	public MUnitDto mUnitDto;
	public MEquipDto mEquipDto;
	public MBonusDto mBonusDto;
	// ショップアイテム
	public WorldShopDto worldShopDto;
	public SkillDto skillDto;

	public boolean isBonusPosition;
	public TMailDto tMailDto;

	/**
	 * Checks unit, then equip, then skill. An item (types 7-13 and 99) is used only when all three
	 * are null, and any other case gives an empty string.
	 */
	public String getName(Context context) {
		if(mUnitDto != null) return mUnitDto.name;
		if(mEquipDto != null) return mEquipDto.name;
		if(skillDto != null) return skillDto.getName();
		if(type == 99 || (type >= 7 && type <= 13)) return context.getResources().getString(context.getResources().getIdentifier("item_type_" + type, "string", context.getPackageName()));
		return "";
	}
}
