/*
 * Builds each unit's skill lists and applies skill effects on the battle grid, working on the unit
 * records and on the battle state in Global.battleInfoDto and Global.battleDto. Skills are
 * registered through addUnitSkillDtoList, which looks up master data and fills the unit's battle,
 * support and passive lists; passives with lasting effects also get an aura entry. Support skills
 * first mark their target cells through setSkillPosition, then execSupportSkill applies them and
 * stores timed buffs as KeepSkillEffectDto entries. keepSkillEdit counts those entries down and
 * calls execKeepSkill, which rebuilds each aura's cells and reapplies every lasting effect from
 * scratch. effectBattleSkill adds status effects, debuffs and hit bonuses when an attack lands,
 * and visual effects are queued in a shared list for display.
 */
package com.nordemex.plex.util;

import android.content.Context;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.constant.SkillEnums.PassivePlusKind;
import com.nordemex.plex.constant.SkillEnums.PassiveSkillType;
import com.nordemex.plex.constant.SkillEnums.PassiveValType;
import com.nordemex.plex.dto.KeepSkillEffectDto;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.SkillEffectDto;
import com.nordemex.plex.dto.SkillPosDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MPassiveSkillDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * スキルユーティリティクラス
 */
public class SkillUtil {
	/**
	 * Support skill id families, used with containsSkillId to delete an earlier buff of the same
	 * family before a new one is added. 46 and 54 appear in both the attack and defence arrays,
	 * and 54 also appears in hit and avoid, so casting either of them replaces buffs from every
	 * family it lists.
	 */
	private static final int[] SKILL_ATK = { 28, 29, 30, 31, 32, 33, 46, 54};
	private static final int[] SKILL_DEF = { 34, 35, 36, 37, 38, 39, 46, 54};
	private static final int[] SKILL_HIT = { 40, 41, 54};
	private static final int[] SKILL_AVD = { 42, 43, 54};
	private static final int[] SKILL_CRT = { 44, 45};

	/**
	 * ユニットDtoのスキルリストに追加
	 * @param unitDto ユニットDto
	 * @param tid tid
	 * @param skillId スキルID
	 * @param skillType スキルタイプ(1:戦闘 2:支援 3:パッシブ)
	 * @param skillLv スキルレベル
	 * @param skillKind スキル区分
	 * @param isTemporary 一時
	 */
	public static void addUnitSkillDtoList(UnitDto unitDto, int tid, int skillId, int skillType, int skillLv, int skillKind, boolean isTemporary) {
		// Builds the per-unit skill record first and attaches master data only if the id exists in
		// the master map for its skill type. If no master entry is found, for example a type other
		// than 1, 2 or 3 or an unknown id, the method returns and nothing is added. The record
		// goes into skillDtoList with no duplicate check, and setSkillList removes duplicates from
		// the per-type lists.
		SkillDto skillDto = new SkillDto();
		skillDto.tid = tid;
		skillDto.skillId = skillId;
		skillDto.skillType = skillType;
		skillDto.skillLv = skillLv;
		skillDto.skillKind = skillKind;

		//スキルDtoの取得
		if(1 == skillType && Global.mBattleSkillDtoMap.containsKey(skillId)){
			skillDto.mBattleSkillDto = Global.mBattleSkillDtoMap.get(skillId);
		}else if(2 == skillType && Global.mSupportSkillDtoMap.containsKey(skillId)){
			skillDto.mSupportSkillDto = Global.mSupportSkillDtoMap.get(skillId);
		}else if(3 == skillType && Global.mPassiveSkillDtoMap.containsKey(skillId)){
			skillDto.mPassiveSkillDto = Global.mPassiveSkillDtoMap.get(skillId);
		}
		// Exactly one master reference can be set above, so all three being null means the lookup
		// failed for this type and id.
		if(null == skillDto.mBattleSkillDto && null == skillDto.mSupportSkillDto && null == skillDto.mPassiveSkillDto){
			return;
		}

		//スキルリストに追加
		unitDto.skillDtoList.add(skillDto);

		// A temporary add leaves the record in skillDtoList but skips the per-type lists and aura
		// registration, so the skill is not in battleSkillList, supportSkillList or
		// passiveSkillList.
		if(isTemporary){
			return;
		}

		//スキルDto毎のリスト設定
		setSkillList(unitDto, skillDto);
	}

	/**
	 * パッシブスキル用ステータス値取得
	 * @param passivePlusKind パッシブプラス区分
	 * @param passiveValType パッシブ値区分
	 * @param unitDto ユニットDto
	 * @return int
	 */
	public static int getPassiveStatusPoint(PassivePlusKind passivePlusKind, PassiveValType passiveValType, UnitDto unitDto) {
		// Adds up the per-level bonus of every passive whose type is Status or MultiStatus and
		// whose value type matches the one asked for, multiplying each by its skill level.
		// Non-passive records are skipped before mPassiveSkillDto is read, because the type check
		// comes first in the condition.
		int statusVal = 0;
		int statusBasePoint = 0;
		// statusBasePoint is the unit's current stat for the chosen kind and gets the same value
		// on every matching skill. If no skill matches, it stays 0 and the result is 0.
		for(SkillDto skillDto : unitDto.skillDtoList){
			if(3 != skillDto.skillType || (PassiveSkillType.Status.getValue() != skillDto.mPassiveSkillDto.skillType && PassiveSkillType.MultiStatus.getValue() != skillDto.mPassiveSkillDto.skillType) || skillDto.mPassiveSkillDto.valType != passiveValType.getValue()){
				continue;
			}
			if(PassivePlusKind.Hp == passivePlusKind){
				statusBasePoint = unitDto.hp;
				statusVal += skillDto.mPassiveSkillDto.hp * skillDto.skillLv;
			}else if(PassivePlusKind.Ap == passivePlusKind){
				statusBasePoint = unitDto.ap;
				statusVal += skillDto.mPassiveSkillDto.ap * skillDto.skillLv;
			}else if(PassivePlusKind.PAtk == passivePlusKind){
				statusBasePoint = unitDto.pAtk;
				statusVal += skillDto.mPassiveSkillDto.pAtk * skillDto.skillLv;
			}else if(PassivePlusKind.MAtk == passivePlusKind){
				statusBasePoint = unitDto.mAtk;
				statusVal += skillDto.mPassiveSkillDto.mAtk * skillDto.skillLv;
			}else if(PassivePlusKind.PDef == passivePlusKind){
				statusBasePoint = unitDto.pDef;
				statusVal += skillDto.mPassiveSkillDto.pDef * skillDto.skillLv;
			}else if(PassivePlusKind.MDef == passivePlusKind){
				statusBasePoint = unitDto.mDef;
				statusVal += skillDto.mPassiveSkillDto.mDef * skillDto.skillLv;
			}else if(PassivePlusKind.Hit == passivePlusKind){
				statusBasePoint = unitDto.hit;
				statusVal += skillDto.mPassiveSkillDto.hit * skillDto.skillLv;
			}else if(PassivePlusKind.Avd == passivePlusKind){
				statusBasePoint = unitDto.avd;
				statusVal += skillDto.mPassiveSkillDto.avd * skillDto.skillLv;
			}else if(PassivePlusKind.Crt == passivePlusKind){
				statusBasePoint = unitDto.crt;
				statusVal += skillDto.mPassiveSkillDto.crt * skillDto.skillLv;
			}else if(PassivePlusKind.Move == passivePlusKind){
				statusBasePoint = unitDto.move;
				statusVal += skillDto.mPassiveSkillDto.move * skillDto.skillLv;
			}else if(PassivePlusKind.ResistFi == passivePlusKind){
				statusBasePoint = unitDto.resistFi;
				statusVal += skillDto.mPassiveSkillDto.resistFi * skillDto.skillLv;
			}else if(PassivePlusKind.ResistWa == passivePlusKind){
				statusBasePoint = unitDto.resistWa;
				statusVal += skillDto.mPassiveSkillDto.resistWa * skillDto.skillLv;
			}else if(PassivePlusKind.ResistTh == passivePlusKind){
				statusBasePoint = unitDto.resistTh;
				statusVal += skillDto.mPassiveSkillDto.resistTh * skillDto.skillLv;
			}else if(PassivePlusKind.ResistWi == passivePlusKind){
				statusBasePoint = unitDto.resistWi;
				statusVal += skillDto.mPassiveSkillDto.resistWi * skillDto.skillLv;
			}else if(PassivePlusKind.ResistDa == passivePlusKind){
				statusBasePoint = unitDto.resistDa;
				statusVal += skillDto.mPassiveSkillDto.resistDa * skillDto.skillLv;
			}else if(PassivePlusKind.ResistLi == passivePlusKind){
				statusBasePoint = unitDto.resistLi;
				statusVal += skillDto.mPassiveSkillDto.resistLi * skillDto.skillLv;
			}else if(PassivePlusKind.ResistPo == passivePlusKind){
				statusBasePoint = unitDto.resistPo;
				statusVal += skillDto.mPassiveSkillDto.resistPo * skillDto.skillLv;
			}else if(PassivePlusKind.ResistPh == passivePlusKind){
				statusBasePoint = unitDto.resistPh;
				statusVal += skillDto.mPassiveSkillDto.resistPh * skillDto.skillLv;
			}else if(PassivePlusKind.ResistSt == passivePlusKind){
				statusBasePoint = unitDto.resistSt;
				statusVal += skillDto.mPassiveSkillDto.resistSt * skillDto.skillLv;
			}else if(PassivePlusKind.ResistCu == passivePlusKind){
				statusBasePoint = unitDto.resistCu;
				statusVal += skillDto.mPassiveSkillDto.resistCu * skillDto.skillLv;
			}else if(PassivePlusKind.ResistSi == passivePlusKind){
				statusBasePoint = unitDto.resistSi;
				statusVal += skillDto.mPassiveSkillDto.resistSi * skillDto.skillLv;
			}else if(PassivePlusKind.ResistEl == passivePlusKind){
				statusBasePoint = unitDto.resistEl;
				statusVal += skillDto.mPassiveSkillDto.resistEl * skillDto.skillLv;
			}
		}
		// Percentage mode turns the summed percent into points using integer division. For
		// example, pAtk 250 with passives giving 5 per level at Lv 2 and 3 per level at Lv 1 sums
		// to 13, and 250 * 13 / 100 = 3250 / 100 = 32.
		if(PassiveValType.Per == passiveValType){
			statusVal = statusBasePoint * statusVal / 100;
		}
		// In flat mode the summed value is returned as is. For the same passives, the result is 13
		// points.
		return statusVal;
	}

