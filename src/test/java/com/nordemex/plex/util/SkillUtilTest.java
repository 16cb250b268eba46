package com.nordemex.plex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.dto.AtkSkillDto;
import com.nordemex.plex.dto.BattleDto;
import com.nordemex.plex.dto.BattleInfoDto;
import com.nordemex.plex.dto.KeepSkillEffectDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;
import com.nordemex.plex.dto.entity.MUnitDto;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The damage and support-skill rules battles rest on (UnitUtil.getBattleDamage, SkillUtil.execSupportSkill, AiUtil's heal target). */
public class SkillUtilTest extends AppTest {

	private UnitDto attacker;
	private UnitDto target;

	/** Attacker P_ATK 500 / M_ATK 400 against P_DEF 200 / M_DEF 50, no attribute, no skills, a quest battle. */
	@Before
	public void battle() {
		Global.battleInfoDto = new BattleInfoDto();
		Global.battleInfoDto.stageInfoDto = new StageInfoDto();
		Global.battleInfoDto.stageInfoDto.battleType = 1;
		Global.battleDto = new BattleDto();
		attacker = unit(0, false);
		attacker.pAtk = 500;
		attacker.mAtk = 400;
		target = unit(1, true);
		target.pDef = 200;
		target.mDef = 50;
		Global.battleInfoDto.unitList = new ArrayList<UnitDto>(Arrays.asList(attacker, target));
	}

	/** Physical attacks meet physical defence, magic meets magic defence, the skill's attack adds its percent, never below 0. */
	@Test
	public void physicalMeetsPhysicalDefenceAndMagicMeetsMagicDefence() {
		assertEquals(300, UnitUtil.getBattleDamage(attacker, target));
		attacker.mUnitDto.aSkillType = 2;
		assertEquals(350, UnitUtil.getBattleDamage(attacker, target));

		attacker.atkSkillDto.atk = 40;
		attacker.atkSkillDto.atkUp = 10;
		attacker.atkSkillDto.lv = 2;
		assertEquals(525, UnitUtil.getBattleDamage(attacker, target));

		target.mDef = 500;
		assertEquals(0, UnitUtil.getBattleDamage(attacker, target));
	}

	/** An attribute attack takes the critical bonus, then the target's resistance to that attribute (a weakness adds). */
	@Test
	public void attributeAttacksTakeCriticalThenTheTargetsResistance() {
		attacker.attr = 1;
		Global.battleDto.crt = 100;
		target.resistFi = 20;
		target.resistWa = -50;
		assertEquals(300, UnitUtil.getBattleDamage(attacker, target));
		assertEquals(2, UnitUtil.getAttrMatch(attacker, target));

		MBattleSkillDto toWater = new MBattleSkillDto();
		toWater.battleSkillId = 2;
		attacker.invBattleSkillList = new ArrayList<MBattleSkillDto>(Arrays.asList(toWater));
		assertEquals(562, UnitUtil.getBattleDamage(attacker, target));

		attacker.invBattleSkillList = null;
		target.resistFiUp = 80;
		assertEquals(0, UnitUtil.getBattleDamage(attacker, target));
	}

	/** In PvP (battle type 2) only the lower-level side gets the level-gap bonus: attack and skill rate, or defence. */
	@Test
	public void pvpLevelGapHelpsOnlyTheLowerLevelSide() {
		attacker.lv = 20;
		target.lv = 35;
		assertEquals(300, UnitUtil.getBattleDamage(attacker, target));
		Global.battleInfoDto.stageInfoDto.battleType = 2;
		assertEquals(675, UnitUtil.getBattleDamage(attacker, target));

		attacker.lv = 35;
		target.lv = 20;
		assertEquals(225, UnitUtil.getBattleDamage(attacker, target));
	}

	/** The heal AI passes over enemies, the dead, full-HP allies, itself and allies out of range; the heal stops at max HP. */
	@Test
	public void healAiHealsTheFirstHurtAllyInRangeUpToItsMaxHp() {
		attacker.mDef = 100;
		hurt(attacker, true);
		UnitDto dead = hurt(unit(2, false), true);
		dead.deadFlg = true;
		UnitDto full = unit(3, false);
		full.skillTargetFlg = true;
		UnitDto outOfRange = hurt(unit(4, false), false);
		UnitDto ally = hurt(unit(5, false), true);
		ally.hpMax = 1500;
		hurt(target, true);
		Global.battleInfoDto.unitList.addAll(Arrays.asList(dead, full, outOfRange, ally));

		assertTrue(AiUtil.recSkillTargetSearch(attacker, support(1), false, true));
		assertEquals(1000, ally.hp);
		assertEquals(100, target.hp);
		assertEquals(100, attacker.hp);
		assertEquals(100, outOfRange.hp);
		assertTrue(AiUtil.recSkillTargetSearch(attacker, support(1), false, true));
		assertEquals(1500, ally.hp);

		ally.skillTargetFlg = false;
		assertFalse(AiUtil.recSkillTargetSearch(attacker, support(1), false, true));
	}

	/** Self heals give a share of max HP; whole-side heals reach every living ally and no enemy. */
	@Test
	public void selfAndWholeSideHealsReachOnlyLivingAllies() {
		attacker.mDef = 100;
		hurt(attacker, false);
		SkillUtil.execSupportSkill(attacker, support(14), null);
		assertEquals(100 + 800, attacker.hp);

		UnitDto ally = hurt(unit(2, false), false);
		UnitDto dead = hurt(unit(3, false), false);
		dead.deadFlg = true;
		hurt(target, false);
		Global.battleInfoDto.unitList.addAll(Arrays.asList(ally, dead));
		SkillUtil.execSupportSkill(attacker, support(11), null);
		assertEquals(500, ally.hp);
		assertEquals(100 + 800 + 400, attacker.hp);
		assertEquals(100, dead.hp);
		assertEquals(100, target.hp);
	}

	/** An attack-up, on one unit or the whole side, replaces only the attack-ups already held; defence-ups stay. */
	@Test
	public void attackUpReplacesOnlyEarlierAttackUps() {
		attacker.keepSupportSkillEffectList = new ArrayList<KeepSkillEffectDto>();
		SkillUtil.execSupportSkill(attacker, support(34), attacker);
		SkillUtil.execSupportSkill(attacker, support(28), attacker);
		SkillUtil.execSupportSkill(attacker, support(29), attacker);
		assertEquals(Arrays.asList(34, 29), effectIds(attacker));

		SkillUtil.execSupportSkill(attacker, support(31), null);
		assertEquals(Arrays.asList(34, 31), effectIds(attacker));
	}

	private static ArrayList<Integer> effectIds(UnitDto unit) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (KeepSkillEffectDto effect : unit.keepSupportSkillEffectList) {
			ids.add(effect.skillId);
		}
		return ids;
	}

	private static UnitDto unit(int number, boolean enemy) {
		UnitDto dto = new UnitDto();
		dto.unitNumber = number;
		dto.enemyFlg = enemy;
		dto.mUnitDto = new MUnitDto();
		dto.mUnitDto.aSkillType = 1;
		dto.mUnitDto.flyFlg = 0;
		dto.mUnitDto.raceType = 1;
		dto.atkSkillDto = new AtkSkillDto();
		dto.atkSkillDto.lv = 1;
		dto.hp = dto.hpMax = 2000;
		return dto;
	}

	private static UnitDto hurt(UnitDto unit, boolean inRange) {
		unit.hp = 100;
		unit.skillTargetFlg = inRange;
		return unit;
	}

	private static MSupportSkillDto support(int id) {
		MSupportSkillDto dto = new MSupportSkillDto();
		dto.supportSkillId = id;
		dto.turnCnt = 3;
		return dto;
	}
}
