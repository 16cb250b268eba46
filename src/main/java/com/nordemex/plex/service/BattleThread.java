/*
 * Polls the shared battle state every 200 ms. While a stage has started and battlePart equals
 * BATTLE_MAP_PART, it has one unit that is able to act run its AI command on each tick. Enemy
 * units qualify whenever they are alive and have turnFlg set; player units qualify only when auto
 * battle is on. startFlg is only stored by setBattleInfo and read by isStartFlg, and the loop
 * never checks it.
 */
package com.nordemex.plex.service;

import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.util.Global;

public class BattleThread extends Thread {
  private boolean runFlg  = true;
  private boolean startFlg = false;

  public BattleThread() {
    if(Global.baseActivity != null && Global.battleInfoDto != null) {
      return;
    }
  }

  @Override
  public void run() {
    while(runFlg) {
      sleep(200);

      /* 対戦セット済みで、止まっている場面では、敵のコマンドを選択する */
      if(Global.battleInfoDto != null && Global.battleInfoDto.stageStartFlg) {
        if(Global.battleInfoDto.battlePart == Constant.BATTLE_MAP_PART) {
          enemyCommand();
        }
      }
    }

  }

  /**
   * 敵コマンドを選択する
   */
  private void enemyCommand() {
    if(Global.battleInfoDto.unitList == null)return;

    for(UnitDto unitDto : Global.battleInfoDto.unitList) {
      if((!unitDto.enemyFlg && !Global.isAuto) || unitDto.deadFlg || !unitDto.turnFlg)continue;

      /* 行動可能な最初のユニットのみコマンドを実行する */
      try {
        unitDto.aiStrategy.command(unitDto);

      } catch (Exception e) {
        e.printStackTrace();
      }
      // This break is reached even after an exception, so at most one unit acts per tick.
      break;
    }
  }

  /**
   * スレッドのスリープ
   * @param Wait スリープ時間(ミリ秒)
   */
  private void sleep(int Wait) {
    try {
      Thread.sleep(Wait);
    } catch (InterruptedException e) {

    }
  }

  /**
   * スレッド稼働中確認
   * @return 稼働有無
   */
  public boolean isStartFlg() {
    return startFlg;
  }

  /**
   *
   * 対戦情報をセット
   */
  public void setBattleInfo() {
    startFlg = true;
  }

}
