/*
 * Keeps a unit in place for its turn: it attacks from its current square if atkTargetSearch finds
 * a target, otherwise it ends the turn after a pause, and it never moves.
 */
package com.nordemex.plex.view.ai;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.util.AiUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.UnitUtil;
import com.nordemex.plex.view.battle.MapPart;

import java.io.Serializable;

/**
 * ターン待機ＡＩストラテジー
 *
 */
public class WaitStrategy implements AiStrategy, Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 */
	public WaitStrategy(){}

	/**
	 * コマンド処理
	 * @param unitDto
	 */
	public void command(UnitDto unitDto){
		// 生きている且、Activeユニットの場合　且つ行動済ではない場合
		if (!unitDto.deadFlg && Global.battleInfoDto.activeUnitDto.unitNumber == unitDto.unitNumber && !Global.battleInfoDto.enemyCommandFlg) {
			// Set first so repeated calls during the same turn do nothing.
			Global.battleInfoDto.enemyCommandFlg = true;

			CommonUtil.sleep(200);

			UnitUtil.setTarget(unitDto);

			// A found target returns without calling turnEnd.
			if(AiUtil.atkTargetSearch(unitDto, false)){
				return;
			}

			CommonUtil.sleep(100);

			MapPart.turnEnd();
		}
	}
}
