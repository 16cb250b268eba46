/*
 * Battle AI helpers that work on the shared unit list in Global.battleInfoDto. Both target
 * searches take the first list entry that passes their checks. With mockFlg true they only report
 * whether such a target exists; with it false they also act, starting a battle through MapPart or
 * applying a support skill through SkillUtil. The other helpers set a pending move, make a partial
 * unit copy, test pending positions for occupancy and pick the unit's turn skill from its recovery
 * skills.
 */
package com.nordemex.plex.util;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;
import com.nordemex.plex.view.battle.MapPart;

import java.util.Random;

/**
 * AIユーティリティ
 *
 */
public class AiUtil {

  /**
   *
   *
   * マップ上で攻撃対象を探す
   * @param unitDto
   * @param mockFlg true:ダミーセット/false:実データセット
   * @return true:対象あり/false:対象なし
   */
  public static boolean atkTargetSearch(UnitDto unitDto, boolean mockFlg) {
    /* 死亡している場合は処理しない */
    if(unitDto.deadFlg)return false;

    boolean activeFlg = false;
    // Returns at the first living unit with atkTargetFlg, so list order picks the target; the
    // attacker's side is not checked here.
    for(UnitDto targetDto : Global.battleInfoDto.unitList) {
      /* 死亡している場合は攻撃しない */
      if(targetDto.deadFlg)continue;

      /* 攻撃対象じゃない場合は攻撃対象にしない */
      if(!targetDto.atkTargetFlg)continue;

      /* 本実行の場合 */
      if(!mockFlg) {
        /* 助っ人のカウントが残っている場合は、助っ人を使う */
        if(unitDto.assistUnitDto != null && unitDto.assistCnt > 0) {
          // Each real attack spends one assist: with assistCnt 1 this attack uses it, and later
          // attacks run with activeFlg false.
          unitDto.assistCnt--;
          activeFlg = true;
        }

        /* 助っ人使用有無を渡して戦闘開始 */
        MapPart.startBattlePart(unitDto, targetDto, activeFlg);
      }

      /* 攻撃対象がいる */
      return true;
    }

    /* 攻撃対象がいない */
    return false;
  }

  /**
   *
   *
   * 回復場面で味方の回復対象を探す
   * @param unitDto 戦士
   * @param mSupportSkillDto スキルマスタDTO
   * @param mockFlg true:ダミーセット/false:実データセット
   * @param singleFlg true:自身を対象外にする/false:自身も対象にする
   * @return true:対象あり/false:対象なし
   */
  public static boolean recSkillTargetSearch(UnitDto unitDto, MSupportSkillDto mSupportSkillDto ,boolean mockFlg, boolean singleFlg) {
    // Returns the first ally that survives every check, the caller included unless singleFlg is
    // set; mock runs test tmpSkillTargetFlg and real runs test skillTargetFlg.
    for(UnitDto targetDto : Global.battleInfoDto.unitList) {

      /* 味方同士でない場合は処理しない */
      if(unitDto.enemyFlg != targetDto.enemyFlg)continue;

      /* 死亡している場合は回復しない */
      if(targetDto.deadFlg)continue;

      /* singleFlgがtrueの場合は自身を対象にしない */
      if(singleFlg && (unitDto.unitNumber == targetDto.unitNumber && unitDto.enemyFlg == targetDto.enemyFlg))continue;

      /* スキル対象ではない場合は処理しない */
      if((!mockFlg && !targetDto.skillTargetFlg) || (mockFlg && !targetDto.tmpSkillTargetFlg)) {
        /* スキルID 10〜12 の場合は対象外でも処理する */
        if(mSupportSkillDto.supportSkillId != 10 && mSupportSkillDto.supportSkillId != 11 && mSupportSkillDto.supportSkillId != 12)continue;
      }

      /* HP満タンの場合は回復しない */
      if(targetDto.hpMax <= targetDto.hp)continue;

      /* 本実行の場合 */
      if(!mockFlg) {
        SkillUtil.execSupportSkill(unitDto,mSupportSkillDto,targetDto);
      }

      /* 回復対象がみつかった場合は処理を終わる */
      return true;
    }

    return false;
  }

  /**
   * グリッドをタッチせずに、移動場所を決める
   * @param unitDto 対象
   * @param x グリッドX
   * @param y グリッドY
   */
  public static void touchMovePosition(UnitDto unitDto, int x ,int y) {
    // Writes only the pending position and its flag, so posX and posY stay as they were.
    unitDto.tmpPosX = x;
    unitDto.tmpPosY = y;
    unitDto.tmpMoveFlg = true;
    UnitUtil.setTarget(unitDto);
  }

