/*
 * Runs one AI unit's turn, preferring a support skill on a wounded ally and otherwise falling back
 * to attack-or-move behaviour. command works in two phases linked by flags on the shared
 * Global.battleInfoDto. The first call picks a target, moves the unit and sets supportSkillRunFlg
 * and supportSkillEffectFlg. A later call, made while supportSkillRunFlg is still true but
 * supportSkillEffectFlg is false, resets skill targets and ends the turn. Trial moves and reach
 * checks run on a copy from AiUtil.getCopyMapAtkUnitDto, so the real unit moves only once a square
 * is chosen.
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

/**
 * HP回復ＡＩストラテジー
 *
 */
public class HpRecoveryStrategy implements AiStrategy, Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 */
	public HpRecoveryStrategy(){}

	/**
	 * コマンド処理
	 * @param unitDto
	 */
	public void command(UnitDto unitDto){
		// While a support skill is running, every call lands here, and each call returns without
		// acting as long as supportSkillEffectFlg stays true.
		if(Global.battleInfoDto.supportSkillRunFlg){
			if(Global.battleInfoDto.supportSkillEffectFlg){
				return;
			}else{
				// 補助スキルの完了
				UnitUtil.resetSkillTarget();
				// Gives the unit a fresh synchronized skill position list, so the next skill use
				// does not start with the old positions.
				unitDto.mSkillPosDtoList = Collections.synchronizedList(new ArrayList<>());
				// Cleared before turnEnd so the next call does not enter this completion branch
				// again.
				Global.battleInfoDto.supportSkillRunFlg = false;
				CommonUtil.sleep(100);
				MapPart.turnEnd();
				return;
			}
		}

		// 生きている且、Activeユニットの場合　且つ行動済ではない場合
		if (!unitDto.deadFlg && Global.battleInfoDto.activeUnitDto.unitNumber == unitDto.unitNumber && !Global.battleInfoDto.enemyCommandFlg) {
			// Set first so that repeated calls for the same active unit fail the guard above and
			// do nothing.
			Global.battleInfoDto.enemyCommandFlg = true;

			// Pauses longer in auto mode than in manual play.
			CommonUtil.sleep(Global.isAuto ? 400 : 200);

			UnitDto targetUnit = null;

			// ＨＰが７割以下の味方を探す
			for (UnitDto tmpUnitDto : Global.battleInfoDto.unitList) {
				// Keeps only allies that share enemyFlg, are alive, are below full HP and are at
				// or under 70% of hpMax, truncated. With hpMax 45 the limit is (int)31.5 = 31, so
				// 31 HP qualifies and 32 does not. The first match in unitList order wins, not the
				// most hurt ally.
				if(unitDto.enemyFlg != tmpUnitDto.enemyFlg || tmpUnitDto.hp == tmpUnitDto.hpMax || tmpUnitDto.hp > (int)(tmpUnitDto.hpMax * 0.7f) || tmpUnitDto.deadFlg){
					continue;
				}
				tmpUnitDto.tmpDistance = 0;
				tmpUnitDto.tmpDistance = PosUtil.twoPositionDistance(unitDto.posX, tmpUnitDto.posX, unitDto.posY, tmpUnitDto.posY);
				targetUnit = tmpUnitDto;
				break;
			}

			// The copy receives the support skill for this turn; a null turnSkillDto on it sends
			// control to the attack-and-move fallback.
			UnitDto unitDtoCp = AiUtil.getCopyMapAtkUnitDto(unitDto);
			AiUtil.setRecSupportSkill(unitDtoCp, null);

			// ＨＰが危険な味方が存在しない、且補助スキルの使用タイミングじゃない場合
			if(targetUnit == null || unitDtoCp.turnSkillDto == null){
				List<MovePosDto> tmpDistanceAscList = new ArrayList<MovePosDto>();

				UnitUtil.setTarget(unitDto);

				// If a target is found from the current square, the method returns without moving
				// or calling turnEnd.
				if(AiUtil.atkTargetSearch(unitDto, false)){
					return;
				}

				// 移動処理
				UnitDto nearUnitDto = null;

				// 最も遠い敵ユニットを探す
				for (UnitDto tmpUnitDto : Global.battleInfoDto.unitList) {
					// Keeps the opposing unit with the largest distance: with units at 3 and 7,
					// the one at 7 is kept.
					if(unitDto.enemyFlg == tmpUnitDto.enemyFlg || tmpUnitDto.deadFlg){
						continue;
					}
					tmpUnitDto.tmpDistance = 0;
					double distance = PosUtil.twoPositionDistance(unitDto.posX, tmpUnitDto.posX, unitDto.posY, tmpUnitDto.posY);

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

				// リストを複製
				if (nearUnitDto != null) synchronized (unitDto.mMovePosDtoList) {
					for (MovePosDto movePosDto : unitDto.mMovePosDtoList) {
						movePosDto.tmpDistance = 0;
						movePosDto.tmpDistance = PosUtil.twoPositionDistance(movePosDto.posX, nearUnitDto.posX, movePosDto.posY, nearUnitDto.posY);
						tmpDistanceAscList.add(movePosDto);
					}
				}

				// 降順にソート
				Collections.sort(tmpDistanceAscList, new Comparator<MovePosDto>() {
					// Distances are scaled by 1000 and truncated before subtracting, so 2.0004 and
					// 2.0001 compare equal; the order runs from the farthest square to the
					// nearest.
					public int compare(MovePosDto obj1, MovePosDto obj2) {
						// 降順
						return (int)(obj2.tmpDistance * 1000) - (int)(obj1.tmpDistance * 1000);
					}
				});

				MovePosDto movePosDto = null;
				// Each free square overwrites the fallback, so if no attack is found, movePosDto
				// ends as the last free square, the one nearest the chosen unit.
				for(MovePosDto searchDto : tmpDistanceAscList){
					// 移動のマスに他のユニットが居る場合
					if(AiUtil.existUnit(searchDto.posX, searchDto.posY)){
						continue;
					}

					UnitDto unitDtoCp2 = AiUtil.getCopyMapAtkUnitDto(unitDto);
					AiUtil.touchMovePosition(unitDtoCp2, searchDto.posX, searchDto.posY);

					if(AiUtil.atkTargetSearch(unitDtoCp2, true)){
						// Called after a trial hit on the copy, before the real unit moves.
						UnitUtil.resetAtkTarget();
						movePosDto = searchDto;
						break;
					}
					movePosDto = searchDto;
				}

				// 移動処理
				if(movePosDto != null){
					AiUtil.touchMovePosition(unitDto, movePosDto.posX, movePosDto.posY);
				}

				// ユニットの移動が終わるまで待つ
				CommonUtil.sleep(100);

				// 攻撃の可否を判定
				if(AiUtil.atkTargetSearch(unitDto, false)){
					return;
				}

				// ターンエンド
				MapPart.turnEnd();

				return;
			}

			List<MovePosDto> tmpDistanceDescList = new ArrayList<MovePosDto>();

			// リストを複製
			synchronized (unitDto.mMovePosDtoList) {
				for (MovePosDto movePosDto : unitDto.mMovePosDtoList) {
					movePosDto.tmpDistance = 0;
					movePosDto.tmpDistance = PosUtil.twoPositionDistance(movePosDto.posX, targetUnit.posX, movePosDto.posY, targetUnit.posY);
					tmpDistanceDescList.add(movePosDto);
				}
			}

			// 降順にソート
			Collections.sort(tmpDistanceDescList, new Comparator<MovePosDto>() {
				public int compare(MovePosDto obj1, MovePosDto obj2) {
					// Same descending order: squares farthest from the wounded ally come first.
					return (int)(obj2.tmpDistance * 1000) - (int)(obj1.tmpDistance * 1000);
				}
			});

			// 現在位置
			MovePosDto movePosDto = new MovePosDto();
			// Starts from the current square; if the skill reaches a target from here, the unit
			// moves onto its own square below.
			movePosDto.posX = unitDto.posX;
			movePosDto.posY = unitDto.posY;
			AiUtil.touchMovePosition(unitDtoCp, movePosDto.posX, movePosDto.posY);

			// 補助スキルの位置取得
			SkillUtil.setSkillPosition(unitDtoCp, unitDtoCp.turnSkillDto, true);

			// 現在位置で補助スキルの対象が存在するかチェック
			boolean isNowSkill = false;

			// The final argument is false for the current square and true for moved squares; the
			// same value is passed again on the real unit below.
			if(AiUtil.recSkillTargetSearch(unitDtoCp, unitDtoCp.turnSkillDto, true, false)){
				UnitUtil.resetSkillTarget();
				isNowSkill = true;
			}

			// 対象の補助スキルが移動後に可能かチェック
			boolean isMoveSkill = false;

			if(!isNowSkill){
				// Because the farthest squares come first, the chosen square is the farthest one
				// from the ally from which the skill still finds a target.
				for(MovePosDto searchDto : tmpDistanceDescList){
					// 移動のマスに他のユニットが居る場合
					if(AiUtil.existUnit(searchDto.posX, searchDto.posY)){
						continue;
					}

					AiUtil.touchMovePosition(unitDtoCp, searchDto.posX, searchDto.posY);

					// 補助スキルの位置取得
					SkillUtil.setSkillPosition(unitDtoCp, unitDtoCp.turnSkillDto, true);

					if(AiUtil.recSkillTargetSearch(unitDtoCp, unitDtoCp.turnSkillDto, true, true)){
						UnitUtil.resetSkillTarget();
						isMoveSkill = true;
						movePosDto = searchDto;
						break;
					}
				}
			}

			// 対象が居ない場合、回復対象のユニットに近づく
			if(!isNowSkill && !isMoveSkill){
				// Re-sorted ascending, so the first free square is the one nearest the wounded
				// ally.
				Collections.sort(tmpDistanceDescList, new Comparator<MovePosDto>() {
					public int compare(MovePosDto obj1, MovePosDto obj2) {
						return (int)(obj1.tmpDistance * 1000) - (int)(obj2.tmpDistance * 1000);
					}
				});

				MovePosDto movePosDto2 = null;

				for(MovePosDto searchDto : tmpDistanceDescList){
					// 移動のマスに他のユニットが居ない場合
					if(!AiUtil.existUnit(searchDto.posX, searchDto.posY)){
						movePosDto2 = searchDto;
						break;
					}
				}

				// 移動処理
				if(movePosDto2 != null){
					AiUtil.touchMovePosition(unitDto, movePosDto2.posX, movePosDto2.posY);
				}

				// ユニットの移動が終わるまで待つ
				CommonUtil.sleep(100);

				// ターンエンド
				MapPart.turnEnd();

				return;
			}

			// 移動処理
			AiUtil.touchMovePosition(unitDto, movePosDto.posX, movePosDto.posY);

			// ユニットの移動が終わるまで待つ
			CommonUtil.sleep(100);

			// スキル対象リストを設定する
			AiUtil.setRecSupportSkill(unitDto, unitDtoCp.turnSkillDto.supportSkillId);
			// The skill is set on the real unit from the copy's supportSkillId, and its positions
			// are now computed with the flag false.
			SkillUtil.setSkillPosition(unitDto, unitDto.turnSkillDto, false);

			// ユニット選択と敵のユニット攻撃範囲の設定が終わるまで待つ
			CommonUtil.sleep(100);

			// Starts the effect list empty before the real target search.
			Global.battleInfoDto.skillEffectList = new ArrayList<>();

			// Repeats, on the real unit, whichever trial check succeeded.
			if(isNowSkill){
				AiUtil.recSkillTargetSearch(unitDto, unitDto.turnSkillDto, false, false);
			}else if(isMoveSkill){
				AiUtil.recSkillTargetSearch(unitDto, unitDto.turnSkillDto, false, true);
			}

			// 補助スキルを発動する場合
			if(!Global.battleInfoDto.supportSkillRunFlg) {
				// This path does not call turnEnd itself; turnEnd runs in the completion branch at
				// the top once supportSkillEffectFlg is false.
				Global.battleInfoDto.supportSkillEffectFlg = true;
				Global.battleInfoDto.supportSkillRunFlg = true;
			}

			return;
		}
	}
}
