/*
 * Wraps one skill for menus and battle by holding a battle, support or passive master record, or a
 * unit-skill link whose skillType and skillId are resolved through the Global lookup maps. Two
 * kinds of dispatch live side by side: getSkillName, getSkillId and getRank branch on the
 * skillType field (1 battle, 2 support, 3 passive). getName, getApLvLabel, getApLv, getComment and
 * getSp instead test which record is non-null, in the fixed order battle, support, passive, then
 * unit skill. Callers must keep skillType in step with the record they fill. UnitDto.getPow sums
 * getSp over a unit's skill list.
 */
package com.nordemex.plex.dto;

import android.content.Context;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MPassiveSkillDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;
import com.nordemex.plex.dto.entity.MUnitSkillDto;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SkillUtil;

import java.io.Serializable;

/**
 * スキルデータクラス
 */
public class SkillDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike skillType, this field is not read by any method here.
	 */
	public int skillKind; /** スキル種類 */
	/**
	 * Only getSkillName, getSkillId and getRank branch on this value, and each of them reads the
	 * record that matches it.
	 */
	public int skillType; /** スキルタイプ(1:バトル、2:サポート、3:パッシブ) */
	public int unitId; /** ユニットID */
	public int tid; /** 設定されたユニットのTID */
	public int skillId; /** スキルID */
	public int skillLv; /** スキルLV */
	public boolean isLearn; /** スキル習得済フラグ */
	public boolean isSelect; /** スキル選択フラグ */
	public boolean isSubSkill; /** サブスキルフラグ */

	/**
	 * At most one of these four is expected to be set, since the null-checking getters stop at the
	 * first non-null one.
	 */
	public MBattleSkillDto mBattleSkillDto;
	public MSupportSkillDto mSupportSkillDto;
	public MPassiveSkillDto mPassiveSkillDto;
	public MUnitSkillDto mUnitSkillDto;

	/**
	 * スキル名を返す
	 * @return スキル名
	 */
	public String getSkillName() {
		// A skillType outside 1 to 3 returns null, and the record matching a valid skillType must
		// be non-null or the field read throws NullPointerException.
		String ret = null;
		if( skillType == 1 ) {
			ret = mBattleSkillDto.name;
		} else if( skillType == 2 ) {
			ret = mSupportSkillDto.name;
		} else if( skillType == 3 ) {
			ret = mPassiveSkillDto.name;
		}
		return ret;
	}

	/**
	 * スキルIDを返す
	 * @return スキルID
	 */
	public int getSkillId() {
		// Returns the id from the record chosen by skillType, or 0 when skillType is outside 1 to
		// 3.
		int ret = 0;
		if( skillType == 1 ) {
			ret = mBattleSkillDto.battleSkillId;
		} else if( skillType == 2 ) {
			ret = mSupportSkillDto.supportSkillId;
		} else if( skillType == 3 ) {
			ret = mPassiveSkillDto.passiveSkillId;
		}
		return ret;
	}

	/**
	 * スキル名を取得する
	 * @return スキル名
	 */
	public String getName() {
		// The first non-null record wins, so if both a battle and a passive record were set the
		// battle name would be returned.
		if( mBattleSkillDto != null ) {
			return mBattleSkillDto.name;
		} else if( mSupportSkillDto != null ) {
			return mSupportSkillDto.name;
		} else if( mPassiveSkillDto != null ) {
			return mPassiveSkillDto.name;
		} else if( mUnitSkillDto != null ) {
			if( mUnitSkillDto.skillType == 1 ) {
				// The unit-skill path looks the master record up by skillId, so that id must be
				// present in the matching Global map because .name is read straight off the
				// result.
				return Global.mBattleSkillDtoMap.get(mUnitSkillDto.skillId).name;
			} else if( mUnitSkillDto.skillType == 2 ) {
				return Global.mSupportSkillDtoMap.get(mUnitSkillDto.skillId).name;
			} else if( mUnitSkillDto.skillType == 3 ) {
				return Global.mPassiveSkillDtoMap.get(mUnitSkillDto.skillId).name;
			}
		}
		return null;
	}

	/**
	 * 階級を取得する
	 * @return 階級
	 */
	public int getRank() {
		// Rank follows skillType like getSkillId, falling back to 0 for other values.
		int ret = 0;
		if( skillType == 1 ) {
			ret = mBattleSkillDto.rank;
		} else if( skillType == 2 ) {
			ret = mSupportSkillDto.rank;
		} else if( skillType == 3 ) {
			ret = mPassiveSkillDto.rank;
		}
		return ret;
	}

	/**
	 * ラベル（AP/LV）を取得する
	 * @return ラベル（AP/LV）
	 */
	public String getApLvLabel() {
		// Battle and support skills are measured in AP and passive skills in LV, which matches the
		// values getApLv formats; null comes back when no record is set or the unit skill's type
		// is outside 1 to 3.
		String ret = null;
		if( mBattleSkillDto != null ) {
			ret = "AP";
		} else if( mSupportSkillDto != null ) {
			ret = "AP";
		} else if( mPassiveSkillDto != null ) {
			ret = "LV";
		} else if( mUnitSkillDto != null ) {
			if( mUnitSkillDto.skillType == 1 ) {
				ret = "AP";
			} else if( mUnitSkillDto.skillType == 2 ) {
				ret = "AP";
			} else if( mUnitSkillDto.skillType == 3 ) {
				ret = "LV";
			}
		}
		return ret;
	}

	/**
	 * AP/LVを取得する
	 * @return AP/LV
	 */
	public String getApLv(UnitDto unitDto) {
		// With a unit, the cost is adjusted through SkillUtil.getSkillAp using that unit and the
		// base AP; without one, the base AP is shown unchanged.
		if( mBattleSkillDto != null ) {
			if( unitDto == null ) {
				return mBattleSkillDto.ap.toString();
			} else {
				return Integer.toString(SkillUtil.getSkillAp(unitDto, mBattleSkillDto.ap));
			}
		} else if( mSupportSkillDto != null ) {
			if( unitDto == null ) {
				return mSupportSkillDto.ap.toString();
			} else {
				return Integer.toString(SkillUtil.getSkillAp(unitDto, mSupportSkillDto.ap));
			}
		} else if( mPassiveSkillDto != null ) {
			// Passive skills show this DTO's own level against the master cap, for example skillLv
			// 2 and lvLimit 5 give "2 / 5".
			return Integer.toString(skillLv)
					.concat(" / ")
					.concat(Integer.toString(mPassiveSkillDto.lvLimit));
		} else if( mUnitSkillDto != null ) {
			if( mUnitSkillDto.skillType == 1 ) {
				if( unitDto == null ) {
					return Global.mBattleSkillDtoMap.get(mUnitSkillDto.skillId).ap.toString();
				} else {
					return Integer.toString(SkillUtil.getSkillAp(unitDto, Global.mBattleSkillDtoMap.get(mUnitSkillDto.skillId).ap));
				}
			} else if( mUnitSkillDto.skillType == 2 ) {
				if( unitDto == null ) {
					return Global.mSupportSkillDtoMap.get(mUnitSkillDto.skillId).ap.toString();
				} else {
					return Integer.toString(SkillUtil.getSkillAp(unitDto, Global.mSupportSkillDtoMap.get(mUnitSkillDto.skillId).ap));
				}
			} else if( mUnitSkillDto.skillType == 3 ) {
				// パッシブスキルは「-」を返す
			}
		}
		// Reached for a unit-skill passive, a unit skill with an unknown type, or when no record
		// is set.
		return "-";
	}

	/**
	 * コメントを取得する
	 * @return コメント
	 */
	public String getComment(Context context) {
		// The Context is needed only to read the localized label resource, which is joined to the
		// skill's comment with a single space.
		if( mBattleSkillDto != null ) {
			return context.getResources().getString(R.string.battle_skill_label)
					+ " "
					+ mBattleSkillDto.comment;
		} else if( mSupportSkillDto != null ) {
			return context.getResources().getString(R.string.support_skill_label)
					+ " "
					+ mSupportSkillDto.comment;
		} else if( mPassiveSkillDto != null ) {
			return context.getResources().getString(R.string.passive_skill_label)
					+ " "
					+ mPassiveSkillDto.comment;
		} else if( mUnitSkillDto != null ) {
			if( mUnitSkillDto.skillType == 1 ) {
				return context.getResources().getString(R.string.battle_skill_label)
						+ " "
						+ Global.mBattleSkillDtoMap.get(mUnitSkillDto.skillId).comment;
			} else if( mUnitSkillDto.skillType == 2 ) {
				return context.getResources().getString(R.string.support_skill_label)
						+ " "
						+ Global.mSupportSkillDtoMap.get(mUnitSkillDto.skillId).comment;
			} else if( mUnitSkillDto.skillType == 3 ) {
				return context.getResources().getString(R.string.passive_skill_label)
						+ " "
						+ Global.mPassiveSkillDtoMap.get(mUnitSkillDto.skillId).comment;
			}
		}
		// Null when no record is set or the unit skill's type is outside 1 to 3.
		return null;
	}

	/**
	 * スキルポイントを取得する
	 * @return スキルポイント
	 */
	public int getSp() {
		// Returns 0 when nothing is set, so such an entry adds nothing to the sum in
		// UnitDto.getPow.
		if( mBattleSkillDto != null ) {
			return mBattleSkillDto.sp;
		} else if( mSupportSkillDto != null ) {
			return mSupportSkillDto.sp;
		} else if( mPassiveSkillDto != null ) {
			return mPassiveSkillDto.sp;
		} else if( mUnitSkillDto != null ) {
			if( mUnitSkillDto.skillType == 1 ) {
				return Global.mBattleSkillDtoMap.get(mUnitSkillDto.skillId).sp;
			} else if( mUnitSkillDto.skillType == 2 ) {
				return Global.mSupportSkillDtoMap.get(mUnitSkillDto.skillId).sp;
			} else if( mUnitSkillDto.skillType == 3 ) {
				return Global.mPassiveSkillDtoMap.get(mUnitSkillDto.skillId).sp;
			}
		}
		return 0;
	}
}