	/**
	 * 操作ユニットのスキルリストの設定
	 * @param unitDto
	 * @param skillDto
	 */
	public static void setSkillList(UnitDto unitDto, SkillDto skillDto){
		//スキルリストの設定
		if(skillDto.skillType == 1){
			// Each per-type list is created lazily on first use. A skill whose master id is
			// already present causes an early return, so each master skill appears at most once
			// per list.
			if(null == unitDto.battleSkillList){
				unitDto.battleSkillList = new ArrayList<MBattleSkillDto>();
			}
			for(MBattleSkillDto mBattleSkillDto : unitDto.battleSkillList){
				if(mBattleSkillDto.battleSkillId.equals(skillDto.mBattleSkillDto.battleSkillId)){
					return;
				}
			}
			unitDto.battleSkillList.add(skillDto.mBattleSkillDto);
		}
		if(skillDto.skillType == 2){
			if(null == unitDto.supportSkillList){
				unitDto.supportSkillList = new ArrayList<MSupportSkillDto>();
			}
			for(MSupportSkillDto mSupportSkillDto : unitDto.supportSkillList){
				if(mSupportSkillDto.supportSkillId.equals(skillDto.mSupportSkillDto.supportSkillId)){
					return;
				}
			}
			unitDto.supportSkillList.add(skillDto.mSupportSkillDto);
		}
		if(skillDto.skillType == 3){
			if(null == unitDto.passiveSkillList){
				unitDto.passiveSkillList = new ArrayList<MPassiveSkillDto>();
			}
			for(MPassiveSkillDto mPassiveSkillDto : unitDto.passiveSkillList){
				if(mPassiveSkillDto.passiveSkillId.equals(skillDto.mPassiveSkillDto.passiveSkillId)){
					return;
				}
			}
			unitDto.passiveSkillList.add(skillDto.mPassiveSkillDto);

			// The aura is registered only when the passive is newly added, because a duplicate
			// returns above. The passive master's own skillType is passed, not the record's type
			// 3.
			setKeepPassiveSkill(unitDto, skillDto.mPassiveSkillDto.passiveSkillId, skillDto.mPassiveSkillDto.skillType);

		}

	}

	/**
	 * 常時効果を持つパッシブスキルか設定
	 * @param unitDto ユニットDto
	 * @param passiveSkillId パッシブスキルID
	 * @param skillType パッシブスキル種別
	 */
	public static void setKeepPassiveSkill(UnitDto unitDto, int passiveSkillId, int skillType){
		// Decides whether a passive gives a lasting area effect and, if it does, adds one
		// KeepSkillEffectDto for it to keepPassiveSkillEffectList. A passive type of 3 always
		// qualifies and no range is set. Otherwise, only the listed passive ids qualify: most get
		// range 2 and id 91 gets range 3. Any other id is ignored.
		if(null == unitDto){
			return;
		}
		KeepSkillEffectDto keepSkillEffectDto = null;
		boolean isKeepSkill = false;

		if(skillType == 3){
			isKeepSkill = true;
			keepSkillEffectDto = new KeepSkillEffectDto();
			keepSkillEffectDto.skillId = passiveSkillId;
		}else{
			switch (passiveSkillId) {
			case 80:
			case 81:
			case 90:
			case 93:
			case 94:
			case 95:
			case 96:
			case 97:
			case 99:
			case 102:
			case 103:
				isKeepSkill = true;
				keepSkillEffectDto = new KeepSkillEffectDto();
				keepSkillEffectDto.skillId = passiveSkillId;
				keepSkillEffectDto.range = 2;
				break;
			case 91:
				isKeepSkill = true;
				keepSkillEffectDto = new KeepSkillEffectDto();
				keepSkillEffectDto.skillId = passiveSkillId;
				keepSkillEffectDto.range = 3;
				break;
			default:
				break;
			}
		}

		if(isKeepSkill){

			if(null == unitDto.keepPassiveSkillEffectList){
				unitDto.keepPassiveSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}

			// Entries are unique per skillId, so registering the same passive again leaves the
			// existing entry, and its range, in place.
			boolean exist = false;
			for(KeepSkillEffectDto other : unitDto.keepPassiveSkillEffectList){
				if(other.skillId == keepSkillEffectDto.skillId){
					exist = true;
					break;
				}
			}

			if(!exist){
				unitDto.keepPassiveSkillEffectList.add(keepSkillEffectDto);
			}
		}
	}

	/**
	 * スキル範囲算出(ループ関数)
	 * @param unitDto ユニットDto
	 * @param posX x座標
	 * @param posY y座標
	 * @param tmpSkillCnt スキル算出カウント
	 * @param fromDir 探索開始時の方向(1:上 2:右 3:下 4:左)
	 */
	public static void searchSkill(UnitDto unitDto, int posX, int posY, int tmpSkillCnt, int fromDir){
		// Recursive flood fill that records into mSkillPosDtoList the cells reachable within
		// tmpSkillCnt steps. Cells off the grid are dropped before anything is recorded.
		if(posX < 0 || posX > (Global.battleInfoDto.squareWidth - 1) || posY < 0 || posY > (Global.battleInfoDto.squareHeight - 1)){
			return;
		}


		// Pruning: a cell already reached with an equal or larger remaining count has nothing more
		// to gain, and this check is what stops the recursion from revisiting cells forever.
		for(SkillPosDto skillPosDto : unitDto.mSkillPosDtoList){
			if(skillPosDto.posX == posX && skillPosDto.posY == posY && skillPosDto.tmpSkillCnt >= tmpSkillCnt){
				return;
			}
		}
		int nextTmpSkillCnt = tmpSkillCnt - 1;

		// A count of 0 means the step budget is used up, so this cell is not recorded. With range
		// 2, the first neighbour is entered with 2, the cells beyond it with 1, and the next ones
		// return here. The result covers Manhattan distance 1 to 2.
		if(nextTmpSkillCnt < 0) return;

		// A cell reached earlier with a smaller count gets its count raised, so the branches
		// searched after it can go further from it.
		boolean saveFlg = false;
		for(SkillPosDto skillPosDto : unitDto.mSkillPosDtoList){
			if(skillPosDto.posX == posX && skillPosDto.posY == posY){
				if(skillPosDto.tmpSkillCnt < tmpSkillCnt){
					skillPosDto.tmpSkillCnt = tmpSkillCnt;
				}
				saveFlg = true;
			}
		}
		if(!saveFlg){
			//座標Dtoのセット
			SkillPosDto skillPosDto = new SkillPosDto();
			// On the first recorded cell, the caster's own cell is added first with count 0. A
			// later branch that reaches it with a positive count raises that count through the
			// update loop above.
			if(unitDto.mSkillPosDtoList.size() == 0){
				skillPosDto.posX = unitDto.tmpPosX;
				skillPosDto.posY = unitDto.tmpPosY;
				skillPosDto.tmpSkillCnt = 0;
				unitDto.mSkillPosDtoList.add(skillPosDto);

				skillPosDto = new SkillPosDto();
			}
			skillPosDto.posX = posX;
			skillPosDto.posY = posY;
			skillPosDto.tmpSkillCnt = tmpSkillCnt;

			unitDto.mSkillPosDtoList.add(skillPosDto);
		}

		//上を探索
		if(fromDir != 3){
			searchSkill(unitDto, posX, posY - 1, nextTmpSkillCnt, fromDir);
		}
		//右を探索
		if(fromDir != 4){
			searchSkill(unitDto, posX + 1, posY, nextTmpSkillCnt, fromDir);
		}
		//下を探索
		if(fromDir != 1){
			searchSkill(unitDto, posX, posY + 1, nextTmpSkillCnt, fromDir);
		}
		//左を探索
		if(fromDir != 2){
			searchSkill(unitDto, posX - 1, posY, nextTmpSkillCnt, fromDir);
		}
	}

	/**
	 * 常時効果を持つスキルの範囲算出(ループ関数)
	 * @param keepSkillEffectDto 常時効果を持つスキルDto
	 * @param posX x座標
	 * @param posY y座標
	 * @param tmpSkillCnt スキル算出カウント
	 * @param fromDir 探索開始時の方向(1:上 2:右 3:下 4:左)
	 */
	public static void searchKeepSkillBox(KeepSkillEffectDto keepSkillEffectDto, int posX, int posY, int tmpSkillCnt, int fromDir){
		// Same flood fill as searchSkill, but it writes into the aura's keepSkillPosDtoList. The
		// list must already exist, because the add below is not guarded. setKeepSkillPosition
		// creates it and seeds the origin before calling this method.
		if(posX < 0 || posX > (Global.battleInfoDto.squareWidth - 1) || posY < 0 || posY > (Global.battleInfoDto.squareHeight - 1)){
			return;
		}

		if(null != keepSkillEffectDto.keepSkillPosDtoList){
			for(SkillPosDto skillPosDto : keepSkillEffectDto.keepSkillPosDtoList){
				if(skillPosDto.posX == posX && skillPosDto.posY == posY && skillPosDto.tmpSkillCnt >= tmpSkillCnt){
					return;
				}
			}
		}
		int nextTmpSkillCnt = tmpSkillCnt - 1;

		if(nextTmpSkillCnt < 0) return;

		boolean saveFlg = false;
		if(null != keepSkillEffectDto.keepSkillPosDtoList){
			for(SkillPosDto skillPosDto : keepSkillEffectDto.keepSkillPosDtoList){
				if(skillPosDto.posX == posX && skillPosDto.posY == posY){
					if(skillPosDto.tmpSkillCnt < tmpSkillCnt){
						skillPosDto.tmpSkillCnt = tmpSkillCnt;
					}
					saveFlg = true;
				}
			}
		}
		// No origin seeding here, unlike searchSkill. setKeepSkillPosition has already added the
		// caster's cell with count 0.
		if(!saveFlg){
			//座標Dtoのセット
			SkillPosDto skillPosDto = new SkillPosDto();
			skillPosDto.posX = posX;
			skillPosDto.posY = posY;
			skillPosDto.tmpSkillCnt = tmpSkillCnt;

			keepSkillEffectDto.keepSkillPosDtoList.add(skillPosDto);
		}

		//上を探索
		if(fromDir != 3){
			searchKeepSkillBox(keepSkillEffectDto, posX, posY - 1, nextTmpSkillCnt, fromDir);
		}
		//右を探索
		if(fromDir != 4){
			searchKeepSkillBox(keepSkillEffectDto, posX + 1, posY, nextTmpSkillCnt, fromDir);
		}
		//下を探索
		if(fromDir != 1){
			searchKeepSkillBox(keepSkillEffectDto, posX, posY + 1, nextTmpSkillCnt, fromDir);
		}
		//左を探索
		if(fromDir != 2){
			searchKeepSkillBox(keepSkillEffectDto, posX - 1, posY, nextTmpSkillCnt, fromDir);
		}
	}

