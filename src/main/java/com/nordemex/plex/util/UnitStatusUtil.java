/*
 * Builds ready-for-battle UnitDto objects and converts them to and from transport form. Sources
 * are the player's units, stage enemies, randomly generated dungeon enemies and units exchanged
 * during an online fight. Each loader queries the DAOs and passes every raw row to setUnitInfo,
 * which layers master, owned or deployment values, skills, passives and bonuses in a fixed order
 * and attaches a motion object found by reflection. For fights, convertFightUnitData and
 * convertFightDebuffData produce UnitData and DebuffData, and setAllyFightUnitData and
 * getEnemyFightUnitData read Base64-encoded JSON of those types back into UnitDto objects. Global
 * supplies the current user, the unit-match bonus list and the skill maps, while
 * setDungeonUnitLvup applies random per-level growth to a stored dungeon unit.
 */
package com.nordemex.plex.util;

import android.content.Context;

import com.google.gson.Gson;
import com.nordemex.plex.api.response.child.DebuffData;
import com.nordemex.plex.api.response.child.FightUnit;
import com.nordemex.plex.api.response.child.UnitData;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.constant.SkillEnums.PassivePlusKind;
import com.nordemex.plex.constant.SkillEnums.PassiveValType;
import com.nordemex.plex.constant.SkillEnums.SkillKind;
import com.nordemex.plex.dao.AchieveDao;
import com.nordemex.plex.dao.SkillDao;
import com.nordemex.plex.dao.UnitDao;
import com.nordemex.plex.dao.entity.MUnitDao;
import com.nordemex.plex.dao.entity.TEquipDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dto.AchieveDto;
import com.nordemex.plex.dto.AtkSkillDto;
import com.nordemex.plex.dto.ConditionDto;
import com.nordemex.plex.dto.EquipDto;
import com.nordemex.plex.dto.KeepSkillEffectDto;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MDeployDto;
import com.nordemex.plex.dto.entity.MPassiveSkillDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;
import com.nordemex.plex.dto.entity.MUnitDto;
import com.nordemex.plex.dto.entity.MUnitMatchDto;
import com.nordemex.plex.dto.entity.TDungeonUnitDto;
import com.nordemex.plex.view.motion.UnitMotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * Stateless holder of static methods; every returned unit is built fresh per call, but several
 * methods read lookups held in Global and mutate objects passed in.
 */
public class UnitStatusUtil {

