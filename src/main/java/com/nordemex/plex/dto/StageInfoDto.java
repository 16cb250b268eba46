/*
 * Bundles the data for one stage run into a serializable record: the master stage and its map
 * list, the T-prefixed stage record, the fight result from the api response, the game mode, turn
 * counters, drop and reward outcomes, and the battle result and type. It has no behavior. turn and
 * clearTurn start at zero, and the other numbers and flags keep Java's defaults until a caller
 * sets them.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.api.response.FightGetResponse;
import com.nordemex.plex.dto.entity.MStageDto;
import com.nordemex.plex.dto.entity.MStageMapDto;
import com.nordemex.plex.dto.entity.TStageDto;

import java.io.Serializable;
import java.util.List;

/**
 * ステージ情報データクラス
 */
public class StageInfoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public MStageDto mStageDto; /** マスターステージ */
	public List<MStageMapDto> mStageMapDtoList; /** マスターステージマップリスト */
	public TStageDto tStageDto; /** トランデータステージ */
	public FightGetResponse.FightGetResult fightGetResult; /** バトル結果 */
	public int mode; /** ゲームモード */
	public int turn = 0; /** ターン */
	public int clearTurn = 0; /** クリアターン */
	public boolean isItemDrop; /** アイテムドロップフラグ */
	public List<RewardDto> rewardDtoList; /** ドロップアイテムリスト */
	public boolean isItemExp; /** 経験値獲得フラグ */
	public boolean isItemRare; /** 貴重品獲得フラグ */
	public int battleResult; /** 戦闘結果 */
	public int battleType; /** 戦闘種類 */
	
}
