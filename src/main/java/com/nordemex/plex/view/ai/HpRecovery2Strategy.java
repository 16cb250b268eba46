/*
 * Plays a healer's turn over more than one call. The first call picks the first living same-side
 * unit at or below 70% HP. If one exists and a recovery skill can be set on a copy of the unit, it
 * looks for a tile, current one first, from which the skill finds a target. It then moves there,
 * sets up the skill on the real unit, raises supportSkillRunFlg and supportSkillEffectFlg, and
 * returns. A later call, once supportSkillEffectFlg is false, clears skill state and ends the
 * turn. Without a usable tile it approaches the patient; without a patient or skill it runs the
 * farthest-target attack routine.
 */
package com.nordemex.plex.view.ai;

import com.nordemex.plex.dto.MovePosDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.util.AiUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PosUtil;
import com.nordemex.plex.util.SkillUtil;
import com.nordemex.plex.util.UnitUtil;
import com.nordemex.plex.view.battle.MapPart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HpRecovery2Strategy implements AiStrategy , Serializable
{
	private static final long serialVersionUID = 1L;

	@Override
	public void command(UnitDto unitDto)
	{
		//戦略タイプ：回復
		// 支援スキル実行中
		if(Global.battleInfoDto.supportSkillRunFlg)
		{
			if(!Global.battleInfoDto.supportSkillEffectFlg)
			{
				// スキル選択リセット
				UnitUtil.resetSkillTarget();
				// 移動位置リストリセット
				unitDto.mSkillPosDtoList = Collections.synchronizedList(new ArrayList<>());
				// 支援スキル実行中フラグリセット
				Global.battleInfoDto.supportSkillRunFlg = false;
				// ターン終了時の間
				CommonUtil.sleep(100);
				// ターンエンド
				MapPart.turnEnd();
			}
			return;
		}
		if(unitDto.deadFlg || Global.battleInfoDto.activeUnitDto.unitNumber != unitDto.unitNumber || Global.battleInfoDto.enemyCommandFlg)
		{
			return;
		}
		// コマンド実行中
		Global.battleInfoDto.enemyCommandFlg = true;
		// 厳選間
		CommonUtil.sleep(200);
		// 移動範囲計算位置リスト
		List<MovePosDto> movePosDtoList = new ArrayList<MovePosDto>();
		// HPが低いユニット検索処理...
		// ターゲットユニット
		UnitDto targetUnitDto = null;
		// 回復ターゲット検索
		for(UnitDto gUnitDto: Global.battleInfoDto.unitList)
		{
			// 自身と違う陣営はスキップ
			if(unitDto.enemyFlg != gUnitDto.enemyFlg)
			{
				continue;
			}
			// HP満タンの場合はスキップ
			if(gUnitDto.hp == gUnitDto.hpMax){
				continue;
			}
			// HP基準値を超える場合はスキップ(HP70%以下が対象)
			if(gUnitDto.hp > (int)(gUnitDto.hpMax *0.7f))
			{
				continue;
			}
			// 死亡
			if(gUnitDto.deadFlg)
			{
				continue;
			}
			// 距離
			gUnitDto.tmpDistance = 0.0;
			// 距離　三平方の定理(ピタゴラスの定理)
			gUnitDto.tmpDistance = PosUtil.twoPositionDistance(unitDto.posX, gUnitDto.posX, unitDto.posY, gUnitDto.posY);
			// Takes the first qualifying unit in unitList order, not the nearest. The 70% limit is
			// truncated, so with hpMax 45 it is (int)31.5 = 31, letting hp 31 qualify and skipping
			// hp 32.
			targetUnitDto = gUnitDto;
			break;
		}
		// 攻撃ポジ計算用のダミーユニット
		UnitDto dummyUnitDto = AiUtil.getCopyMapAtkUnitDto(unitDto);
		// 回復スキルセット
		AiUtil.setRecSupportSkill(dummyUnitDto, null);
		// 回復ターゲットと回復スキルが存在する場合は回復の準備
		if((targetUnitDto != null) && (dummyUnitDto.turnSkillDto != null))
		{
			// ターゲットとなるユニットとの距離を記録
			synchronized(unitDto.mMovePosDtoList)
			{
				// 移動可能範囲算出済み
				for(MovePosDto movePosDto: unitDto.mMovePosDtoList)
				{
					// タイル上のユニットとの位置の距離を導出(単位：マス)
					movePosDto.tmpDistance = 0.0;
					// 距離　三平方の定理(ピタゴラスの定理)
					// √((x1 - x2)^2 + (y1 - y2)^2)
					movePosDto.tmpDistance = PosUtil.twoPositionDistance(movePosDto.posX, targetUnitDto.posX, movePosDto.posY, targetUnitDto.posY);
					// Reached only when a patient was found and setRecSupportSkill left a
					// turnSkillDto on the copy; each tile carries its distance to the patient.
					movePosDtoList.add(movePosDto);
				}
			}
			// ターゲットとの距離が遠い順にソート
			Collections.sort(movePosDtoList, new Comparator<MovePosDto>()
			{
				public int compare(MovePosDto m1, MovePosDto m2)
				{
					// Farthest from the patient first, by distances scaled by 1000 and truncated
					// to int.
					int dist1 = (int)(m2.tmpDistance *1000);
					int dist2 = (int)(m1.tmpDistance *1000);
					return dist1-dist2;
				}
			});
			// 回復範囲(0,0)地点
			MovePosDto zeroPosDto = new MovePosDto();
			// The current tile is tested first as the skill origin, on dummyUnitDto so the real
			// unit stays in place.
			zeroPosDto.posX = unitDto.posX;
			zeroPosDto.posY = unitDto.posY;
			// 移動可能範囲位置
			MovePosDto supportPosDto = null;
			// ユニットの回復範囲計算
			// 計算用回復ユニット(0,0)地点に移動
			AiUtil.touchMovePosition(dummyUnitDto, zeroPosDto.posX, zeroPosDto.posY);
			// スキル範囲設定
			SkillUtil.setSkillPosition(dummyUnitDto, dummyUnitDto.turnSkillDto, true);
			// 回復対象者を探す
			boolean scSelectFlg = AiUtil.recSkillTargetSearch(dummyUnitDto, dummyUnitDto.turnSkillDto, true, false);
			// スキル選択リセット
			if(scSelectFlg)
			{
				// Only the probe's selection is undone; scSelectFlg itself is kept and later
				// decides which search the real unit repeats.
				UnitUtil.resetSkillTarget();
			}
			// 移動範囲位置のリスト
			common:{
				// 回復
				// 回復範囲(0,0)地点
				supportPosDto = zeroPosDto;
				// 自分の回復対象取得フラグ
				boolean selfScSelectFlg = false;
				// Tiles are tried only if the current tile found no target; farthest-first order
				// means the first success keeps the most room from the patient, and supportPosDto
				// trails the last free tile tried.
				if(!scSelectFlg)
				{
					for(MovePosDto movePosDto: movePosDtoList)
					{
						if(AiUtil.existUnit(movePosDto.posX, movePosDto.posY))
						{
							continue;
						}
						// 計算用回復ユニット移動
						AiUtil.touchMovePosition(dummyUnitDto, movePosDto.posX, movePosDto.posY);
						// スキル範囲設定
						SkillUtil.setSkillPosition(dummyUnitDto, dummyUnitDto.turnSkillDto, true);
						// 支援対象者を探す
						scSelectFlg = AiUtil.recSkillTargetSearch(dummyUnitDto, dummyUnitDto.turnSkillDto, true, true);
						if(scSelectFlg)
						{
							// スキル選択リセット
							UnitUtil.resetSkillTarget();
							// 攻撃可能場所から移動コマンド実行
							supportPosDto = movePosDto;
							// 自分でのサポート存在
							selfScSelectFlg = true;
							break;
						}
						supportPosDto = movePosDto;
					}
				}
				// selfScSelectFlg implies scSelectFlg, so this branch runs exactly when no tile
				// found a heal target. Otherwise the else branch moves the real unit, onto its own
				// tile when the current tile succeeded, and repeats the matching search.
				if(!scSelectFlg && !selfScSelectFlg)
				{
					// ターゲットとの距離が近い順にソート
					Collections.sort(movePosDtoList, new Comparator<MovePosDto>()
					{
						public int compare(MovePosDto m1, MovePosDto m2)
						{
							int dist1 = (int)(m1.tmpDistance *1000);
							int dist2 = (int)(m2.tmpDistance *1000);
							return dist1-dist2;
						}
					});
					// 支援スキルの範囲計算は不要
					supportPosDto = null;
					// Picks the nearest free tile to the patient; supportPosDto stays null when
					// every tile is occupied or the list is empty.
					for(MovePosDto movePosDto: movePosDtoList)
					{
						if(AiUtil.existUnit(movePosDto.posX, movePosDto.posY))
						{
							continue;
						}
						// ターゲットが近い位置を移動
						supportPosDto = movePosDto;
						break;
					}
				}
				else
				{
					// 移動コマンド実行
					AiUtil.touchMovePosition(unitDto, supportPosDto.posX, supportPosDto.posY);
					// skip幅
					CommonUtil.sleep(100);
					// 回復スキル実行
					AiUtil.setRecSupportSkill(unitDto, dummyUnitDto.turnSkillDto.supportSkillId);
					// スキル選択
					SkillUtil.setSkillPosition(unitDto, unitDto.turnSkillDto, false);
					// スキルのターゲット選択
					CommonUtil.sleep(100);
					// 効果範囲初期化
					Global.battleInfoDto.skillEffectList = new ArrayList<>();
					// ターゲット検索
					if(selfScSelectFlg)
					{
						// 支援対象者を探す
						AiUtil.recSkillTargetSearch(unitDto, unitDto.turnSkillDto, false, true);
					}
					else if(scSelectFlg)
					{
						// 支援対象者を探す
						AiUtil.recSkillTargetSearch(unitDto, unitDto.turnSkillDto, false, false);
					}
					// スキルエフェクト
					if(!Global.battleInfoDto.supportSkillRunFlg)
					{
						// 支援対象エフェクトON
						Global.battleInfoDto.supportSkillEffectFlg = true;
						// 支援スキル実行中フラグセット
						Global.battleInfoDto.supportSkillRunFlg = true;
					}
					// Returns without ending the turn: the next call sees supportSkillRunFlg and,
					// once supportSkillEffectFlg is false, resets the skill state and calls
					// MapPart.turnEnd.
					return;
				}
			}
			// Reached only on the approach path; after this move the method falls through to
			// MapPart.turnEnd at the end.
			if(supportPosDto != null)
			{
				// 移動コマンド実行
				AiUtil.touchMovePosition(unitDto, supportPosDto.posX, supportPosDto.posY);
			}
			// ターン終了時の処理待ち
			CommonUtil.sleep(100);
		}
		else
		{
			// 回復対象がない場合は攻撃
			// 攻撃ターゲットユニット
			UnitDto atkTargetUnitDto = null;
			// 攻撃ターゲット計算
			UnitUtil.setTarget(unitDto);
			// 攻撃ターゲット検索
			if(AiUtil.atkTargetSearch(unitDto, false))
			{
				// 以下の処理は実行しない
				return;
			}
			// ターゲットリスト
			List<UnitDto> unitDtoList = Global.battleInfoDto.unitList;
			// 全ユニットリスト
			for(UnitDto gUnitDto: unitDtoList)
			{
				// 自身と同じ陣営 or 死亡 は除外
				if(gUnitDto.enemyFlg || gUnitDto.deadFlg)
				{
					continue;
				}
				// ターゲットの距離を導出(単位：マス)
				gUnitDto.tmpDistance = 0;
				// 距離　三平方の定理(ピタゴラスの定理)
				// √((x1 - x2)^2 + (y1 - y2)^2)
				double distance = PosUtil.twoPositionDistance(unitDto.posX, gUnitDto.posX, unitDto.posY, gUnitDto.posY);
				// Fallback attack uses the same farthest-unit pick as the attack strategies; ties
				// keep the earlier unit.
				if(atkTargetUnitDto == null)
				{
					gUnitDto.tmpDistance = distance;
					atkTargetUnitDto = gUnitDto;
					continue;
				}
				if(atkTargetUnitDto.tmpDistance >= distance)
				{
					continue;
				}
				gUnitDto.tmpDistance = distance;
				atkTargetUnitDto = gUnitDto;
			}
			// ターゲットとなるユニットとの距離を記録
			if(atkTargetUnitDto != null) synchronized(unitDto.mMovePosDtoList)
			{
				// 移動可能範囲算出済み
				for(MovePosDto movePosDto: unitDto.mMovePosDtoList)
				{
					// タイル上のユニットとの位置の距離を導出(単位：マス)
					movePosDto.tmpDistance = 0.0;
					// 距離　三平方の定理(ピタゴラスの定理)
					// √((x1 - x2)^2 + (y1 - y2)^2)
					movePosDto.tmpDistance = PosUtil.twoPositionDistance(movePosDto.posX, atkTargetUnitDto.posX, movePosDto.posY, atkTargetUnitDto.posY);
					// With no target the list stays empty, so the loops below are skipped and the
					// turn ends with no move, whereas the attack-only strategies return instead.
					movePosDtoList.add(movePosDto);
				}
			}
			// ターゲットとの距離が遠い順にソート
			Collections.sort(movePosDtoList, new Comparator<MovePosDto>()
			{
				public int compare(MovePosDto m1, MovePosDto m2)
				{
					int dist1 = (int)(m2.tmpDistance *1000);
					int dist2 = (int)(m1.tmpDistance *1000);
					return dist1-dist2;
				}
			});
			// 攻撃可能範囲
			boolean atkPosFlg = false;
			// 移動可能範囲位置
			MovePosDto atkPosDto = null;
			for(MovePosDto movePosDto: movePosDtoList)
			{
				// dummyUnitDto is rebuilt from unitDto for each free tile, so every test starts
				// from the real unit's position data.
				if(AiUtil.existUnit(movePosDto.posX, movePosDto.posY))
				{
					continue;
				}
				// ターゲット選択処理
				// 計算用攻撃ユニット作成
				dummyUnitDto = AiUtil.getCopyMapAtkUnitDto(unitDto);
				// 計算用攻撃ユニット移動
				AiUtil.touchMovePosition(dummyUnitDto, movePosDto.posX, movePosDto.posY);
				// 攻撃ターゲットの判定
				if(AiUtil.atkTargetSearch(dummyUnitDto, true))
				{
					//攻撃可能範囲内
					atkPosFlg = true;
					//計算で設定されたターゲットをリセット
					UnitUtil.resetAtkTarget();
					// 攻撃可能場所から移動コマンド実行
					atkPosDto = movePosDto;
					break;
				}
				// ベースとなる移動位置...
				atkPosDto = movePosDto;
			}
			// A tile without an attack is never used here; the unit stays put and the turn ends
			// below.
			if(atkPosFlg)
			{
				// 移動コマンド実行
				AiUtil.touchMovePosition(unitDto, atkPosDto.posX, atkPosDto.posY);
				// skip幅
				CommonUtil.sleep(100);
				// 攻撃ができるかの判定
				if(AiUtil.atkTargetSearch(unitDto, false))
				{
					// 以下の処理は実行しない
					return;
				}
			}
		}
		// ターンエンド
		MapPart.turnEnd();
	}

}
