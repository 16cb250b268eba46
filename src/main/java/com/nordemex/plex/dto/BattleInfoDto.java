/*
 * Carries the shared state of a battle or dungeon screen. This includes unit lists, integer
 * texture handles, map and dungeon data, screen scaling and camera values, turn and skill flags,
 * and combo and damage tallies. Every field is public and is set by other code. Only a few get
 * defaults here: 1.0 scaling, a 10 by 10 square grid, back id 1, and the map part as the starting
 * battle part. The lists and nested objects start null until assigned.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dto.entity.MDungeonObjectDto;
import com.nordemex.plex.dto.entity.TDungeonMapDto;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing this object also writes every non-null list and nested object it holds, so each of
 * those must be serializable at that time.
 */
public class BattleInfoDto implements Serializable{
	private static final long serialVersionUID = 1L;

	public List<UnitDto> allyUnitDtoList;	// 表示用味方List
	public List<UnitDto> enemyUnitDtoList;	// 敵判定用List
	public List<UnitDto> unitList;

	// テクスチャ関連
	public int texBattleParts01;
	/**
	 * These tex fields are plain int handles that stay 0 until assigned. This class neither loads
	 * nor releases them.
	 */
	public int texBattleBack01;
	public int texBattleBack01_2;
	public int texBattleBack02;
	public int texBattleBack03;
	public int texBattleBack04;
	public int texBattleBack05;
	public int texBattleBack06;
	public int texBattleBack07;
	public int texDungeonParts;
	public int texDungeonSquare;
	public int texMoveRange;
	public int texAllyAtk;
	public int texEnemyAtk;
	public int texAllySkill;
	public int texEnemyMove;
	public int texSelectRange;
	public int texBattleBack;
	public int texParticle001;
	public int texParticle002;
	public int texParticle003;
	public int texParticle004;
	public int texParticle005;
	public int texParticle006;
	public int texParticle007;
	public int texParticle008;
	public int texParticle009;
	public int texParticle010;
	public int texParticle011;
	public int texParticle012;
	public int texParticle013;
	public int texParticle014;
	public int texParticle015;
	public int texParticle016;
	public int texParticle017;
	public int texParticle018;
	public int texParticle019;
	public int texParticle020;
	public int texParticle021;
	public int texParticle022;

	public int texNumber01;
	public int texNumber02;
	public int texMap;

	public List<TDungeonMapDto> tDungeonMapDtoList;
	public List<MDungeonObjectDto> mDungeonObjectDtoList;
	public List<MovePosDto> worldMovePosDtoList;	// world移動list
	public List<WorldMapDto> worldMapDtoList;
	public StageInfoDto stageInfoDto;

	/**
	 * adjustX and adjustY start at 1.0 and adjustSizeY at 0.0. The unit and square sizes stay 0.0
	 * until assigned.
	 */
	public float adjustX = 1.0f;
	public float adjustY = 1.0f;
	public float adjustSizeY = 0.0f;
	public float unitSizeX;
	public float unitSizeY;
	public float squareSizeX;
	public float squareSizeY;
	public int squareWidth = 10;
	public int squareHeight = 10;
	public float cameraX = 0.0f;
	public float cameraY = 0.0f;
	public int animCnt = 0;
	public boolean isNormal = false;
	public boolean touchDownNoUnitBoxFlg;
	public int backId = 1;

	public boolean stageStartFlg = false;
	public boolean stageStartReadyFlg = false;
	public boolean isRetry = false;
	/**
	 * Starts in the map part of the battle, using the shared constant.
	 */
	public int battlePart = Constant.BATTLE_MAP_PART;
	public int maxUnitNumber = 0;
	public boolean supportSkillRunFlg = false;
	public boolean supportSkillEffectFlg = false;
	public int supportSkillEffectFrame = 0;
	public boolean actionTurnEndFlg = false;
	public boolean turnEndFlg = false;
	public boolean fightTurnChangeFlg = false;
	public boolean enemyCommandFlg = false;
	public boolean changeFlg = false;
	public boolean isReaction = false;

	public List<SkillEffectDto> skillEffectList;
	/**
	 * The combo and damage tallies start at 0, and nothing in this class resets them.
	 */
	public int combo = 0;
	public int comboType = 0;
	public int comboAttrType = 0;
	public int comboAttrTypeBefore = 0;
	public int damageTmp = 0;
	public int damageMax = 0;
	/**
	 * A separate field from BattleDto.damageTotal, so BattleDto.initDamage does not reset it.
	 */
	public int damageTotal = 0;


	// worldタイル
	public int worldUnitId;
	public int selectDungeonObject;
	/**
	 * Four separate object slots rather than a list, each null until set.
	 */
	public MDungeonObjectDto mDungeonObjectDto1;
	public MDungeonObjectDto mDungeonObjectDto2;
	public MDungeonObjectDto mDungeonObjectDto3;
	public MDungeonObjectDto mDungeonObjectDto4;

	/**
	 * Each entry pairs an object record with a map record. This list is held alongside the
	 * separate tDungeonMapDtoList and mDungeonObjectDtoList above.
	 */
	public List<DungeonMapDto> dungeonMapDtoList;
	public UnitDto supportUnitDto;
	public UnitDto activeUnitDto;
	public UnitDto worldUnitDto;
	public MovePosDto dungeonMovePosDto;
}
