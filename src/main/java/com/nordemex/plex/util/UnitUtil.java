/*
 * Works out where units on a grid battle map can move and attack, and the combat and progression
 * numbers between two units, all through the shared global battle state. setMovePosition floods a
 * unit's reachable squares with the recursive four-way search searchMove, which pays terrain cost
 * per square. setAtkPosition then floods attack squares from every reachable square and from the
 * unit's own square with searchAtk. setTarget does the same from the unit's tentative position
 * with searchAtkSingle and flags opposing units in range. getBattleDamage combines getBattleAtk
 * and getBattleDef with skill, attribute, critical and race factors. Because setAtkPosition reads
 * the move list, setMovePosition must run first or stale squares are used.
 */
package com.nordemex.plex.util;

import com.nordemex.plex.R;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dto.AtkPosDto;
import com.nordemex.plex.dto.DungeonMapDto;
import com.nordemex.plex.dto.MovePosDto;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MStageMapDto;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UnitUtil {
	
	/**
	 * Recursively records in mMovePosDtoList each square entered with moveCnt points left;
	 * tmpMoveCnt keeps that budget as it was before this square's cost was paid. aFrom is the
	 * direction of the step just taken (1 up, 2 right, 3 down, 4 left), and the reverse step is
	 * skipped. Example: budget 3 entering a cost-1 square stores 3 and passes 2 to its neighbours;
	 * a later route arriving there with 3 or less stops at the next check.
	 */
	public static void searchMove(UnitDto unitDto, int posX, int posY, int moveCnt, int aFrom, boolean passAllFlg) {
		// Valid indices run from 0 to size-1; anything outside ends this branch.
		if (posX < 0 || posX > Global.battleInfoDto.squareWidth - 1 || posY < 0 || posY > Global.battleInfoDto.squareHeight - 1) {
			return;
		}
		
		// 既に同じかより最適化済のルートが登録済みなら終了
		for (MovePosDto m : unitDto.mMovePosDtoList) {
			if (m.posX == posX && m.posY == posY && m.tmpMoveCnt >= moveCnt) {
				return;
			}
		}
		
		// 他ユニットがいる場合は終了
		for (UnitDto m : Global.battleInfoDto.unitList) {
			if (m.deadFlg == true) {
				continue;
			}
			if (m.posX == posX && m.posY == posY) { 
				if (m.unitNumber == unitDto.unitNumber) {
					continue;
				}
				if (m.enemyFlg != unitDto.enemyFlg) {
					return;
				}
			}
		}
		
		// 地形情報取得
		int mapMove = 0;
		boolean mapFlg = false;
		// Terrain cost comes from MapUtil.getMapMove for the stage map entry at this square; a
		// square with no entry ends the branch below.
		for (MStageMapDto m : Global.battleInfoDto.stageInfoDto.mStageMapDtoList) {
			if (m.posX == posX && m.posY == posY) {
				mapMove = MapUtil.getMapMove(unitDto, m);
				mapFlg = true;
				break;
			}
		}
		
		// 何もないとこなら終了
		if (mapFlg == false) {
			return;
		}
		
		if (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_DUNGEON) {
			List<DungeonMapDto> dungeonMapDtoList = Global.battleInfoDto.dungeonMapDtoList;
		}
		
		// 飛行ユニットまたは全地形通過の場合、通行不可以外の地形コストを無視
		if (unitDto.mUnitDto.flyFlg == 1 || passAllFlg == true) {
			if (mapMove != 99) {
				// 99以外で地形を無視してOK
				mapMove = 1;
			}
		}
		
		// Example: budget 2 on a cost-3 square leaves -1, so the square is not recorded; cost 99
		// fails the same way for any budget below 99, even for flyers.
		moveCnt = moveCnt - mapMove;
		
		// 移動可能マス分進んでいても終了
		if (moveCnt < 0) {
			return;
		}

		boolean existsFlg = false;
		// An existing entry reaching here can only hold a lower count, since equal or higher
		// returned earlier, so its count is raised to this arrival budget; otherwise a new entry
		// is appended.
		for (MovePosDto m : unitDto.mMovePosDtoList) {
			if (m.posX != posX || m.posY != posY) {
				continue;
			}
			
			if (m.tmpMoveCnt < moveCnt + mapMove) {
				m.tmpMoveCnt = moveCnt + mapMove;
			}
			existsFlg = true;
			break;
		}
		
		if (existsFlg == false) {
			MovePosDto movePosDto = new MovePosDto();
			movePosDto.posX = posX;
			movePosDto.posY = posY;
			movePosDto.tmpMoveCnt = moveCnt + mapMove;
			unitDto.mMovePosDtoList.add(movePosDto);
		}
		
		// Neighbours are tried up, right, down, left with the remaining budget, each call carrying
		// its own direction so it will not step straight back here.
		if (aFrom != 3) {
			searchMove(unitDto, posX, posY - 1, moveCnt, 1, passAllFlg);
		}
		if (aFrom != 4) {
			searchMove(unitDto, posX + 1, posY, moveCnt, 2, passAllFlg);
		}
		if (aFrom != 1) {
			searchMove(unitDto, posX, posY + 1, moveCnt, 3, passAllFlg);
		}
		if (aFrom != 2) {
			searchMove(unitDto, posX - 1, posY, moveCnt, 4, passAllFlg);
		}
	}
	
	/**
	 * Fills mAtkPosDtoList with squares within moveCnt steps, each step costing 1 regardless of
	 * terrain or units. fastAtkXStr and fastAtkYStr hold the comma-separated coordinates of the
	 * path, starting with the first square, so their element count equals the distance from the
	 * origin square; setAtkPosition uses that count for the minimum range.
	 */
	public static void searchAtk(UnitDto unitDto, int posX, int posY, int moveCnt, int aFrom, String fastAtkXStr, String fastAtkYStr) {
		if (posX < 0 || posX > Global.battleInfoDto.squareWidth - 1 || posY < 0 || posY > Global.battleInfoDto.squareHeight - 1) {
			return;
		}
		
		// 既に同じかより最適化済のルートが登録済みなら終了
		for (AtkPosDto m : unitDto.mAtkPosDtoList) {
			// tmpAtkCnt is the steps left on arrival; a square already reached with as many or
			// more is not searched again.
			if (m.posX == posX && m.posY == posY && m.tmpAtkCnt >= moveCnt) {
				return;
			}
		}
		
		moveCnt = moveCnt - 1;
		
		// 移動可能マス分進んでいても終了
		if (moveCnt < 0) {
			return;
		}

		boolean existsFlg = false;
		// Every matching entry takes the larger remaining count, and its path strings are swapped
		// for the new ones when the new X string has fewer characters.
		for (AtkPosDto m : unitDto.mAtkPosDtoList) {
			if (m.posX != posX || m.posY != posY) {
				continue;
			}
			
			if (m.tmpAtkCnt < moveCnt + 1) {
				m.tmpAtkCnt = moveCnt + 1;
			}
			if (m.fastAtkXStr != null && m.fastAtkXStr.length() > fastAtkXStr.length()){
				m.fastAtkXStr = fastAtkXStr;
				m.fastAtkYStr = fastAtkYStr;
			}
			existsFlg = true;
		}
		
		if (existsFlg == false) {
			AtkPosDto atkPosDto = new AtkPosDto();
			atkPosDto.posX = posX;
			atkPosDto.posY = posY;
			atkPosDto.tmpAtkCnt = moveCnt + 1;
			atkPosDto.fastAtkXStr = fastAtkXStr;
			atkPosDto.fastAtkYStr = fastAtkYStr;
			unitDto.mAtkPosDtoList.add(atkPosDto);
		}
		// Each call appends the next square's coordinates. Example from origin (3,5): the first
		// square (3,4) holds "3" and "4", and stepping up to (3,3) gives "3,3" and "4,3".
		if (aFrom != 3) {
			searchAtk(unitDto, posX, posY - 1, moveCnt, aFrom, fastAtkXStr + "," + posX, fastAtkYStr + "," + (posY - 1));
		}
		if (aFrom != 4) {
			searchAtk(unitDto, posX + 1, posY, moveCnt, aFrom, fastAtkXStr + "," + (posX + 1), fastAtkYStr + "," + posY);
		}
		if (aFrom != 1) {
			searchAtk(unitDto, posX, posY + 1, moveCnt, aFrom, fastAtkXStr + "," + posX, fastAtkYStr + "," + (posY + 1));
		}
		if (aFrom != 2) {
			searchAtk(unitDto, posX - 1, posY, moveCnt, aFrom, fastAtkXStr + "," + (posX - 1), fastAtkYStr + "," + posY);
		}
	}
	
	/**
	 * Same search as searchAtk but writes to mAtkPosDtoSingleList and gives each child its own
	 * direction code; setTarget uses it from the tentative position, keeping this list apart from
	 * the range kept in mAtkPosDtoList.
	 */
	public static void searchAtkSingle(UnitDto unitDto, int posX, int posY, int moveCnt, int aFrom, String fastAtkXStr, String fastAtkYStr) {
		if (posX < 0 || posX > Global.battleInfoDto.squareWidth - 1 || posY < 0 || posY > Global.battleInfoDto.squareHeight - 1) {
			return;
		}
		
		// 既に同じかより最適化済のルートが登録済みなら終了
		for (AtkPosDto m : unitDto.mAtkPosDtoSingleList) {
			if (m.posX == posX && m.posY == posY && m.tmpAtkCnt >= moveCnt) {
				return;
			}
		}
		
		moveCnt = moveCnt - 1;
		
		// 移動可能マス分進んでいても終了
		if (moveCnt < 0) {
			return;
		}

		boolean existsFlg = false;
		for (AtkPosDto m : unitDto.mAtkPosDtoSingleList) {
			if (m.posX != posX || m.posY != posY) {
				continue;
			}
			
			if (m.tmpAtkCnt < moveCnt + 1) {
				m.tmpAtkCnt = moveCnt + 1;
			}
			if (m.fastAtkXStr != null && m.fastAtkXStr.length() > fastAtkXStr.length()){
				m.fastAtkXStr = fastAtkXStr;
				m.fastAtkYStr = fastAtkYStr;
			}
			existsFlg = true;
		}
		
		if (existsFlg == false) {
			AtkPosDto atkPosDto = new AtkPosDto();
			atkPosDto.posX = posX;
			atkPosDto.posY = posY;
			atkPosDto.tmpAtkCnt = moveCnt + 1;
			atkPosDto.fastAtkXStr = fastAtkXStr;
			atkPosDto.fastAtkYStr = fastAtkYStr;
			unitDto.mAtkPosDtoSingleList.add(atkPosDto);
		}
		if (aFrom != 3) {
			searchAtkSingle(unitDto, posX, posY - 1, moveCnt, 1, fastAtkXStr + "," + posX, fastAtkYStr + "," + (posY - 1));
		}
		if (aFrom != 4) {
			searchAtkSingle(unitDto, posX + 1, posY, moveCnt, 2, fastAtkXStr + "," + (posX + 1), fastAtkYStr + "," + posY);
		}
		if (aFrom != 1) {
			searchAtkSingle(unitDto, posX, posY + 1, moveCnt, 3, fastAtkXStr + "," + posX, fastAtkYStr + "," + (posY + 1));
		}
		if (aFrom != 2) {
			searchAtkSingle(unitDto, posX - 1, posY, moveCnt, 4, fastAtkXStr + "," + (posX - 1), fastAtkYStr + "," + posY);
		}
	}
	
	

	/**
	 * 攻撃力計算
	 */
	public static int getBattleAtk(UnitDto unitDto, UnitDto target) {
		// Starts from the unit's attack plus the level-gap bonus, adds flat bonuses for invoked
		// skills, then applies percentage skills in order so each compounds on the running total.
		// Compound assignment of a float to the int truncates after each step. Example: 1000 with
		// skills 34 and 35 becomes 1200, then 1560.
		int atk = unitDto.getAtk() + UnitUtil.getCorrectionAtk(unitDto, target);
		
		// 不可視戦闘力戦闘スキル
		if (SkillUtil.isInvBattleSkill(unitDto, 31) == true) {
			atk += 100;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 32) == true) {
			atk += 200;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 33) == true) {
			atk += 300;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 43) == true) {
			atk += 100;
			// Skills 43 to 45 also append an entry to invKeepSkillList on every call; entries are
			// not merged.
			addInvKeepSkillList(unitDto, 43);
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 44) == true) {
			atk += 150;
			addInvKeepSkillList(unitDto, 44);
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 45) == true) {
			atk += 200;
			addInvKeepSkillList(unitDto, 45);
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 73) == true || SkillUtil.isInvBattleSkill(unitDto, 76) == true
				 || SkillUtil.isInvBattleSkill(unitDto, 87) == true || SkillUtil.isInvBattleSkill(unitDto, 88) == true
				 || SkillUtil.isInvBattleSkill(unitDto, 89) == true || SkillUtil.isInvBattleSkill(unitDto, 92) == true) {
			atk += 200;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 74) == true) {
			atk += (unitDto.crt + unitDto.crtUp) * 8;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 79) == true && unitDto.tUnitDto != null) {
			// Half the enemy count, capped at 500: an enemyCnt of 1300 gives 650, which is cut to
			// 500.
			atk += unitDto.tUnitDto.enemyCnt / 2 > 500 ? 500 : unitDto.tUnitDto.enemyCnt / 2;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 80) == true) {
			// Five per turn, capped at 500: turn 40 gives 200, and turn 100 or later gives 500.
			atk += Global.battleInfoDto.stageInfoDto.turn * 5 > 500 ? 500 : Global.battleInfoDto.stageInfoDto.turn * 5;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 81) == true) {
			// Adds whatever CommonUtil.randomRange(100, 500) returns, so repeated calls for the
			// same pair can differ.
			atk += CommonUtil.randomRange(100, 500);
		}
		// Adds 500 when both units share a raceType and 300 otherwise.
		if (SkillUtil.isInvBattleSkill(unitDto, 84) == true) {
			// 乗数がある天敵
			atk += unitDto.mUnitDto.raceType.intValue() != target.mUnitDto.raceType.intValue() ? 300 : 500;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 86) == true) {
			atk += 300;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 91) == true && unitDto.assistUnitDto != null) {
			atk += unitDto.assistUnitDto.lv * 3;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 94) == true) {
			//　一撃必殺
			atk += 1000;
		}
		
		// コンボボーナス
		if (SkillUtil.isInvBattleSkill(unitDto, 90) == true) {
			// The combo count, capped at 100, is a percentage of the current total: combo 30 on
			// 800 adds 240, and a combo of 150 doubles it. It runs after the flat bonuses and
			// before the percentage skills below.
			atk += (Global.battleInfoDto.combo <= 100 ? Global.battleInfoDto.combo : 100) * (float) atk / 100f;
		}
		
		// 戦闘力戦闘スキル
		if (SkillUtil.isInvBattleSkill(unitDto, 34) == true) {
			atk += atk * 0.2f;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 35) == true) {
			atk += atk * 0.3f;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 36) == true) {
			atk += atk * 0.4f;
		}
		
		// 味方ユニットが隣接スキル
		if (SkillUtil.isInvBattleSkill(unitDto, 37) == true) {
			atk += atk * 0.5f;
		}
		
		// Crt戦闘力戦闘スキル
		if (SkillUtil.isInvBattleSkill(unitDto, 53) == true) {
			atk += atk * 0.1f;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 54) == true) {
			atk += atk * 0.2f;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 55) == true) {
			atk += atk * 0.3f;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 56) == true) {
			atk += atk * 0.4f;
		}
		
		// 地形ボーナス(地形タイプ5なら0.8倍、それ以外は0.5倍を加算)
		if (SkillUtil.isInvBattleSkill(unitDto, 75) == true) {
			// The terrain is read at tmpPosX and tmpPosY, not posX and posY; with no map list or
			// no entry at that square the rate stays 0.5.
			float rate = 0.5f;
			if (Global.battleInfoDto.stageInfoDto.mStageMapDtoList != null) {
				for (MStageMapDto map : Global.battleInfoDto.stageInfoDto.mStageMapDtoList) {
					if (map.posX == unitDto.tmpPosX && map.posY == unitDto.tmpPosY) {
						if (map.mapType == 5) {
							rate = 0.8f;
						}
						break;
					}
				}
			}
			atk += atk * rate;
		}

		// 味方(敵側なら敵)の種族2のユニット数に応じて加算
		if (SkillUtil.isInvBattleSkill(unitDto, 85) == true) {
			// Adds 10 percent for each raceType 2 unit and for each raceType 2 assist in the
			// unit's own side list. The list is not filtered, so dead units and the unit itself
			// count: three such units and one assist give 40 percent.
			float tekitaiBuf = 0f;
			List<UnitDto> tekitaiMHUnitDto = Global.battleInfoDto.allyUnitDtoList;
			if (unitDto.enemyFlg == true) {
				tekitaiMHUnitDto = Global.battleInfoDto.enemyUnitDtoList;
			}
			for (UnitDto u : tekitaiMHUnitDto) {
				if (u.mUnitDto.raceType == 2) {
					tekitaiBuf += 0.1f;
				}
				if (u.assistUnitDto != null && u.assistUnitDto.mUnitDto.raceType == 2) {
					tekitaiBuf += 0.1f;
				}
			}
			atk += atk * tekitaiBuf;
		}

		return atk;
	}
	
	
	
	/**
	 * Creates the list on first use, then appends a SkillDto wrapping the master entry from
	 * Global.mBattleSkillDtoMap for this type.
	 */
	private static void addInvKeepSkillList(UnitDto unitDto, int battleSkillType) {
		if (unitDto.invKeepSkillList == null) {
			unitDto.invKeepSkillList = new ArrayList<SkillDto>();
		}
		SkillDto skillDto = new SkillDto();
		skillDto.mBattleSkillDto = Global.mBattleSkillDtoMap.get(battleSkillType);
		unitDto.invKeepSkillList.add(skillDto);
	}

	/**
	 * Rebuilds invBattleSkillList from scratch, so an early return leaves it empty rather than
	 * null. For each skill whose keepFlg matches, nextInt(100) gives 0 to 99 and the skill is kept
	 * when the roll is below battleSkillRate: a rate of 30 keeps it in 30 of 100 outcomes, 0 never
	 * and 100 or more always. Skill 49 is dropped for a double attack, and statusType 4 invokes
	 * nothing.
	 */
	public static void setEnemyInvBattleSkill(UnitDto unitDto, int tmpKeepFlg) {
		unitDto.invBattleSkillList = new ArrayList<MBattleSkillDto>();
		if (unitDto.mDeployDto == null || unitDto.battleSkillList == null || unitDto.statusType == 4) {
			return;
		}
		// 敵スキル発動判定
		for (MBattleSkillDto b : unitDto.battleSkillList) {
			if (b.keepFlg != tmpKeepFlg) {
				continue;
			}
			if (unitDto.doubleAtkFlg == true && b.battleSkillId == 49) {
				continue;
			}
			if (unitDto.mDeployDto.battleSkillRate <= CommonUtil.random.nextInt(100)) {
				continue;
			}
			unitDto.invBattleSkillList.add(b);
		}
	}
	
	/**
	 * 防御力計算
	 */
	public static int getBattleDef(UnitDto unitDto, UnitDto target) {
		// Base defence depends on the attacker's aSkillType, plus the level-gap bonus and flat
		// skill bonuses. Here target is the attacker, since getBattleDamage calls this with the
		// roles swapped, so skills 27 to 30 are the attacker's and cut defence one after another:
		// 500 with 27 and 30 becomes 400, then 200.
		int def = unitDto.getDef(target.mUnitDto.aSkillType) + UnitUtil.getCorrectionDef(unitDto, target);
		
		// 不可視戦闘力戦闘スキル
		if (SkillUtil.isInvBattleSkill(unitDto, 38) == true) {
			def += 100;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 39) == true) {
			def += 200;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 40) == true) {
			def += 300;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 43) == true) {
			def += 100;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 44) == true) {
			def += 150;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 45) == true) {
			def += 200;
		}

		
		// ターゲットの防御力低下スキル
		if (SkillUtil.isInvBattleSkill(target, 27) == true) {
			def -= def * 0.2f;
		}
		if (SkillUtil.isInvBattleSkill(target, 28) == true) {
			def -= def * 0.3f;
		}
		if (SkillUtil.isInvBattleSkill(target, 29) == true) {
			def -= def * 0.4f;
		}
		if (SkillUtil.isInvBattleSkill(target, 30) == true) {
			def -= def * 0.5f;
		}
		return def;
	}
	
	/**
	 * These corrections apply only in BATTLE_TYPE_FIGHT and only to the lower-level unit. Example
	 * at level 10 against 25: attack +150, defence +75, hit (int)22.5 = 22, avoid (int)19.5 = 19,
	 * and skill attack 15/10 = 1 times 50 = 50.
	 */
	public static int getCorrectionAtk(UnitDto unitDto, UnitDto target) {
		if (Global.battleInfoDto != null && Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT
				 && unitDto.lv < target.lv) {
			return (target.lv - unitDto.lv) * 10;
		}
		return 0;
	}
	public static int getCorrectionDef(UnitDto unitDto, UnitDto target) {
		if (Global.battleInfoDto != null && Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT
				 && target.lv > unitDto.lv) {
			return (target.lv - unitDto.lv) * 5;
		}
		return 0;
	}
	public static int getCorrectionHit(UnitDto unitDto, UnitDto target) {
		if (Global.battleInfoDto != null && Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT
				 && unitDto.lv < target.lv) {
			return (int)((target.lv - unitDto.lv) * 1.5f);
		}
		return 0;
	}
	public static int getCorrectionAvd(UnitDto unitDto, UnitDto target) {
		if (Global.battleInfoDto != null && Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT
				 && target.lv > unitDto.lv) {
			return (int)((target.lv - unitDto.lv) * 1.3f);
		}
		return 0;
	}
	/**
	 * Integer division by 10 means a level gap under 10 adds nothing, and each further full 10
	 * levels adds 50.
	 */
	public static int getCorrectionSkillAtk(UnitDto unitDto, UnitDto target) {
		if (Global.battleInfoDto != null && Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT
				 && unitDto.lv < target.lv) {
			int tmpSkillRate = (int)((target.lv - unitDto.lv) / 10);
			if (tmpSkillRate >= 0) {
				return tmpSkillRate * 50;
			}
		}
		return 0;
	}
	
	/**
	 * ダメージ計算
	 */
	public static int getBattleDamage(UnitDto unitDto, UnitDto target) {
		// Raw damage is attack minus the defender's defence, and zero or less returns 0 before any
		// multiplier. The skill rate and its level correction then add a percentage: 1200 against
		// 700 gives 500, and 20 percent makes 600.
		float damage = getBattleAtk(unitDto, target) - getBattleDef(target, unitDto);
		if (damage <= 0) {
			return 0;
		}
		
		// スキルレート分計算
		damage = damage + (damage * (SkillUtil.getSkillAtk(unitDto) + UnitUtil.getCorrectionSkillAtk(unitDto, target)) / 100);

		// 攻撃属性判定
		int atkAttr = unitDto.attr;
		// Overrides are checked in order, so if several are invoked the last one wins, light (6)
		// over all others.
		if (SkillUtil.isInvBattleSkill(unitDto, 1) == true) {
			// 炎変化
			atkAttr = 1;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 2) == true) {
			// 水変化
			atkAttr = 2;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 3) == true) {
			// 大地変化
			atkAttr = 3;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 4) == true) {
			// 風変化
			atkAttr = 4;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 5) == true) {
			// 闇変化
			atkAttr = 5;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 6) == true || SkillUtil.isInvBattleSkill(unitDto, 92) == true) {
			// 光変化
			atkAttr = 6;
		}
		// Computing damage also stores the final attribute in the global battle state.
		Global.battleInfoDto.comboAttrType = atkAttr;
		
		// クリティカル補正と属性耐性
		switch (atkAttr) {
			case 1 :
				// Critical factor is crt/400 + 1, so crt 100 gives 1.25; the target's resistance
				// then removes that percentage. Example: 600 becomes 750, and resistance 20 brings
				// it to 600; negative resistance raises damage. Attributes outside 1 to 6 get
				// neither step.
				damage *= (Global.battleDto.crt / 400f + 1);
				damage = damage - ((float)(target.resistFi + target.resistFiUp)) * damage / 100;
				break;
			case 2 :
				damage *= (Global.battleDto.crt / 400f + 1);
				damage = damage - ((float)(target.resistWa + target.resistWaUp)) * damage / 100;
				break;
			case 3 :
				damage *= (Global.battleDto.crt / 400f + 1);
				damage = damage - ((float)(target.resistTh + target.resistThUp)) * damage / 100;
				break;
			case 4 :
				damage *= (Global.battleDto.crt / 400f + 1);
				damage = damage - ((float)(target.resistWi + target.resistWiUp)) * damage / 100;
				break;
			case 5 :
				damage *= (Global.battleDto.crt / 400f + 1);
				damage = damage - ((float)(target.resistDa + target.resistDaUp)) * damage / 100;
				break;
			case 6 :
				damage *= (Global.battleDto.crt / 400f + 1);
				damage = damage - ((float)(target.resistLi + target.resistLiUp)) * damage / 100;
				break;
		}
		// 無属性は考慮しない
		
		// 属性耐性の結果マイナスになった場合0
		if (damage <= 0) {
			return 0;
		}
		
		// The remaining factors multiply in sequence: 600 with skill 41 and skill 77 against a
		// target in an abnormal status gives 600 × 1.5 × 1.5 = 1350.
		if (SkillUtil.isInvBattleSkill(unitDto, 41) == true) {
			//　ちょっとダメージアップ
			damage *= 1.5f;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 42) == true) {
			//　大ダメージアップ
			damage *= 2f;
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 46) == true) {
			damage *= 1.3f;
			addInvKeepSkillList(unitDto, 46);
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 47) == true) {
			damage *= 1.5f;
			addInvKeepSkillList(unitDto, 47);
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 48) == true) {
			damage *= 1.7f;
			addInvKeepSkillList(unitDto, 48);
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 77) == true) {
			//　異常状態撃破
			if (target.statusType > 0) {
				damage *= 1.5f;
			}
		}
		if (SkillUtil.isInvBattleSkill(unitDto, 94) == true) {
			//　一撃必殺
			damage *= 3f;
		}
		
		// 種族特効
		if (SkillUtil.isPassiveSkill(unitDto, 85) == true && target.mUnitDto.raceType == 1) {
			damage *= 1.3f;
		}
		if (SkillUtil.isPassiveSkill(unitDto, 86) == true && target.mUnitDto.raceType == 2) {
			damage *= 1.3f;
		}
		if (SkillUtil.isPassiveSkill(unitDto, 87) == true && target.mUnitDto.raceType == 3) {
			damage *= 1.3f;
		}
		if (SkillUtil.isPassiveSkill(unitDto, 88) == true && target.mUnitDto.raceType == 4) {
			damage *= 1.3f;
		}
		if (SkillUtil.isPassiveSkill(unitDto, 89) == true && target.mUnitDto.raceType == 5) {
			damage *= 1.3f;
		}
		// 飛行ユニットへの補正
		if (target.mUnitDto.flyFlg == 1 && unitDto.atkSkillDto.sp == 1) {
			damage *= 1.2f;
		}
		// An attacker in statusType 5 deals half damage.
		if (unitDto.statusType == 5) {
			damage *= 0.5f;
		}
		// Skills 24 to 26 here are the defender's and stack if several are invoked.
		if (SkillUtil.isInvBattleSkill(target, 24) == true) {
			damage *= 0.75f;
		}
		if (SkillUtil.isInvBattleSkill(target, 25) == true) {
			damage *= 0.5f;
		}
		if (SkillUtil.isInvBattleSkill(target, 26) == true) {
			damage *= 0.25f;
		}
		// 攻撃側が種族4か5の時の軽減
		if (SkillUtil.isPassiveSkill(target, 98) == true && (unitDto.mUnitDto.raceType == 4 || unitDto.mUnitDto.raceType == 5)) {
			damage *= 0.7f;
		}
		// ヒーロー軽減
		if (SkillUtil.isPassiveSkill(target, 105) == true || SkillUtil.isPassiveSkill(target, 112) == true) {
			damage *= 0.85f;
		}
		// The cast truncates toward zero, so 99.9 becomes 99.
		return (int) damage;
	}
	
	/**
	 * Uses the unit's base attribute, not the overrides applied in getBattleDamage. Returns 1 when
	 * the target's total resistance to it is negative, so damage is raised, 2 when positive, and 0
	 * when zero or when the attribute is outside 1 to 6.
	 */
	public static int getAttrMatch(UnitDto unitDto, UnitDto target) {
		switch (unitDto.attr) {
		case 1 :
			if (target.resistFi + target.resistFiUp < 0) {
				return 1;
			} else if (target.resistFi + target.resistFiUp > 0) {
				return 2;
			}
			break;
		case 2 :
			if (target.resistWa + target.resistWaUp < 0) {
				return 1;
			} else if (target.resistWa + target.resistWaUp > 0) {
				return 2;
			}
			break;
		case 3 :
			if (target.resistTh + target.resistThUp < 0) {
				return 1;
			} else if (target.resistTh + target.resistThUp > 0) {
				return 2;
			}
			break;
		case 4 :
			if (target.resistWi + target.resistWiUp < 0) {
				return 1;
			} else if (target.resistWi + target.resistWiUp > 0) {
				return 2;
			}
			break;
		case 5 :
			if (target.resistDa + target.resistDaUp < 0) {
				return 1;
			} else if (target.resistDa + target.resistDaUp > 0) {
				return 2;
			}
			break;
		case 6 :
			if (target.resistLi + target.resistLiUp < 0) {
				return 1;
			} else if (target.resistLi + target.resistLiUp > 0) {
				return 2;
			}
			break;
		}
		return 0;
	}
	
	/**
	 * Built only while the map is null, mapping each public field name of R.drawable to its
	 * integer resource id. For a static field the argument to field.get is ignored. A field that
	 * fails is printed and skipped.
	 */
	public static void createDrawableMap() {
		if (Global.drawableMap == null) {
			Global.drawableMap = new HashMap<String, Integer>();
			Field[] fields = R.drawable.class.getFields();
			for (Field field : fields) { 
				try {
					if (!"serialVersionUID".equals(field.getName())) {
						Global.drawableMap.put(field.getName(), (Integer)field.get(field.getName()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(field.getName());
				}
			}
		}
	}

	/**
	 * b is the attacking unit and u the unit checked for a counterattack. setTarget(u) flags every
	 * opposing unit in u's range, so b's flag read next tells whether b is reachable; it must be
	 * read before the flags are reset.
	 */
	public static boolean isCounterAttackReserveUnit(UnitDto b, UnitDto u) {
		// 判定するユニットを設定
		setTarget(u);
		
		// 挟み撃ちも考慮
		boolean atkFlg = b.atkTargetFlg;
		if (SkillUtil.isPassiveSkill(u, 100) == true || SkillUtil.isPassiveSkill(u, 112) == true) {
			atkFlg = true;
		}
		// These checks come after the passive ones, so stealth or skill 51 on b blocks a counter
		// even when u has passive 100 or 112.
		if (b.isStealth == true) {
			atkFlg = false;
		}
		if (SkillUtil.isInvBattleSkill(b, 51) == true) {
			atkFlg = false;
		}
	
		// 判定後クリア
		u.mAtkPosDtoSingleList.clear();
		
		// 攻撃側のターゲットに戻す
		resetAtkTarget();
		// Puts b's own targets back so the attacker's flags are as before this check.
		setTarget(b);
		
		return atkFlg;
	}

	public static void resetAtkTarget() {
		for (UnitDto u : Global.battleInfoDto.unitList) {
			u.atkTargetFlg = false;
		}
	}

	public static void resetSkillTarget() {
		for (UnitDto u : Global.battleInfoDto.unitList) {
			u.skillTargetFlg = false;
			u.tmpSkillTargetFlg = false;
		}
	}
	
	/**
	 * Hides every unit's range display and drops the computed ranges of every unit whose turnFlg
	 * is false, keeping the acting unit's lists.
	 */
	public static void clearDispOtherAtkMoveBoxFlg() {
		for (UnitDto u : Global.battleInfoDto.unitList) {
			u.dispOtherAtkMoveBoxFlg = false;
			if (u.turnFlg == true) {
				continue;
			}
			// 他ユニットの範囲をクリア
			u.mAtkPosDtoList.clear();
			u.mMovePosDtoList.clear();
		}
	}

	public static void clearMovePostionDown() {
		for (UnitDto u : Global.battleInfoDto.unitList) {
			if (u.turnFlg == false) {
				continue;
			}
			// Holds the list's monitor while clearing downFlg, which excludes only other code that
			// synchronizes on the same list.
			synchronized (u.mMovePosDtoList) {
				for (MovePosDto mp : u.mMovePosDtoList) {
					mp.downFlg = false;
				}
			}
		}
	}

	public static void clearAtkTargetPostionDown() {
		for (UnitDto u : Global.battleInfoDto.unitList) {
			if (u.atkTargetFlg == false) {
				continue;
			}
			u.atkTargetTouchDownFlg = false;
		}
	}
	
	public static void clearUnitPostionDown() {
		for (UnitDto u : Global.battleInfoDto.unitList) {
			u.unitTouchDownFlg = false;
		}
	}

	public static void clearSkillTargetPostionDown() {
		for (UnitDto u : Global.battleInfoDto.unitList) {
			if (u.skillTargetFlg == false) {
				continue;
			}
			u.skillTargetTouchDownFlg = false;
		}
	}


	/**
	 * Seeds the flood from the four neighbours with the full move value; the starting square
	 * itself is not seeded. Passive 82 or 112 makes every passable terrain cost 1.
	 */
	public static void setMovePosition(UnitDto unitDto) {
		unitDto.mMovePosDtoList.clear();
		boolean passAllFlg = false;
		if (SkillUtil.isPassiveSkill(unitDto, 82) == true || SkillUtil.isPassiveSkill(unitDto, 112) == true) {
			passAllFlg = true;
		}
		searchMove(unitDto, unitDto.posX, unitDto.posY - 1, unitDto.move, 1, passAllFlg);
		searchMove(unitDto, unitDto.posX + 1, unitDto.posY, unitDto.move, 2, passAllFlg);
		searchMove(unitDto, unitDto.posX, unitDto.posY + 1, unitDto.move, 3, passAllFlg);
		searchMove(unitDto, unitDto.posX - 1, unitDto.posY, unitDto.move, 4, passAllFlg);
	}
	
	/**
	 * Needs mMovePosDtoList from setMovePosition. Attack ranges are flooded to atkSizeTo steps
	 * from each reachable square and from the current square, then entries whose path has fewer
	 * elements than atkSizeFrom are marked deadFlg but kept. Example: with atkSizeFrom 2 and
	 * atkSizeTo 3, an adjacent square has path "x" with one element and is marked, while squares 2
	 * or 3 steps away stay live.
	 */
	public static void setAtkPosition(UnitDto unitDto) {
		unitDto.mAtkPosDtoList.clear();
		if (unitDto.removeFlg == true) {
			// ユニット削除予約状態なら終了
			return;
		}
		for (MovePosDto m : unitDto.mMovePosDtoList) {
			searchAtk(unitDto, m.posX, m.posY - 1, unitDto.atkSizeTo, 1, String.valueOf(m.posX), String.valueOf(m.posY - 1));
			searchAtk(unitDto, m.posX + 1, m.posY, unitDto.atkSizeTo, 2, String.valueOf(m.posX + 1), String.valueOf(m.posY));
			searchAtk(unitDto, m.posX, m.posY + 1, unitDto.atkSizeTo, 3, String.valueOf(m.posX), String.valueOf(m.posY + 1));
			searchAtk(unitDto, m.posX - 1, m.posY, unitDto.atkSizeTo, 4, String.valueOf(m.posX - 1), String.valueOf(m.posY));
		}

		// 待機状態のところもATKを集計
		searchAtk(unitDto, unitDto.posX, unitDto.posY - 1, unitDto.atkSizeTo, 1, String.valueOf(unitDto.posX), String.valueOf(unitDto.posY - 1));
		searchAtk(unitDto, unitDto.posX + 1, unitDto.posY, unitDto.atkSizeTo, 2, String.valueOf(unitDto.posX + 1), String.valueOf(unitDto.posY));
		searchAtk(unitDto, unitDto.posX, unitDto.posY + 1, unitDto.atkSizeTo, 3, String.valueOf(unitDto.posX), String.valueOf(unitDto.posY + 1));
		searchAtk(unitDto, unitDto.posX - 1, unitDto.posY, unitDto.atkSizeTo, 4, String.valueOf(unitDto.posX - 1), String.valueOf(unitDto.posY));
		
		for (AtkPosDto a : unitDto.mAtkPosDtoList) {
			// 選択された範囲と幅が違う場合は無効として判定
			String[] fastAtkXArray = StringUtils.split(a.fastAtkXStr, ",");
			if (fastAtkXArray.length < unitDto.atkSizeFrom) {
				a.deadFlg = true;
			}
		}
	}

	/**
	 * Uses the tentative position tmpPosX and tmpPosY. Every unit's target flag is cleared first,
	 * so a unit flagged for removal leaves no targets. Entries shorter than atkSizeFrom are marked
	 * and skipped; a living unit of the other side standing on any remaining entry gets
	 * atkTargetFlg.
	 */
	public static void setTarget(UnitDto unitDto) {
		// 一旦全員リセット
		UnitUtil.resetAtkTarget();
		
		// 削除予約状態なら終了
		if (unitDto.removeFlg == true) {
			return;
		}

		unitDto.mAtkPosDtoSingleList.clear();
		searchAtkSingle(unitDto, unitDto.tmpPosX, unitDto.tmpPosY - 1, unitDto.atkSizeTo, 1, String.valueOf(unitDto.tmpPosX), String.valueOf(unitDto.tmpPosY - 1));
		searchAtkSingle(unitDto, unitDto.tmpPosX + 1, unitDto.tmpPosY, unitDto.atkSizeTo, 2, String.valueOf(unitDto.tmpPosX + 1), String.valueOf(unitDto.tmpPosY));
		searchAtkSingle(unitDto, unitDto.tmpPosX, unitDto.tmpPosY + 1, unitDto.atkSizeTo, 3, String.valueOf(unitDto.tmpPosX), String.valueOf(unitDto.tmpPosY + 1));
		searchAtkSingle(unitDto, unitDto.tmpPosX - 1, unitDto.tmpPosY, unitDto.atkSizeTo, 4, String.valueOf(unitDto.tmpPosX - 1), String.valueOf(unitDto.tmpPosY));
		// フラグをアタックターゲットフラグとして設定
		for (AtkPosDto a : unitDto.mAtkPosDtoSingleList) {
			// 選択された範囲と幅が違う場合は無効として判定
			String[] fastAtkXArray = StringUtils.split(a.fastAtkXStr, ",");
			if (fastAtkXArray.length < unitDto.atkSizeFrom) {
				a.deadFlg = true;
				continue;
			}
			for (UnitDto m : Global.battleInfoDto.unitList) {
				if (a.posX == m.tmpPosX && a.posY == m.tmpPosY && m.deadFlg == false && m.enemyFlg != unitDto.enemyFlg) {
					m.atkTargetFlg = true;
				}
			}
		}
	}

	/**
	 * missMode 1 is a miss, 2 a normal attack and 3 a defeat; any other mode gives 0. Passive 73
	 * doubles the miss and normal values.
	 */
	public static int getExp(UnitDto unitDto, UnitDto target, int missMode) {
		int exp = 5;
		
		boolean passiveSkill = SkillUtil.isPassiveSkill(unitDto, 73); 

		switch (missMode) {
		case 1:
			// ミス時
			exp = (target.lv + 5) - unitDto.lv + 5;
			if (exp <= 0) exp = 1;
			if (passiveSkill == true) exp = exp * 2;
			break;
		case 2:
			// 通常攻撃
			exp = (target.lv + 5 - unitDto.lv) * 3 / 2 + 20;
			if (exp <= 4) exp = 5;
			if (passiveSkill == true) exp = exp * 2;
			switch (unitDto.lv) {
			case 1:
			case 2:
			case 3:
				exp = 100;
				break;
			case 4:
			case 5:
				exp += 30;
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				exp += 20;
				break;
			}
			break;
		case 3:
			// 撃破時
			exp = passiveSkill == true ? 10 : 5;
			break;
		default:
			exp = 0;
			break;
		}
		return exp;
	}
	
	/**
	 * 限定なし時の限界Lv取得
	 */
	public static int getLimitLv(UnitDto unitDto) {
		int tmpLimitLv = 0;
		switch (unitDto.mUnitDto.rank) {
		case 1:
		case 2:
			tmpLimitLv = unitDto.tUnitDto.limitCnt * 2;
			break;
		case 3:
			tmpLimitLv = unitDto.tUnitDto.limitCnt * 5;
			break;
		case 4:
			tmpLimitLv = unitDto.tUnitDto.limitCnt * 10;
			break;
		}
		if (tmpLimitLv > 40) {
			tmpLimitLv = 40;
		}
		return tmpLimitLv;
	}

	/**
	 * The column offset is 0 normally and 0.5 when reversed, the opposite of getHitMotionX and
	 * getMoveMotionX.
	 */
	public static float getAtkMotionX(boolean reverseFlg) {
		return reverseFlg == false ? 0f : 0.5f;
	}

	/**
	 * cnt 1 to 3 give row offsets in steps of 0.1875, so cnt 2 gives 0.375; any other cnt gives 0.
	 */
	public static float getAtkMotionY(int cnt) {
		float y = 0f;
		switch (cnt) {
		case 1:
			y = 0.1875f;
			break;
		case 2:
			y = 0.375f;
			break;
		case 3:
			y = 0.5625f;
			break;

		}
		return y;
	}
	
	
	public static float getHitMotionX(boolean reverseFlg) {
		return reverseFlg == true ? 0f : 0.5f;
	}

	/**
	 * A fixed row offset of 0.75, one step below the last row that cnt 3 selects.
	 */
	public static float getHitMotionY() {
		return 0.75f;
	}
	
	public static float getMoveMotionX(boolean reverseFlg) {
		return reverseFlg == false ? 0.5f : 0f;
	}

	public static float getMoveMotionY(int cnt) {
		float y = 0f;
		switch (cnt) {
		case 1:
			y = 0.1875f;
			break;
		case 2:
			y = 0.375f;
			break;
		case 3:
			y = 0.5625f;
			break;
		}
		return y;
	}
	
	/**
	 * Ranks 1 to 4 map to their background resource; any other rank returns 0, which callers must
	 * handle.
	 */
	public static int getRankDrawable(int rank) {
		switch (rank) {
		case 1: return R.drawable.back_unit_rank_1;
		case 2: return R.drawable.back_unit_rank_2;
		case 3: return R.drawable.back_unit_rank_3;
		case 4: return R.drawable.back_unit_rank_4;
		default:
			return 0;
		}
	}

	public static int getRankEditDrawable(int rank) {
		switch (rank) {
		case 1: return R.drawable.back_unit_edit_rank_1;
		case 2: return R.drawable.back_unit_edit_rank_2;
		case 3: return R.drawable.back_unit_edit_rank_3;
		case 4: return R.drawable.back_unit_edit_rank_4;
		default:
			return 0;
		}
	}

	/**
	 * Ranks 1 to 4 become C, B, A and S; any other value gives "-".
	 */
	public static String getRankName(int rank) {
		switch (rank) {
		case 1: return "C";
		case 2: return "B";
		case 3: return "A";
		case 4: return "S";
		default:
			return "-";
		}
	}
	
}
