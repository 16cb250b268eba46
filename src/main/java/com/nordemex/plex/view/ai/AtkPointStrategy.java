/*
 * Plays one unit's attack-only turn. It returns if an attack search succeeds where it stands;
 * otherwise it targets the farthest living unit without enemyFlg. It then tries its free move
 * tiles on a copy of the unit, farthest from that target first, until one allows an attack, moves
 * there and searches again; with no such tile it stays. Global.battleInfoDto holds the shared
 * state, and MapPart.turnEnd ends the turn unless a search returns true.
 */
package com.nordemex.plex.view.ai;

import com.nordemex.plex.dto.MovePosDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.util.AiUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PosUtil;
import com.nordemex.plex.util.UnitUtil;
import com.nordemex.plex.view.battle.MapPart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AtkPointStrategy implements AiStrategy , Serializable
{
	private static final long serialVersionUID = 1L;

	@Override
	public void command(UnitDto unitDto)
	{
		// Does nothing for a dead or inactive unit, or while enemyCommandFlg says a command is
		// already running; the flag is set right after.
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
		// ターゲットユニット
		UnitDto targetUnitDto = null;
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
			// Ends holding the farthest candidate; ties keep the earlier one because of the >=
			// test.
			if(targetUnitDto == null)
			{
				gUnitDto.tmpDistance = distance;
				targetUnitDto = gUnitDto;
				continue;
			}
			if(targetUnitDto.tmpDistance >= distance)
			{
				continue;
			}
			gUnitDto.tmpDistance = distance;
			targetUnitDto = gUnitDto;
		}
		// With no living unit lacking enemyFlg, returns without MapPart.turnEnd.
		if(targetUnitDto == null)
		{
			return;
		}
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
				movePosDtoList.add(movePosDto);
			}
		}
		// ターゲットとの距離が遠い順にソート
		Collections.sort(movePosDtoList, new Comparator<MovePosDto>()
		{
			public int compare(MovePosDto m1, MovePosDto m2)
			{
				// Descending order via scaled ints: 3.6056 gives 3605, sorted ahead of 1.0 at
				// 1000.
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
			// Occupied tiles are skipped; each free tile is tried on a fresh copy of the unit so
			// the real unit stays put.
			if(AiUtil.existUnit(movePosDto.posX, movePosDto.posY))
			{
				continue;
			}
			// ターゲット選択処理
			// 計算用攻撃ユニット作成
			UnitDto atkUnitDto = AiUtil.getCopyMapAtkUnitDto(unitDto);
			// 計算用攻撃ユニット移動
			AiUtil.touchMovePosition(atkUnitDto, movePosDto.posX, movePosDto.posY);
			// 攻撃ターゲットの判定
			if(AiUtil.atkTargetSearch(atkUnitDto, true))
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
		// atkPosDto also holds the last free tile when no attack was found, but it is used only on
		// this branch; otherwise the unit ends its turn where it stands.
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
		// ターン終了時の処理待ち
		CommonUtil.sleep(100);
		// ターンエンド
		MapPart.turnEnd();
	}
}
