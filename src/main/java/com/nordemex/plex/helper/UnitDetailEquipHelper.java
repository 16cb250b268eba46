/*
 * Fills a unit detail panel and wires its click handlers. getUnitDetailEquipViewHolder looks up
 * the panel's widgets once into a holder, and setView then fills that holder from a UnitDto. Enemy
 * units, and units with no tUnitDto, get only the race, skill-type, move-type and attack fields.
 * Owned units also show experience, mastery, two equipment slots and a mastery reward; in menu
 * mode they can also use items, unequip and claim rewards. Database changes are mirrored into the
 * in-memory UnitDto or Global.tUserDto, then the given CommonListener is called so the caller can
 * redraw. Call getUnitDetailEquipViewHolder before setView.
 */
package com.nordemex.plex.helper;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nordemex.plex.R;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.MEquipDao;
import com.nordemex.plex.dao.entity.TEquipDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dialog.EquipListDialog;
import com.nordemex.plex.dialog.UnitExpDialog;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MEquipDto;
import com.nordemex.plex.dto.entity.TEquipDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.holder.UnitDetailEquipViewHolder;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.ButtonUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.RewardUtil;
import com.nordemex.plex.util.SkillUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;
import com.nordemex.plex.util.UnitUtil;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds only static methods and no fields, so the per-panel state, including the open
 * ActionDialog, lives in the UnitDetailEquipViewHolder.
 */