	/**
	 * 範囲スキルマスの座標のセット
	 * @param unitDto ユニットDto
	 * @param mSupportSkillDto 補助スキルDto
	 * @param isTemporary 一時
	 */
	public static void setSkillPosition(UnitDto unitDto, MSupportSkillDto mSupportSkillDto, boolean isTemporary){
		// Recomputes which cells a support skill covers and which units are marked as its targets.
		// Target flags are reset and the previous cell list is cleared first, so the cells from
		// the last skill never carry over.
		if(mSupportSkillDto == null) return;

		//スキル対象フラグのリセット
		UnitUtil.resetSkillTarget();
		//スキル座標Dtoリストのクリア
		unitDto.mSkillPosDtoList.clear();
		// Range 99 means every living unit on the chosen side, listed by its tmpPos. With
		// targetType 1, the unit's enemyFlg is compared directly, which selects the caster's own
		// side. Any other targetType inverts it and selects the opposing side.
		if(mSupportSkillDto.skillRange == 99){
			//ACTIVEユニット取得
			for(UnitDto other : Global.battleInfoDto.unitList){
				if(other.deadFlg) continue;
				boolean isTmpEnemyFlg = (mSupportSkillDto.targetType == 1) ? other.enemyFlg : !other.enemyFlg;
				if(isTmpEnemyFlg != unitDto.enemyFlg) continue;

				//スキル座標Dtoの作成
				SkillPosDto skillPosDto = new SkillPosDto();
				skillPosDto.posX = other.tmpPosX;
				skillPosDto.posY = other.tmpPosY;
				skillPosDto.tmpSkillCnt = 1;
				unitDto.mSkillPosDtoList.add(skillPosDto);
			}

		}else if(mSupportSkillDto.skillRange == 0){
			//スキル座標Dtoの作成
			SkillPosDto skillPosDto = new SkillPosDto();
			skillPosDto.posX = unitDto.tmpPosX;
			skillPosDto.posY = unitDto.tmpPosY;
			skillPosDto.tmpSkillCnt = 1;
			unitDto.mSkillPosDtoList.add(skillPosDto);

		}else{
			//範囲算出
			searchSkill(unitDto, unitDto.tmpPosX, unitDto.tmpPosY - 1, mSupportSkillDto.skillRange, 1);
			searchSkill(unitDto, unitDto.tmpPosX + 1, unitDto.tmpPosY, mSupportSkillDto.skillRange, 2);
			searchSkill(unitDto, unitDto.tmpPosX, unitDto.tmpPosY + 1, mSupportSkillDto.skillRange, 3);
			searchSkill(unitDto, unitDto.tmpPosX - 1, unitDto.tmpPosY, mSupportSkillDto.skillRange, 4);
		}

		// A unit is flagged if either its committed position or its tentative tmpPos lies on a
		// covered cell. isTemporary chooses whether tmpSkillTargetFlg or skillTargetFlg is set.
		for(SkillPosDto skillPosDto : unitDto.mSkillPosDtoList){
			for(UnitDto other : Global.battleInfoDto.unitList){
				boolean isTmpEnemyFlg = (mSupportSkillDto.targetType == 1) ? other.enemyFlg : !other.enemyFlg;

				if(skillPosDto.posX == other.posX && skillPosDto.posY == other.posY && !other.deadFlg && isTmpEnemyFlg == unitDto.enemyFlg){
					if(isTemporary){
						other.tmpSkillTargetFlg = true;
					}else{
						other.skillTargetFlg = true;
					}
				}
				if(skillPosDto.posX == other.tmpPosX && skillPosDto.posY == other.tmpPosY && !other.deadFlg && isTmpEnemyFlg == unitDto.enemyFlg){
					if(isTemporary){
						other.tmpSkillTargetFlg = true;
					}else{
						other.skillTargetFlg = true;
					}
				}
			}
		}
	}

	/**
	 * 常時スキルの範囲マスの座標のセット
	 * @param unitDto ユニットDto
	 * @param keepSkillEffectDto 常時スキルDto
	 * @param isTemporary 一時
	 */
	public static void setKeepSkillPosition(UnitDto unitDto, KeepSkillEffectDto keepSkillEffectDto, boolean isTemporary){
		// Rebuilds an aura's covered cells around the caster's tmpPos. Range 99 returns without
		// building a list, so callers test range == 99 before they read cells. A range of 0 leaves
		// only the origin cell, because each search starts with count 0 and returns at once.
		if(null == keepSkillEffectDto){
			return;
		}

		if(keepSkillEffectDto.range == 99){
			return;

		}else{
			//測定範囲マスリスト
			keepSkillEffectDto.keepSkillPosDtoList = Collections.synchronizedList(new ArrayList<SkillPosDto>());
			SkillPosDto originPosDto = new SkillPosDto();
			originPosDto.posX = unitDto.tmpPosX;
			originPosDto.posY = unitDto.tmpPosY;
			originPosDto.tmpSkillCnt = 0;
			keepSkillEffectDto.keepSkillPosDtoList.add(originPosDto);

			//範囲算出
			searchKeepSkillBox(keepSkillEffectDto, unitDto.tmpPosX, unitDto.tmpPosY - 1, keepSkillEffectDto.range, 1);
			searchKeepSkillBox(keepSkillEffectDto, unitDto.tmpPosX + 1, unitDto.tmpPosY, keepSkillEffectDto.range, 2);
			searchKeepSkillBox(keepSkillEffectDto, unitDto.tmpPosX, unitDto.tmpPosY + 1, keepSkillEffectDto.range, 3);
			searchKeepSkillBox(keepSkillEffectDto, unitDto.tmpPosX - 1, unitDto.tmpPosY, keepSkillEffectDto.range, 4);

		}
	}

	/**
	 * 指定ユニットが戦闘スキルを無効化するかチェック
	 * @param unitDto チェック対象ユニットDto
	 * @param battleSkillId 戦闘スキルID
	 * @return boolean (true:無効化 false:無効化しない)
	 */
	public static boolean isInvBattleSkill(UnitDto unitDto, int battleSkillId){
		// Checks by battleSkillId whether the given unit's invBattleSkillList holds that battle
		// skill. The int argument is boxed, so equals compares values. effectBattleSkill calls it
		// with the attacker to test which on-hit effects it carries.
		if(unitDto.invBattleSkillList == null)
			return false;

		for(MBattleSkillDto mBattleSkillDto : unitDto.invBattleSkillList){
			if(mBattleSkillDto.battleSkillId.equals(battleSkillId))
				return true;
		}
		return false;
	}

