/*
 * Plays one unit's turn. If an attack search succeeds from its current tile, it returns at once.
 * Otherwise it picks a target and moves to the free tile, farthest from that target, from which a
 * copy of the unit finds an attack, then searches again. Without such a tile it steps instead to
 * the nearest free tile that lies outside the target's own move and attack tile lists. State is
 * shared through Global.battleInfoDto, and MapPart.turnEnd closes the turn unless a search returns
 * true.
 */
package com.nordemex.plex.view.ai;

import com.nordemex.plex.dto.AtkPosDto;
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

public class AtkPointSecondStrategy implements AiStrategy , Serializable
{
	private static final long serialVersionUID = 1L;

	@Override
	public void command(UnitDto unitDto)
	{
		// Does nothing for a dead or inactive unit, or while enemyCommandFlg marks a command in
		// progress; setting the flag below makes repeat calls stop here.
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
			// Keeps the farthest candidate: the first is taken and later ones replace it only when
			// strictly farther, so distances 3, 5, 5 end on the first 5. tmpDistance is stored
			// only on the current pick, which is what the >= test reads.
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
		// Returns without calling MapPart.turnEnd when no living unit lacks enemyFlg.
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
				// Scaled by 1000 and truncated, so 2.2361 becomes 2236; taking m2 first yields
				// descending order, farthest from the target first.
				int dist1 = (int)(m2.tmpDistance *1000);
				int dist2 = (int)(m1.tmpDistance *1000);
				return dist1-dist2;
			}
		});
		// 攻撃可能範囲
		boolean atkPosFlg = false;
		// 移動可能範囲位置
		MovePosDto baseMovePosDto = null;
		// 移動範囲位置のリスト
		for(MovePosDto movePosDto: movePosDtoList)
		{
			// Occupied tiles are skipped; each free tile is tested on a copy of the unit so the
			// real one stays put, and the first tile giving an attack wins.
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
				// ターゲットの対処
				baseMovePosDto = movePosDto;
				//攻撃可能範囲内
				atkPosFlg = true;
				//計算で設定されたターゲットをリセット
				UnitUtil.resetAtkTarget();
				// 攻撃可能場所から移動コマンド実行
				break;
			}
			// ベースとなる移動位置...
			baseMovePosDto = movePosDto;
		}
		// No attacking tile was found, so the target's move and attack positions are set up before
		// the scan below reads its mMovePosDtoList and mAtkPosDtoList.
		if(!atkPosFlg)
		{
			// ターゲットユニット位置を範囲に移動可能
			UnitUtil.setMovePosition(targetUnitDto);
			// ターゲットユニット位置を範囲に攻撃可能
			UnitUtil.setAtkPosition(targetUnitDto);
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
			// 範囲内にターゲット位置存在するか判定
			boolean atkExistFlg = false;
			// 移動先候補の有無
			boolean moveFlg = false;
			// ターゲットとの距離が近いものから選択し、ターゲットの範囲外の位置がヒットしたらbreak;
			for(int i = 0; i < movePosDtoList.size(); i++)
			{
				atkExistFlg = false;
				if(AiUtil.existUnit(movePosDtoList.get(i).posX, movePosDtoList.get(i).posY))
				{
					continue;
				}
				baseMovePosDto = movePosDtoList.get(i);
				moveFlg = true;
				// 移動可能範囲判定
				synchronized(targetUnitDto.mMovePosDtoList)
				{
					for(MovePosDto moveTmpDto: targetUnitDto.mMovePosDtoList)
					{
						if(baseMovePosDto.posX == moveTmpDto.posX && baseMovePosDto.posY == moveTmpDto.posY)
						{
							atkExistFlg = true;
							break;
						}
					}
				}
				// 攻撃可能範囲判定
				if(!atkExistFlg)
				{
					synchronized(targetUnitDto.mAtkPosDtoList)
					{
						for(AtkPosDto atkTmpDto: targetUnitDto.mAtkPosDtoList)
						{
							if(baseMovePosDto.posX == atkTmpDto.posX && baseMovePosDto.posY == atkTmpDto.posY)
							{
								atkExistFlg = true;
								break;
							}
						}
					}
				}
				// Tiles run nearest first, so the scan stops at the closest free tile found in
				// neither of the target's lists.
				if(!atkExistFlg)
				{
					// 以降の探索は不要のため終了
					break;
				}
			}
			// Moves only when the scan ended with atkExistFlg false after reaching at least one
			// free tile; baseMovePosDto is then the last free tile assigned.
			if(!atkExistFlg && moveFlg)
			{
				// 移動コマンド実行
				AiUtil.touchMovePosition(unitDto, baseMovePosDto.posX, baseMovePosDto.posY);
			}
		}
		else
		{
			// 移動コマンド実行
			AiUtil.touchMovePosition(unitDto, baseMovePosDto.posX, baseMovePosDto.posY);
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