  /**
   * 移動前ユニットコピー
   * @param unitDto ユニット
   * @return ユニット
   */
  public static UnitDto getCopyMapAtkUnitDto(UnitDto unitDto) {
    // Copies just nine fields. The master, deploy and skill-list references are shared with the
    // source, and every other field keeps UnitDto's default.
    UnitDto copyDto = new UnitDto();
    copyDto.posX = unitDto.posX;
    copyDto.posY = unitDto.posY;
    copyDto.enemyFlg = unitDto.enemyFlg;
    copyDto.deadFlg = unitDto.deadFlg;
    copyDto.atkSizeFrom = unitDto.atkSizeFrom;
    copyDto.atkSizeTo = unitDto.atkSizeTo;
    copyDto.mUnitDto = unitDto.mUnitDto;
    copyDto.mDeployDto = unitDto.mDeployDto;
    copyDto.supportSkillList = unitDto.supportSkillList;

    return copyDto;
  }

  /**
  *
  * ターン経過の移動先に別ユニットがいるかを探す
  * @param tmpPosX
  * @param tmpPosY
  * @return true:ユニットあり/false:ユニットなし
  */
 public static boolean existUnit(int tmpPosX, int tmpPosY){
   // Checks the pending positions of every living unit, including the caller's own unit if it is
   // in the list and its pending spot matches.
   for(UnitDto targetDto : Global.battleInfoDto.unitList) {

     if(targetDto.deadFlg)continue;

     if(targetDto.tmpPosX == tmpPosX && targetDto.tmpPosY == tmpPosY) {
       return true;
     }
   }
   return false;
 }

 /**
  * ユニットのリカバリースキルを決める
  * @param unitDto ユニット
  * @param supportSkillId リカバリースキルID
  */
 public static void setRecSupportSkill(UnitDto unitDto, Integer supportSkillId) {

   if(unitDto.supportSkillList == null)return;

   MSupportSkillDto mSupportSkillDto = null;
   if(supportSkillId == null) {
     /* supportSkillIdがnullの場合、リカバリースキルをランダムに選択する */
     Random r = new Random();

     /* リカバリースキルを持っていない場合はセットしない */
     boolean existFlg = false;
     for(MSupportSkillDto tmpDto : unitDto.supportSkillList) {
       if(isRecoverySkill(tmpDto.supportSkillId)) {
         existFlg = true;
         break;
       }
     }
     // This check is needed because the draw loop below ends only on a recovery skill.
     if(!existFlg)return;

     // Redraws until a recovery skill comes up: with 4 skills of which 1 qualifies, each draw hits
     // 1 time in 4.
     while(true) {
       /* ユニットの所持スキルからランダムに選出 */
       mSupportSkillDto = unitDto.supportSkillList.get(r.nextInt(unitDto.supportSkillList.size()));

       if(isRecoverySkill(mSupportSkillDto.supportSkillId))break;
     }

   } else {
     /* 指定の情報をセットする */
     for(MSupportSkillDto tmpSkillDto : unitDto.supportSkillList) {
       // equals compares the boxed values by content. The given ID must be in the list, because
       // the copy below reads the match.
       if(tmpSkillDto.supportSkillId.equals(supportSkillId)) {
         mSupportSkillDto = tmpSkillDto;
         break;
       }
     }
   }

   // A fresh object with five copied fields, so later changes to turnSkillDto leave the list's
   // entry untouched.
   unitDto.turnSkillDto = new MSupportSkillDto();
   unitDto.turnSkillDto.supportSkillId = mSupportSkillDto.supportSkillId;
   unitDto.turnSkillDto.name = mSupportSkillDto.name;
   unitDto.turnSkillDto.targetType = mSupportSkillDto.targetType;
   unitDto.turnSkillDto.skillRange = mSupportSkillDto.skillRange;
   unitDto.turnSkillDto.turnCnt = mSupportSkillDto.turnCnt;
 }

 /**
 *
 * リカバリースキルであるか判定
 * @return true :リカバリースキル/false :リカバリースキルではない
 */
 public static boolean isRecoverySkill(int supportSkillId) {

   // Any ID up to 15 counts, 0 and negatives included; 16 and above do not.
   return supportSkillId <= 15;

 }

}
