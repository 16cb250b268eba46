/*
 * Runs a unit's turn as attack, else move then attack. command first tries to attack from the
 * current square. Otherwise it ranks the squares the unit can reach by distance to the farthest
 * living opposing unit and trial-moves a copy to each free square. If a square allows an attack,
 * the real unit moves there; if not, nearMoveSearch moves it toward the nearest opposing unit.
 * After a 100 ms pause it tries the attack again and ends the turn if none is found.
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

/**
 * 汎用ＡＩストラテジー
 *
 */
public class NormalStrategy implements AiStrategy, Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 */
	public NormalStrategy(){}

	/**
	 * コマンド処理
	 * @param unitDto
	 */
	public void command(UnitDto unitDto){
		// 生きている且、Activeユニットの場合　且つ行動済ではない場合
		if (!unitDto.deadFlg && Global.battleInfoDto.activeUnitDto.unitNumber == unitDto.unitNumber && !Global.battleInfoDto.enemyCommandFlg) {
			// Set first so that later calls for the same active unit fail the guard and do
			// nothing.
			Global.battleInfoDto.enemyCommandFlg = true;

			CommonUtil.sleep(Global.isAuto ? 400 : 200);

			UnitDto nearUnitDto = null;
			List<MovePosDto> tmpDistanceAscList = new ArrayList<MovePosDto>();

			UnitUtil.setTarget(unitDto);

			// A target from the current square returns at once, with no move and no turnEnd.
			if(AiUtil.atkTargetSearch(unitDto, false)){
				return;
			}

			// 最も遠い敵ユニットを探す
			for (UnitDto tmpUnitDto : Global.battleInfoDto.unitList) {
				if(unitDto.enemyFlg == tmpUnitDto.enemyFlg || tmpUnitDto.deadFlg){
					continue;
				}
				tmpUnitDto.tmpDistance = 0;
				double distance = PosUtil.twoPositionDistance(unitDto.posX, tmpUnitDto.posX, unitDto.posY, tmpUnitDto.posY);

				// Replaces the candidate only when the new distance is larger, so the farthest
				// opposing unit is kept.
				if(nearUnitDto == null){
					tmpUnitDto.tmpDistance = distance;
					nearUnitDto = tmpUnitDto;
					continue;
				}else if(nearUnitDto.tmpDistance < distance){
					tmpUnitDto.tmpDistance = distance;
					nearUnitDto = tmpUnitDto;
					continue;
				}
			}
			// With no living opposing unit the method returns before turnEnd is reached.
			if(nearUnitDto == null){
				return;
			}

			MovePosDto movePosDto = null;

			// リストを複製
			synchronized (unitDto.mMovePosDtoList) {
				for (MovePosDto movePosDto2 : unitDto.mMovePosDtoList) {
					movePosDto2.tmpDistance = 0;
					movePosDto2.tmpDistance = PosUtil.twoPositionDistance(movePosDto2.posX, nearUnitDto.posX, movePosDto2.posY, nearUnitDto.posY);
					tmpDistanceAscList.add(movePosDto2);
				}
			}

			// 降順にソート
			Collections.sort(tmpDistanceAscList, new Comparator<MovePosDto>() {
				public int compare(MovePosDto obj1, MovePosDto obj2) {
					// Scaled by 1000 and truncated, then ordered from the farthest square to the
					// nearest.
					return (int)(obj2.tmpDistance * 1000) - (int)(obj1.tmpDistance * 1000);
				}
			});

			// 移動後に攻撃可能な位置が見つかったか
			boolean isAtk = false;

			// Every free square is tried on a fresh copy; a square without an attack still becomes
			// movePosDto, which only decides whether any move happens.
			for(MovePosDto searchDto : tmpDistanceAscList){
				// 移動のマスに他のユニットが居る場合
				if(AiUtil.existUnit(searchDto.posX, searchDto.posY)){
					continue;
				}

				UnitDto unitDtoCp = AiUtil.getCopyMapAtkUnitDto(unitDto);
				AiUtil.touchMovePosition(unitDtoCp, searchDto.posX, searchDto.posY);

				if(AiUtil.atkTargetSearch(unitDtoCp, true)){
					UnitUtil.resetAtkTarget();
					isAtk = true;
					movePosDto = searchDto;
					break;
				}

				movePosDto = searchDto;
			}

			// 移動処理
			if(movePosDto != null){
				// Without an attack square, the farthest-first choice is dropped and
				// nearMoveSearch picks the destination.
				if(isAtk){
					AiUtil.touchMovePosition(unitDto, movePosDto.posX, movePosDto.posY);
				}else{
					nearMoveSearch(unitDto);
				}
			}

			// ユニットの移動が終わるまで待つ
			CommonUtil.sleep(100);

			// 攻撃の可否を判定
			if(AiUtil.atkTargetSearch(unitDto, false)){
				return;
			}

			// ターンエンド
			MapPart.turnEnd();
		}
	}

	/**
	 * 近づく移動
	 * @param unitDto
	 */
	private void nearMoveSearch(UnitDto unitDto){
		List<MovePosDto> tmpDistanceList = new ArrayList<MovePosDto>();
		UnitDto nearUnitDto = null;
		MovePosDto firstMovePosDto = null;
		MovePosDto movePosDto = null;

		// 最も近い敵ユニットを探す
		for (UnitDto tmpUnitDto : Global.battleInfoDto.unitList) {
			if(unitDto.enemyFlg == tmpUnitDto.enemyFlg || tmpUnitDto.deadFlg){
				continue;
			}
			tmpUnitDto.tmpDistance = 0;
			double distance = PosUtil.twoPositionDistance(unitDto.posX, tmpUnitDto.posX, unitDto.posY, tmpUnitDto.posY);

			if(nearUnitDto == null){
				tmpUnitDto.tmpDistance = distance;
				nearUnitDto = tmpUnitDto;
				continue;
			}else if(nearUnitDto.tmpDistance > distance){
				tmpUnitDto.tmpDistance = distance;
				nearUnitDto = tmpUnitDto;
				continue;
			}
		}
		if(nearUnitDto == null){
			return;
		}

		// リストを複製
		synchronized (unitDto.mMovePosDtoList) {
			for (MovePosDto movePosDto2 : unitDto.mMovePosDtoList) {
				movePosDto2.tmpDistance = 0;
				movePosDto2.tmpDistance = PosUtil.twoPositionDistance(movePosDto2.posX, nearUnitDto.posX, movePosDto2.posY, nearUnitDto.posY);
				tmpDistanceList.add(movePosDto2);
			}
		}

		// 昇順にソート
		Collections.sort(tmpDistanceList, new Comparator<MovePosDto>() {
			public int compare(MovePosDto obj1, MovePosDto obj2) {
				// Ascending order, so the first free square is the one nearest the target.
				return (int)(obj1.tmpDistance * 1000) - (int)(obj2.tmpDistance * 1000);
			}
		});

		for(MovePosDto searchDto : tmpDistanceList){
			// 移動のマスに他のユニットが居る場合
			if(AiUtil.existUnit(searchDto.posX, searchDto.posY)){
				continue;
			}

			// 移動した際に一番近い位置を記憶
			if(firstMovePosDto == null){
				// Assigned once, on the first free square, which is the nearest free square.
				firstMovePosDto = searchDto;
			}

			UnitDto unitDtoCp = AiUtil.getCopyMapAtkUnitDto(unitDto);
			AiUtil.touchMovePosition(unitDtoCp, firstMovePosDto.posX, firstMovePosDto.posY);

			if(AiUtil.atkTargetSearch(unitDtoCp, true)){
				UnitUtil.resetAtkTarget();
				movePosDto = searchDto;
				break;
			}
		}

		// 攻撃可能な位置が無い場合は一番近い位置へ
		if(movePosDto == null){
			// With no attack square, the unit moves to the nearest free square; if every square is
			// occupied, it stays put.
			movePosDto = firstMovePosDto;
		}

		// 移動処理
		if(movePosDto != null){
			AiUtil.touchMovePosition(unitDto, movePosDto.posX, movePosDto.posY);
		}
	}
}