public class UnitDetailEquipHelper {
	/**
	 * Finds each widget by id in the inflated frame and stores it in a new holder. Text views go
	 * through the CommonUtil font helpers: the Hoso variant for labels and names, the Seg variant
	 * for most numbers. The result is meant to be passed to setView.
	 */
	public static UnitDetailEquipViewHolder getUnitDetailEquipViewHolder(View frameView) {
		UnitDetailEquipViewHolder tmp = new UnitDetailEquipViewHolder();
		tmp.svMain = (ScrollView) frameView.findViewById(R.id.sv_main);
		// Turns off the over-scroll effect on the main scroll view.
		tmp.svMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
		tmp.llExp = (LinearLayout) frameView.findViewById(R.id.ll_exp);
		tmp.txtRace = CommonUtil.getFontHosoTextView(frameView, R.id.txt_race);
		tmp.txtASkillType = CommonUtil.getFontHosoTextView(frameView, R.id.txt_a_skill_type);
		tmp.txtAssist = CommonUtil.getFontHosoTextView(frameView, R.id.txt_assist);
		tmp.txtMoveType = CommonUtil.getFontHosoTextView(frameView, R.id.txt_move_type);
		tmp.txtExpLabel = CommonUtil.getFontHosoTextView(frameView, R.id.txt_exp_label);
		tmp.txtExp = CommonUtil.getFontSegTextView(frameView, R.id.txt_exp);
		tmp.txtMasterLabel = CommonUtil.getFontHosoTextView(frameView, R.id.txt_master_label);
		tmp.txtMaster = CommonUtil.getFontSegTextView(frameView, R.id.txt_master);
		tmp.txtKilledLabel = CommonUtil.getFontHosoTextView(frameView, R.id.txt_killed_label);
		tmp.txtKilled = CommonUtil.getFontSegTextView(frameView, R.id.txt_killed);
		tmp.txtLimitLabel = CommonUtil.getFontHosoTextView(frameView, R.id.txt_limit_label);
		tmp.txtLimit = CommonUtil.getFontSegTextView(frameView, R.id.txt_limit);
		tmp.txtASkillLabel = CommonUtil.getFontHosoTextView(frameView, R.id.txt_a_skill_label);
		tmp.txtASkill = CommonUtil.getFontHosoTextView(frameView, R.id.txt_a_skill);
		tmp.llASkill = (LinearLayout) frameView.findViewById(R.id.ll_a_skill);
		tmp.txtAtkLabel = CommonUtil.getFontHosoTextView(frameView, R.id.txt_atk_label);
		tmp.txtAtk = CommonUtil.getFontSegTextView(frameView, R.id.txt_atk);
		tmp.txtHitCntLabel = CommonUtil.getFontHosoTextView(frameView, R.id.txt_hit_cnt_label);
		tmp.txtHitCnt = CommonUtil.getFontSegTextView(frameView, R.id.txt_hit_cnt);
		tmp.txtASkillLvLabel = CommonUtil.getFontHosoTextView(frameView, R.id.txt_a_skill_lv_label);
		tmp.txtASkillLv = CommonUtil.getFontSegTextView(frameView, R.id.txt_a_skill_lv);
		tmp.txtRangeLabel = CommonUtil.getFontHosoTextView(frameView, R.id.txt_range_label);
		tmp.txtRange = CommonUtil.getFontSegTextView(frameView, R.id.txt_range);
		tmp.txtSpAtkLabel = CommonUtil.getFontHosoTextView(frameView, R.id.txt_sp_atk_label);
		tmp.txtSpAtk = CommonUtil.getFontHosoTextView(frameView, R.id.txt_sp_atk);
		tmp.txtAttrLabel = CommonUtil.getFontHosoTextView(frameView, R.id.txt_attr_label);
		tmp.imgAttr = (ImageView) frameView.findViewById(R.id.img_attr);
		tmp.llEquip = (LinearLayout) frameView.findViewById(R.id.ll_equip);
		// Only the call is needed here. The label is not kept in the holder, so setView never
		// changes it.
		CommonUtil.getFontHosoTextView(frameView, R.id.txt_equip_label);
		tmp.rlEquip1 = (RelativeLayout) frameView.findViewById(R.id.rl_equip_1);
		tmp.imgEquipShadow1 = (ImageView) frameView.findViewById(R.id.img_equip_shadow_1);
		tmp.imgEquip1 = (ImageView) frameView.findViewById(R.id.img_equip_1);
		tmp.txtEquip1 = CommonUtil.getFontHosoTextView(frameView, R.id.txt_equip_1);
		tmp.txtEquip1opt = CommonUtil.getFontHosoTextView(frameView, R.id.txt_equip_1_opt);
		tmp.txtEquip1opt1 = CommonUtil.getFontHosoTextView(frameView, R.id.txt_equip_1_opt_1);
		tmp.txtEquip1opt2 = CommonUtil.getFontHosoTextView(frameView, R.id.txt_equip_1_opt_2);
		tmp.txtEquip1opt3 = CommonUtil.getFontHosoTextView(frameView, R.id.txt_equip_1_opt_3);
		tmp.btnEquip1Remove = (Button) frameView.findViewById(R.id.btn_equip_1_remove);
		tmp.rlEquip2 = (RelativeLayout) frameView.findViewById(R.id.rl_equip_2);
		tmp.imgEquipShadow2 = (ImageView) frameView.findViewById(R.id.img_equip_shadow_2);
		tmp.imgEquip2 = (ImageView) frameView.findViewById(R.id.img_equip_2);
		tmp.txtEquip2 = CommonUtil.getFontHosoTextView(frameView, R.id.txt_equip_2);
		tmp.txtEquip2opt = CommonUtil.getFontHosoTextView(frameView, R.id.txt_equip_2_opt);
		tmp.txtEquip2opt1 = CommonUtil.getFontHosoTextView(frameView, R.id.txt_equip_2_opt_1);
		tmp.txtEquip2opt2 = CommonUtil.getFontHosoTextView(frameView, R.id.txt_equip_2_opt_2);
		tmp.txtEquip2opt3 = CommonUtil.getFontHosoTextView(frameView, R.id.txt_equip_2_opt_3);
		tmp.btnEquip2Remove = (Button) frameView.findViewById(R.id.btn_equip_2_remove);
		tmp.llReward = (LinearLayout) frameView.findViewById(R.id.ll_reward);
		tmp.imgReward = (ImageView) frameView.findViewById(R.id.img_reward);
		CommonUtil.getFontHosoTextView(frameView, R.id.txt_reward_label);
		tmp.llRewardGet = (LinearLayout) frameView.findViewById(R.id.ll_reward_get);
		tmp.txtRewardName = CommonUtil.getFontHosoTextView(frameView, R.id.txt_reward_name);
		tmp.txtRewardLvLabel = CommonUtil.getFontSegTextView(frameView, R.id.txt_reward_lv_label);
		tmp.txtRewardLv = CommonUtil.getFontSegTextView(frameView, R.id.txt_reward_lv);
		tmp.txtRewardComment = CommonUtil.getFontHosoTextView(frameView, R.id.txt_reward_comment);
		tmp.txtRewardInfo = CommonUtil.getFontHosoTextView(frameView, R.id.txt_reward_info);
		tmp.llItem = (LinearLayout) frameView.findViewById(R.id.ll_item);
		tmp.txtItemLabel = CommonUtil.getFontHosoTextView(frameView, R.id.txt_item_label);
		tmp.llItemLv = (LinearLayout) frameView.findViewById(R.id.ll_item_lv);
		tmp.txtItemLv = CommonUtil.getFontHosoTextView(frameView, R.id.txt_item_lv);
		tmp.llItemMaster = (LinearLayout) frameView.findViewById(R.id.ll_item_master);
		tmp.txtItemMaster = CommonUtil.getFontHosoTextView(frameView, R.id.txt_item_master);
		return tmp;
	}
	