	/**
	 * ユニット情報をセットします
	 * @param src
	 * @param skillList
	 * @param pos_x
	 * @param pos_y
	 * @param assistSrc
	 * @param assistSkillFlg
	 * @param achieveDtoList
	 * @param mUnitMatchDtoList
	 * @return
	 */
	private static UnitDto setUnitInfo(UnitDto src, List<EquipDto> equipList, List<SkillDto> skillList, int pos_x, int pos_y, UnitDto assistSrc, boolean assistSkillFlg, List<AchieveDto> achieveDtoList, List<MUnitMatchDto> mUnitMatchDtoList) {
		// Builds a new UnitDto instead of editing src, sharing src's master, party, owned-unit,
		// dungeon and deploy objects and the achievement and match lists by reference. Order
		// matters: skills are registered first, the stat passes follow, and hpMax, apMax and
		// baseMove are captured only after every addition.
		UnitDto unit = new UnitDto();
		unit.achieveDtoList      = achieveDtoList;
		unit.mUnitMatchDtoList   = mUnitMatchDtoList;
		// Every list starts empty on the new unit, independent of whatever src carried.
		unit.atkSkillDto         = new AtkSkillDto();
		unit.skillDtoList        = new ArrayList<>();
		unit.battleSkillList     = new ArrayList<>();
		unit.supportSkillList    = new ArrayList<>();
		unit.passiveSkillList    = new ArrayList<>();

		/* マスタ設定 */
		unit.mUnitDto = src.mUnitDto;
		// The normal attack copies master values. Only its level depends on the source:
		// tUnitDto.aSkillLv for owned units or mDeployDto.aSkillLv for deployed ones, and it is
		// left unset when neither is present.
		unit.atkSkillDto.name     = unit.mUnitDto.aSkillName;
		unit.atkSkillDto.sp       = unit.mUnitDto.aSkillSp;
		unit.atkSkillDto.type     = unit.mUnitDto.aSkillType;
		unit.atkSkillDto.atk      = unit.mUnitDto.aSkillAtk;
		unit.atkSkillDto.hitCnt   = unit.mUnitDto.aSkillHitCnt;
		unit.atkSkillDto.attr     = unit.mUnitDto.aSkillAttr;
		unit.atkSkillDto.from     = unit.mUnitDto.aSkillFrom;
		unit.atkSkillDto.to       = unit.mUnitDto.aSkillTo;
		unit.atkSkillDto.atkUp    = unit.mUnitDto.aSkillAtkUp;

		// Party data and its flag are copied only when src has a party row, so units loaded
		// outside a party keep the new object's defaults.
		if (src.tPartyDto != null) {
			unit.tPartyDto = src.tPartyDto;
			unit.partyFlg = src.partyFlg;
		}

		// Everything up to the deploy block, including skills, equipment and the assist partner,
		// applies only when src carries owned-unit data.
		if (src.tUnitDto != null) {
			unit.tUnitDto = src.tUnitDto;
			unit.atkSkillDto.lv = unit.tUnitDto.aSkillLv;
			unit.tDungeonUnitDto = src.tDungeonUnitDto;
			
			/* ユニットスキル */
			if (skillList != null) {
				// The skill list holds rows for many units; only rows whose unitId equals this
				// unit's master unitId are registered, with the row's tid and the Normal kind.
				for (SkillDto s : skillList) {
					if (unit.mUnitDto.unitId == s.unitId) {
						SkillUtil.addUnitSkillDtoList(unit, s.tid, s.skillId, s.skillType, s.skillLv, SkillKind.Normal.getValue(), false);
					}
				}
			}

			/* 装備スキル・ユニット装備・装備 */
			if (equipList != null) {

				/* 装備スキル追加 */
				int equip1Id = 0;
				// Equipment slots are resolved by comparing equipId1 and equipId2 against each
				// EquipDto's master equipId; if both ids match the same entry, both slots point to
				// it.
				int equip2Id = 0;
				if (src.tUnitDto != null) {
					equip1Id = src.tUnitDto.equipId1;
					equip2Id = src.tUnitDto.equipId2;
				}
				for (EquipDto e : equipList) {
					if (equip1Id == e.mEquipDto.equipId) {
						unit.equipDto1 = e;
					}
					if (equip2Id == e.mEquipDto.equipId) {
						unit.equipDto2 = e;
					}
				}
				// Slot 0 registers skills with the Equip1 kind and slot 1 with the Equip2 kind, so
				// the slot a skill came from stays recorded. An empty slot leaves equipDto null
				// and adds nothing.
				for (int i = 0 ; i < 2 ; i++){
					EquipDto equipDto = null;
					int kind = 0;
					if (i == 0 && unit.equipDto1 != null) {
						kind = SkillKind.Equip1.getValue();
						equipDto = unit.equipDto1;
					}
					else if (i == 1 && unit.equipDto2 != null) {
						kind = SkillKind.Equip2.getValue();
						equipDto = unit.equipDto2;
					}
					if (equipDto != null) {
						// The item's master skill is added unconditionally, followed by up to
						// three per-item skills from tEquipDto.
						SkillDto sd = new SkillDto();
						sd.skillId   = equipDto.mEquipDto.skillId;
						sd.skillType = equipDto.mEquipDto.skillType;
						sd.skillLv   = equipDto.mEquipDto.lv;
						sd.skillKind = kind;
						SkillUtil.addUnitSkillDtoList(unit, 0, sd.skillId, sd.skillType, sd.skillLv, sd.skillKind, false);
						for (int j = 0 ; j < 3 ; j++) {
							sd = new SkillDto();
							if (j == 0) {
								sd.skillId   = equipDto.tEquipDto.skillId1;
								sd.skillType = equipDto.tEquipDto.skillType1;
								sd.skillLv   = equipDto.tEquipDto.lv1;
							}
							else if (j == 1) {
								sd.skillId   = equipDto.tEquipDto.skillId2;
								sd.skillType = equipDto.tEquipDto.skillType2;
								sd.skillLv   = equipDto.tEquipDto.lv2;
							}
							else if (j == 2) {
								sd.skillId   = equipDto.tEquipDto.skillId3;
								sd.skillType = equipDto.tEquipDto.skillType3;
								sd.skillLv   = equipDto.tEquipDto.lv3;
							}
							sd.skillKind = kind;
							// A per-item slot with skillId 0 or less counts as empty; an item with
							// skillId1 = 12 and the other two at 0 contributes its master skill
							// plus one extra.
							if (sd.skillId > 0) {
								SkillUtil.addUnitSkillDtoList(unit, 0, sd.skillId, sd.skillType, sd.skillLv, sd.skillKind, false);
							}
						}
					}
				}
			}

			/* アシスト設定 */
			if (assistSrc != null) {
				// The partner is built by a recursive call with assistSrc null and assistSkillFlg
				// false, so recursion stops after one level and the partner has no partner of its
				// own. It shares the same equipment, skill, achievement and match lists.
				unit.assistUnitDto = setUnitInfo(assistSrc, equipList, skillList, pos_x, pos_y, null, false, achieveDtoList, mUnitMatchDtoList);
				// Assist counts are crossed. The main unit's maximum uses the partner's master
				// assistCnt plus the partner's level over 20, and the partner's maximum uses the
				// main unit's master assistCnt plus the main unit's level over 20. Integer
				// division drops remainders, so partner assistCnt 2 at level 45 gives 2 + 2 = 4.
				unit.assistMaxCnt = unit.assistUnitDto.mUnitDto.assistCnt + unit.assistUnitDto.lv / 20;
				// The current count starts at its maximum.
				unit.assistCnt = unit.assistMaxCnt;
				unit.assistUnitDto.assistMaxCnt = unit.mUnitDto.assistCnt + unit.tUnitDto.lv / 20;
				unit.assistUnitDto.assistCnt = unit.assistUnitDto.assistMaxCnt;

				/* アシストスキル追加 */
				if (assistSkillFlg) {
					// With assistSkillFlg set, each unit receives the other's master assist skill
					// with the Assist kind: the main unit gets the partner's and the partner gets
					// the main unit's.
					SkillUtil.addUnitSkillDtoList(unit, 0, assistSrc.mUnitDto.assistSkillId, assistSrc.mUnitDto.assistSkillType, assistSrc.mUnitDto.assistSkillLv, SkillKind.Assist.getValue(), false);
					SkillUtil.addUnitSkillDtoList(unit.assistUnitDto, 0, unit.mUnitDto.assistSkillId, unit.mUnitDto.assistSkillType, unit.mUnitDto.assistSkillLv, SkillKind.Assist.getValue(), false);                	
				}
			}
		}

		/* デプロイ設定 */
		if (src.mDeployDto != null) {
			// A src with deploy data is marked as an enemy and its seven deploy skill slots are
			// registered in order with the Normal kind. A src carrying both owned and deploy data
			// goes through both branches.
			unit.mDeployDto = src.mDeployDto;
			unit.atkSkillDto.lv = unit.mDeployDto.aSkillLv;
			unit.enemyFlg = true;

			/* スキルを追加 */
			int kind = SkillKind.Normal.getValue();
			// No skillId check is made before these calls, so how an empty slot is treated is left
			// to addUnitSkillDtoList.
			SkillUtil.addUnitSkillDtoList(unit, 0, unit.mDeployDto.skillId1, unit.mDeployDto.skillType1, unit.mDeployDto.skillLv1, kind, false);
			SkillUtil.addUnitSkillDtoList(unit, 0, unit.mDeployDto.skillId2, unit.mDeployDto.skillType2, unit.mDeployDto.skillLv2, kind, false);
			SkillUtil.addUnitSkillDtoList(unit, 0, unit.mDeployDto.skillId3, unit.mDeployDto.skillType3, unit.mDeployDto.skillLv3, kind, false);
			SkillUtil.addUnitSkillDtoList(unit, 0, unit.mDeployDto.skillId4, unit.mDeployDto.skillType4, unit.mDeployDto.skillLv4, kind, false);
			SkillUtil.addUnitSkillDtoList(unit, 0, unit.mDeployDto.skillId5, unit.mDeployDto.skillType5, unit.mDeployDto.skillLv5, kind, false);
			SkillUtil.addUnitSkillDtoList(unit, 0, unit.mDeployDto.skillId6, unit.mDeployDto.skillType6, unit.mDeployDto.skillLv6, kind, false);
			SkillUtil.addUnitSkillDtoList(unit, 0, unit.mDeployDto.skillId7, unit.mDeployDto.skillType7, unit.mDeployDto.skillLv7, kind, false);
		}

		/* 位置情報 */
		unit.posX = pos_x;
		unit.posY = pos_y;
		unit.tmpPosX = pos_x;
		unit.tmpPosY = pos_y;

		/* 基礎ステータス */
		unit.name    = unit.mUnitDto.name;
		unit.move    = unit.mUnitDto.move;
		unit.resistFi = unit.mUnitDto.resistFi;
		unit.resistWa = unit.mUnitDto.resistWa;
		unit.resistTh = unit.mUnitDto.resistTh;
		unit.resistWi = unit.mUnitDto.resistWi;
		unit.resistDa = unit.mUnitDto.resistDa;
		unit.resistLi = unit.mUnitDto.resistLi;
		unit.resistPo = unit.mUnitDto.resistPo;
		unit.resistPh = unit.mUnitDto.resistPh;
		unit.resistSt = unit.mUnitDto.resistSt;
		unit.resistCu = unit.mUnitDto.resistCu;
		unit.resistSi = unit.mUnitDto.resistSi;
		unit.resistEl = unit.mUnitDto.resistEl;
		unit.atkSizeFrom   = unit.mUnitDto.aSkillFrom;
		unit.atkSizeTo     = unit.mUnitDto.aSkillTo;
		unit.masterAttr  = unit.mUnitDto.aSkillAttr;
		unit.attr        = unit.masterAttr;

		/* ユニットステータス加算 */
		if (unit.tUnitDto != null) {
			// Owned stats are the tUnitDto base plus its glow increment, e.g. hp 800 with glowHp
			// 120 gives 920 before passives. sp is copied but has no glow term.
			unit.lv  = unit.tUnitDto.lv;
			unit.sp  = unit.tUnitDto.sp;
			unit.hp  = unit.tUnitDto.hp;
			unit.ap  = unit.tUnitDto.ap;
			unit.pAtk = unit.tUnitDto.pAtk;
			unit.mAtk = unit.tUnitDto.mAtk;
			unit.pDef = unit.tUnitDto.pDef;
			unit.mDef = unit.tUnitDto.mDef;
			unit.hit = unit.tUnitDto.hit;
			unit.avd = unit.tUnitDto.avd;
			unit.crt = unit.tUnitDto.crt;
			unit.hp += unit.tUnitDto.glowHp;
			unit.ap += unit.tUnitDto.glowAp;
			unit.pAtk += unit.tUnitDto.glowPAtk;
			unit.mAtk += unit.tUnitDto.glowMAtk;
			unit.pDef += unit.tUnitDto.glowPDef;
			unit.mDef += unit.tUnitDto.glowMDef;
			unit.hit += unit.tUnitDto.glowHit;
			unit.avd += unit.tUnitDto.glowAvd;
			unit.crt += unit.tUnitDto.glowCrt;
		}

		/* デプロイステータス加算 */
		if (unit.mDeployDto != null) {
			// Deploy values replace name, position, lv, hp, attacks, defences, hit, avd and crt
			// outright, but resistances are added to the master values. ap, sp and move are not
			// touched here and keep what earlier steps set.
			unit.name = unit.mDeployDto.name;
			unit.posX = unit.mDeployDto.posX;
			unit.posY = unit.mDeployDto.posY;
			unit.tmpPosX = unit.posX;
			unit.tmpPosY = unit.posY;
			unit.lv   = unit.mDeployDto.lv;
			unit.hp   = unit.mDeployDto.hp;
			unit.pAtk  = unit.mDeployDto.pAtk;
			unit.mAtk  = unit.mDeployDto.mAtk;
			unit.pDef  = unit.mDeployDto.pDef;
			unit.mDef  = unit.mDeployDto.mDef;
			unit.hit  = unit.mDeployDto.hit;
			unit.avd  = unit.mDeployDto.avd;
			unit.crt  = unit.mDeployDto.crt;
			unit.resistFi += unit.mDeployDto.resistFi;
			unit.resistWa += unit.mDeployDto.resistWa;
			unit.resistTh += unit.mDeployDto.resistTh;
			unit.resistWi += unit.mDeployDto.resistWi;
			unit.resistDa += unit.mDeployDto.resistDa;
			unit.resistLi += unit.mDeployDto.resistLi;
			unit.resistPo += unit.mDeployDto.resistPo;
			unit.resistPh += unit.mDeployDto.resistPh;
			unit.resistSt += unit.mDeployDto.resistSt;
			unit.resistCu += unit.mDeployDto.resistCu;
			unit.resistSi += unit.mDeployDto.resistSi;
			unit.resistEl += unit.mDeployDto.resistEl;
		}

		/* パッシブスキル加算(実数) */
		unit.hp   += SkillUtil.getPassiveStatusPoint(PassivePlusKind.Hp,   PassiveValType.Val, unit);
		unit.ap   += SkillUtil.getPassiveStatusPoint(PassivePlusKind.Ap,   PassiveValType.Val, unit);
		unit.pAtk += SkillUtil.getPassiveStatusPoint(PassivePlusKind.PAtk, PassiveValType.Val, unit);
		unit.mAtk += SkillUtil.getPassiveStatusPoint(PassivePlusKind.MAtk, PassiveValType.Val, unit);
		unit.pDef += SkillUtil.getPassiveStatusPoint(PassivePlusKind.PDef, PassiveValType.Val, unit);
		unit.mDef += SkillUtil.getPassiveStatusPoint(PassivePlusKind.MDef, PassiveValType.Val, unit);
		unit.hit  += SkillUtil.getPassiveStatusPoint(PassivePlusKind.Hit,  PassiveValType.Val, unit);
		unit.avd  += SkillUtil.getPassiveStatusPoint(PassivePlusKind.Avd,  PassiveValType.Val, unit);
		unit.crt  += SkillUtil.getPassiveStatusPoint(PassivePlusKind.Crt,  PassiveValType.Val, unit);
		unit.move += SkillUtil.getPassiveStatusPoint(PassivePlusKind.Move, PassiveValType.Val, unit);
		unit.resistFi += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistFi, PassiveValType.Val, unit);
		unit.resistWa += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistWa, PassiveValType.Val, unit);
		unit.resistTh += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistTh, PassiveValType.Val, unit);
		unit.resistWi += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistWi, PassiveValType.Val, unit);
		unit.resistDa += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistDa, PassiveValType.Val, unit);
		unit.resistLi += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistLi, PassiveValType.Val, unit);
		unit.resistPo += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistPo, PassiveValType.Val, unit);
		unit.resistPh += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistPh, PassiveValType.Val, unit);
		unit.resistSt += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistSt, PassiveValType.Val, unit);
		unit.resistCu += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistCu, PassiveValType.Val, unit);
		unit.resistSi += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistSi, PassiveValType.Val, unit);
		unit.resistEl += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistEl, PassiveValType.Val, unit);

		/* 主人ボーナス加算 */
		if (unit.tUnitDto != null) {

			/* エフォートステータス */
			if (achieveDtoList != null) {
				// Every achievement in the list adds its values in full, so the bonuses stack, and
				// the same list applies to every unit built in one call.
				for (AchieveDto achieve : achieveDtoList) {
					unit.hp += achieve.mAchieveDto.hp;
					unit.ap += achieve.mAchieveDto.ap;
					unit.pAtk += achieve.mAchieveDto.pAtk;
					unit.mAtk += achieve.mAchieveDto.mAtk;
					unit.pDef += achieve.mAchieveDto.pDef;
					unit.mDef += achieve.mAchieveDto.mDef;
					unit.hit += achieve.mAchieveDto.hit;
					unit.avd += achieve.mAchieveDto.avd;
					unit.crt += achieve.mAchieveDto.crt;						
				}				
			}

			/* 職人ボーナス */
			if (mUnitMatchDtoList != null) {
				// getAllyUnitList has already filtered this list to qualifying entries, so each
				// entry here simply adds its stats.
				for (MUnitMatchDto mUnitMatchDto : mUnitMatchDtoList) {
					unit.hp += mUnitMatchDto.hp;
					unit.ap += mUnitMatchDto.ap;
					unit.pAtk += mUnitMatchDto.pAtk;
					unit.mAtk += mUnitMatchDto.mAtk;
					unit.pDef += mUnitMatchDto.pDef;
					unit.mDef += mUnitMatchDto.mDef;
					unit.hit += mUnitMatchDto.hit;
					unit.avd += mUnitMatchDto.avd;
					unit.crt += mUnitMatchDto.crt;						
				}				
			}
		}

		/* パッシブスキル加算(%) */
		unit.hp   += SkillUtil.getPassiveStatusPoint(PassivePlusKind.Hp,   PassiveValType.Per, unit);
		unit.ap   += SkillUtil.getPassiveStatusPoint(PassivePlusKind.Ap,   PassiveValType.Per, unit);
		unit.pAtk += SkillUtil.getPassiveStatusPoint(PassivePlusKind.PAtk, PassiveValType.Per, unit);
		unit.mAtk += SkillUtil.getPassiveStatusPoint(PassivePlusKind.MAtk, PassiveValType.Per, unit);
		unit.pDef += SkillUtil.getPassiveStatusPoint(PassivePlusKind.PDef, PassiveValType.Per, unit);
		unit.mDef += SkillUtil.getPassiveStatusPoint(PassivePlusKind.MDef, PassiveValType.Per, unit);
		unit.hit  += SkillUtil.getPassiveStatusPoint(PassivePlusKind.Hit,  PassiveValType.Per, unit);
		unit.avd  += SkillUtil.getPassiveStatusPoint(PassivePlusKind.Avd,  PassiveValType.Per, unit);
		unit.crt  += SkillUtil.getPassiveStatusPoint(PassivePlusKind.Crt,  PassiveValType.Per, unit);
		unit.move += SkillUtil.getPassiveStatusPoint(PassivePlusKind.Move, PassiveValType.Per, unit);
		unit.resistFi += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistFi, PassiveValType.Per, unit);
		unit.resistWa += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistWa, PassiveValType.Per, unit);
		unit.resistTh += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistTh, PassiveValType.Per, unit);
		unit.resistWi += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistWi, PassiveValType.Per, unit);
		unit.resistDa += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistDa, PassiveValType.Per, unit);
		unit.resistLi += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistLi, PassiveValType.Per, unit);
		unit.resistPo += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistPo, PassiveValType.Per, unit);
		unit.resistPh += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistPh, PassiveValType.Per, unit);
		unit.resistSt += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistSt, PassiveValType.Per, unit);
		unit.resistCu += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistCu, PassiveValType.Per, unit);
		unit.resistSi += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistSi, PassiveValType.Per, unit);
		unit.resistEl += SkillUtil.getPassiveStatusPoint(PassivePlusKind.ResistEl, PassiveValType.Per, unit);

		/* 初期値保存 */
		unit.hpMax = unit.hp;
		unit.apMax = unit.ap;
		unit.baseMove = unit.move;

		/* ユニークスキル設定 */
		if (SkillUtil.isPassiveSkill(unit, 65)) {
			unit.hpRecUp += 500;
		}
		if (SkillUtil.isPassiveSkill(unit, 66)) {
			unit.hpRecUp += 1500;
		}

		/* ユニットのモーションをセット */
		try {
			// The motion class is named from the unit id zero-padded to three digits: unitId 7
			// loads UnitMotion007 and unitId 123 loads UnitMotion123. A failed lookup or cast is
			// printed and swallowed, and the unit is still returned, without a motion.
			unit.unitMotion = (UnitMotion)Class.forName("com.nordemex.plex.view.motion.UnitMotion" + String.format("%03d", src.mUnitDto.unitId)).newInstance();
			unit.unitMotion.setUnitDto(unit);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return unit;
	}

	/**
	 * 指定のユニットを取得します。データは所持ユニット用になります。
	 * @param context
	 * @param generalId
	 * @return
	 */
	public static UnitDto getAllyUnit(Context context, int generalId) {
		// Passes no secGeneralId, so the flat branch of getAllyUnitList is used. The result must
		// be non-empty, since get(0) on an empty list throws IndexOutOfBoundsException.
		return getAllyUnitList(context, null, generalId, false, 0, 0).get(0);
	}

	/**
	 * 所持ユニットを取得します。
	 * @param context
	 * @param secGeneralId
	 * @param generalId
	 * @param assistSkillFlg true:アシスト済をセット false:アシスト無しをセット
	 * @param pos_x
	 * @param pos_y
	 * @return
	 */
	public static List<UnitDto> getAllyUnitList(Context context, Integer secGeneralId, Integer generalId, boolean assistSkillFlg, int pos_x, int pos_y) {
		// Overload that always reads the normal party tables rather than the dungeon ones.
		return getAllyUnitList(context, secGeneralId, generalId, assistSkillFlg, false, pos_x, pos_y);
	}
	
	/**
	 * 所持ユニットを取得します。
	 * @param context
	 * @param secGeneralId
	 * @param generalId
	 * @param assistSkillFlg true:アシスト済をセット false:アシスト無しをセット
	 * @param dungeonFlg
	 * @param pos_x
	 * @param pos_y
	 * @return
	 */
	public static List<UnitDto> getAllyUnitList(Context context, Integer secGeneralId, Integer generalId, boolean assistSkillFlg, boolean dungeonFlg, int pos_x, int pos_y) {
		// First the base units are selected. Their skills, equipment, achievements and qualifying
		// match bonuses are then gathered in bulk, and each unit is built through setUnitInfo,
		// either alone or as a main and assist pair per party slot.
		List<UnitDto> retList = new ArrayList<>();

		/* Daoを作成 */
		UnitDao uDao  = new UnitDao(context);
		SkillDao sDao = new SkillDao(context);
		TEquipDao eDao = new TEquipDao(context);
		AchieveDao aDao = new AchieveDao(context);
		TUnitDao tUnitDao = new TUnitDao(context);

		/* ユニット抽出 */
		ConditionDto conditionDto = new ConditionDto();
		// secGeneralId sets the join condition and, further down, selects the party-slot branch;
		// generalId alone only narrows the selection.
		if (secGeneralId != null) {
			conditionDto.secGeneralId = secGeneralId;
			conditionDto.isGeneralJoin = true;
		}
		if (generalId != null) {
			conditionDto.generalId = generalId;
		}
		List<UnitDto> tempList = null;
		// The dungeon path ignores conditionDto and reads the dungeon unit list.
		if (dungeonFlg) {
			tempList = uDao.selectDungeonUnitList(null);
		} else {
			tempList = uDao.selectAllyUnitList(null, conditionDto);			
		}
		// With no units, no further queries run and an empty list is returned.
		if (tempList.size() == 0) {
			return retList;
		}

		/* プレイヤーユニットのスキルを抽出 */
		conditionDto = new ConditionDto();
		// The skill and equipment queries are limited to ids collected from the loaded units, so
		// setUnitInfo only scans rows relevant to them.
		conditionDto.generalIdList = getUnitIdList(tempList);
		List<SkillDto> skillList = sDao.selectUnitSkillList(null, conditionDto);

		/* 所持ユニット装備取得 */
		conditionDto = new ConditionDto();
		conditionDto.generalIdList = getEquipIdList(tempList);
		List<EquipDto> equipList = eDao.selectList(null, conditionDto);

		/* エフォート取得 */
		List<AchieveDto> achieveDtoList = aDao.selectAchieveList(null, null);
		
		/* 全ユニット情報を取得 職人ボーナス用 */
		List<UnitDto> uList = tUnitDao.selectUnitList(null, 1);
		
		/* 職人ボーナス取得 */
		List<MUnitMatchDto> unitMatchList = Global.mUnitMatchDtoList;
		List<MUnitMatchDto> mUnitMatchDtoList = new ArrayList<>();
		// Each match entry names up to five unit ids, with zero or less meaning none; duplicate
		// ids collapse into one map key. Every key starts at level 0 and is filled below with the
		// owned level from uList.
		for (MUnitMatchDto l : unitMatchList) {
			Map<Integer,Integer> map = new HashMap<Integer, Integer>();
			if (l.unitId1 > 0)
				map.put(l.unitId1, 0);
			if (l.unitId2 > 0)
				map.put(l.unitId2, 0);
			if (l.unitId3 > 0)
				map.put(l.unitId3, 0);
			if (l.unitId4 > 0)
				map.put(l.unitId4, 0);
			if (l.unitId5 > 0)
				map.put(l.unitId5, 0);

			for (UnitDto u : uList) {
				Integer lv = map.get(u.mUnitDto.unitId);
				if (lv != null) {
					// A listed unit without owned data keeps level 0 and disqualifies the entry
					// below.
					if (u.tUnitDto == null)
						continue;
					map.put(u.mUnitDto.unitId, u.tUnitDto.lv);
				}
			}

			int total = 0;
			boolean flg = true;
			// Any required unit still at level 0 ends the check; otherwise levels are summed. An
			// entry with no ids yields an empty map, passes with total 0 and qualifies, because 0
			// * 50 <= 0.
			for (Map.Entry<Integer, Integer> e : map.entrySet()) {
				if (e.getValue() == 0) {
					flg = false;
					break;
				}
				total += e.getValue();
			}

			/* 職人ボーナス追加 */
			if (flg) {
				// An entry qualifies when the summed level reaches 50 per distinct required unit.
				// Three units at 40, 60 and 55 total 155, which meets 3 * 50 = 150, while 40, 50
				// and 55 total 145 and fail.
				if (map.size() * 50 <= total)
					mUnitMatchDtoList.add(l);
			}
		}

		/* 戻り値を設定 */
		if (secGeneralId == null && !dungeonFlg) {
			for (UnitDto unit : tempList) {
				UnitDto tempUnit = setUnitInfo(unit, equipList, skillList, pos_x, pos_y, null, false, achieveDtoList, mUnitMatchDtoList);
				retList.add(tempUnit);
			}
		}
		else {
			// Slots 1 to 4 are walked in order. Within a slot, the unit with assistFlg 0 becomes
			// the main unit and the one with assistFlg 1 its partner, read from the dungeon row in
			// dungeon mode and the party row otherwise. If several units share a slot and flag,
			// the last one in tempList wins.
			for (int partySort = 1 ; partySort <= 4 ; partySort++) {
				UnitDto mainUnit = null;
				UnitDto assistUnit = null;
				for (UnitDto aUnit : tempList) {
					if (dungeonFlg) {
						if (aUnit.tDungeonUnitDto == null) {
							continue;
						}
						if (aUnit.tDungeonUnitDto.sort == partySort) {
							if (aUnit.tDungeonUnitDto.assistFlg == 0) {
								mainUnit = aUnit;
							}
							if (aUnit.tDungeonUnitDto.assistFlg == 1) {
								assistUnit = aUnit;
							}
						}
					}
					else {
						if (aUnit.tPartyDto == null) {
							continue;
						}
						if (aUnit.tPartyDto.sort == partySort) {
							if (aUnit.tPartyDto.assistFlg == 0) {
								mainUnit = aUnit;
							}
							if (aUnit.tPartyDto.assistFlg == 1) {
								assistUnit = aUnit;
							}
						}
					}
				}
				// A slot with only an assist unit, or with nothing, is skipped, so the result can
				// hold fewer than four units and follows slot order.
				if (mainUnit == null) {
					continue;
				}

				/* ユニットデータ編集 */
				UnitDto tempUnit = setUnitInfo(mainUnit, equipList, skillList, pos_x, pos_y, assistUnit, assistSkillFlg, achieveDtoList, mUnitMatchDtoList);
				retList.add(tempUnit);
			}
		}

		return retList;
	}

	/**
	 * 敵ユニットリストを取得します
	 * @param stageId
	 * @return
	 */
	public static List<UnitDto> getEnemyUnitList(Context context, int stageId) {
		// Enemies are selected by stage id, carried in the generalId condition. Each is built at
		// its own deploy position with null equipment, skill, achievement and match lists.
		List<UnitDto> retList = new ArrayList<>();

		/* Daoを作成 */
		UnitDao uDao  = new UnitDao(context);

		/* ユニット抽出 */
		ConditionDto conditionDto = new ConditionDto();
		conditionDto.generalId = stageId;
		List<UnitDto> tempList = uDao.selectEnemyUnitList(null, conditionDto);

		/* 戻り値を設定 */
		for (UnitDto unit : tempList) {
			UnitDto tempUnit = setUnitInfo(unit, null, null, unit.mDeployDto.posX, unit.mDeployDto.posY, null, false, null, null);
			retList.add(tempUnit);
		}

		return retList;
	}

	/**
	 * ユニットリストよりユニットIDリストを返します
	 * @param unitList
	 * @return
	 */
	private static List<Integer> getUnitIdList(List<UnitDto> unitList) {
		List<Integer> idList = new ArrayList<>();
		for (UnitDto u : unitList) {
			// Units without owned data and ids of zero or less are dropped, so the list can be
			// shorter than unitList.
			int unitId = u.tUnitDto != null ? u.tUnitDto.unitId : 0;
			if (unitId > 0) {
				idList.add(unitId);
			}
		}
		return idList;		
	}

	/**
	 * ユニットリストより装備IDリストを返します。
	 * @param unitList
	 * @return
	 */
	private static List<Integer> getEquipIdList(List<UnitDto> unitList) {
		List<Integer> idList = new ArrayList<>();
		for (UnitDto u : unitList) {
			// Each unit contributes up to two ids, one per equipment slot, skipping slots at zero
			// or less; an id shared by several units appears once per unit.
			int equipId1 = 0;
			int equipId2 = 0;
			if (u.tUnitDto != null) {
				equipId1 = u.tUnitDto.equipId1; 
				equipId2 = u.tUnitDto.equipId2;
			}
			if (equipId1 > 0) {
				idList.add(equipId1);
			}
			if (equipId2 > 0) {
				idList.add(equipId2);
			}
		}
		return idList;		
	}

	/**
	 * UnitDtoを送信用UnitDataに変換します。
	 * @param unit
	 * @return
	 */
	public static UnitData convertFightUnitData(UnitDto unit) {
		// Copies fight-relevant state field by field. Lists and atkSkillDto are assigned by
		// reference, so the UnitData and the UnitDto share them until the data is serialised.
		// getEnemyFightUnitData reads these same fields back on the receiving side.
		UnitData unitData = new UnitData();
		unitData.unitId = unit.mUnitDto.unitId;
		unitData.atkSkillDto         = unit.atkSkillDto;
		unitData.battleSkillList     = unit.battleSkillList;
		unitData.supportSkillList    = unit.supportSkillList;
		unitData.passiveSkillList    = unit.passiveSkillList;
		unitData.isStealth           = unit.isStealth;
		unitData.invBattleSkillList  = unit.invBattleSkillList;
		unitData.unitNumber          = unit.unitNumber;
		unitData.posX = unit.posX;
		unitData.posY = unit.posY;
		unitData.lv   = unit.lv;
		unitData.masterAttr = unit.masterAttr;
		unitData.attr       = unit.attr;
		unitData.hp         = unit.hp;
		unitData.sp         = unit.sp;
		unitData.hpMax      = unit.hpMax;
		unitData.ap         = unit.ap;
		unitData.apMax      = unit.apMax;
		unitData.pAtk       = unit.pAtk;
		unitData.mAtk       = unit.mAtk;
		unitData.pDef       = unit.pDef;
		unitData.mDef       = unit.mDef;
		unitData.crt        = unit.crt;
		unitData.hit        = unit.hit;
		unitData.avd        = unit.avd;
		unitData.move       = unit.move;
		unitData.baseMove   = unit.baseMove;
		unitData.resistFi   = unit.resistFi;
		unitData.resistWa   = unit.resistWa;
		unitData.resistTh   = unit.resistTh;
		unitData.resistWi   = unit.resistWi;
		unitData.resistDa   = unit.resistDa;
		unitData.resistLi   = unit.resistLi;
		unitData.resistPo   = unit.resistPo;
		unitData.resistPh   = unit.resistPh;
		unitData.resistSt   = unit.resistSt;
		unitData.resistCu   = unit.resistCu;
		unitData.resistSi   = unit.resistSi;
		unitData.resistEl   = unit.resistEl;
		unitData.pAtkUp     = unit.pAtkUp;
		unitData.mAtkUp     = unit.mAtkUp;
		unitData.pDefUp     = unit.pDefUp;
		unitData.mDefUp     = unit.mDefUp;
		unitData.crtUp      = unit.crtUp;
		unitData.hitUp      = unit.hitUp;
		unitData.avdUp      = unit.avdUp;
		unitData.moveUp     = unit.moveUp;
		unitData.resistFiUp = unit.resistFiUp;
		unitData.resistWaUp = unit.resistWaUp;
		unitData.resistThUp = unit.resistThUp;
		unitData.resistWiUp = unit.resistWiUp;
		unitData.resistDaUp = unit.resistDaUp;
		unitData.resistLiUp = unit.resistLiUp;
		unitData.resistPoUp = unit.resistPoUp;
		unitData.resistPhUp = unit.resistPhUp;
		unitData.resistStUp = unit.resistStUp;
		unitData.resistCuUp = unit.resistCuUp;
		unitData.resistSiUp = unit.resistSiUp;
		unitData.resistElUp = unit.resistElUp;
		unitData.skillAtkUp = unit.skillAtkUp;
		unitData.decreaseAp = unit.decreaseAp;
		unitData.statusType = unit.statusType;
		unitData.statusTurn = unit.statusTurn;
		unitData.atkSizeFrom = unit.atkSizeFrom;
		unitData.atkSizeTo   = unit.atkSizeTo;
		unitData.fightEntryId = unit.fightEntryId;
		unitData.fightUnitId  = unit.fightUnitId;

		return unitData;
	}

	/**
	 * UnitDtoから設置ステータスを抜き出します
	 * @param unit
	 * @return
	 */
	public static DebuffData convertFightDebuffData(UnitDto unit) {

		/* 空ならデータ無し */
		if (unit.keepSupportSkillEffectList == null || unit.keepSupportSkillEffectList.size() == 0) {
			return null;
		}

		/* デバフ効果を設定 */
		DebuffData debuffData = new DebuffData();
		debuffData.keepSupportSkillEffectList = new ArrayList<>();
		for (KeepSkillEffectDto k : unit.keepSupportSkillEffectList) {
			// Only kept effects whose skillId exceeds 10000 go into the outgoing data; the rest
			// stay local. Null is returned both when the unit has no kept effects and when none
			// pass this filter, so null means nothing to send.
			if (k.skillId > 10000) {
				debuffData.keepSupportSkillEffectList.add(k);
			}
		}

		/* デバフなし */
		if (debuffData.keepSupportSkillEffectList.size() == 0) {
			return null;
		}

		return debuffData;
	}

	/**
	 * 味方の変動データを設定します
	 * @param unitList
	 * @param fightUnitList
	 * @return
	 */
	public static boolean setAllyFightUnitData(List<UnitDto> unitList, List<FightUnit> fightUnitList) {
		// Applies fight rows to the player's own units. Rows from other users are skipped, each
		// row's unit_data is Base64-decoded into UnitData JSON, and every unit whose master unitId
		// equals the row's unit_id takes the transmitted values.
		Gson gson = new Gson();
		for (FightUnit f : fightUnitList) {

			/* 自分以外のユーザデータは飛ばす */
			if (Global.tUserDto.userId != Integer.parseInt(f.user_id)) {
				continue;
			}

			/* Base64デコード */
			UnitData unitData = null;
			try {
				byte[] decode = Base64.decodeBase64(f.unit_data.getBytes("UTF-8"));
				String json = new String(decode);
				unitData = gson.fromJson(json, UnitData.class);
			}
			catch (Exception e) {
				e.printStackTrace();
				// A decode failure returns false at once; units updated from earlier rows keep
				// their new values, so the list can be partly updated.
				return false;
			}

			for (UnitDto u : unitList) {
				if (u.mUnitDto.unitId != Integer.parseInt(f.unit_id)) {
					continue;
				}
				
				/* 上書きデータ設定 */
				u.hp = unitData.hp;
				u.isStealth   = unitData.isStealth;
				u.statusType  = unitData.statusType;
				u.statusTurn  = unitData.statusTurn;
				u.posX        = unitData.posX;
				u.posY        = unitData.posY;
				u.tmpPosX     = u.posX;
				u.tmpPosY     = u.posY;
				u.isActionEnd = false;
				u.fightEntryId = f.fight_entry_id;
				u.fightUnitId  = f.fight_unit_id;
				
				/* デバフデータを設定 */
				if (f.debuff_data != null) {
					DebuffData debuffData = null;
					try {
						byte[] decode = Base64.decodeBase64(f.debuff_data.getBytes("UTF-8"));
						String json = new String(decode, "UTF-8");
						debuffData = gson.fromJson(json, DebuffData.class);
					}
					catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					if (debuffData != null) {
						if (u.keepSupportSkillEffectList == null) {
							u.keepSupportSkillEffectList = new ArrayList<>();								
						}
						// Incoming effects are merged by skillId: a matching local entry is
						// replaced in place, keeping its position, and an unmatched one is
						// appended. Local entries absent from the incoming data are kept.
						for (KeepSkillEffectDto k : debuffData.keepSupportSkillEffectList) {
							boolean addFlg = true;
							int index = 0;
							for (KeepSkillEffectDto k2 : u.keepSupportSkillEffectList) {
								if (k.skillId == k2.skillId) {
									u.keepSupportSkillEffectList.set(index, k);
									addFlg = false;
									break;
								}
								index++;
							}
							if (addFlg) {
								u.keepSupportSkillEffectList.add(k);
							}
						}
					}
				}
				
				/* 死亡フラグ */
				if (u.hp <= 0) {
					u.deadFlg = true;
				}
				
				/* ユニットのモーションをセット */
				try {
					// The motion is rebuilt with the same zero-padded naming rule as setUnitInfo
					// and bound to the updated unit.
					u.unitMotion = (UnitMotion)Class.forName("com.nordemex.plex.view.motion.UnitMotion" + String.format("%03d", u.mUnitDto.unitId)).newInstance();
					u.unitMotion.setUnitDto(u);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * 敵の戦闘ユニットデータを取得します
	 * @param context
	 * @param fightUnitList
	 * @return
	 */
	public static List<UnitDto> getEnemyFightUnitData(Context context, List<FightUnit> fightUnitList) {
		// Rebuilds the opponent's units from fight rows. Rows of the current user are skipped,
		// unit_data is decoded from Base64 JSON, the master row is reloaded by unitId, and each
		// transmitted field is copied onto a new enemy UnitDto.
		List<UnitDto> enemyUnits = new ArrayList<>();
		MUnitDao mUnitDao = new MUnitDao(context);
		Gson gson = new Gson();

		for (FightUnit f : fightUnitList) {

			/* 敵データのみ追加 */
			if (Global.tUserDto.userId == Integer.parseInt(f.user_id)) {
				continue;
			}

			/* 敵ユニット設定 */
			UnitDto enemy = new UnitDto();

			/* Base64でユニットデータをデコード */
			UnitData unitData = null;
			try {
				byte[] decode = Base64.decodeBase64(f.unit_data.getBytes("UTF-8"));
				String json = new String(decode, "UTF-8");
				unitData = gson.fromJson(json, UnitData.class);
			}
			catch (Exception e) {
				e.printStackTrace();
				// A decode failure returns null and discards enemies already built in this call;
				// null therefore signals failure, while an empty list means no opponent rows.
				return null;
			}

			/* ユニットデータを編集 */
			enemy.enemyFlg    = true;
			enemy.atkSkillDto = new AtkSkillDto();
			enemy.skillDtoList  = new ArrayList<>();
			// Master data comes from the local database; only the unitId is taken from the
			// payload.
			enemy.mUnitDto             = mUnitDao.select(null, unitData.unitId);
			enemy.atkSkillDto          = unitData.atkSkillDto;
			enemy.skillDtoList         = new ArrayList<>();
			enemy.battleSkillList      = unitData.battleSkillList;
			enemy.supportSkillList     = unitData.supportSkillList;
			enemy.passiveSkillList     = unitData.passiveSkillList;
			enemy.isStealth            = unitData.isStealth;
			enemy.invBattleSkillList   = unitData.invBattleSkillList;
			// unitNumber is parsed from fight_entry_id, so that id must be numeric text; the raw
			// value is also kept in fightEntryId below.
			enemy.unitNumber           = Integer.parseInt(f.fight_entry_id);
			enemy.posX         = unitData.posX;
			enemy.posY         = unitData.posY;
			enemy.tmpPosX      = unitData.posX;
			enemy.tmpPosY      = unitData.posY;
			enemy.lv           = unitData.lv;
			enemy.masterAttr   = unitData.masterAttr;
			enemy.attr         = unitData.attr;
			enemy.hp           = unitData.hp;
			enemy.sp           = unitData.sp;
			enemy.hpMax        = unitData.hpMax;
			enemy.ap           = unitData.ap;
			enemy.apMax        = unitData.apMax;
			enemy.pAtk         = unitData.pAtk;
			enemy.mAtk         = unitData.mAtk;
			enemy.pDef         = unitData.pDef;
			enemy.mDef         = unitData.mDef;
			enemy.crt           = unitData.crt;
			enemy.hit           = unitData.hit;
			enemy.avd           = unitData.avd;
			enemy.move         = unitData.move;
			enemy.baseMove     = unitData.baseMove;
			enemy.resistFi     = unitData.resistFi;
			enemy.resistWa     = unitData.resistWa;
			enemy.resistTh     = unitData.resistTh;
			enemy.resistWi     = unitData.resistWi;
			enemy.resistDa     = unitData.resistDa;
			enemy.resistLi     = unitData.resistLi;
			enemy.resistPo     = unitData.resistPo;
			enemy.resistPh     = unitData.resistPh;
			enemy.resistSt     = unitData.resistSt;
			enemy.resistCu     = unitData.resistCu;
			enemy.resistSi     = unitData.resistSi;
			enemy.resistEl     = unitData.resistEl;
			enemy.pAtkUp        = unitData.pAtkUp;
			enemy.mAtkUp        = unitData.mAtkUp;
			enemy.pDefUp        = unitData.pDefUp;
			enemy.mDefUp        = unitData.mDefUp;
			enemy.crtUp         = unitData.crtUp;
			enemy.hitUp         = unitData.hitUp;
			enemy.avdUp         = unitData.avdUp;
			enemy.moveUp        = unitData.moveUp;
			enemy.resistFiUp     = unitData.resistFiUp;
			enemy.resistWaUp     = unitData.resistWaUp;
			enemy.resistThUp     = unitData.resistThUp;
			enemy.resistWiUp     = unitData.resistWiUp;
			enemy.resistDaUp     = unitData.resistDaUp;
			enemy.resistLiUp     = unitData.resistLiUp;
			enemy.resistPoUp     = unitData.resistPoUp;
			enemy.resistPhUp     = unitData.resistPhUp;
			enemy.resistStUp     = unitData.resistStUp;
			enemy.resistCuUp     = unitData.resistCuUp;
			enemy.resistSiUp     = unitData.resistSiUp;
			enemy.resistElUp     = unitData.resistElUp;
			enemy.skillAtkUp    = unitData.skillAtkUp;
			enemy.decreaseAp    = unitData.decreaseAp;
			enemy.statusType   = unitData.statusType;
			enemy.statusTurn   = unitData.statusTurn;
			enemy.atkSizeFrom   = unitData.atkSizeFrom;
			enemy.atkSizeTo     = unitData.atkSizeTo;
			enemy.fightEntryId  = f.fight_entry_id;
			enemy.fightUnitId   = f.fight_unit_id;

			/* スキル設定 (1:バトル 2:サポート 3:パッシブ) */
			int normalKind = SkillKind.Normal.getValue();
			// Each received skill is registered at level 1 with the Normal kind and the final
			// argument true, whereas setUnitInfo always passes false.
			if (enemy.battleSkillList != null && enemy.battleSkillList.size() > 0) {
				for (MBattleSkillDto b : enemy.battleSkillList) {
					SkillUtil.addUnitSkillDtoList(enemy, 0, b.battleSkillId, 1, 1, normalKind, true);
				}
			}
			if (enemy.supportSkillList != null && enemy.supportSkillList.size() > 0) {
				for (MSupportSkillDto s : enemy.supportSkillList) {
					SkillUtil.addUnitSkillDtoList(enemy, 0, s.supportSkillId, 2, 1, normalKind, true);
				}
			}
			if (enemy.passiveSkillList != null && enemy.passiveSkillList.size() > 0) {
				for (MPassiveSkillDto p : enemy.passiveSkillList) {
					SkillUtil.addUnitSkillDtoList(enemy, 0, p.passiveSkillId, 3, 1, normalKind, true);
				}
			}

			/* 死亡フラグ */
			if (enemy.hp <= 0) {
				enemy.deadFlg = true;
			}
			
			/* ユニットのモーションをセット */
			try {
				enemy.unitMotion = (UnitMotion)Class.forName("com.nordemex.plex.view.motion.UnitMotion" + String.format("%03d", enemy.mUnitDto.unitId)).newInstance();
				enemy.unitMotion.setUnitDto(enemy);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			/* リストへ追加 */
			enemyUnits.add(enemy);
		}
		return enemyUnits;
	}

	/**
	 * ダンジョンの敵ユニットリストを取得します。
	 * @param context
	 * @param level
	 * @return
	 */
	public static List<UnitDto> getDungeonEnemyUnitList(Context context, int level) {
		// Generates a random enemy wave. Candidate masters come from 50 random ids; each placement
		// draws one, grows its stats to level * 5 with random rounding, fills a synthetic deploy
		// row with rank extras and random skills, and passes it to setUnitInfo.
		List<UnitDto> unitList = new ArrayList<>();

		/* Daoを作成 */
		MUnitDao uDao = new MUnitDao(context);

		/* ユニットを抽出する基準をランダムで決める */
		List<Integer> randomIdList = new ArrayList<>();
		// The 50 draws may repeat; the DAO returns the master rows found, and each placement picks
		// uniformly from that result. nextInt needs a positive bound, so an empty result throws
		// IllegalArgumentException.
		for (int i = 0 ; i < 50 ; i++) {
			randomIdList.add(CommonUtil.randomRange(1, 95));
		}
		List<MUnitDto> randomUnitList = uDao.selectList(null, randomIdList);

		/* ユニットを設置 */
		for (int i = 0 ; i < (level < 10 ? 6 : 8) ; i++) {
			MUnitDto randomMUnit = randomUnitList.get(CommonUtil.random.nextInt(randomUnitList.size()));

			/* ユニットのレベルを仮設定 */
			int lv = (level * 5);

			/* ユニットのステータスを仮設定 */
			int hp = 0;
			int pAtk = 0;
			int mAtk = 0;
			int pDef = 0;
			int mDef = 0;
			int hit = 0;
			int avd = 0;
			int crt = 0;
			// Growth runs lv - 1 times, so a level of 0 or below adds nothing. Each up value is in
			// hundredths: the whole part is added every step and the remainder is the percent
			// chance of one more. upHp 250 gives +2 plus a 50% chance of +1; at level 3, lv 15
			// gives 14 steps and about 35 hp expected. ap is not grown here.
			for (int j = 1 ; j < lv ; j++) {
				hp += randomMUnit.upHp / 100;
				pAtk += randomMUnit.upPAtk / 100;
				mAtk += randomMUnit.upMAtk / 100;
				pDef += randomMUnit.upPDef / 100;
				mDef += randomMUnit.upMDef / 100;
				hit += randomMUnit.upHit / 100;
				avd += randomMUnit.upAvd / 100;
				crt += randomMUnit.upCrt / 100;
				if (CommonUtil.random.nextInt(100) < randomMUnit.upHp % 100) {
					hp++;
				}
				if (CommonUtil.random.nextInt(100) < randomMUnit.upPAtk % 100) {
					pAtk++;
				}
				if (CommonUtil.random.nextInt(100) < randomMUnit.upMAtk % 100) {
					mAtk++;
				}
				if (CommonUtil.random.nextInt(100) < randomMUnit.upPDef % 100) {
					pDef++;
				}
				if (CommonUtil.random.nextInt(100) < randomMUnit.upMDef % 100) {
					mDef++;
				}
				if (CommonUtil.random.nextInt(100) < randomMUnit.upHit % 100) {
					hit++;
				}
				if (CommonUtil.random.nextInt(100) < randomMUnit.upAvd % 100) {
					avd++;
				}
				if (CommonUtil.random.nextInt(100) < randomMUnit.upCrt % 100) {
					crt++;
				}
			}

			/* ユニット設置 */
			UnitDto unitDto = new UnitDto();
			// The drawn master row is paired with a synthetic deploy row whose ids and boss flag
			// are zero and whose name and aiAction come from the master.
			unitDto.mUnitDto = randomMUnit;
			unitDto.mDeployDto = new MDeployDto();
			unitDto.mDeployDto.deployId = 0;
			unitDto.mDeployDto.stageId = 0;
			unitDto.mDeployDto.bossFlg = 0;
			unitDto.mDeployDto.aiAction = randomMUnit.aiAction;
			unitDto.mDeployDto.name = randomMUnit.name;
			unitDto.mDeployDto.unitId = randomMUnit.unitId;
			unitDto.mDeployDto.posX = level < 10 ? i + 2 : i + 1;	/* レベル10未満はユニットを 2 〜 7の範囲に設置 それ以外は 1 〜 8の範囲に設置 */
			unitDto.mDeployDto.posY = 19;
			unitDto.mDeployDto.lv = lv;
			// Units of rank below 3 get flat extras on top of master values and growth: +500 hp,
			// +50 to each defence, +20 hit, +10 avd and +5 crt. They also get +100 to pAtk or
			// mAtk, but only when aSkillType is 1 or 2 respectively.
			unitDto.mDeployDto.hp = unitDto.mUnitDto.hp + (unitDto.mUnitDto.rank < 3 ? 500 : 0) + hp;
			unitDto.mDeployDto.pAtk = unitDto.mUnitDto.pAtk + (unitDto.mUnitDto.aSkillType == 1 && unitDto.mUnitDto.rank < 3 ? 100 : 0) + pAtk;
			unitDto.mDeployDto.mAtk = unitDto.mUnitDto.mAtk + (unitDto.mUnitDto.aSkillType == 2 && unitDto.mUnitDto.rank < 3 ? 100 : 0) + mAtk;
			unitDto.mDeployDto.pDef = unitDto.mUnitDto.pDef + (unitDto.mUnitDto.rank < 3 ? 50 : 0) + pDef;
			unitDto.mDeployDto.mDef = unitDto.mUnitDto.mDef + (unitDto.mUnitDto.rank < 3 ? 50 : 0) + mDef;
			unitDto.mDeployDto.hit = unitDto.mUnitDto.hit + (unitDto.mUnitDto.rank < 3 ? 20 : 0) + hit;
			unitDto.mDeployDto.avd = unitDto.mUnitDto.avd + (unitDto.mUnitDto.rank < 3 ? 10 : 0) + avd;
			unitDto.mDeployDto.crt = unitDto.mUnitDto.crt + (unitDto.mUnitDto.rank < 3 ? 5 : 0) + crt;
			// Attack skill level rises every 10 levels: lv 15 gives 15 / 10 + 1 = 2, and lv 40
			// gives 5.
			unitDto.mDeployDto.aSkillLv = (lv / 10 + 1);
			unitDto.mDeployDto.battleSkillRate = 30;
			// Resistances and all seven skill slots start at zero, so setUnitInfo leaves master
			// resistances as they are and only the slots filled below carry skills.
			unitDto.mDeployDto.resistFi = 0;
			unitDto.mDeployDto.resistWa = 0;
			unitDto.mDeployDto.resistTh = 0;
			unitDto.mDeployDto.resistWi = 0;
			unitDto.mDeployDto.resistDa = 0;
			unitDto.mDeployDto.resistLi = 0;
			unitDto.mDeployDto.resistPo = 0;
			unitDto.mDeployDto.resistPh = 0;
			unitDto.mDeployDto.resistSt = 0;
			unitDto.mDeployDto.resistCu = 0;
			unitDto.mDeployDto.resistSi = 0;
			unitDto.mDeployDto.resistEl = 0;
			unitDto.mDeployDto.skillId1 = 0;
			unitDto.mDeployDto.skillId2 = 0;
			unitDto.mDeployDto.skillId3 = 0;
			unitDto.mDeployDto.skillId4 = 0;
			unitDto.mDeployDto.skillId5 = 0;
			unitDto.mDeployDto.skillId6 = 0;
			unitDto.mDeployDto.skillId7 = 0;
			unitDto.mDeployDto.skillType1 = 0;
			unitDto.mDeployDto.skillType2 = 0;
			unitDto.mDeployDto.skillType3 = 0;
			unitDto.mDeployDto.skillType4 = 0;
			unitDto.mDeployDto.skillType5 = 0;
			unitDto.mDeployDto.skillType6 = 0;
			unitDto.mDeployDto.skillType7 = 0;
			unitDto.mDeployDto.skillLv1 = 0;
			unitDto.mDeployDto.skillLv2 = 0;
			unitDto.mDeployDto.skillLv3 = 0;
			unitDto.mDeployDto.skillLv4 = 0;
			unitDto.mDeployDto.skillLv5 = 0;
			unitDto.mDeployDto.skillLv6 = 0;
			unitDto.mDeployDto.skillLv7 = 0;

			/* 30%の確率でスキルを追加 */
			if (unitDto.mUnitDto.aiAction == Constant.ENEMY_AI_PTN_HP_RECOVERY && CommonUtil.random.nextInt(100) < 30) {
				// The support skill always goes into slot 7, which the random loop below never
				// reaches, so it can coexist with every random slot.
				MSupportSkillDto sSkill = Global.mSupportSkillDtoMap.get(CommonUtil.randomRange(1, 15));
				unitDto.mDeployDto.skillId7 = sSkill.supportSkillId;
				unitDto.mDeployDto.skillType7 = 2;
				unitDto.mDeployDto.skillLv7 = 1;
			}

			// The number of random slots is lv / 20 + 2, capped at five: lv 15 gives 2, lv 45
			// gives 4, and lv 60 and above give 5. Each slot tries a passive half the time, kept
			// only if the drawn row has skillType 3, and a battle skill a quarter of the time. The
			// remaining quarter, and draws that fail, leave the slot empty.
			for (int skillIndex = 0 ; skillIndex < (lv / 20 + 2) && skillIndex <= 4 ; skillIndex++) {
				int skillId = 0;
				int skillType = 0;
				if (CommonUtil.random.nextBoolean()) {
					// Keys are drawn from 1 to the map size; a null lookup simply leaves the slot
					// empty.
					MPassiveSkillDto pSkill = Global.mPassiveSkillDtoMap.get(CommonUtil.randomRange(1, Global.mPassiveSkillDtoMap.size()));
					if (pSkill != null && pSkill.skillType == 3) {
						skillId = pSkill.passiveSkillId;
						skillType = 3;
					}
				}
				else {
					if (CommonUtil.random.nextBoolean()) {
						MBattleSkillDto bSkill = Global.mBattleSkillDtoMap.get(CommonUtil.randomRange(1, Global.mBattleSkillDtoMap.size()));
						if (bSkill != null) {
							skillId = bSkill.battleSkillId;
							skillType = 1;
						}
					}
				}
				if (skillId != 0) {
					switch (skillIndex) {
					case 0:
						unitDto.mDeployDto.skillId1 = skillId;
						unitDto.mDeployDto.skillType1 = skillType;
						unitDto.mDeployDto.skillLv1 = 1;
						break;
					case 1:
						unitDto.mDeployDto.skillId2 = skillId;
						unitDto.mDeployDto.skillType2 = skillType;
						unitDto.mDeployDto.skillLv2 = 1;
						break;
					case 2:
						unitDto.mDeployDto.skillId3 = skillId;
						unitDto.mDeployDto.skillType3 = skillType;
						unitDto.mDeployDto.skillLv3 = 1;
						break;
					case 3:
						unitDto.mDeployDto.skillId4 = skillId;
						unitDto.mDeployDto.skillType4 = skillType;
						unitDto.mDeployDto.skillLv4 = 1;
						break;
					case 4:
						unitDto.mDeployDto.skillId5 = skillId;
						unitDto.mDeployDto.skillType5 = skillType;
						unitDto.mDeployDto.skillLv5 = 1;
						break;
					}					
				}
			}
			// The synthetic deploy row sends the unit through the deploy branch of setUnitInfo,
			// which sets enemyFlg, the stats computed here and the deploy position at row 19; the
			// 0, 0 passed here is overwritten.
			unitList.add(setUnitInfo(unitDto, null, null, 0, 0, null, false, null, null));
		}
		return unitList;
	}

	/**
	 * フィールド上のユニットステータスを設定します
	 */
	public static void setDungeonUnitLvup(TDungeonUnitDto unit, MUnitDto unitMaster, int lvCount) {
		// A null unit, null master or zero count returns at once; a negative count also changes
		// nothing because the loop does not run.
		if (unit == null || unitMaster == null || lvCount == 0) {
			return;
		}

		/* ステータスを設定 */
		int hpUp = 0;
		int apUp = 0;
		int pAtkUp = 0;
		int mAtkUp = 0;
		int pDefUp = 0;
		int mDefUp = 0;
		int hitUp = 0;
		int avdUp = 0;
		int crtUp = 0;
		// Uses the same hundredths rule as dungeon enemy generation but includes ap: upAp 130 adds
		// 1 plus a 30% chance of one more each level.
		for (int i = 0 ; i < lvCount ; i++) {
			hpUp += unitMaster.upHp / 100;
			apUp += unitMaster.upAp / 100;
			pAtkUp += unitMaster.upPAtk / 100;
			mAtkUp += unitMaster.upMAtk / 100;
			pDefUp += unitMaster.upPDef / 100;
			mDefUp += unitMaster.upMDef / 100;
			hitUp += unitMaster.upHit / 100;
			avdUp += unitMaster.upAvd / 100;
			crtUp += unitMaster.upCrt / 100;
			if (CommonUtil.random.nextInt(100) < unitMaster.upHp % 100) {
				hpUp++;
			}
			if (CommonUtil.random.nextInt(100) < unitMaster.upAp % 100) {
				apUp++;
			}
			if (CommonUtil.random.nextInt(100) < unitMaster.upPAtk % 100) {
				pAtkUp++;
			}
			if (CommonUtil.random.nextInt(100) < unitMaster.upMAtk % 100) {
				mAtkUp++;
			}
			if (CommonUtil.random.nextInt(100) < unitMaster.upPDef % 100) {
				pDefUp++;
			}
			if (CommonUtil.random.nextInt(100) < unitMaster.upMDef % 100) {
				mDefUp++;
			}
			if (CommonUtil.random.nextInt(100) < unitMaster.upHit % 100) {
				hitUp++;
			}
			if (CommonUtil.random.nextInt(100) < unitMaster.upAvd % 100) {
				avdUp++;
			}
			if (CommonUtil.random.nextInt(100) < unitMaster.upCrt % 100) {
				crtUp++;
			}
		}

		/* フィールド上のユニットステータスを設定 */
		unit.maxHp += hpUp;
		unit.maxAp += apUp;
		unit.pAtk += pAtkUp;
		unit.mAtk += mAtkUp;
		unit.pDef += pDefUp;
		unit.mDef += mDefUp;
		unit.hit += hitUp;
		unit.avd += avdUp;
		unit.crt += crtUp;
	}
}
