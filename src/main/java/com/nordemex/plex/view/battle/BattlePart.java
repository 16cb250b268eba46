/*
 * Draws each frame of the side-view battle scene and moves the fight forward through the shared
 * Global.battleDto and Global.battleInfoDto state. execute runs once per frame. It picks and draws
 * the background, then runs the pending act: the main attack first, then, for a resonance
 * attacker, the chase before the counter, and otherwise the counter before the chase. unitAction
 * computes damage once through damage(), then animates until the unit's motion reports the attack
 * has ended, marking that act's type 9. drawCharacter moves floating damage numbers and labels
 * along per-entry frame counters. Once all three act types exceed 3, an end pause hands off to the
 * experience dialog or straight to the listener that returns to the map.
 */
package com.nordemex.plex.view.battle;

import com.nordemex.plex.activity.BattleActivity;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dto.DamageDto;
import com.nordemex.plex.dto.MovePosDto;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MStageMapDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.MapUtil;
import com.nordemex.plex.util.SkillUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class BattlePart {

	/**
	 * Vertical bounce curve for floating labels and numbers, indexed by 20 minus a damage entry's
	 * draw counter. A counter of 20 reads index 0 and a counter of 1 reads index 19. Offsets rise
	 * from 0.15 to a peak of 0.65 at counter 12, then fall to -0.36, so text hops up and drops
	 * below where it started.
	 */
	private static final float[] ATK_ACTION_X = {
		0.15f,
		0.28f,
		0.39f,
		0.48f,
		0.55f,
		0.60f,
		0.63f,
		0.64f,
		0.65f,
		0.64f,
		0.63f,
		0.60f,
		0.55f,
		0.48f,
		0.39f,
		0.28f,
		0.15f,
		0.00f,
		-0.17f,
		-0.36f
	};

	/**
	 * Called once per rendered frame; every branch below reads and mutates the shared battle
	 * globals, so the per-frame counters (endWaitCnt, assistChangeCnt, atkActionDrawCnt) advance
	 * exactly once per call.
	 */
	public static void execute(GL10 gl) {

		// 背景テクスチャ取得
		if(Global.battleInfoDto.texBattleBack == 0) {
			// The background is chosen only while texBattleBack is 0; the end listener resets it
			// to 0, so the choice, including the random pick below, is made once per battle rather
			// than every frame.
			if(Global.battleInfoDto.stageInfoDto != null && Global.battleInfoDto.stageInfoDto.mStageMapDtoList != null) {
				for(MStageMapDto mStageMapDto : Global.battleInfoDto.stageInfoDto.mStageMapDtoList) {
					// Matches the map tile under the active unit's temporary (post-move) position;
					// if no tile matches, texBattleBack stays 0 and the selection is retried next
					// frame.
					if(mStageMapDto.posX == Global.battleDto.activeUnitDto.tmpPosX && mStageMapDto.posY == Global.battleDto.activeUnitDto.tmpPosY) {
						// backId 7 overrides the tile's map type entirely.
						if(Global.battleInfoDto.backId == 7) {
							Global.battleInfoDto.texBattleBack = Global.battleInfoDto.texBattleBack07;
						} else {
							switch(mStageMapDto.mapType) {
							case 1: {
								if(Global.battleInfoDto.backId == 2) {
									Global.battleInfoDto.texBattleBack = Global.battleInfoDto.texBattleBack02;
								} else if(Global.battleInfoDto.backId == 3) {
									Global.battleInfoDto.texBattleBack = Global.battleInfoDto.texBattleBack03;
								} else {
									// A coin flip between two variants, held for the whole battle
									// because of the 0 check above.
									if(CommonUtil.random.nextBoolean()) {
										Global.battleInfoDto.texBattleBack = Global.battleInfoDto.texBattleBack01;
									} else {
										Global.battleInfoDto.texBattleBack = Global.battleInfoDto.texBattleBack01_2;
									}
								}
								break;
							}
							case 2: {
								Global.battleInfoDto.texBattleBack = Global.battleInfoDto.texBattleBack04;
								break;
							}
							case 5: {
								Global.battleInfoDto.texBattleBack = Global.battleInfoDto.texBattleBack06;
								break;
							}
							case 6: {
								Global.battleInfoDto.texBattleBack = Global.battleInfoDto.texBattleBack02;
								break;
							}
							case 8: {
								Global.battleInfoDto.texBattleBack = Global.battleInfoDto.texBattleBack02;
								break;
							}
							case 9: {
								Global.battleInfoDto.texBattleBack = Global.battleInfoDto.texBattleBack05;
								break;
							}
							default: {
								Global.battleInfoDto.texBattleBack = Global.battleInfoDto.texBattleBack01;
								break;
							}
							}
						}
					}
				}
			} else {
				// Without stage map data the default background is used, so the check above
				// succeeds on the next frame.
				Global.battleInfoDto.texBattleBack = Global.battleInfoDto.texBattleBack01;
			}
		}

		// 背景描画
		GraphicUtil.setBasicTexture(
			gl,
			1.0f,  // X
			2.25f, // Y
			2.0f,  // width
			1.5f,  // height
			0.0f,  // angle
			Global.battleInfoDto.texBattleBack, // texId
			0.0f, // texX
			0.0f, // texY
			0.875f, // texWidth
			0.625f, // texHeight
			1.0f,  // red
			1.0f,  // green
			1.0f,  // blue
			1.0f   // alpha
		);

		// 終了演出
		if(Global.battleDto.activeActType > 3 && Global.battleDto.targetActType > 3 && Global.battleDto.chaseActType > 3) {

			// 助太刀
			if(Global.battleDto.chaseUnitDto != null) {
				// End phase: reached when the attack, counter and chase act types are all above 3,
				// meaning every act has finished or been cancelled with 9.
				Global.battleDto.chaseUnitDto.unitMotion.stand(gl, Global.battleDto.chaseUnitDto);
			}

			// 攻撃側
			if(Global.battleDto.activeUnitDto.hp > 0 && Global.battleDto.activeUnitDto.deadFlg == false) {
				Global.battleDto.activeUnitDto.unitMotion.stand(gl, Global.battleDto.activeUnitDto); // Stand
			} else {
				// A unit at 0 hp is forced dead here even if no earlier check set its flag,
				// because drawDamage only sets deadFlg when hp drops below zero.
				Global.battleDto.activeUnitDto.deadFlg = true;
				if(Global.battleDto.activeUnitDto.enemyFlg && Global.battleDto.activeUnitDto.mDeployDto != null) {
					// An enemy with deploy data has its waitTurn reset to 0 on death, the same
					// rule applied in unitAction.
					Global.battleDto.activeUnitDto.mDeployDto.waitTurn = 0;
				}
				// endWaitCnt is 0 only on the first end-phase frame, so the death sound plays once
				// and not on every frame of the pause.
				if(Global.battleDto.endWaitCnt == 0) {
					SoundUtil.battleSe(2);
				}
				Global.battleDto.activeUnitDto.unitMotion.dead(gl); // Dead
			}

			// 攻撃対象
			if(Global.battleDto.targetUnitDto.hp > 0 && Global.battleDto.targetUnitDto.deadFlg == false) {
				Global.battleDto.targetUnitDto.unitMotion.stand(gl, Global.battleDto.targetUnitDto); // Stand
			} else {
				Global.battleDto.targetUnitDto.deadFlg = true;
				if(Global.battleDto.targetUnitDto.enemyFlg && Global.battleDto.targetUnitDto.mDeployDto != null) {
					Global.battleDto.targetUnitDto.mDeployDto.waitTurn = 0;
				}
				if(Global.battleDto.endWaitCnt == 0) {
					SoundUtil.battleSe(2);
				}
				Global.battleDto.targetUnitDto.unitMotion.dead(gl); // Dead
			}

			// 待機
			Global.battleDto.endWaitCnt++;
			// The hand-off fires on exactly one frame: after 40 frames when either side died,
			// giving the death motion time to play, otherwise after 10. The == test stops it from
			// repeating as the counter keeps climbing.
			if(Global.battleDto.endWaitCnt == ((Global.battleDto.activeUnitDto.deadFlg || Global.battleDto.targetUnitDto.deadFlg) ? 40 : 10)) {

				// スキルリムーブ
				Global.battleSkillRemoveListener.callback("");

				// 移動数取得
				int move = 0;
				// Derives the move count passed to the end listener. Staying on the starting tile
				// yields move + 1; a unit with move 4 that did not move gives 5. A move that was
				// cut short yields that tile's tmpMoveCnt. With no matching entry the value stays
				// 0.
				synchronized (Global.battleInfoDto.activeUnitDto.mMovePosDtoList) {
					for(MovePosDto mMovePosDto : Global.battleInfoDto.activeUnitDto.mMovePosDtoList) {
						if(mMovePosDto.posX == Global.battleInfoDto.activeUnitDto.tmpPosX && mMovePosDto.posY == Global.battleInfoDto.activeUnitDto.tmpPosY) {
							if(mMovePosDto.posX == Global.battleInfoDto.activeUnitDto.posX && mMovePosDto.posY == Global.battleInfoDto.activeUnitDto.posY) {
								move = Global.battleInfoDto.activeUnitDto.move + 1;
							} else {
								// 移動中断
								move = mMovePosDto.tmpMoveCnt;
							}
							break;
						}
					}
				}

				// The value is captured in a final local so the anonymous listener can use it
				// after execute returns.
				final int finalMove = move;
				CommonListener unitExpBattleListener = getUnitExpBattleListener(finalMove);

				// 経験値ダイアログ
				if(Global.battleDto.expFlg) {
					// Experience goes to whichever side is a surviving non-enemy unit, the
					// attacker first; the listener is passed along so it still runs after the
					// dialog.
					if(Global.battleDto.activeUnitDto.enemyFlg == false && Global.battleDto.activeUnitDto.deadFlg == false) {
						Global.unitExpDialogListener.callback(Global.battleDto.activeUnitDto, Global.battleDto.targetUnitDto, unitExpBattleListener);
					} else if(Global.battleDto.targetUnitDto.enemyFlg == false && Global.battleDto.targetUnitDto.deadFlg == false) {
						Global.unitExpDialogListener.callback(Global.battleDto.targetUnitDto, Global.battleDto.activeUnitDto, unitExpBattleListener);
					} else {
						// 経験値なし
						unitExpBattleListener.callback();
					}
				} else {
					// 経験値なし
					unitExpBattleListener.callback();
				}

			}
		}

		// 通常攻撃
		if(Global.battleDto.activeActType <= 3) {

			// 助太刀
			if(Global.battleDto.chaseUnitDto != null) {
				// While the chase unit is set to defend, it holds a separate stance during the
				// main attack.
				if(Global.battleDto.assistDefFlg) {
					Global.battleDto.chaseUnitDto.unitMotion.standAssistDef(gl, Global.battleDto.chaseUnitDto);
				} else {
					Global.battleDto.chaseUnitDto.unitMotion.stand(gl, Global.battleDto.chaseUnitDto);
				}
			}

			// 攻撃
			unitAction(gl, 1, Global.battleDto.activeUnitDto, Global.battleDto.targetUnitDto); // Action

			// コンボダイアログ
			if(Global.battleDto.activeUnitDto.unitNumber == Global.battleInfoDto.activeUnitDto.unitNumber) {
				// The combo counter is drawn only when the attacker is the turn's acting unit, not
				// when a different unit leads this exchange.
				drawCombo(gl);
			}

		// 共鳴攻撃
		} else if(Global.battleDto.activeUnitDto.isResonance) {

			// 追撃
			if(Global.battleDto.chaseActType <= 3) {

				// 構え
				if(Global.battleDto.assistChangeCnt < 5) {
					// Wind-up over 5 frames: the attacker steps 0.04 forward and the chase unit
					// 0.04 back each frame, 0.2 in total, to swap their places.
					Global.battleDto.activeUnitDto.battleX += 0.04f;
					Global.battleDto.chaseUnitDto.battleX  -= 0.04f;

					Global.battleDto.activeUnitDto.unitMotion.stand(gl, Global.battleDto.activeUnitDto); // Stand
					Global.battleDto.targetUnitDto.unitMotion.stand(gl, Global.battleDto.targetUnitDto); // Stand
					Global.battleDto.chaseUnitDto.unitMotion.stand(gl, Global.battleDto.chaseUnitDto);   // Stand

					Global.battleDto.assistChangeCnt++;
				} else {
					// 攻撃
					Global.battleDto.activeUnitDto.unitMotion.stand(gl, Global.battleDto.activeUnitDto);  // Stand
					// After the wind-up the chase unit attacks as act slot 3 while the original
					// attacker stands.
					unitAction(gl, 3, Global.battleDto.chaseUnitDto, Global.battleDto.targetUnitDto); // Chase Action
				}

				// コンボダイアログ
				drawCombo(gl);

			// 反撃
			} else if(Global.battleDto.targetActType <= 3) {

				// 助太刀
				if(Global.battleDto.chaseUnitDto != null) {
					// In the resonance order the chase has already shifted both units by 5 × 0.04
					// = 0.2, so the shift is undone once before the counter; resetting the counter
					// makes this happen only on the first counter frame.
					if(Global.battleDto.assistChangeCnt > 0) {
						// Reverses the wind-up exactly, so the attacker and chase unit return to
						// their pre-chase X positions.
						Global.battleDto.activeUnitDto.battleX -= 0.2f;
						Global.battleDto.chaseUnitDto.battleX  += 0.2f;
						Global.battleDto.assistChangeCnt = 0;
					}
					Global.battleDto.chaseUnitDto.unitMotion.stand(gl, Global.battleDto.chaseUnitDto);
				}

				// 攻撃
				unitAction(gl, 2, Global.battleDto.targetUnitDto, Global.battleDto.activeUnitDto); // Action

				// コンボダイアログ
				if(Global.battleDto.targetUnitDto.unitNumber == Global.battleInfoDto.activeUnitDto.unitNumber) {
					drawCombo(gl);
				}
			}
		} else {

			// 反撃
			if(Global.battleDto.targetActType <= 3) {

				// 助太刀
				if(Global.battleDto.chaseUnitDto != null) {
					// In this order the counter comes before the chase, so no wind-up offset
					// exists yet and none is undone.
					Global.battleDto.chaseUnitDto.unitMotion.stand(gl, Global.battleDto.chaseUnitDto);
				}

				// 攻撃
				unitAction(gl, 2, Global.battleDto.targetUnitDto, Global.battleDto.activeUnitDto); // Action

				// コンボダイアログ
				if(Global.battleDto.targetUnitDto.unitNumber == Global.battleInfoDto.activeUnitDto.unitNumber) {
					drawCombo(gl);
				}

			// 追撃
			} else if(Global.battleDto.chaseActType <= 3) {

				// 構え
				if(Global.battleDto.assistChangeCnt < 5) {
					// Same 5-frame, 0.2 wind-up as the resonance branch; since the counter already
					// ran, no undo follows it.
					Global.battleDto.activeUnitDto.battleX += 0.04f;
					Global.battleDto.chaseUnitDto.battleX  -= 0.04f;

					Global.battleDto.activeUnitDto.unitMotion.stand(gl, Global.battleDto.activeUnitDto); // Stand
					Global.battleDto.targetUnitDto.unitMotion.stand(gl, Global.battleDto.targetUnitDto); // Stand
					Global.battleDto.chaseUnitDto.unitMotion.stand(gl, Global.battleDto.chaseUnitDto);   // Stand

					// Incremented each frame of the wind-up; reaching 5 ends the step and starts
					// the chase attack.
					Global.battleDto.assistChangeCnt++;
				} else {
					// 攻撃
					Global.battleDto.activeUnitDto.unitMotion.stand(gl, Global.battleDto.activeUnitDto);  // Stand
					unitAction(gl, 3, Global.battleDto.chaseUnitDto, Global.battleDto.targetUnitDto); // Chase Action
				}

				// コンボダイアログ
				drawCombo(gl);

			}
		}
	}

	// =================================================================
	// ***** Unit Action *****
	// =================================================================
	private static void unitAction(GL10 gl, int actNo, UnitDto activeUnitDto, UnitDto targetUnitDto) {

		// 各種ステータス取得
		if(Global.battleDto.getActType(actNo) == 0) {
			// Act type 0 means the act is starting. Damage is computed once and the type moved to
			// 1, so later frames only animate. A double attack resets it to 0 to recompute.
			Global.dispHpListener.callback("");
			damage(activeUnitDto, targetUnitDto);
			Global.battleDto.setActType(actNo, 1);
		}

		// 攻撃
		if(Global.battleSkip == 0) {
			// アニメーション
			activeUnitDto.unitMotion.critical(gl, targetUnitDto); // Critical
		} else {

			// When skip is on, both units simply stand and the attacker's frame count is advanced
			// by hand, so isAttackEnd still eventually reports true.
			targetUnitDto.unitMotion.stand(gl, targetUnitDto);

			activeUnitDto.unitMotion.stand(gl, activeUnitDto);
			activeUnitDto.unitMotion.addFrameCnt();
		}

		// 極限演出フレーム
		if(activeUnitDto.enemyFlg == false) {
			// The extreme effect's frame counter runs down only during player attacks and stops at
			// 0.
			if(Global.battleDto.extremeFlg) {
				if(Global.battleDto.extremeFrame > 0) {
					Global.battleDto.extremeFrame--;
				}
			}
		}

		// ダメージ表示
		if(Global.battleDto.damageDtoList.size() > 0) {
			// Damage popups and HP changes happen inside drawCharacter, so they only progress
			// while the damage list has entries.
			drawCharacter(gl, targetUnitDto);
		}

		// 攻撃終了
		if(activeUnitDto.unitMotion.isAttackEnd()) {

			// 9 marks this act slot finished; values above 3 are what execute uses to move to the
			// next act or the end phase.
			Global.battleDto.setActType(actNo, 9);

			// ダメージチェック
			if(Global.battleInfoDto.damageMax < Global.battleInfoDto.damageTmp) {
				// damageTmp gathers this attack's damage; it is folded into the battle's maximum
				// and total here and then zeroed so the next attack starts fresh.
				Global.battleInfoDto.damageMax = Global.battleInfoDto.damageTmp;
			}
			Global.battleInfoDto.damageTotal += Global.battleInfoDto.damageTmp;
			Global.battleInfoDto.damageTmp = 0;
			// Saves the combo attribute so the next attack can compare against it.
			Global.battleInfoDto.comboAttrTypeBefore = Global.battleInfoDto.comboAttrType;

			// 反動ダメージ
			if(activeUnitDto.statusType == 1) {
				// Recoil under status type 1 removes a fifth of current hp using integer division,
				// so 47 hp loses 9 and keeps 38, while hp below 5 loses nothing.
				activeUnitDto.hp -= activeUnitDto.hp / 5;
			}

			// 死亡チェック
			if(activeUnitDto.hp <= 0) {
				// The attacker can die from recoil; its motion is reset and setActTypeOther is
				// called with the finished value 9.
				activeUnitDto.deadFlg = true;
				if(activeUnitDto.enemyFlg && activeUnitDto.mDeployDto != null) {
					activeUnitDto.mDeployDto.waitTurn = 0;
				}
				activeUnitDto.unitMotion.init();
				Global.battleDto.setActTypeOther(actNo, 9);
			}
			// The target is finished off only when this attack dealt positive damage; hp is
			// clamped to 0 before flags and motion are reset.
			if(Global.battleDto.damage > 0 && targetUnitDto.hp <= 0) {
				targetUnitDto.hp = 0;
				targetUnitDto.deadFlg = true;
				if(targetUnitDto.enemyFlg && targetUnitDto.mDeployDto != null) {
					targetUnitDto.mDeployDto.waitTurn = 0;
				}
				targetUnitDto.unitMotion.init();
				Global.battleDto.setActTypeOther(actNo, 9);

				// 撃破時の再行動
				if((Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_NORMAL || Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_DUNGEON)
				&& SkillUtil.isPassiveSkill(activeUnitDto, 74) && CommonUtil.isRandomNum(100, 40)) {
					// Grants an immediate re-action: find the highest actForce among living units,
					// then set the attacker to one more, so living units with 3, 7 and 5 give the
					// attacker 8. This requires more than two living units and a positive maximum.
					int aliveCnt = 0;
					int maxAf = 0;
					int volunteerEx = 0;
					for(UnitDto unitDto : Global.battleInfoDto.unitList) {
						if(unitDto.deadFlg == false) {
							aliveCnt++;
							if(unitDto.actForce > maxAf) {
								maxAf = unitDto.actForce;
								volunteerEx = maxAf;
							}
						}
					}
					if(aliveCnt > 2) {
						if(volunteerEx > 0) {
							activeUnitDto.actForce = volunteerEx + 1;
							Global.battleInfoDto.isReaction = true;
						}
					}
				}
			}

			// The follow-up check only runs while the target is alive.
			if(targetUnitDto.deadFlg == false) {
				// 連撃スキルチェック
				if(SkillUtil.isInvBattleSkill(activeUnitDto, 49) && activeUnitDto.doubleAtkFlg == false && activeUnitDto.deadFlg == false && targetUnitDto.deadFlg == false) {
					// 再攻撃
					activeUnitDto.unitMotion.init();
					// doubleAtkFlg lets the repeat happen only once; the second pass takes the
					// else branch and clears it.
					activeUnitDto.doubleAtkFlg = true;
					// Putting the slot back to 0 makes the next frame recompute damage in
					// unitAction, as for a new attack.
					Global.battleDto.setActType(actNo, 0);
				} else {
					activeUnitDto.doubleAtkFlg = false;
					Global.battleDto.assistDefFlg = false;
				}
			}

			// Both units' in-battle skill lists are dropped after each attack; damage() rebuilds
			// them for the next one.
			activeUnitDto.invBattleSkillList = null;
			targetUnitDto.invBattleSkillList = null;

		}
	}

	// =================================================================
	// ***** Draw Combo *****
	// =================================================================
	private static void drawCombo(GL10 gl) {

		// コンボダイアログ
		if(Global.battleInfoDto.combo > 0) {
			// Player combos (comboType 1) are drawn at the right with a yellow label, enemy combos
			// (comboType 2) at the left with a white one; any other pairing draws nothing.
			if(Global.battleDto.activeUnitDto.enemyFlg == false && Global.battleInfoDto.comboType == 1) {
				GraphicUtil.setBasicTexture(
						gl,
						1.80f,  // X
						2.51f, // Y
						0.28f,  // width
						0.08f,  // height
						0.0f,  // angle
						Global.battleInfoDto.texBattleParts01, // texId
						0.375f, // texX
						0.375f, // texY
						0.4375f, // texWidth
						0.125f, // texHeight
						1.0f,  // red
						1.0f,  // green
						0.0f,  // blue
						1.0f   // alpha
					);
					// The digit count comes from the decimal string, so a combo of 12 draws two
					// digits.
					GraphicUtil.drawNumbers(gl, 1.80f, 2.60f, 0.12f, 0.12f, Global.battleInfoDto.texNumber01, Global.battleInfoDto.combo, Integer.toString(Global.battleInfoDto.combo).length(), 1.0f, 1.0f, 0.0f, 1.0f);
			} else if(Global.battleDto.activeUnitDto.enemyFlg && Global.battleInfoDto.comboType == 2) {
				GraphicUtil.setBasicTexture(
						gl,
						0.20f,  // X
						2.51f, // Y
						0.28f,  // width
						0.08f,  // height
						0.0f,  // angle
						Global.battleInfoDto.texBattleParts01, // texId
						0.375f, // texX
						0.375f, // texY
						0.4375f, // texWidth
						0.125f, // texHeight
						1.0f,  // red
						1.0f,  // green
						1.0f,  // blue
						1.0f   // alpha
					);
				GraphicUtil.drawNumbers(gl, 0.20f, 2.60f, 0.12f, 0.12f, Global.battleInfoDto.texNumber01, Global.battleInfoDto.combo, Integer.toString(Global.battleInfoDto.combo).length(), 1.0f, 1.0f, 0.0f, 1.0f);
			}
		}
	}

	// =================================================================
	// ***** Draw Character *****
	// =================================================================
	private static void drawCharacter(GL10 gl, UnitDto unitDto) {

		// Each entry has its own countdown; only entries with a positive counter are drawn, and
		// each is decremented once per frame until it reaches 0.
		for(DamageDto damageDto : Global.battleDto.damageDtoList) {

			if(damageDto.atkActionDrawCnt > 0) {

				// A miss shows only the MISS label and never reaches drawDamage, so it neither
				// moves a number nor changes hp.
				if(damageDto.missFlg) {
					// MISS
					drawMiss(gl, unitDto, damageDto);
				} else {
					// An extreme hit shows the EX label instead of the critical one when both
					// flags are set; drawExtreme and drawCritical take different rows of the parts
					// texture, and the critical label is drawn a second time for its bloom layer.
					if(damageDto.extremeFlg) {
						// 極限
						drawExtreme(gl, unitDto, damageDto);
					} else if(damageDto.crtFlg) {
						// クリティカル
						drawCritical(gl, unitDto, damageDto);
					}

					// ダメージ
					drawDamage(gl, unitDto, damageDto);
				}

				damageDto.atkActionDrawCnt--;
			}
		}

		// Additional hits are drawn as numbers only, with no label, and share the same countdown
		// rule.
		for(DamageDto damageAddDto : Global.battleDto.damageDtoAddList) {

			if(damageAddDto.atkActionDrawCnt > 0) {

				if(damageAddDto.missFlg == false) {

					// ダメージ
					drawDamage(gl, unitDto, damageAddDto);
				}

				damageAddDto.atkActionDrawCnt--;
			}
		}

		// 今回ダメージ数値描画
		GraphicUtil.drawNumbers(gl, 1.0f, 1.64f, 0.09f, 0.09f, Global.battleInfoDto.texNumber01, Global.battleDto.damageTotal, Integer.toString(Global.battleDto.damageTotal).length(), 1.0f, 1.0f, 1.0f, 1.0f);
	}

	// =================================================================
	// ***** Damage *****
	// =================================================================
	private static void drawDamage(GL10 gl, UnitDto unitDto, DamageDto damageDto) {

		// ダメージ
		if(damageDto.atkActionDrawCnt == 20) {
			// HP is subtracted on the frame the counter equals 20, the first frame of a 20-frame
			// popup, so it drops once per entry as its number appears.
			unitDto.hp -= damageDto.damage;
			// Only a negative result is clamped and marks death; hp landing on exactly 0 is left
			// to the checks in unitAction and execute.
			if(unitDto.hp < 0) {
				unitDto.hp = 0;
				unitDto.deadFlg = true;
			}
			Global.dispHpListener.callback("");
		}

		// Horizontal drift is (counter - 20) × step, mirrored for enemies. At counter 15 a player
		// target's number sits 0.15 left at the normal 0.03 step, and 0.20 at the 0.04 assist
		// step.
		if(damageDto.addHitFlg) {
			// アシスト攻撃
			GraphicUtil.drawNumbers(
					gl,
					unitDto.battleX + ((damageDto.atkActionDrawCnt - 20) * (unitDto.enemyFlg ? -0.04f : 0.04f)),
					unitDto.battleY + (ATK_ACTION_X[(damageDto.atkActionDrawCnt - 20) * -1] / 1.5f),
					0.085f, 0.085f,
					Global.battleInfoDto.texNumber01,
					damageDto.damage,
					Integer.toString(damageDto.damage).length(),
					0.9f,
					0.5f,
					1.0f,
					1.0f
					);
		} else {
			// 通常攻撃
			if(damageDto.extremeFlg) {
				// Extreme numbers use the /3 bounce, 0.13 size and a purple-ish tint. At counter
				// 15 the rise is ATK_ACTION_X[5] = 0.60 / 3 = 0.20.
				GraphicUtil.drawNumbers(
						gl,
						unitDto.battleX + ((damageDto.atkActionDrawCnt - 20) * (unitDto.enemyFlg ? -0.03f : 0.03f)),
						unitDto.battleY + (ATK_ACTION_X[(damageDto.atkActionDrawCnt - 20) * -1] / 3.0f),
						0.13f, 0.13f,
						Global.battleInfoDto.texNumber01,
						damageDto.damage,
						Integer.toString(damageDto.damage).length(),
						0.8f,
						0.3f,
						0.7f,
						1.0f
						);
			} else {
				// Critical hits draw at 0.12 in an orange tint and plain hits at 0.10 in white;
				// both use the same drift and bounce.
				GraphicUtil.drawNumbers(
						gl,
						unitDto.battleX + ((damageDto.atkActionDrawCnt - 20) * (unitDto.enemyFlg ? -0.03f : 0.03f)),
						unitDto.battleY + (ATK_ACTION_X[(damageDto.atkActionDrawCnt - 20) * -1] / 3.0f),
						damageDto.crtFlg ? 0.12f : 0.10f, damageDto.crtFlg ? 0.12f : 0.10f,
						Global.battleInfoDto.texNumber01,
						damageDto.damage,
						Integer.toString(damageDto.damage).length(),
						1.0f,
						damageDto.crtFlg ? 0.7f : 1.0f,
						damageDto.crtFlg ? 0.3f : 1.0f,
						1.0f
						);
			}
		}

	}

	// =================================================================
	// ***** Miss *****
	// =================================================================
	private static void drawMiss(GL10 gl, UnitDto unitDto, DamageDto damageDto) {

		// The MISS label drifts at 0.02 per frame, half the bounce height (divided by 2), and sits
		// 0.15 above the unit; its size scales with adjustX and adjustY.
		GraphicUtil.setBasicTexture(
			gl,
			unitDto.battleX + ((damageDto.atkActionDrawCnt - 20) * (unitDto.enemyFlg ? -0.02f : 0.02f)),
			unitDto.battleY + 0.15f + (ATK_ACTION_X[(damageDto.atkActionDrawCnt - 20) * -1] / 2.0f),
			Global.battleInfoDto.adjustX * 0.24f, // width
			Global.battleInfoDto.adjustY * 0.08f, // height
			0.0f,
			Global.battleInfoDto.texBattleParts01, // texId
			0.0f, // texX
			0.375f, // texY
			0.375f, // texWidth
			0.125f, // texHeight
			1.0f,  // red
			1.0f,  // green
			1.0f,  // blue
			1.0f   // alpha
		);
	}

	// =================================================================
	// ***** Extreme *****
	// =================================================================
	private static void drawExtreme(GL10 gl, UnitDto unitDto, DamageDto damageDto) {

		// EX
		GraphicUtil.setBasicTexture(
			gl,
			unitDto.battleX + ((damageDto.atkActionDrawCnt - 20) * (unitDto.enemyFlg ? -0.02f : 0.02f)),
			unitDto.battleY + 0.15f + (ATK_ACTION_X[(damageDto.atkActionDrawCnt - 20) * -1] / 2.0f),
			Global.battleInfoDto.adjustX * 0.5f, // width
			Global.battleInfoDto.adjustY * 0.1f, // height
			0.0f,
			Global.battleInfoDto.texBattleParts01, // texId
			0.0f, // texX
			0.5f, // texY
			0.625f, // texWidth
			0.125f, // texHeight
			1.0f,  // red
			1.0f,  // green
			1.0f,  // blue
			1.0f   // alpha
		);
	}

	// =================================================================
	// ***** Critical *****
	// =================================================================
	private static void drawCritical(GL10 gl, UnitDto unitDto, DamageDto damageDto) {

		// クリティカル
		GraphicUtil.setBasicTexture(
			gl,
			unitDto.battleX + ((damageDto.atkActionDrawCnt - 20) * (unitDto.enemyFlg ? -0.02f : 0.02f)),
			unitDto.battleY + 0.15f + (ATK_ACTION_X[(damageDto.atkActionDrawCnt - 20) * -1] / 2.0f),
			Global.battleInfoDto.adjustX * 0.5f, // width
			Global.battleInfoDto.adjustY * 0.1f, // height
			0.0f,
			Global.battleInfoDto.texBattleParts01, // texId
			0.0f, // texX
			0.25f, // texY
			0.625f, // texWidth
			0.125f, // texHeight
			1.0f,  // red
			1.0f,  // green
			1.0f,  // blue
			1.0f   // alpha
		);

		// ブルーム効果
		GraphicUtil.setAlphaOneTexture(
			gl,
			unitDto.battleX + ((damageDto.atkActionDrawCnt - 20) * (unitDto.enemyFlg ? -0.02f : 0.02f)),
			unitDto.battleY + 0.15f + (ATK_ACTION_X[(damageDto.atkActionDrawCnt - 20) * -1] / 2.0f),
			Global.battleInfoDto.adjustX * 0.5f, // width
			Global.battleInfoDto.adjustY * 0.1f, // height
			0.0f,
			Global.battleInfoDto.texBattleParts01, // texId
			0.0f, // texX
			0.25f, // texY
			0.625f, // texWidth
			0.125f, // texHeight
			1.0f,  // red
			1.0f,  // green
			1.0f,  // blue
			1.0f   // alpha
		);
	}

	// =================================================================
	// ***** Unit Exp Battle Listener *****
	// =================================================================
	private static CommonListener getUnitExpBattleListener(final int mv) {
		// Runs once, after the experience dialog or straight from execute, to clear per-battle
		// state and return control to the map.
		return new CommonListener() {
			@Override
			public void callback(Object... params) {
				if(params != null) {
					int length = params.length;
				}

				// インバトルスキルクリア
				Global.battleDto.activeUnitDto.invBattleSkillList = new ArrayList<>();
				// The attacker's assist unit, if any, gets its in-battle skill list cleared too.
				if(Global.battleDto.activeUnitDto.assistUnitDto != null) {
					Global.battleDto.activeUnitDto.assistUnitDto.invBattleSkillList = new ArrayList<>();
				}
				Global.battleDto.targetUnitDto.invBattleSkillList = new ArrayList<>();

				// キープスキルクリア
				Global.battleDto.activeUnitDto.invKeepSkillList = null;
				// Keep skills are dropped here, after they were merged into the target's battle
				// skills in damage().
				Global.battleDto.targetUnitDto.invKeepSkillList = null;

				// 背景テクスチャクリア
				Global.battleInfoDto.texBattleBack = 0;

				// スキルチェック
				if(SkillUtil.isPassiveSkill(Global.battleInfoDto.activeUnitDto, 83) && (mv > 1 || mv == 0)) {

					// Even with skill 83, the turn ends normally if the map is annihilated or
					// cleared, or if the acting unit is dead or an enemy. Returning here also
					// skips the music handover below.
					if(MapPart.isAnnihilation() || MapPart.isClear() || Global.battleInfoDto.activeUnitDto.deadFlg || Global.battleInfoDto.activeUnitDto.enemyFlg) {
						MapPart.turnEnd();
						MapPart.turnEndRun();
						Global.battleInfoDto.battlePart = Constant.BATTLE_MAP_PART;
						return;
					}

					// Commits the temporary battle position as the unit's real position so it can
					// act again from there.
					Global.battleInfoDto.activeUnitDto.posX = Global.battleInfoDto.activeUnitDto.tmpPosX;
					Global.battleInfoDto.activeUnitDto.posY = Global.battleInfoDto.activeUnitDto.tmpPosY;
					// The expression equals mv - 1: with move 5 and mv 3 it gives 5 - (5 - 3 + 1)
					// = 2. A unit that did not move, with move 4, gets mv 5 and keeps 4.
					if(mv > 0) {
						Global.battleInfoDto.activeUnitDto.move = Global.battleInfoDto.activeUnitDto.move - (Global.battleInfoDto.activeUnitDto.move - mv + 1);
					}
					// The acting unit is set up for another action from its new tile, its move
					// display is cleared and keep skills are edited.
					Global.battleInfoDto.activeUnitDto.removeFlg = true;
					MapPart.setActiveTurn(Global.battleInfoDto.activeUnitDto);
					MapPart.clearMove(false);
					SkillUtil.keepSkillEdit(false);
					Global.dispChangeListener.callback("4"); // Refresh
					// Clearing this flag leaves the turn open for the unit's next action instead
					// of ending it.
					Global.battleInfoDto.actionTurnEndFlg = false;
				} else {
					// Normal end of turn when skill 83 does not apply.
					MapPart.turnEnd();
					MapPart.turnEndRun();
				}

				// Switches the battle screen back to the map view on both non-early-return paths.
				Global.battleInfoDto.battlePart = Constant.BATTLE_MAP_PART;

				// Media Player
				if(Global.mediaPlayer != null) {
					// Battle music is stopped and released, then map music is started. Any
					// exception is only printed, so the return to the map already done above is
					// not undone.
					try {
						Global.mediaPlayer.stop();
						Global.mediaPlayer.reset();
						Global.mediaPlayer.release();
						Global.mediaPlayer = null;
						// Only a BattleActivity gets changeMusicPlayer before setMusic.
						if(Global.baseActivity instanceof BattleActivity) {
							((BattleActivity)Global.baseActivity).changeMusicPlayer();
						}
						Global.baseActivity.setMusic();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	// =================================================================
	// ***** Damage *****
	// =================================================================
	private static void damage(UnitDto activeUnitDto, UnitDto targetUnitDto) {

		// スキルリムーブ
		Global.battleSkillRemoveListener.callback("");

		// 各種ステータス取得
		Global.battleDto.initDamage();

		// エネミーインバトルスキル取得
		if(activeUnitDto.enemyFlg) {
			// Enemies get their in-battle skills chosen here; the second argument is 0 for the
			// attacker and 1 for the defender.
			UnitUtil.setEnemyInvBattleSkill(activeUnitDto, 0);
		}

		// Only the target's side passes 1.
		if(targetUnitDto.enemyFlg) {
			UnitUtil.setEnemyInvBattleSkill(targetUnitDto, 1);
		}

		// インバトルスキル編集
		if(targetUnitDto.invKeepSkillList != null && targetUnitDto.invKeepSkillList.size() > 0) {
			// The target's keep skills are appended to its battle skills, creating the list if an
			// earlier attack set it to null.
			if(targetUnitDto.invBattleSkillList == null) {
				targetUnitDto.invBattleSkillList = new ArrayList<>();
			}
			for(SkillDto skillDto : targetUnitDto.invKeepSkillList) {
				targetUnitDto.invBattleSkillList.add(skillDto.mBattleSkillDto);
			}
		}

		// マップ回避
		int avdMap = 0;
		// Evasion bonus from the terrain at the target's temporary position; the first matching
		// tile wins, and it stays 0 with no map data.
		if(Global.battleInfoDto.stageInfoDto.mStageMapDtoList != null) {
			for(MStageMapDto mStageMapDto : Global.battleInfoDto.stageInfoDto.mStageMapDtoList) {
				if(mStageMapDto.posX == targetUnitDto.tmpPosX && mStageMapDto.posY == targetUnitDto.tmpPosY) {
					avdMap = MapUtil.getMapAvd(mStageMapDto);
					break;
				}
			}
		}

		// 命中
		int hitTmp = 0;
		// Hit bonuses stack: with all four skills active they add 25 + 50 + 75 + 100 = 250.
		if(SkillUtil.isInvBattleSkill(activeUnitDto, 16)) { // 命中効果小
			hitTmp += 25;
		}
		if(SkillUtil.isInvBattleSkill(activeUnitDto, 17)) { // 命中効果中
			hitTmp += 50;
		}
		if(SkillUtil.isInvBattleSkill(activeUnitDto, 18)) { // 命中効果大
			hitTmp += 75;
		}
		if(SkillUtil.isInvBattleSkill(activeUnitDto, 19)) { // 命中効果特大
			hitTmp += 100;
		}

		// 命中・Crt同時上昇
		if(SkillUtil.isInvBattleSkill(activeUnitDto, 76)) {
			// Skill 76 raises hit here and critical rate below, both by 70.
			hitTmp += 70;
		}

		// Crt
		int crtTmp = 0;
		// crtTmp starts with skill 76's share; the other critical bonuses are added after the
		// evasion block.
		if(SkillUtil.isInvBattleSkill(activeUnitDto, 76)) {
			crtTmp += 70;
		}

		// 回避
		int avdTmp = 0;
		// The target's evasion skills stack the same way, 20 + 30 + 40 + 50 = 140 at most.
		if(SkillUtil.isInvBattleSkill(targetUnitDto, 20)) { // 回避効果小
			avdTmp += 20;
		}
		if(SkillUtil.isInvBattleSkill(targetUnitDto, 21)) { // 回避効果中
			avdTmp += 30;
		}
		if(SkillUtil.isInvBattleSkill(targetUnitDto, 22)) { // 回避効果大
			avdTmp += 40;
		}
		if(SkillUtil.isInvBattleSkill(targetUnitDto, 23)) { // 回避効果特大
			avdTmp += 50;
		}

		// Crt
		if(SkillUtil.isInvBattleSkill(activeUnitDto, 13)) { // Crt効果小
			// The attacker's critical skills stack, including 86 and 94 below.
			crtTmp += 30;
		}
		if(SkillUtil.isInvBattleSkill(activeUnitDto, 14)) { // Crt効果中
			crtTmp += 50;
		}
		if(SkillUtil.isInvBattleSkill(activeUnitDto, 15)) { // Crt効果大
			crtTmp += 70;
		}
		// Adds 30 more critical.
		if(SkillUtil.isInvBattleSkill(activeUnitDto, 86)) {
			crtTmp += 30;
		}
		if(SkillUtil.isInvBattleSkill(activeUnitDto, 94)) {
			crtTmp += 50;
		}

		// 瀕死時補正
		if(SkillUtil.isPassiveSkill(activeUnitDto, 101) && activeUnitDto.hp < activeUnitDto.hpMax / 10) {
			// The low-hp passive uses integer division: with hpMax 95 the threshold is 9, so it
			// applies at 8 hp or less.
			hitTmp += 50;
			crtTmp += 50;
		}
		// On the defending side the same passive raises evasion by 50 instead.
		if(SkillUtil.isPassiveSkill(targetUnitDto, 101) && targetUnitDto.hp < targetUnitDto.hpMax / 10) {
			avdTmp += 50;
		}

		// 戦闘タイプ別補正
		if(Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT) {
			// FIGHT battles add extra hit and evasion corrections from both units.
			hitTmp += UnitUtil.getCorrectionHit(activeUnitDto, targetUnitDto);
			avdTmp += UnitUtil.getCorrectionAvd(targetUnitDto, activeUnitDto);
		}

		// Hit
		int hit = (activeUnitDto.hit + activeUnitDto.hitUp + hitTmp) - (targetUnitDto.avd + targetUnitDto.avdUp + avdMap + avdTmp);

		// 対象の状態異常による必中
		if(targetUnitDto.statusType == 2) {
			// Hit is attacker (hit + hitUp + bonuses) minus target (avd + avdUp + terrain +
			// bonuses). For example 90 + 0 + 25 minus 30 + 0 + 20 + 0 gives 65; status type 2 on
			// the target forces 100.
			hit = 100;
		}

		// Only the lower bound is clamped, so skill bonuses can push hit above 100.
		if(hit < 0) hit = 0;
		// Stored on battleDto for the rest of the damage calculation to use.
		Global.battleDto.hit = hit;

		// Crt
		Global.battleDto.crt = activeUnitDto.crt + activeUnitDto.crtUp + crtTmp;
		// Both main act types above 3 means this is the chase act; if the attacker is also the
		// chase unit, its critical rate is forced to 100.
		if(SkillUtil.isPassiveSkill(activeUnitDto, 104) && Global.battleDto.activeActType > 3 && Global.battleDto.targetActType > 3) {
			if(activeUnitDto.unitNumber == Global.battleDto.chaseUnitDto.unitNumber) {
				Global.battleDto.crt = 100; // 追撃時クリティカル確定
			}
		}
		// Standing on a tile of map type 2 adds 50 critical; the loop stops at the first tile that
		// matches the attacker's temporary position.
		if(SkillUtil.isPassiveSkill(activeUnitDto, 107) && Global.battleInfoDto.stageInfoDto.mStageMapDtoList != null) {
			// 地形によるCrt上昇
			for(MStageMapDto mStageMapDto : Global.battleInfoDto.stageInfoDto.mStageMapDtoList) {
				// Compares against the temporary position, which is where the attacker stands
				// during battle.
				if(mStageMapDto.posX == activeUnitDto.tmpPosX && mStageMapDto.posY == activeUnitDto.tmpPosY) {
					if(mStageMapDto.mapType == 2) {
						Global.battleDto.crt += 50;
					}
					break;
				}
			}
		}
		// Checked last, so the target's passive 92 cancels every critical bonus above.
		if(SkillUtil.isPassiveSkill(targetUnitDto, 92)) {
			Global.battleDto.crt = 0;
		}

		// ダメージ
		Global.battleDto.damage = UnitUtil.getBattleDamage(activeUnitDto, targetUnitDto);

		// バトルスキル効果
		SkillUtil.effectBattleSkill(activeUnitDto, targetUnitDto);

		// 経験値フラグ
		if(activeUnitDto.enemyFlg == false) {
			// The experience flag is only set here when a player unit attacks.
			Global.battleDto.expFlg = true;
		}

		// When skipping, the motion gets damage(100) and a skip frame count, and the attack-skill
		// listener is bypassed.
		if(Global.battleSkip == 1) {
			// スキップ時
			activeUnitDto.unitMotion.damage(100);
			// Sets the shortened frame count that the skip path in unitAction advances with
			// addFrameCnt.
			activeUnitDto.unitMotion.setSkipFrameCnt();
		} else {
			// 攻撃スキル
			Global.battleSkillListener.callback(activeUnitDto, targetUnitDto);
		}
	}
}