	/**
	 * 指定ユニットが指定したパッシブスキルを保持しているかチェック
	 * @param unitDto ユニットDto
	 * @param keepPassiveSkillId パッシブスキルID
	 * @return boolean (true:保持 false:未保持)
	 */
	public static boolean isPassiveSkill(UnitDto unitDto, int keepPassiveSkillId) {
		// Checks by passiveSkillId whether the unit's passive list holds that passive. A null unit
		// or a null list counts as not holding it.
		if(null == unitDto || null == unitDto.passiveSkillList){
			return false;
		}
		for(MPassiveSkillDto mPassiveSkillDto : unitDto.passiveSkillList){
			if(mPassiveSkillDto.passiveSkillId.equals(keepPassiveSkillId)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 常時スキル範囲内に指定ユニットが存在するか
	 * @param keepSkillEffectDto 常時スキルDto
	 * @param unitDto 探索ユニットDto
	 * @return boolean
	 */
	public static boolean existKeepSkillPosition(KeepSkillEffectDto keepSkillEffectDto, UnitDto unitDto){
		// A list that was never built, which is the case for range 99 auras, reports that no unit
		// is inside. Dead units are never reported as inside.
		if(null == keepSkillEffectDto.keepSkillPosDtoList){
			return false;
		}
		for(SkillPosDto  skillPosDto : keepSkillEffectDto.keepSkillPosDtoList){
			if(!unitDto.deadFlg && unitDto.tmpPosX == skillPosDto.posX && unitDto.tmpPosY == skillPosDto.posY){
				return true;
			}
		}

		return false;
	}

	/**
	 * 常時スキルの効果をユニットDtoに設定
	 * @param unitDto ユニットDto(常時スキルを受けるユニットDto)
	 * @param keepSkillEffectDto 常時スキルDto
	 */
	public static void setKeepSkillPositionPlus(UnitDto unitDto, KeepSkillEffectDto keepSkillEffectDto){
		// Attribute is overwritten only by a non-zero value, so a buff without an attribute leaves
		// the current one in place. Every stat bonus is added, so several effects on one unit
		// stack.
		if(keepSkillEffectDto.attr != 0) unitDto.attr = keepSkillEffectDto.attr;
		unitDto.pAtkUp += keepSkillEffectDto.pAtkUp;
		unitDto.mAtkUp += keepSkillEffectDto.mAtkUp;
		unitDto.pDefUp += keepSkillEffectDto.pDefUp;
		unitDto.mDefUp += keepSkillEffectDto.mDefUp;
		unitDto.hitUp += keepSkillEffectDto.hitUp;
		unitDto.avdUp += keepSkillEffectDto.avdUp;
		unitDto.crtUp += keepSkillEffectDto.crtUp;
		unitDto.moveUp += keepSkillEffectDto.moveUp;
		unitDto.resistFiUp += keepSkillEffectDto.resistFiUp;
		unitDto.resistWaUp += keepSkillEffectDto.resistWaUp;
		unitDto.resistThUp += keepSkillEffectDto.resistThUp;
		unitDto.resistWiUp += keepSkillEffectDto.resistWiUp;
		unitDto.resistDaUp += keepSkillEffectDto.resistDaUp;
		unitDto.resistLiUp += keepSkillEffectDto.resistLiUp;
		unitDto.resistPoUp += keepSkillEffectDto.resistPoUp;
		unitDto.resistPhUp += keepSkillEffectDto.resistPhUp;
		unitDto.resistStUp += keepSkillEffectDto.resistStUp;
		unitDto.resistCuUp += keepSkillEffectDto.resistCuUp;
		unitDto.resistSiUp += keepSkillEffectDto.resistSiUp;
		unitDto.resistElUp += keepSkillEffectDto.resistElUp;
		unitDto.skillAtkUp += keepSkillEffectDto.skillAtkUp;
	}

	/**
	 * 常時効果を発動
	 * @param unitDto ユニットDto
	 * @param keepPassiveSkillId 常時パッシブスキルID
	 * @param isFirstBattlePhaseStart 戦闘フェーズ開始時フラグ
	 */
	public static void execKeepPassiveSkill(UnitDto unitDto, int keepPassiveSkillId, boolean isFirstBattlePhaseStart){
		// Applies one lasting passive effect to a receiving unit by adding to its Up fields. Ids
		// with no case, such as a passive of type 3 with no entry here, change nothing.
		if(null == unitDto){
			return;
		}

		switch (keepPassiveSkillId) {
		case 80:
			//命中・回避UP
			unitDto.hitUp += 10;
			unitDto.avdUp += 10;
			break;
		case 81:
			//命中・回避UP
			unitDto.hitUp += 20;
			unitDto.avdUp += 20;
			break;
		case 90:
			//クリティカルUP
			unitDto.crtUp += 20;
			break;
		// Percentage buffs are worked out from the receiver's base stats. With pAtk 200, id 91
		// adds 200 * 0.05 = 10 to pAtkUp.
		case 91:
			//攻撃・防御・命中・回避5%UP
			unitDto.pAtkUp += unitDto.pAtk * 0.05f;
			unitDto.mAtkUp += unitDto.mAtk * 0.05f;
			unitDto.pDefUp += unitDto.pDef * 0.05f;
			unitDto.mDefUp += unitDto.mDef * 0.05f;
			unitDto.hitUp += unitDto.hit * 0.05f;
			unitDto.avdUp += unitDto.avd * 0.05f;
			break;
		case 93:
		case 94:
		case 95:
		case 96:
		case 97:
			//種族一致時に攻撃・防御10%UP
			if(unitDto.mUnitDto.raceType == (keepPassiveSkillId - 92)){
				unitDto.pAtkUp += unitDto.pAtk * 0.1f;
				unitDto.mAtkUp += unitDto.mAtk * 0.1f;
				unitDto.pDefUp += unitDto.pDef * 0.1f;
				unitDto.mDefUp += unitDto.mDef * 0.1f;
			}
			break;
		case 99:
			//属性耐性UP
			unitDto.resistFiUp += 30;
			unitDto.resistWaUp += 30;
			unitDto.resistThUp += 30;
			unitDto.resistWiUp += 30;
			unitDto.resistDaUp += 30;
			unitDto.resistLiUp += 30;
			break;
		case 102:
			//AP消費軽減
			unitDto.decreaseAp += 0.2f;
			break;
		case 103:
			//スキル攻撃力UP
			unitDto.skillAtkUp += 100;
			break;
		default:
			break;
		}

	}

	/**
	 * 支援スキル発動
	 * @param unitDto ユニットDto
	 * @param mSupportSkillDto 補助スキルDto
	 * @param unitTarget 対象ユニットDto
	 */
	public static void execSupportSkill(UnitDto unitDto, MSupportSkillDto mSupportSkillDto, UnitDto unitTarget){
		// Applies a support skill by id. Single-target cases use unitTarget, area cases use the
		// cells already stored in mSkillPosDtoList by setSkillPosition, and army-wide cases loop
		// over every living unit on the caster's side. Each affected unit gets a visual effect
		// queued through addSkillEffectList.
		if(null == unitDto || null == mSupportSkillDto){
			return;
		}

		switch(mSupportSkillDto.supportSkillId){
			case 1:{
				//選択ユニットのみHP回復(Base:600+精神力*3)
				singleHpRec(unitTarget, 600 + (unitDto.mDef + unitDto.mDefUp) * 3 + unitDto.hpRecUp);
				break;
			}
			case 2:{
				//選択ユニットのみHP回復(Base:800+精神力*6)
				singleHpRec(unitTarget, 800 + (unitDto.mDef + unitDto.mDefUp) * 6 + unitDto.hpRecUp);
				break;
			}
			case 3:{
				//選択ユニットのみHP回復(Base:1000+精神力*9)
				singleHpRec(unitTarget, 1000 + (unitDto.mDef + unitDto.mDefUp) * 9 + unitDto.hpRecUp);
				break;
			}
			case 4:{
				//選択ユニットのみHP回復(Base:400+精神力*2)
				singleHpRec(unitTarget, 400 + (unitDto.mDef + unitDto.mDefUp) * 2 + unitDto.hpRecUp);
				break;
			}
			case 5:{
				//選択ユニットのみHP回復(Base:600+精神力*4)
				singleHpRec(unitTarget, 600 + (unitDto.mDef + unitDto.mDefUp) * 4 + unitDto.hpRecUp);
				break;
			}
			case 6:{
				//選択ユニットのみHP回復(Base:800+精神力*6)
				singleHpRec(unitTarget, 800 + (unitDto.mDef + unitDto.mDefUp) * 6 + unitDto.hpRecUp);
				break;
			}
			case 7:
			case 8:
			case 9:{
				//範囲内の味方ユニットHP回復
				int recHp = 0;
				// For each covered cell, only the first living ally whose tmpPos is on that cell
				// is healed, because of the break. The amount is worked out from the caster's
				// stats, not the receiver's, and each heal is capped at hpMax.
				for(SkillPosDto tmpSkillPosDto : unitDto.mSkillPosDtoList){
					for(UnitDto other : Global.battleInfoDto.unitList){
						if(other.deadFlg || unitDto.enemyFlg != other.enemyFlg){
							continue;
						}
						if(tmpSkillPosDto.posX != other.tmpPosX || tmpSkillPosDto.posY != other.tmpPosY){
							continue;
						}

						if(mSupportSkillDto.supportSkillId == 7){
							recHp = 400 + (unitDto.mDef + unitDto.mDefUp) * 2 + unitDto.hpRecUp;
						}else if(mSupportSkillDto.supportSkillId == 8){
							recHp = 600 + (unitDto.mDef + unitDto.mDefUp) * 4 + unitDto.hpRecUp;
						}else if(mSupportSkillDto.supportSkillId == 9){
							recHp = 800 + (unitDto.mDef + unitDto.mDefUp) * 6 + unitDto.hpRecUp;
						}
						other.hp += recHp;
						if(other.hp > other.hpMax){
							other.hp = other.hpMax;
						}
						addSkillEffectList(0, recHp, other.tmpPosX, other.tmpPosY);
						break;
					}
				}
				break;
			}
			case 10:
			case 11:
			case 12:{
				//味方全ユニットHP回復
				int recHp = 0;
				// Unlike 7 to 9, there is no base amount. With mDef 60 and no bonuses, skill 11
				// heals 240 to each living ally.
				for(UnitDto other : Global.battleInfoDto.unitList){
					if(other.deadFlg || unitDto.enemyFlg != other.enemyFlg){
						continue;
					}

					if(mSupportSkillDto.supportSkillId == 10){
						recHp = (unitDto.mDef + unitDto.mDefUp) * 2 + unitDto.hpRecUp;
					}else if(mSupportSkillDto.supportSkillId == 11){
						recHp = (unitDto.mDef + unitDto.mDefUp) * 4 + unitDto.hpRecUp;
					}else if(mSupportSkillDto.supportSkillId == 12){
						recHp = (unitDto.mDef + unitDto.mDefUp) * 6 + unitDto.hpRecUp;
					}
					other.hp += recHp;
					if(other.hp > other.hpMax){
						other.hp = other.hpMax;
					}
					addSkillEffectList(0, recHp, other.tmpPosX, other.tmpPosY);
				}
				break;
			}
			case 13:
			case 14:
			case 15:{
				//自身のHP回復(最大HPの20%,40%,60%)
				singleHpRec(unitDto, (int)((float)unitDto.hpMax * (mSupportSkillDto.supportSkillId - 12) * 0.2f) + unitDto.hpRecUp);
				break;
			}
			case 16:{
				//選択ユニットの状態異常回復
				unitTarget.statusType = 0;
				unitTarget.statusTurn = 0;
				addSkillEffectList(1, 0, unitTarget.tmpPosX, unitTarget.tmpPosY);
				break;
			}
			case 17:{
				//味方全ユニットの状態異常回復
				for(UnitDto other : Global.battleInfoDto.unitList){
					if(other.deadFlg || unitDto.enemyFlg != other.enemyFlg){
						continue;
					}
					other.statusType = 0;
					other.statusTurn = 0;
					addSkillEffectList(1, 0, other.tmpPosX, other.tmpPosY);
				}
				break;
			}
			case 18:
			case 19:
			case 20:{
				//選択ユニットのみAP回復(100,200,300)
				int apPoint = 100 * (mSupportSkillDto.supportSkillId - 17);
				unitTarget.ap += apPoint;
				if(unitTarget.ap > unitTarget.apMax){
					unitTarget.ap = unitTarget.apMax;
				}
				addSkillEffectList(0, apPoint, unitTarget.tmpPosX, unitTarget.tmpPosY);
				break;
			}
			case 21:{
				//選択ユニットのみ姿隠し発動
				unitTarget.isStealth = true;
				addSkillEffectList(1, 0, unitTarget.tmpPosX, unitTarget.tmpPosY);
				break;
			}
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:{
				//選択ユニットの属性変更
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				keepSkillEffectDto.skillId = mSupportSkillDto.supportSkillId;
				keepSkillEffectDto.keepTurnCnt = mSupportSkillDto.turnCnt;
				// supportSkillId - 21 gives attribute 1 to 6. setKeepSkillPositionPlus writes it
				// back each time effects are reapplied, for as long as the entry lasts.
				keepSkillEffectDto.attr = mSupportSkillDto.supportSkillId - 21;

				if(null == unitTarget.keepSupportSkillEffectList){
					unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
				}

				//既存キーパーに同じスキルの場合削除
				for(int point = 0; point < unitTarget.keepSupportSkillEffectList.size(); point++){
					if(unitTarget.keepSupportSkillEffectList.get(point).skillId == mSupportSkillDto.supportSkillId){
						unitTarget.keepSupportSkillEffectList.remove(point);
						break;
					}
				}

				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);

				addSkillEffectList(1, 0, unitTarget.tmpPosX, unitTarget.tmpPosY);
				break;
			}
			case 28:
			case 29:
			case 30:
			case 34:
			case 35:
			case 36:
			case 40:
			case 42:
			case 44:{
				//選択ユニットのみ攻撃UP, 防御UP, 命中率UP, 回避率UP, クリティカルUP処理

				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				keepSkillEffectDto.skillId = mSupportSkillDto.supportSkillId;
				keepSkillEffectDto.keepTurnCnt = mSupportSkillDto.turnCnt;
				boolean isRemove = false;

				if(null == unitTarget.keepSupportSkillEffectList){
					unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
				}

				//同系統の既存効果を削除
				Iterator<KeepSkillEffectDto> ite = unitTarget.keepSupportSkillEffectList.iterator();
				// Any existing buff in the same family is removed, whatever its source. For
				// example, casting 29 removes an earlier 31, 46 or 54, because they are all in
				// SKILL_ATK.
				while(ite.hasNext()){
					KeepSkillEffectDto other = ite.next();
					isRemove = false;
					if(mSupportSkillDto.supportSkillId <= 30
							&& containsSkillId(SKILL_ATK, other.skillId)){		//攻撃UP
						isRemove = true;
					}else if(mSupportSkillDto.supportSkillId >= 34 && mSupportSkillDto.supportSkillId <= 36
							&& containsSkillId(SKILL_DEF, other.skillId)){		//防御UP
						isRemove = true;
					}else if(mSupportSkillDto.supportSkillId == 40
							&& containsSkillId(SKILL_HIT, other.skillId)){		//命中率UP
						isRemove = true;
					}else if(mSupportSkillDto.supportSkillId == 42
							&& containsSkillId(SKILL_AVD, other.skillId)){		//回避率UP
						isRemove = true;
					}else if(mSupportSkillDto.supportSkillId == 44
							&& containsSkillId(SKILL_CRT, other.skillId)){		//クリティカルUP
						isRemove = true;
					}

					if(isRemove){
						ite.remove();
					}
				}

				// Attack buffs for 28 to 30 are (id - 25) * 10%, which is 30%, 40% or 50%, and
				// defence buffs for 34 to 36 are (id - 29) * 10%, which is 50%, 60% or 70%, all
				// cast to int. For example, pAtk 123 with id 29 gives (int)(123 * 4 * 0.1) = 49.
				if(mSupportSkillDto.supportSkillId <= 30){		//攻撃UP
					keepSkillEffectDto.pAtkUp = (int)((float)unitTarget.pAtk * (mSupportSkillDto.supportSkillId - 25) * 0.1f);
					keepSkillEffectDto.mAtkUp = (int)((float)unitTarget.mAtk * (mSupportSkillDto.supportSkillId - 25) * 0.1f);
				}else if(mSupportSkillDto.supportSkillId <= 36){					//防御UP
					keepSkillEffectDto.pDefUp = (int)((float)unitTarget.pDef * (mSupportSkillDto.supportSkillId - 29) * 0.1f);
					keepSkillEffectDto.mDefUp = (int)((float)unitTarget.mDef * (mSupportSkillDto.supportSkillId - 29) * 0.1f);
				}else if (mSupportSkillDto.supportSkillId == 40){				//命中率UP
					keepSkillEffectDto.hitUp = (int)(unitTarget.hit * 0.3f);
				}else if (mSupportSkillDto.supportSkillId == 42){					//回避率UP
					keepSkillEffectDto.avdUp = (int)(unitTarget.avd * 0.3f);
				}else if (mSupportSkillDto.supportSkillId == 44){				//クリティカルUP
					keepSkillEffectDto.crtUp = 30;
				}

				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);

				addSkillEffectList(1, 0, unitTarget.tmpPosX, unitTarget.tmpPosY);
				break;
			}
			case 31:
			case 32:
			case 33:
			case 37:
			case 38:
			case 39:
			case 41:
			case 43:
			case 45:
			case 46:
			case 54:{
				//味方全ユニットの攻撃UP, 防御UP, 命中率UP, 回避率UP, クリティカルUP処理
				for(UnitDto other : Global.battleInfoDto.unitList){
					if(other.deadFlg || unitDto.enemyFlg != other.enemyFlg){
						continue;
					}

					if(null == other.keepSupportSkillEffectList){
						other.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
					}

					int skillId = mSupportSkillDto.supportSkillId;

					//同系統の既存効果を削除
					Iterator<KeepSkillEffectDto> ite = other.keepSupportSkillEffectList.iterator();
					while(ite.hasNext()){
						KeepSkillEffectDto effect = ite.next();
						boolean isRemove = false;
						if((skillId <= 33 || skillId == 46 || skillId == 54)
								&& containsSkillId(SKILL_ATK, effect.skillId)){		//攻撃UP
							isRemove = true;
						}else if(((skillId >= 37 && skillId <= 39) || skillId == 46 || skillId == 54)
								&& containsSkillId(SKILL_DEF, effect.skillId)){		//防御UP
							isRemove = true;
						}else if((skillId == 41 || skillId == 54)
								&& containsSkillId(SKILL_HIT, effect.skillId)){		//命中率UP
							isRemove = true;
						}else if((skillId == 43 || skillId == 54)
								&& containsSkillId(SKILL_AVD, effect.skillId)){		//回避率UP
							isRemove = true;
						}else if((skillId == 45 || skillId == 54)
								&& containsSkillId(SKILL_CRT, effect.skillId)){		//クリティカルUP
							isRemove = true;
						}

						if(isRemove){
							ite.remove();
						}
					}

					KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
					keepSkillEffectDto.skillId = mSupportSkillDto.supportSkillId;
					keepSkillEffectDto.keepTurnCnt = mSupportSkillDto.turnCnt;

					// For this case's ids, skillId <= 33 means 31 to 33, which give 20%, 30% or
					// 40% attack. skillId <= 39 means 37 to 39, which give 40%, 50% or 60%
					// defence. Each is worked out from the receiving ally's own stats.
					if(skillId <= 33){		//攻撃UP
						keepSkillEffectDto.pAtkUp = (int)((float)other.pAtk * (skillId - 29) * 0.1f);
						keepSkillEffectDto.mAtkUp = (int)((float)other.mAtk * (skillId - 29) * 0.1f);
					}else if(skillId <= 39){		//防御UP
						keepSkillEffectDto.pDefUp = (int)((float)other.pDef * (skillId - 33) * 0.1f);
						keepSkillEffectDto.mDefUp = (int)((float)other.mDef * (skillId - 33) * 0.1f);
					}else if(skillId == 41){		//命中率UP
						keepSkillEffectDto.hitUp = (int)(other.hit * 0.2f);
					}else if(skillId == 43){		//回避率UP
						keepSkillEffectDto.avdUp = (int)(other.avd * 0.2f);
					}else if(skillId == 45){		//クリティカルUP
						keepSkillEffectDto.crtUp = 20;
					}else if(skillId == 46){		//攻撃・防御30%UP
						keepSkillEffectDto.pAtkUp = (int)(other.pAtk * 0.3f);
						keepSkillEffectDto.mAtkUp = (int)(other.mAtk * 0.3f);
						keepSkillEffectDto.pDefUp = (int)(other.pDef * 0.3f);
						keepSkillEffectDto.mDefUp = (int)(other.mDef * 0.3f);
					}else if(skillId == 54){		//攻撃・防御・命中・回避20%UP
						keepSkillEffectDto.pAtkUp = (int)(other.pAtk * 0.2f);
						keepSkillEffectDto.mAtkUp = (int)(other.mAtk * 0.2f);
						keepSkillEffectDto.pDefUp = (int)(other.pDef * 0.2f);
						keepSkillEffectDto.mDefUp = (int)(other.mDef * 0.2f);
						keepSkillEffectDto.hitUp = (int)(other.hit * 0.2f);
						keepSkillEffectDto.avdUp = (int)(other.avd * 0.2f);
					}

					other.keepSupportSkillEffectList.add(keepSkillEffectDto);

					addSkillEffectList(1, 0, other.tmpPosX, other.tmpPosY);
				}
				break;
			}
			case 47:
				// A fixed action force of 999 is set on the target.
				unitTarget.actForce = 999;
				addSkillEffectList(1, 0, unitTarget.tmpPosX, unitTarget.tmpPosY);
				break;
			case 48:
			case 49:
			case 50:
			case 53:{
				//範囲内にいる敵対ユニットを攻撃(Base: 倍率 * (攻撃 - 対象者防御))
				int mapDamage = 0;
				for(SkillPosDto tmpSkillPosDto : unitDto.mSkillPosDtoList){
					for(UnitDto other : Global.battleInfoDto.unitList){
						if(other.deadFlg || unitDto.enemyFlg == other.enemyFlg){
							continue;
						}
						if(tmpSkillPosDto.posX != other.tmpPosX || tmpSkillPosDto.posY != other.tmpPosY){
							continue;
						}

						if(mSupportSkillDto.supportSkillId == 48){
							mapDamage = 6 * (unitDto.getAtk() - other.getDef(unitDto.mUnitDto.aSkillType));
						}else if(mSupportSkillDto.supportSkillId == 49){
							mapDamage = 3 * (unitDto.getAtk() - other.getDef(unitDto.mUnitDto.aSkillType));
						}else if(mSupportSkillDto.supportSkillId == 50){
							mapDamage = 8 * (unitDto.getAtk() - other.getDef(unitDto.mUnitDto.aSkillType));
						}else if(mSupportSkillDto.supportSkillId == 53){
							mapDamage = 10 * (unitDto.getAtk() - other.getDef(unitDto.mUnitDto.aSkillType));
						}
						// A target holding passive 109 takes no map damage, and a 0 is still
						// recorded and queued.
						if(isPassiveSkill(other, 109)){
							mapDamage = 0;
						}

						other.mapDamage = mapDamage;

						addSkillEffectList(2, other.mapDamage, other.tmpPosX, other.tmpPosY);
						break;
					}
				}
				break;
			}
			case 51:
			case 52:{
				//マップ全体の敵対ユニットを攻撃(Base: 敵残りHP * 30%, 40%)
				int mapDamage = 0;
				for(UnitDto other : Global.battleInfoDto.unitList){
					if(other.deadFlg || unitDto.enemyFlg == other.enemyFlg){
						continue;
					}

					// Damage is a share of the target's current hp, cast to int. With hp 850,
					// skill 51 gives (int)(850 * 0.3) = 255.
					if(mSupportSkillDto.supportSkillId == 51){
						mapDamage = (int)((float)other.hp * 0.3f);
					}else if(mSupportSkillDto.supportSkillId == 52){
						mapDamage = (int)((float)other.hp * 0.4f);
					}
					if(isPassiveSkill(other, 109)){
						mapDamage = 0;
					}
					other.mapDamage = mapDamage;

					addSkillEffectList(2, other.mapDamage, other.tmpPosX, other.tmpPosY);
				}
				break;
			}
			case 55:{
				//自身の攻撃60%UP, 防御40%UP, 一時継続
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				keepSkillEffectDto.skillId = mSupportSkillDto.supportSkillId;
				keepSkillEffectDto.keepTurnCnt = mSupportSkillDto.turnCnt;
				keepSkillEffectDto.pAtkUp = (int)(unitDto.pAtk * 0.6f);
				keepSkillEffectDto.mAtkUp = (int)(unitDto.mAtk * 0.6f);
				keepSkillEffectDto.pDefUp = (int)(unitDto.pDef * 0.4f);
				keepSkillEffectDto.mDefUp = (int)(unitDto.mDef * 0.4f);

				if(null == unitDto.keepSupportSkillEffectList){
					unitDto.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
				}

				//既存キーパーに同じスキルの場合削除
				for(int point = 0; point < unitDto.keepSupportSkillEffectList.size(); point++){
					if(unitDto.keepSupportSkillEffectList.get(point).skillId == mSupportSkillDto.supportSkillId){
						unitDto.keepSupportSkillEffectList.remove(point);
						break;
					}
				}

				unitDto.keepSupportSkillEffectList.add(keepSkillEffectDto);

				addSkillEffectList(1, 0, unitDto.tmpPosX, unitDto.tmpPosY);
				break;
			}
			case 56:{
				//自身の防御を100%アップ
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				keepSkillEffectDto.skillId = mSupportSkillDto.supportSkillId;
				keepSkillEffectDto.keepTurnCnt = mSupportSkillDto.turnCnt;
				keepSkillEffectDto.pDefUp = (int)(unitDto.pDef * 1.0f);
				keepSkillEffectDto.mDefUp = (int)(unitDto.mDef * 1.0f);


				if(null == unitDto.keepSupportSkillEffectList){
					unitDto.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
				}

				//既存キーパーに同じスキルの場合削除
				for(int point = 0; point < unitDto.keepSupportSkillEffectList.size(); point++){
					if(unitDto.keepSupportSkillEffectList.get(point).skillId == mSupportSkillDto.supportSkillId){
						unitDto.keepSupportSkillEffectList.remove(point);
						break;
					}
				}

				unitDto.keepSupportSkillEffectList.add(keepSkillEffectDto);

				addSkillEffectList(1, 0, unitDto.tmpPosX, unitDto.tmpPosY);
				break;

			}
			case 57:{
				//選択ユニットのアシスト回数+5
				unitTarget.assistCnt += 5;
				if(unitTarget.assistCnt > unitTarget.assistMaxCnt){
					unitTarget.assistCnt = unitTarget.assistMaxCnt;
				}
				addSkillEffectList(0, 0, unitTarget.tmpPosX, unitTarget.tmpPosY);
				break;
			}
			case 58:{
				//味方全ユニットを機動力+2、一時継続
				for(UnitDto other : Global.battleInfoDto.unitList){
					if(other.deadFlg || unitDto.enemyFlg != other.enemyFlg){
						continue;
					}

					if(null == other.keepSupportSkillEffectList){
						other.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
					}

					KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
					keepSkillEffectDto.skillId = mSupportSkillDto.supportSkillId;
					keepSkillEffectDto.keepTurnCnt = mSupportSkillDto.turnCnt;
					keepSkillEffectDto.moveUp = 2;

					for(int point = 0; point < other.keepSupportSkillEffectList.size(); point++){
						if(other.keepSupportSkillEffectList.get(point).skillId == mSupportSkillDto.supportSkillId){
							other.keepSupportSkillEffectList.remove(point);
							break;
						}
					}

					other.keepSupportSkillEffectList.add(keepSkillEffectDto);

					addSkillEffectList(1, 0, other.tmpPosX, other.tmpPosY);
				}
				break;
			}
			default:{
				break;
			}
		}
	}

	/**
	 * スキルIDが配列に含まれるか
	 * @param skillIds スキルID配列
	 * @param skillId スキルID
	 * @return boolean
	 */
	private static boolean containsSkillId(int[] skillIds, int skillId){
		// Linear membership test used for the small family arrays.
		for(int id : skillIds){
			if(id == skillId){
				return true;
			}
		}
		return false;
	}

	/**
	 * 対象ユニットのHP回復
	 * @param unitDto 対象ユニットDto
	 * @param recoveryHp 回復HP
	 */
	private static void singleHpRec(UnitDto unitDto, int recoveryHp){
		// hp is capped at hpMax, but the queued number is the amount asked for. With hp 900, hpMax
		// 1000 and a heal of 400, hp ends at 1000 and 400 is shown.
		unitDto.hp += recoveryHp;
		if(unitDto.hp > unitDto.hpMax){
			unitDto.hp = unitDto.hpMax;
		}
		addSkillEffectList(0, recoveryHp, unitDto.tmpPosX, unitDto.tmpPosY);
	}

	/**
	 * スキルエフェクトリストの更新
	 * @param effectType スキルエフェクト種別
	 * @param recHp 増加・減少HP
	 * @param posX x座標
	 * @param posY y座標
	 */
	public static void addSkillEffectList(int effectType, int recHp, int posX, int posY){
		// Effects are queued only while the battle's skillEffectList exists. Otherwise the call
		// does nothing. Callers pass type 0 with recovery numbers, 1 for status or buff effects,
		// and 2 with damage.
		if(Global.battleInfoDto.skillEffectList != null){
			//スキル発動エフェクトの作成
			SkillEffectDto skillEffectDto = new SkillEffectDto();
			skillEffectDto.type = effectType;
			skillEffectDto.posX = posX;
			skillEffectDto.posY = posY;
			skillEffectDto.recHp = recHp;
			Global.battleInfoDto.skillEffectList.add(skillEffectDto);
		}
	}

	/**
	 * 範囲型補助スキル効果を発動
	 * @param isFirstBattlePhaseStart 戦闘フェーズ開始時フラグ
	 */
	public static void execKeepSkill(boolean isFirstBattlePhaseStart){
		//ユニットステータスの効果のリセット
		for(UnitDto tmpUnitDto : Global.battleInfoDto.unitList){
			// All skill-driven Up values are reset before any effect is reapplied, so this pass
			// rebuilds them completely. This is why debuffs added in effectBattleSkill are also
			// stored as keep entries.
			tmpUnitDto.resetSkillUp();
		}

		//常時補助スキル
		for(UnitDto unitDto : Global.battleInfoDto.unitList){
			if(null == unitDto.keepSupportSkillEffectList){
				continue;
			}

			// Support effects are reapplied to every same-side unit inside each aura's cells, or
			// to every same-side unit for range 99. Dead casters are not skipped here, but for
			// ranges other than 99, existKeepSkillPosition leaves out dead receivers.
			for(KeepSkillEffectDto keepSkillEffectDto : unitDto.keepSupportSkillEffectList){
				//常時効果スキルマス座標を設定
				setKeepSkillPosition(unitDto, keepSkillEffectDto, false);

				for(UnitDto tmpUnitDto : Global.battleInfoDto.unitList){
					if(unitDto.enemyFlg != tmpUnitDto.enemyFlg){
						continue;
					}
					if(keepSkillEffectDto.range == 99 || existKeepSkillPosition(keepSkillEffectDto, tmpUnitDto)){

						setKeepSkillPositionPlus(tmpUnitDto, keepSkillEffectDto);
					}
				}
			}
		}

		// The execution lists are cleared before being rebuilt below, so passives from casters
		// that have moved or died stop applying.
		for(UnitDto unitDto2 : Global.battleInfoDto.unitList){
			unitDto2.execKeepPassiveSkillEffectList = null;
		}

		//常時パッシブスキル発動準備
		for(UnitDto unitDto : Global.battleInfoDto.unitList){
			// Passive auras of living units are collected first, without being applied.
			// setExecKeepPassiveSkill keeps one entry per skill id on each receiver, so
			// overlapping auras with the same id apply only once.
			if(null == unitDto.keepPassiveSkillEffectList || unitDto.deadFlg){
				continue;
			}

			for(KeepSkillEffectDto passiveKeepSkillEffectDto : unitDto.keepPassiveSkillEffectList){
				//常時効果スキルマス座標を設定
				setKeepSkillPosition(unitDto, passiveKeepSkillEffectDto, true);

				for(UnitDto tmpUnitDto : Global.battleInfoDto.unitList){
					if(unitDto.enemyFlg != tmpUnitDto.enemyFlg){
						continue;
					}
					if(passiveKeepSkillEffectDto.range == 99 || existKeepSkillPosition(passiveKeepSkillEffectDto, tmpUnitDto)){

						setExecKeepPassiveSkill(tmpUnitDto, passiveKeepSkillEffectDto);
					}
				}
			}
		}

		//常時パッシブスキル発動
		for(UnitDto unitDto : Global.battleInfoDto.unitList){
			// The collected passives are applied only after every unit's list is complete.
			if(null == unitDto.execKeepPassiveSkillEffectList){
				continue;
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitDto.execKeepPassiveSkillEffectList){
				execKeepPassiveSkill(unitDto, keepSkillEffectDto.skillId, isFirstBattlePhaseStart);
			}
		}
	}

	/**
	 * 常時効果リストの編集
	 * @param isFirstBattlePhaseStart 戦闘フェーズ開始時フラグ
	 */
	public static void keepSkillEdit(boolean isFirstBattlePhaseStart){
		// Durations are counted down only at the start of a battle phase, and not when the phase
		// comes from a reaction attack. Only the first unit with turnFlg set and a non-null effect
		// list is processed, then the loop stops.
		if(isFirstBattlePhaseStart && !Global.battleInfoDto.isReaction){	//反応攻撃時増減しない
			//自ターンのユニットの残スキルターン数を編集
			for(UnitDto unitDto : Global.battleInfoDto.unitList){
				//自ターンのみ
				if(!unitDto.turnFlg || null == unitDto.keepSupportSkillEffectList){
					continue;
				}

				Iterator<KeepSkillEffectDto> ite = unitDto.keepSupportSkillEffectList.iterator();

				while(ite.hasNext()){
					KeepSkillEffectDto keepSkillEffectDto = ite.next();
					// An entry is removed when its count would reach 0. For example, keepTurnCnt 2
					// becomes 1, and on the next call it is removed. An entry whose count is
					// already 0 or below moves further below zero and this check never removes it.
					if((keepSkillEffectDto.keepTurnCnt - 1) == 0){
						//残りスキルターン=0の場合削除
						ite.remove();
					}else{
						//残りスキルターン数 - 1
						keepSkillEffectDto.keepTurnCnt = keepSkillEffectDto.keepTurnCnt - 1;
					}
				}
				break;
			}
		}

		//効果反映
		Global.battleInfoDto.isReaction = false;
		execKeepSkill(isFirstBattlePhaseStart);
	}

	/**
	 * 実行常時パッシブスキルを準備
	 * @param unitDto 常時スキルを受けるUnitDto
	 * @param keepPassiveSkillEffectDto 常時効果リスト
	 */
	public static void setExecKeepPassiveSkill(UnitDto unitDto, KeepSkillEffectDto keepPassiveSkillEffectDto){
		// Adds a passive aura to the receiver's execution list, replacing any entry with the same
		// skill id, so the aura added last wins.
		if(null == unitDto.execKeepPassiveSkillEffectList){
			unitDto.execKeepPassiveSkillEffectList = new ArrayList<KeepSkillEffectDto>();
		}

		Iterator<KeepSkillEffectDto> ite = unitDto.execKeepPassiveSkillEffectList.iterator();
		while(ite.hasNext()){
			KeepSkillEffectDto other = ite.next();
			if(keepPassiveSkillEffectDto.skillId == other.skillId){
				ite.remove();
			}
		}
		unitDto.execKeepPassiveSkillEffectList.add(keepPassiveSkillEffectDto);
	}

	/**
	 * 補助スキルのAP消費
	 * @param unitDto ユニットDto
	 * @param mSupportSkillDto 補助スキルDto
	 */
	public static void minusSupportAp(UnitDto unitDto, MSupportSkillDto mSupportSkillDto){
		// AP is charged only if the skill is in the unit's own supportSkillList. The cost comes
		// from that list's entry, reduced through getSkillAp. intValue is used so the ids are
		// compared as numbers, not as boxed objects.
		if(unitDto.supportSkillList == null || mSupportSkillDto == null)
			return;

		for(MSupportSkillDto other : unitDto.supportSkillList){
			if(other.supportSkillId.intValue() != mSupportSkillDto.supportSkillId.intValue()){
				continue;
			}

			//AP消費
			unitDto.ap -= SkillUtil.getSkillAp(unitDto, other.ap);
			break;
		}
	}

	/**
	 * 戦闘スキル処理
	 * @param unitDto ユニットDto
	 * @param unitTarget 対象ユニットDto
	 */
	public static void effectBattleSkill(UnitDto unitDto, UnitDto unitTarget){
		//各状態異常耐性の抵抗
		if(isInvBattleSkill(unitDto, 7) && !CommonUtil.isRandomNum(100, unitTarget.resistPo + unitTarget.resistPoUp)){
			unitTarget.statusType = 1;
			unitTarget.statusTurn = 2;
		}
		if(isInvBattleSkill(unitDto, 8) && !CommonUtil.isRandomNum(100, unitTarget.resistPh + unitTarget.resistPhUp)){
			unitTarget.statusType = 2;
			unitTarget.statusTurn = 2;
		}
		if(isInvBattleSkill(unitDto, 9) && !CommonUtil.isRandomNum(100, unitTarget.resistSt + unitTarget.resistStUp)){
			unitTarget.statusType = 3;
			unitTarget.statusTurn = 2;
		}
		if(isInvBattleSkill(unitDto, 10) && !CommonUtil.isRandomNum(100, unitTarget.resistCu + unitTarget.resistCuUp)){
			unitTarget.statusType = 4;
			unitTarget.statusTurn = 2;
		}
		if(isInvBattleSkill(unitDto, 11) && !CommonUtil.isRandomNum(100, unitTarget.resistSi + unitTarget.resistSiUp)){
			unitTarget.statusType = 5;
			unitTarget.statusTurn = 2;
		}
		if(isInvBattleSkill(unitDto, 12) && !CommonUtil.isRandomNum(100, unitTarget.resistEl + unitTarget.resistElUp)){
			unitTarget.statusType = 6;
			unitTarget.statusTurn = 2;
		}

		// Living units on either side are counted, and the highest actForce strictly below the
		// target's is found. With more than two living units and a value found, the target is
		// placed just below it. For example, target 50 and others 30, 45 and 60 give winActForce
		// 45, so the target gets 44.
		if(isInvBattleSkill(unitDto, 50) && unitTarget.actForce > 0){
			int enemyCnt = 0;
			int winActForce = 0;
			for(UnitDto other : Global.battleInfoDto.unitList){
				if(other.deadFlg)
					continue;

				enemyCnt++;
				if(unitTarget.actForce > other.actForce){
					if(other.actForce > winActForce){
						winActForce = other.actForce;
					}
				}
			}
			if(enemyCnt > 2 && winActForce > 0){
				unitTarget.actForce = winActForce - 1;
			}
		}

		if(isInvBattleSkill(unitDto, 82)){
			unitTarget.actForce = -1;
		}

		if(isInvBattleSkill(unitDto, 52)){
			Global.battleDto.addHitRate += 100;
		}

		if(unitTarget.statusType == 6){
			//氷結中は命中率上昇
			Global.battleDto.addHitRate += 50;
		}

		// Debuff blocks use id 10000 plus the battle skill id. If a matching entry exists, only
		// its duration is reset to 2, so the debuff does not stack. Otherwise the reduction is
		// applied right away to the live Up fields and stored as a negative keep entry, so
		// execKeepSkill can reapply it. Skill 83 enters both the attack and the defence block.
		if(isInvBattleSkill(unitDto, 57)
				|| isInvBattleSkill(unitDto, 58)
				|| isInvBattleSkill(unitDto, 81)
				|| isInvBattleSkill(unitDto, 83)){	// 攻撃力低下
			Boolean overWrite = false;

			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitTarget.keepSupportSkillEffectList){
				if(keepSkillEffectDto.skillId == 10057
						|| keepSkillEffectDto.skillId == 10058
						|| keepSkillEffectDto.skillId == 10081
						|| keepSkillEffectDto.skillId == 10083){
					overWrite = true;
					keepSkillEffectDto.keepTurnCnt = 2;
				}
			}
			if(!overWrite){
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				// Attack reduction is 20% by default, 30% for 58 and 25% for 83. The first
				// matching id in check order decides. With pAtk 200 and skill 58, 60 is taken off.
				float pct = 0.2f;
				if(isInvBattleSkill(unitDto, 57)){
					keepSkillEffectDto.skillId = 10057;
				}else if(isInvBattleSkill(unitDto, 58)){
					keepSkillEffectDto.skillId = 10058;
					pct = 0.3f;
				}else if(isInvBattleSkill(unitDto, 81)){
					keepSkillEffectDto.skillId = 10081;
				}else if(isInvBattleSkill(unitDto, 83)){
					keepSkillEffectDto.skillId = 10083;
					pct = 0.25f;
				}
				keepSkillEffectDto.keepTurnCnt = 2;
				unitTarget.pAtkUp -= unitTarget.pAtk * pct;
				unitTarget.mAtkUp -= unitTarget.mAtk * pct;
				keepSkillEffectDto.pAtkUp = -(int)(unitTarget.pAtk * pct);
				keepSkillEffectDto.mAtkUp = -(int)(unitTarget.mAtk * pct);
				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
			}
		}
		if(isInvBattleSkill(unitDto, 59)
				|| isInvBattleSkill(unitDto, 60)
				|| isInvBattleSkill(unitDto, 73)
				|| isInvBattleSkill(unitDto, 83)){	// 防御力低下
			Boolean overWrite = false;

			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitTarget.keepSupportSkillEffectList){
				if(keepSkillEffectDto.skillId == 10059
						|| keepSkillEffectDto.skillId == 10060
						|| keepSkillEffectDto.skillId == 10073
						|| keepSkillEffectDto.skillId == 10083){
					overWrite = true;
					keepSkillEffectDto.keepTurnCnt = 2;
				}
			}
			if(!overWrite){
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				// Defence reduction is 20% for 59, 30% for 60 and 73, and 25% for 83, worked out
				// from the target's base defence.
				float pct;
				if(isInvBattleSkill(unitDto, 59)){
					keepSkillEffectDto.skillId = 10059;
					pct = 0.2f;
				}else if(isInvBattleSkill(unitDto, 60)){
					keepSkillEffectDto.skillId = 10060;
					pct = 0.3f;
				}else if(isInvBattleSkill(unitDto, 73)){
					keepSkillEffectDto.skillId = 10073;
					pct = 0.3f;
				}else if(isInvBattleSkill(unitDto, 83)){
					keepSkillEffectDto.skillId = 10083;
					pct = 0.25f;
				}else{
					pct = 0.2f;
				}
				keepSkillEffectDto.keepTurnCnt = 2;
				unitTarget.pDefUp -= unitTarget.pDef * pct;
				unitTarget.mDefUp -= unitTarget.mDef * pct;
				keepSkillEffectDto.pDefUp = -(int)(unitTarget.pDef * pct);
				keepSkillEffectDto.mDefUp = -(int)(unitTarget.mDef * pct);
				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
			}
		}
		if(isInvBattleSkill(unitDto, 61)
				|| isInvBattleSkill(unitDto, 62)){	// 命中率低下
			Boolean overWrite = false;

			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitTarget.keepSupportSkillEffectList){
				if(keepSkillEffectDto.skillId == 10061
						|| keepSkillEffectDto.skillId == 10062){
					overWrite = true;
					keepSkillEffectDto.keepTurnCnt = 2;
				}
			}
			if(!overWrite){
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				// Hit and avoid reductions are flat points, not percentages: 20 for the lower id
				// and 40 for the higher one.
				int pct = 20;
				if(isInvBattleSkill(unitDto, 61)){
					keepSkillEffectDto.skillId = 10061;
				}else if(isInvBattleSkill(unitDto, 62)){
					keepSkillEffectDto.skillId = 10062;
					pct = 40;
				}
				keepSkillEffectDto.keepTurnCnt = 2;
				unitTarget.hitUp -= pct;
				keepSkillEffectDto.hitUp = -pct;
				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
			}
		}
		if(isInvBattleSkill(unitDto, 63)
				|| isInvBattleSkill(unitDto, 64)){		// 回避率低下
			Boolean overWrite = false;

			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitTarget.keepSupportSkillEffectList){
				if(keepSkillEffectDto.skillId == 10063
						|| keepSkillEffectDto.skillId == 10064){
					overWrite = true;
					keepSkillEffectDto.keepTurnCnt = 2;
				}
			}
			if(!overWrite){
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				int pct = 20;
				if(isInvBattleSkill(unitDto, 63)){
					keepSkillEffectDto.skillId = 10063;
				}else if(isInvBattleSkill(unitDto, 64)){
					keepSkillEffectDto.skillId = 10064;
					pct = 40;
				}
				keepSkillEffectDto.keepTurnCnt = 2;
				unitTarget.avdUp -= pct;
				keepSkillEffectDto.avdUp = -pct;
				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
			}
		}
		if(isInvBattleSkill(unitDto, 65)){		// クリティカル無効化
			Boolean overWrite = false;

			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitTarget.keepSupportSkillEffectList){
				if(keepSkillEffectDto.skillId == 10065){
					overWrite = true;
					keepSkillEffectDto.keepTurnCnt = 3;
				}
			}
			if(!overWrite){
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				// Crit is cancelled by subtracting the target's full base crt for 3 turns. An
				// existing entry only has its duration reset to 3.
				int pct = unitTarget.crt;
				keepSkillEffectDto.skillId = 10065;
				keepSkillEffectDto.keepTurnCnt = 3;
				unitTarget.crtUp -= pct;
				keepSkillEffectDto.crtUp = -pct;
				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
			}
		}
		if(isInvBattleSkill(unitDto, 66)){	// 状態異常耐性低下
			Boolean overWrite = false;

			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitTarget.keepSupportSkillEffectList){
				if(keepSkillEffectDto.skillId == 10066){
					overWrite = true;
					keepSkillEffectDto.keepTurnCnt = 2;
				}
			}
			if(!overWrite){
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				// Skill 66 lowers all six status resistances by 100 each for 2 turns.
				keepSkillEffectDto.skillId = 10066;
				keepSkillEffectDto.keepTurnCnt = 2;
				unitTarget.resistPoUp -= 100;
				unitTarget.resistPhUp -= 100;
				unitTarget.resistStUp -= 100;
				unitTarget.resistCuUp -= 100;
				unitTarget.resistSiUp -= 100;
				unitTarget.resistElUp -= 100;
				keepSkillEffectDto.resistPoUp -= 100;
				keepSkillEffectDto.resistPhUp -= 100;
				keepSkillEffectDto.resistStUp -= 100;
				keepSkillEffectDto.resistCuUp -= 100;
				keepSkillEffectDto.resistSiUp -= 100;
				keepSkillEffectDto.resistElUp -= 100;
				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
			}
		}
		// Skill 78 enters all six elemental blocks, but when it alone triggers them the new entry
		// is stored under the single-element id, such as 10067. 87, 88 and 89 give a stronger
		// 80-point cut for fire, dark and water.
		if(isInvBattleSkill(unitDto, 67)
				|| isInvBattleSkill(unitDto, 78)
				|| isInvBattleSkill(unitDto, 87)){	// 火耐性低下
			Boolean overWrite = false;

			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitTarget.keepSupportSkillEffectList){
				if(keepSkillEffectDto.skillId == 10067
						|| keepSkillEffectDto.skillId == 10078
						|| keepSkillEffectDto.skillId == 10087){
					overWrite = true;
					keepSkillEffectDto.keepTurnCnt = 2;
				}
			}
			if(!overWrite){
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				keepSkillEffectDto.keepTurnCnt = 2;
				if(isInvBattleSkill(unitDto, 87)){
					keepSkillEffectDto.skillId = 10087;
					unitTarget.resistFiUp -= 80;
					keepSkillEffectDto.resistFiUp = -80;
				}else{
					keepSkillEffectDto.skillId = 10067;
					unitTarget.resistFiUp -= 50;
					keepSkillEffectDto.resistFiUp = -50;
				}
				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
			}
		}
		if(isInvBattleSkill(unitDto, 68)
				|| isInvBattleSkill(unitDto, 78)
				|| isInvBattleSkill(unitDto, 89)){	// 水耐性低下
			Boolean overWrite = false;

			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitTarget.keepSupportSkillEffectList){
				if(keepSkillEffectDto.skillId == 10068
						|| keepSkillEffectDto.skillId == 10078
						|| keepSkillEffectDto.skillId == 10089){
					overWrite = true;
					keepSkillEffectDto.keepTurnCnt = 2;
				}
			}
			if(!overWrite){
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				if(isInvBattleSkill(unitDto, 89)){
					keepSkillEffectDto.skillId = 10089;
					unitTarget.resistWaUp -= 80;
					keepSkillEffectDto.resistWaUp = -80;
				}else{
					keepSkillEffectDto.skillId = 10068;
					unitTarget.resistWaUp -= 50;
					keepSkillEffectDto.resistWaUp = -50;
				}
				keepSkillEffectDto.keepTurnCnt = 2;
				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
			}
		}
		if(isInvBattleSkill(unitDto, 69)
				|| isInvBattleSkill(unitDto, 78)){	// 雷耐性低下
			Boolean overWrite = false;

			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitTarget.keepSupportSkillEffectList){
				if(keepSkillEffectDto.skillId == 10069
						|| keepSkillEffectDto.skillId == 10078){
					overWrite = true;
					keepSkillEffectDto.keepTurnCnt = 2;
				}
			}
			if(!overWrite){
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				keepSkillEffectDto.skillId = 10069;
				keepSkillEffectDto.keepTurnCnt = 2;
				unitTarget.resistThUp -= 50;
				keepSkillEffectDto.resistThUp = -50;
				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
			}
		}
		if(isInvBattleSkill(unitDto, 70)
				|| isInvBattleSkill(unitDto, 78)){	// 風耐性低下
			Boolean overWrite = false;

			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitTarget.keepSupportSkillEffectList){
				if(keepSkillEffectDto.skillId == 10070
						|| keepSkillEffectDto.skillId == 10078){
					overWrite = true;
					keepSkillEffectDto.keepTurnCnt = 2;
				}
			}
			if(!overWrite){
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				keepSkillEffectDto.skillId = 10070;
				keepSkillEffectDto.keepTurnCnt = 2;
				unitTarget.resistWiUp -= 50;
				keepSkillEffectDto.resistWiUp = -50;
				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
			}
		}
		if(isInvBattleSkill(unitDto, 71)
				|| isInvBattleSkill(unitDto, 78)
				|| isInvBattleSkill(unitDto, 88)){	// 闇耐性低下
			Boolean overWrite = false;

			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitTarget.keepSupportSkillEffectList){
				if(keepSkillEffectDto.skillId == 10071
						|| keepSkillEffectDto.skillId == 10078
						|| keepSkillEffectDto.skillId == 10088){
					overWrite = true;
					keepSkillEffectDto.keepTurnCnt = 2;
				}
			}
			if(!overWrite){
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				if(isInvBattleSkill(unitDto, 88)){
					keepSkillEffectDto.skillId = 10088;
					unitTarget.resistDaUp -= 80;
					keepSkillEffectDto.resistDaUp = -80;
				}else{
					keepSkillEffectDto.skillId = 10071;
					unitTarget.resistDaUp -= 50;
					keepSkillEffectDto.resistDaUp = -50;
				}
				keepSkillEffectDto.keepTurnCnt = 2;
				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
			}
		}
		if(isInvBattleSkill(unitDto, 72)
				|| isInvBattleSkill(unitDto, 78)){	// 光耐性低下
			Boolean overWrite = false;

			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			for(KeepSkillEffectDto keepSkillEffectDto : unitTarget.keepSupportSkillEffectList){
				if(keepSkillEffectDto.skillId == 10072
						|| keepSkillEffectDto.skillId == 10078){
					overWrite = true;
					keepSkillEffectDto.keepTurnCnt = 2;
				}
			}
			if(!overWrite){
				KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
				keepSkillEffectDto.skillId = 10072;
				keepSkillEffectDto.keepTurnCnt = 2;
				unitTarget.resistLiUp -= 50;
				keepSkillEffectDto.resistLiUp = -50;
				unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
			}
		}
		// Unlike the other blocks, skill 95 assigns rather than subtracts: each elemental Up is
		// set to minus the base value, which cancels the base resistance. A new 3-turn entry is
		// added on every hit without checking for an existing one.
		if(isInvBattleSkill(unitDto, 95)){		// 属性耐性無効化
			if(null == unitTarget.keepSupportSkillEffectList){
				unitTarget.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
			}
			KeepSkillEffectDto keepSkillEffectDto = new KeepSkillEffectDto();
			keepSkillEffectDto.skillId = 10095;
			keepSkillEffectDto.keepTurnCnt = 3;
			unitTarget.resistFiUp = -unitTarget.resistFi;
			unitTarget.resistWaUp = -unitTarget.resistWa;
			unitTarget.resistThUp = -unitTarget.resistTh;
			unitTarget.resistWiUp = -unitTarget.resistWi;
			unitTarget.resistDaUp = -unitTarget.resistDa;
			unitTarget.resistLiUp = -unitTarget.resistLi;
			keepSkillEffectDto.resistFiUp = -unitTarget.resistFi;
			keepSkillEffectDto.resistWaUp = -unitTarget.resistWa;
			keepSkillEffectDto.resistThUp = -unitTarget.resistTh;
			keepSkillEffectDto.resistWiUp = -unitTarget.resistWi;
			keepSkillEffectDto.resistDaUp = -unitTarget.resistDa;
			keepSkillEffectDto.resistLiUp = -unitTarget.resistLi;
			unitTarget.keepSupportSkillEffectList.add(keepSkillEffectDto);
		}
		// Reflection is decided by the defender's list, not the attacker's, and sets a flag on the
		// shared battle record.
		if(isInvBattleSkill(unitTarget, 93)){	// 反射処理
			Global.battleDto.isReflect = true;
		}

		// 状態異常付与
		if(isPassiveSkill(unitDto, 67) && CommonUtil.isRandomNum(100, 30)
				&& !CommonUtil.isRandomNum(100, unitTarget.resistPo + unitTarget.resistPoUp)){
			unitTarget.statusType = 1;
			unitTarget.statusTurn = 2;
		}

		if(isPassiveSkill(unitDto, 68) && CommonUtil.isRandomNum(100, 30)
				&& !CommonUtil.isRandomNum(100, unitTarget.resistPh + unitTarget.resistPhUp)){
			unitTarget.statusType = 2;
			unitTarget.statusTurn = 2;
		}

		if(isPassiveSkill(unitDto, 69) && CommonUtil.isRandomNum(100, 30)
				&& !CommonUtil.isRandomNum(100, unitTarget.resistSt + unitTarget.resistStUp)){
			unitTarget.statusType = 3;
			unitTarget.statusTurn = 2;
		}

		if(isPassiveSkill(unitDto, 70) && CommonUtil.isRandomNum(100, 30)
				&& !CommonUtil.isRandomNum(100, unitTarget.resistCu + unitTarget.resistCuUp)){
			unitTarget.statusType = 4;
			unitTarget.statusTurn = 2;
		}

		if(isPassiveSkill(unitDto, 71) && CommonUtil.isRandomNum(100, 30)
				&& !CommonUtil.isRandomNum(100, unitTarget.resistSi + unitTarget.resistSiUp)){
			unitTarget.statusType = 5;
			unitTarget.statusTurn = 2;
		}

		if(isPassiveSkill(unitDto, 72) && CommonUtil.isRandomNum(100, 30)
				&& !CommonUtil.isRandomNum(100, unitTarget.resistEl + unitTarget.resistElUp)){
			unitTarget.statusType = 6;
			unitTarget.statusTurn = 2;
		}

		if(isPassiveSkill(unitDto, 75)){
			//命中率UP
			Global.battleDto.addHitRate += 30;
		}

		// Passive 106 on the defender sets the block flag when nextInt(10) returns 0.
		if(isPassiveSkill(unitTarget, 106)){
			if(CommonUtil.random.nextInt(10) == 0){
				Global.battleDto.isBlock = true;
			}
		}
	}

	/**
	 * 補助スキルAP計算
	 * @param unitDto ユニットDto
	 * @param downApPot 消費AP
	 * @return 軽減後の消費AP
	 */
	public static int getSkillAp(UnitDto unitDto, int downApPot) {
		// Reductions are applied in order on the remaining cost, using integer division. For
		// example, with 100 AP, passive 76 leaves 100 - 10 = 90, passive 77 then leaves 90 - 18 =
		// 72, and decreaseAp 0.2 gives (int)(72 - 14.4) = 57.
		int resApPot = downApPot;

		// 補助スキル低下処理
		if(isPassiveSkill(unitDto, 76)){
			resApPot -= resApPot / 10;	// AP消費10%カット
		}

		if(isPassiveSkill(unitDto, 77)){
			resApPot -= resApPot / 5;	// AP消費20%カット
		}

		if(unitDto.decreaseAp > 0){
			resApPot = (int)((float)resApPot - (float)resApPot * unitDto.decreaseAp);
		}

        return resApPot;
	}

	/**
	 * スキル攻撃力増加
	 * @param unitDto ユニットDto
	 * @return スキル攻撃力
	 */
	public static int getSkillAtk(UnitDto unitDto) {
		// Skill attack starts from the equipped attack skill's value plus skillAtkUp, which
		// passive 103 auras raise, and passives 78 and 79 add flat amounts. Both can apply, for a
		// total of +300.
		int atk = unitDto.atkSkillDto.getAtk() + unitDto.skillAtkUp;

		// スキル攻撃力増加処理
		if(SkillUtil.isPassiveSkill(unitDto, 78)){
			atk += 100;
		}
		if(SkillUtil.isPassiveSkill(unitDto, 79)){
			atk += 200;
		}

        return atk;
	}

	/**
	 * スキル名の取得
	 * @param skillId スキルID
	 * @param skillType スキルタイプ(1:戦闘 2:支援 3:パッシブ)
	 */
	public static String getSkillName(int skillId, int skillType){
		// Looks up the name in the master map for the type. Types other than 1, 2 and 3 give "-".
		if(skillType == 1){
			return Global.mBattleSkillDtoMap.get(skillId).name;
		}else if(skillType == 2){
			return Global.mSupportSkillDtoMap.get(skillId).name;
		}else if(skillType == 3){
			return Global.mPassiveSkillDtoMap.get(skillId).name;
		}
		return "-";
	}

	/**
	 * スキル名のテキストカラー設定
	 * @param context コンテキスト
	 * @param txtSkill スキルテキスト
	 * @param skillType スキルタイプ(1:戦闘 2:支援 3:パッシブ)
	 */
	public static void setSkillNameColor(Context context, TextView txtSkill, int skillType){
		// A missing view or type 0 leaves the color unchanged, and so does any type other than 1,
		// 2 or 3. Colors come from the app's color resources.
		if(txtSkill == null || skillType == 0){
			return;
		}
		if(skillType == 1){
			txtSkill.setTextColor(context.getResources().getColor(R.color.skill_battle));
		}else if(skillType == 2){
			txtSkill.setTextColor(context.getResources().getColor(R.color.skill_support));
		}else if(skillType == 3){
			txtSkill.setTextColor(context.getResources().getColor(R.color.skill_passive));
		}
	}
}