	/**
	 * Fills the holder in three stages: static master data, then the owned-unit sections if there
	 * is a tUnitDto and the unit is not an enemy, then the attack skill fields, which are filled
	 * for every unit. Click handlers are attached only in the owned branch, and most of them only
	 * when unitDto.isMenu() is true.
	 */
	public static void setView(final Context context, final UnitDetailEquipViewHolder holder, final UnitDto unitDto, final CommonListener commonListener) {
		String[] raceArray = context.getResources().getStringArray(R.array.race_array);
		// raceType is 1-based against race_array, so raceType 1 reads index 0. A value of 0, or
		// one past the array length, throws ArrayIndexOutOfBoundsException. aSkillType below
		// follows the same rule.
		holder.txtRace.setText(raceArray[unitDto.mUnitDto.raceType - 1]);
		String[] aSkillTypeArray = context.getResources().getStringArray(R.array.a_skill_type_array);
		holder.txtASkillType.setText(aSkillTypeArray[unitDto.mUnitDto.aSkillType - 1]);
		// flyFlg is checked first, so a unit with both flags set shows the fly label. With neither
		// flag, INVISIBLE hides the text but keeps its layout space.
		if (unitDto.mUnitDto.flyFlg == 1) {
			holder.txtMoveType.setText(context.getResources().getString(R.string.move_fly));
		} else if (unitDto.mUnitDto.waterFlg == 1) {
			holder.txtMoveType.setText(context.getResources().getString(R.string.move_water));
		} else {
			holder.txtMoveType.setVisibility(View.INVISIBLE);
		}

		// Every line in the else branch reads tUnitDto, so units without one skip it and their
		// owned-only sections are hidden.
		if (unitDto.enemyFlg
		    || unitDto.tUnitDto == null) {
			holder.llExp.setVisibility(View.GONE);
			holder.txtAssist.setVisibility(View.INVISIBLE);
			holder.llEquip.setVisibility(View.GONE);
			holder.llReward.setVisibility(View.GONE);
			holder.llItem.setVisibility(View.GONE);
		} else {
			// Assist count is the base assistCnt plus one per full 20 levels, using integer
			// division. For example, assistCnt 2 at lv 45 shows 2 + 45/20 = 2 + 2 = 4.
			holder.txtAssist.setText(context.getResources().getString(R.string.assist) + " " + (unitDto.mUnitDto.assistCnt + unitDto.lv / 20));
			holder.txtExp.setText(unitDto.tUnitDto.exp.toString() + "%");
			holder.txtKilled.setText(unitDto.tUnitDto.enemyCnt.toString());
			StringBuilder masterBuilder = new StringBuilder();
			// masterVal is shown in tenths of a percent, so 735 shows "73.5%". Any value at or
			// above UNIT_MASTER_LIMIT is shown as a flat "100%" instead.
			if (unitDto.tUnitDto.masterVal >= Constant.UNIT_MASTER_LIMIT) {
				masterBuilder.append("100%");
			} else {
				masterBuilder.append(Float.toString((float) Float.parseFloat(unitDto.tUnitDto.masterVal.toString()) / 10)).append("%");
			}
			holder.txtMaster.setText(masterBuilder.toString());
			// The level cap shown is the master maxLv plus the extra levels UnitUtil.getLimitLv
			// returns for this unit.
			holder.txtLimit.setText((Integer.toString(unitDto.mUnitDto.maxLv + UnitUtil.getLimitLv(unitDto))));

			holder.llASkill.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoundUtil.button();
					// Below the max skill level, the toast shows the kills still needed: aSkillLv
					// times UNIT_A_SKILL_LVUP_KO, minus enemyCnt. With a per-level value of K,
					// aSkillLv 3 and 25 kills show 3K - 25. The check reads atkSkillDto.lv, while
					// the count reads tUnitDto.aSkillLv.
					if (unitDto.atkSkillDto.lv < Constant.UNIT_A_SKILL_MAX_LV) {
						ToastUtil.showToast(context.getResources().getString(R.string.attack_skill_info, Integer.toString(unitDto.tUnitDto.aSkillLv * Constant.UNIT_A_SKILL_LVUP_KO - unitDto.tUnitDto.enemyCnt)));
					} else {
						ToastUtil.showToast(context.getResources().getString(R.string.attack_skill_max));
					}
				}
			});

			if (unitDto.equipDto1 != null) {
				holder.imgEquip1.setImageResource(Global.drawableMap.get("item_" + String.format("%03d", unitDto.equipDto1.mEquipDto.equipId)));
				holder.imgEquipShadow1.setImageResource(Global.drawableMap.get("item_" + String.format("%03d", unitDto.equipDto1.mEquipDto.equipId)));
				holder.txtEquip1.setText(unitDto.equipDto1.mEquipDto.name);	
				holder.txtEquip1opt.setText(SkillUtil.getSkillName(unitDto.equipDto1.mEquipDto.skillId, unitDto.equipDto1.mEquipDto.skillType));
				holder.txtEquip1opt1.setText(SkillUtil.getSkillName(unitDto.equipDto1.tEquipDto.skillId1, unitDto.equipDto1.tEquipDto.skillType1));
				holder.txtEquip1opt2.setText(SkillUtil.getSkillName(unitDto.equipDto1.tEquipDto.skillId2, unitDto.equipDto1.tEquipDto.skillType2));
				holder.txtEquip1opt3.setText(SkillUtil.getSkillName(unitDto.equipDto1.tEquipDto.skillId3, unitDto.equipDto1.tEquipDto.skillType3));
				SkillUtil.setSkillNameColor(context, holder.txtEquip1opt, unitDto.equipDto1.mEquipDto.skillType);
				// An option is coloured only when its skill type is non-zero. A zero type keeps
				// the text view's existing colour.
				if (unitDto.equipDto1.tEquipDto != null
				    && unitDto.equipDto1.tEquipDto.skillType1 != 0) {
					SkillUtil.setSkillNameColor(context, holder.txtEquip1opt1, unitDto.equipDto1.tEquipDto.skillType1);
				}
				if (unitDto.equipDto1.tEquipDto != null
				    && unitDto.equipDto1.tEquipDto.skillType2 != 0) {
					SkillUtil.setSkillNameColor(context, holder.txtEquip1opt2, unitDto.equipDto1.tEquipDto.skillType2);
				}
				if (unitDto.equipDto1.tEquipDto != null
				    && unitDto.equipDto1.tEquipDto.skillType3 != 0) {
					SkillUtil.setSkillNameColor(context, holder.txtEquip1opt3, unitDto.equipDto1.tEquipDto.skillType3);
				}
			} else {
				// An empty slot only gets the no_equip text. Its image and option views are not
				// touched here.
				holder.txtEquip1.setText(context.getResources().getString(R.string.no_equip));
			}
			// Slot 2 is filled exactly like slot 1, from equipDto2.
			if (unitDto.equipDto2 != null) {
				holder.imgEquip2.setImageResource(Global.drawableMap.get("item_" + String.format("%03d", unitDto.equipDto2.mEquipDto.equipId)));
				holder.imgEquipShadow2.setImageResource(Global.drawableMap.get("item_" + String.format("%03d", unitDto.equipDto2.mEquipDto.equipId)));
				holder.txtEquip2.setText(unitDto.equipDto2.mEquipDto.name);	
				holder.txtEquip2opt.setText(SkillUtil.getSkillName(unitDto.equipDto2.mEquipDto.skillId, unitDto.equipDto2.mEquipDto.skillType));
				holder.txtEquip2opt1.setText(SkillUtil.getSkillName(unitDto.equipDto2.tEquipDto.skillId1, unitDto.equipDto2.tEquipDto.skillType1));
				holder.txtEquip2opt2.setText(SkillUtil.getSkillName(unitDto.equipDto2.tEquipDto.skillId2, unitDto.equipDto2.tEquipDto.skillType2));
				holder.txtEquip2opt3.setText(SkillUtil.getSkillName(unitDto.equipDto2.tEquipDto.skillId3, unitDto.equipDto2.tEquipDto.skillType3));
				SkillUtil.setSkillNameColor(context, holder.txtEquip2opt, unitDto.equipDto2.mEquipDto.skillType);
				if (unitDto.equipDto2.tEquipDto != null
				    && unitDto.equipDto2.tEquipDto.skillType1 != 0) {
					SkillUtil.setSkillNameColor(context, holder.txtEquip2opt1, unitDto.equipDto2.tEquipDto.skillType1);
				}
				if (unitDto.equipDto2.tEquipDto != null
				    && unitDto.equipDto2.tEquipDto.skillType2 != 0) {
					SkillUtil.setSkillNameColor(context, holder.txtEquip2opt2, unitDto.equipDto2.tEquipDto.skillType2);
				}
				if (unitDto.equipDto2.tEquipDto != null
				    && unitDto.equipDto2.tEquipDto.skillType3 != 0) {
					SkillUtil.setSkillNameColor(context, holder.txtEquip2opt3, unitDto.equipDto2.tEquipDto.skillType3);
				}
			} else {
				holder.txtEquip2.setText(context.getResources().getString(R.string.no_equip));
			}

			// Editing is allowed only in menu mode. Remove buttons appear just for filled slots,
			// and tapping either slot opens EquipListDialog for that slot number. Outside menu
			// mode the whole item section is hidden.
			if (unitDto.isMenu()) {
				if (unitDto.equipDto1 != null) {
					holder.btnEquip1Remove.setVisibility(View.VISIBLE);
					setRemoveOnClickListener(context, holder.btnEquip1Remove, 1, unitDto, commonListener);
				}
				if (unitDto.equipDto2 != null) {
					holder.btnEquip2Remove.setVisibility(View.VISIBLE);
					setRemoveOnClickListener(context, holder.btnEquip2Remove, 2, unitDto, commonListener);
				}
				
				holder.rlEquip1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						SoundUtil.button();
						// Whatever the dialog passes back is dropped; the caller's listener always
						// gets "".
						new EquipListDialog(Global.baseActivity, unitDto, 1, new CommonListener() {
							public void callback(Object... object) {
								if (commonListener != null) {
									commonListener.callback("");
								}
							}
						}).show();
					}
				});
				holder.rlEquip2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						SoundUtil.button();
						new EquipListDialog(Global.baseActivity, unitDto, 2, new CommonListener() {
							public void callback(Object... object) {
								if (commonListener != null) {
									commonListener.callback("");
								}
							}
						}).show();
					}
				});
				
				// Shows the item name, a line break, then "x" and the count held in
				// Global.tUserDto, for example "...\nx 3".
				holder.txtItemLv.setText(context.getResources().getString(R.string.item_type_9) + "\nx " + Global.tUserDto.itemLv);
				holder.llItemLv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SoundUtil.button();
						// The tap does nothing when no items are left or the unit is already at
						// getMaxLv().
						if (Global.tUserDto.itemLv == 0
						    || unitDto.tUnitDto.lv >= unitDto.getMaxLv()) {
							return;
						}
						TUserDao tUserDao = new TUserDao(context);
						TUserDto tUserDto = new TUserDto();
						tUserDto.userId = Global.tUserDto.userId;
						tUserDto.itemLv = Global.tUserDto.itemLv - 1;
						// The stored count is decremented before the dialog opens. null is passed
						// for the database, so this write is not part of any transaction. The
						// in-memory count is then decremented to match.
						tUserDao.update(null, tUserDto);
						Global.tUserDto.itemLv--;
						// Opens UnitExpDialog with 100. Its battle listener reports "1" to the
						// caller's listener.
						UnitExpDialog unitExpDialog = new UnitExpDialog(Global.baseActivity, unitDto, 100);
						unitExpDialog.setBattleListener(new CommonListener() {
							public void callback(Object... object) {
								if (commonListener != null) {
									commonListener.callback("1");
								}
							}
						});
						unitExpDialog.show();
					}
				});

				holder.txtItemMaster.setText(context.getResources().getString(R.string.item_type_13) + "\nx " + Global.tUserDto.itemMaster);
				holder.llItemMaster.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SoundUtil.button();
						// The tap does nothing without a mastery item, or once mastery has reached
						// UNIT_MASTER_LIMIT.
						if (Global.tUserDto.itemMaster == 0
						    || unitDto.tUnitDto.masterVal >= Constant.UNIT_MASTER_LIMIT) {
							return;
						}
						// The dialog is kept on the holder so repeated taps cannot stack a second
						// confirmation while one is showing.
						if (holder.actionDialog != null
						    && holder.actionDialog.isShowing()) {
							return;
						}
						holder.actionDialog = new ActionDialog(Global.baseActivity);
						holder.actionDialog.setMsg(context.getResources().getString(R.string.use_item, context.getResources().getString(R.string.item_type_13)));
						// The item is used only when the user confirms in the ActionDialog.
						holder.actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// ButtonUtil.on() returning false means another guarded action is
								// running, so the tap is ignored. ButtonUtil.off() below releases
								// it.
								if (!ButtonUtil.on()) {
									return;
								}
								SoundUtil.button();
								// Opens the SQLCipher database for writing with the given key.
								SQLiteDatabase db = DBConnection.getInstance(context).getWritableDatabase("DB_KEY_PLACEHOLDER");
								try {
									// トランザクション開始
									db.beginTransaction();
									
									// The item decrement and the mastery increase run in one
									// transaction, so they are kept or dropped together.
									TUserDto tUserDto = new TUserDto();
									tUserDto.userId = Global.tUserDto.userId;
									tUserDto.itemMaster = Global.tUserDto.itemMaster - 1;
									new TUserDao(context).update(db, tUserDto);
									
									TUnitDto tUnitDto = new TUnitDto();
									tUnitDto.unitId = unitDto.tUnitDto.unitId;
									// Adds 50 tenths, which is 5 percentage points: 735 becomes
									// 785 and shows "78.5%". The result may pass
									// UNIT_MASTER_LIMIT, and the display then shows 100%.
									tUnitDto.masterVal = unitDto.tUnitDto.masterVal + 50;
									new TUnitDao(context).update(db, tUnitDto);
									
									// コミット
									db.setTransactionSuccessful();
									
									// The in-memory values, toast and listener come after
									// setTransactionSuccessful. If a DAO update throws, they are
									// skipped and endTransaction in finally rolls the writes back.
									ToastUtil.showToast(context.getResources().getString(R.string.use_item_master));
									unitDto.tUnitDto.masterVal += 50;
									Global.tUserDto.itemMaster--;
									
									if (commonListener != null) {
										commonListener.callback("1");
									}
								} 
								catch (Exception e) {
									e.printStackTrace();
								}
								finally {
									db.endTransaction();
							    }
								// The button lock is released and the dialog dismissed whether or
								// not the transaction succeeded.
								ButtonUtil.off();
								holder.actionDialog.dismiss();
							}
						});
						holder.actionDialog.show();
					}
				});
			} else {
				holder.llItem.setVisibility(View.GONE);
			}
			
			// A positive rewardEquipId means the reward is equipment. Its master record supplies
			// the name, and the skill map picked by its skillType supplies the comment. Types 1
			// and 2 are battle and support; any other value is treated as passive, with the name
			// colour index to match.
			if (unitDto.mUnitDto.rewardEquipId > 0) {
				holder.imgReward.setImageResource(Global.drawableMap.get("item_" + String.format("%03d", unitDto.mUnitDto.rewardEquipId)));
				MEquipDto mEquipDto = new MEquipDao(context).select(null, unitDto.mUnitDto.rewardEquipId);
				if (mEquipDto.skillType == 1) {
					holder.txtRewardComment.setText(context.getResources().getString(R.string.battle_skill_label) + " " + Global.mBattleSkillDtoMap.get(mEquipDto.skillId).comment);
					SkillUtil.setSkillNameColor(context, holder.txtRewardName, 1);
				} else if (mEquipDto.skillType == 2) {
					holder.txtRewardComment.setText(context.getResources().getString(R.string.support_skill_label) + " " + Global.mSupportSkillDtoMap.get(mEquipDto.skillId).comment);
					SkillUtil.setSkillNameColor(context, holder.txtRewardName, 2);
				} else {
					holder.txtRewardComment.setText(context.getResources().getString(R.string.passive_skill_label) + " " + Global.mPassiveSkillDtoMap.get(mEquipDto.skillId).comment);
					SkillUtil.setSkillNameColor(context, holder.txtRewardName, 3);
				}
				holder.txtRewardName.setText(mEquipDto.name);
			} else {
				// Otherwise the reward is a skill plate: a fixed plate icon, a visible level, and
				// the name and comment looked up by rewardSkillId in the map chosen by
				// rewardSkillType.
				holder.imgReward.setImageResource(Global.drawableMap.get("icon_plate_3"));
				holder.txtRewardLvLabel.setVisibility(View.VISIBLE);
				holder.txtRewardLv.setVisibility(View.VISIBLE);
				holder.txtRewardLv.setText(unitDto.mUnitDto.rewardSkillLv.toString());
				if (unitDto.mUnitDto.rewardSkillType == 1) {
					holder.txtRewardName.setText(Global.mBattleSkillDtoMap.get(unitDto.mUnitDto.rewardSkillId).name);
					holder.txtRewardComment.setText(context.getResources().getString(R.string.battle_skill_label) + " " + Global.mBattleSkillDtoMap.get(unitDto.mUnitDto.rewardSkillId).comment);
					SkillUtil.setSkillNameColor(context, holder.txtRewardName, 1);
				} else if (unitDto.mUnitDto.rewardSkillType == 2) {
					holder.txtRewardName.setText(Global.mSupportSkillDtoMap.get(unitDto.mUnitDto.rewardSkillId).name);
					holder.txtRewardComment.setText(context.getResources().getString(R.string.support_skill_label) + " " + Global.mSupportSkillDtoMap.get(unitDto.mUnitDto.rewardSkillId).comment);
					SkillUtil.setSkillNameColor(context, holder.txtRewardName, 2);
				} else {
					holder.txtRewardName.setText(Global.mPassiveSkillDtoMap.get(unitDto.mUnitDto.rewardSkillId).name);
					holder.txtRewardComment.setText(context.getResources().getString(R.string.passive_skill_label) + " " + Global.mPassiveSkillDtoMap.get(unitDto.mUnitDto.rewardSkillId).comment);
					SkillUtil.setSkillNameColor(context, holder.txtRewardName, 3);
				}
			}
			
			// masterGetFlg 0 means the reward has not been claimed. Only menu mode attaches the
			// claim handler; a claimed reward just shows the done text.
			if (unitDto.tUnitDto.masterGetFlg == 0) {
				if (unitDto.isMenu()) {
					holder.llRewardGet.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SoundUtil.button();
							// The reward can be claimed only once mastery reaches
							// UNIT_MASTER_LIMIT. Below that, a lock message is shown instead.
							if (unitDto.tUnitDto.masterVal >= Constant.UNIT_MASTER_LIMIT) {
								if (!ButtonUtil.on()) {
									return;
								}
								SQLiteDatabase db = DBConnection.getInstance(context).getWritableDatabase("DB_KEY_PLACEHOLDER");
								try {
									// トランザクション開始
									db.beginTransaction();
									
									// Marking the reward as claimed and granting it share one
									// transaction, so the flag is never stored without the reward.
									TUnitDto tUnitDto = new TUnitDto();
									tUnitDto.unitId = unitDto.tUnitDto.unitId;
									tUnitDto.masterGetFlg = 1;
									new TUnitDao(context).update(db, tUnitDto);
									
									// RewardUtil builds the reward from the equipment id, or from
									// the plate's skill id, type and level. It is then applied
									// within the same db.
									RewardDto rewardDto = null;
									if (unitDto.mUnitDto.rewardEquipId > 0) {
										rewardDto = RewardUtil.getEquip(context, unitDto.mUnitDto.rewardEquipId);
									} else {
										rewardDto = RewardUtil.getPlateLv(unitDto.mUnitDto.rewardSkillId, unitDto.mUnitDto.rewardSkillType, unitDto.mUnitDto.rewardSkillLv);
									}
									RewardUtil.reflectReward(context, db, rewardDto);
									
									// コミット
									db.setTransactionSuccessful();
									
									// The in-memory flag is set only after the transaction is
									// marked successful, so a failed claim leaves it at 0.
									unitDto.tUnitDto.masterGetFlg = 1;
									ToastUtil.showToast(context.getResources().getString(R.string.master_reward_get));
									if (commonListener != null) {
										commonListener.callback("");
									}
								} 
								catch (Exception e) {
									e.printStackTrace();
								}
								finally {
									db.endTransaction();
							    }
								ButtonUtil.off();
							} else {
								ToastUtil.showToast(context.getResources().getString(R.string.lock_master));
							}
						}
					});
				}
			} else {
				holder.txtRewardInfo.setText(context.getResources().getString(R.string.master_reward_done));
			}
		}

		// These fields are filled for every unit, enemies included, from the master data and the
		// computed attack skill.
		holder.txtASkill.setText(unitDto.mUnitDto.aSkillName);
		holder.txtAtk.setText(Integer.toString(SkillUtil.getSkillAtk(unitDto)));
		holder.txtASkillLv.setText(Integer.toString(unitDto.atkSkillDto.lv));		
		holder.txtHitCnt.setText(Integer.toString(unitDto.atkSkillDto.hitCnt));
		// The range is shown as "from - to", for example "1 - 3".
		holder.txtRange.setText(unitDto.atkSkillDto.from + " - " + unitDto.atkSkillDto.to);
		// The attribute icon key is "unit_attr_" plus the attr padded to two digits, so attr 3
		// uses "unit_attr_03". With attr 0 or below the image is left unchanged.
		if (unitDto.attr > 0) {
			holder.imgAttr.setImageResource(Global.drawableMap.get("unit_attr_" + String.format("%02d", unitDto.attr)));
		} 
		if (unitDto.atkSkillDto.sp > 0) {
			holder.txtSpAtk.setText(context.getResources().getString(R.string.move_fly));
		}
	}

	/**
	 * Unequips one slot: the unit's slot id is set to 0 and the equipment's unitId is set to 0,
	 * clearing both sides of the link in one transaction. equipNo 1 selects slot 1, and any other
	 * value selects slot 2. The caller's listener gets "" after the commit is marked.
	 */
	private static void setRemoveOnClickListener(final Context context, Button button, final int equipNo, final UnitDto unitDto, final CommonListener commonListener) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SoundUtil.button();
				SQLiteDatabase db = DBConnection.getInstance(context).getWritableDatabase("DB_KEY_PLACEHOLDER");
				int equipId = 0;
				try {
					// トランザクション開始
					db.beginTransaction();
					
					TUnitDto tUnitDto = new TUnitDto();
					tUnitDto.unitId = unitDto.tUnitDto.unitId;
					if (equipNo == 1) {
						tUnitDto.equipId1 = 0;
						// The equipment id is read from the owned equipment record in that slot,
						// so the matching equipment row can be unlinked next.
						equipId = unitDto.equipDto1.tEquipDto.equipId;
					} else {
						tUnitDto.equipId2 = 0;
						equipId = unitDto.equipDto2.tEquipDto.equipId;
					}
					new TUnitDao(context).update(db, tUnitDto);
					
					TEquipDto tEquipDto = new TEquipDto();
					tEquipDto.equipId = equipId;
					tEquipDto.unitId = 0;
					// unitId 0 detaches this equipment from the unit. If either update throws,
					// endTransaction rolls both back and the listener is not called.
					new TEquipDao(context).update(db, tEquipDto);
					
					// コミット
					db.setTransactionSuccessful();
					
					if (commonListener != null) {
						commonListener.callback("");
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					db.endTransaction();
			    }
			}
		});
	}
}
