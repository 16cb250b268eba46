/*
 * Builds the skill tab of a unit detail screen and carries out the skill purchases made from it.
 * getUnitDetailSkillViewHolder looks up the tab's views once, and setView fills them from a
 * UnitDto. setView builds the list rows, picks a footer and wires the click handlers. Learning a
 * skill, raising a passive skill's level and resetting all of a unit's skills each write to the
 * database in one transaction and then mirror the change in Global.tUserDto. Each then reports to
 * the CommonListener so the caller can reload the unit and call setView again. The
 * learned/not-learned filter lives in holder.isLearn and is shared between the toggle and the row
 * building.
 */
package com.nordemex.plex.helper;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.SkillListAdapter;
import com.nordemex.plex.constant.SkillEnums;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dao.entity.TUnitSkillDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dto.ConditionDto;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MPassiveSkillDto;
import com.nordemex.plex.dto.entity.MUnitSkillDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.dto.entity.TUnitSkillDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.holder.UnitDetailSkillViewHolder;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.ButtonUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class UnitDetailSkillHelper {

    /***
     * スキル画面のViewHolder取得
     */
    public static UnitDetailSkillViewHolder getUnitDetailSkillViewHolder(View view) {
        // Every later setView call reuses these references, so this lookup is meant to run once
        // per inflated view.
        UnitDetailSkillViewHolder holder = new UnitDetailSkillViewHolder();

        // ヘッダー
        holder.llSp = (LinearLayout) view.findViewById(R.id.ll_sp);
        // The SP label and both SP values go through the font helper, so they share one typeface.
        holder.txtSpLabel = CommonUtil.getFontSegTextView(view, R.id.txt_sp_label);
        holder.txtSp = CommonUtil.getFontSegTextView(view, R.id.txt_sp);
        holder.txtSpTotal = CommonUtil.getFontSegTextView(view, R.id.txt_sp_total);
        holder.llLearn = (LinearLayout) view.findViewById(R.id.ll_learn);
        holder.txtLearn = CommonUtil.getFontHosoTextView(view, R.id.txt_learn);

        // リスト
        holder.lstMain = (ListView) view.findViewById(R.id.lst_main);
        // Over-scroll glow is turned off on the list.
        holder.lstMain.setOverScrollMode(View.OVER_SCROLL_NEVER);

        return holder;
    }

    /***
     * 画面セット
     */
    public static void setView(final Context context, final UnitDetailSkillViewHolder holder, final UnitDto unitDto, final CommonListener commonListener, boolean isLearn) {

        // ヘッダー
        if(unitDto.tUnitDto == null) {
            // Without a per-unit record there is no used SP to show, so the SP row is hidden. Row
            // clicks also return early in this case.
            holder.llSp.setVisibility(View.GONE);
        } else {
            holder.txtSp.setText(unitDto.tUnitDto.sp.toString());
            // Shows used SP against the unit's limit, for example "12" followed by " / 20".
            holder.txtSpTotal.setText(" / " + Integer.toString(unitDto.getTotalSp()));
        }
        // The label names the filter being shown: the learned string when isLearn is true, the
        // not-learned string otherwise.
        holder.txtLearn.setText(isLearn ? context.getResources().getString(R.string.learned) : context.getResources().getString(R.string.not_learned));
        // Stored on the holder so the toggle below and the row filtering read the current filter,
        // not the value captured when the listener was created.
        holder.isLearn = isLearn;

        // The listener is replaced on every call, which keeps it bound to the latest unitDto and
        // commonListener.
        holder.llLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundUtil.button();

                // Rebuilds the whole tab with the filter flipped. The list, the adapter and the
                // item listener are all recreated, while the footer check below stops a second
                // footer from being added.
                setView(context, holder, unitDto, commonListener, !holder.isLearn);
            }
        });

        // Rows in display order. The item click handler indexes into this same list, so row
        // positions must match it.
        final List<SkillDto> skillDtoList = new ArrayList();

        // サブスキル
        if(!unitDto.enemyFlg && isLearn) {
            // The assist skill always goes at the top of the learned view and is flagged as a sub
            // skill, so tapping it only shows an info toast.
            SkillDto choseSkillDto = new SkillDto();
            choseSkillDto.isSubSkill = true;
            choseSkillDto.skillId = unitDto.mUnitDto.assistSkillId;
            choseSkillDto.skillType = unitDto.mUnitDto.assistSkillType;
            choseSkillDto.skillKind = SkillEnums.SkillKind.Normal.getValue();
            choseSkillDto.skillLv = unitDto.mUnitDto.assistSkillLv;
            choseSkillDto.isLearn = true;

            // Type 1 is looked up in the battle skill map, type 2 in the support map, and any
            // other value in the passive map.
            if (unitDto.mUnitDto.assistSkillType == 1) {
                choseSkillDto.mBattleSkillDto = Global.mBattleSkillDtoMap.get(unitDto.mUnitDto.assistSkillId);
            } else if (unitDto.mUnitDto.assistSkillType == 2) {
                choseSkillDto.mSupportSkillDto = Global.mSupportSkillDtoMap.get(unitDto.mUnitDto.assistSkillId);
            } else {
                choseSkillDto.mPassiveSkillDto = Global.mPassiveSkillDtoMap.get(unitDto.mUnitDto.assistSkillId);
            }

            skillDtoList.add(choseSkillDto);
        }

        // スキル
        if(unitDto.isMenu()) {
            // メニュー画面

            // ユニットにセットされているスキル取得（このSkillDtoListは学習しているものも未習得も含む）
            if (unitDto.mUnitSkillDtoList != null) {
                // Each master skill row becomes one candidate. It counts as learned when the
                // unit's own skill list has a Normal-kind entry with the same type and id.
                for (MUnitSkillDto mUnitSkillDto : unitDto.mUnitSkillDtoList) {
                    SkillDto choseSkillDto = new SkillDto();

                    if (mUnitSkillDto.skillType == 1) {
                        choseSkillDto.mBattleSkillDto = Global.mBattleSkillDtoMap.get(mUnitSkillDto.skillId);
                        // The id comes from the looked-up master record, so a type-1 id missing
                        // from the battle map fails here.
                        choseSkillDto.skillId = choseSkillDto.mBattleSkillDto.battleSkillId;
                        choseSkillDto.skillType = 1;

                        for (SkillDto addSkillDto : unitDto.skillDtoList) {
                            if (addSkillDto.skillType == 1 && addSkillDto.skillKind == SkillEnums.SkillKind.Normal.getValue() && addSkillDto.skillId == choseSkillDto.mBattleSkillDto.battleSkillId) {
                                choseSkillDto.isLearn = true;
                                // The tid of the unit's skill row is kept because a later level-up
                                // updates that row by tid.
                                choseSkillDto.tid = addSkillDto.tid;
                                choseSkillDto.skillKind = SkillEnums.SkillKind.Normal.getValue();
                                // Battle skills are shown at level 1 whatever level the stored
                                // entry has.
                                choseSkillDto.skillLv = 1;
                                break;
                            }
                        }
                        // A row is added only when its learned state matches the filter. For
                        // example, with holder.isLearn true, a skill not found in
                        // unitDto.skillDtoList is skipped.
                        if (holder.isLearn && choseSkillDto.isLearn || !holder.isLearn && !choseSkillDto.isLearn) {
                            skillDtoList.add(choseSkillDto);
                        }
                    } else if (mUnitSkillDto.skillType == 2) {
                        choseSkillDto.mSupportSkillDto = Global.mSupportSkillDtoMap.get(mUnitSkillDto.skillId);
                        choseSkillDto.skillId = choseSkillDto.mSupportSkillDto.supportSkillId;
                        choseSkillDto.skillType = 2;

                        for (SkillDto addSkillDto : unitDto.skillDtoList) {
                            if (addSkillDto.skillType == 2 && addSkillDto.skillKind == SkillEnums.SkillKind.Normal.getValue() && addSkillDto.skillId == choseSkillDto.mSupportSkillDto.supportSkillId) {
                                choseSkillDto.isLearn = true;
                                choseSkillDto.tid = addSkillDto.tid;
                                choseSkillDto.skillKind = SkillEnums.SkillKind.Normal.getValue();
                                // Support skills are also shown at level 1.
                                choseSkillDto.skillLv = 1;
                                break;
                            }
                        }
                        if (holder.isLearn && choseSkillDto.isLearn || !holder.isLearn && !choseSkillDto.isLearn) {
                            skillDtoList.add(choseSkillDto);
                        }
                    } else if (mUnitSkillDto.skillType == 3) {
                        choseSkillDto.mPassiveSkillDto = Global.mPassiveSkillDtoMap.get(mUnitSkillDto.skillId);
                        choseSkillDto.skillId = choseSkillDto.mPassiveSkillDto.passiveSkillId;
                        choseSkillDto.skillType = 3;

                        for (SkillDto addSkillDto : unitDto.skillDtoList) {
                            if (addSkillDto.skillType == 3 && addSkillDto.skillKind == SkillEnums.SkillKind.Normal.getValue() && addSkillDto.skillId == choseSkillDto.mPassiveSkillDto.passiveSkillId) {
                                choseSkillDto.isLearn = true;
                                choseSkillDto.tid = addSkillDto.tid;
                                choseSkillDto.skillKind = SkillEnums.SkillKind.Normal.getValue();
                                // Passive skills carry their stored level, which the level-up
                                // check compares against lvLimit.
                                choseSkillDto.skillLv = addSkillDto.skillLv;
                                break;
                            }
                        }
                        if (holder.isLearn && choseSkillDto.isLearn || !holder.isLearn && !choseSkillDto.isLearn) {
                            skillDtoList.add(choseSkillDto);
                        }
                    }
                }
            }
            if (unitDto.mPassiveSkillDtoList != null) {
                // These passive skills come from a separate master list but get the same lookup,
                // level copy and filter as type 3 above.
                for (MPassiveSkillDto mPassiveSkillDto : unitDto.mPassiveSkillDtoList) {
                    SkillDto choseSkillDto = new SkillDto();

                    choseSkillDto.mPassiveSkillDto = mPassiveSkillDto;
                    choseSkillDto.skillId = choseSkillDto.mPassiveSkillDto.passiveSkillId;
                    choseSkillDto.skillType = 3;

                    for (SkillDto addSkillDto : unitDto.skillDtoList) {
                        if (addSkillDto.skillType == 3 && addSkillDto.skillKind == SkillEnums.SkillKind.Normal.getValue() && addSkillDto.skillId == choseSkillDto.mPassiveSkillDto.passiveSkillId) {
                            choseSkillDto.isLearn = true;
                            choseSkillDto.tid = addSkillDto.tid;
                            choseSkillDto.skillKind = SkillEnums.SkillKind.Normal.getValue();
                            choseSkillDto.skillLv = addSkillDto.skillLv;
                            break;
                        }
                    }
                    if (holder.isLearn && choseSkillDto.isLearn || !holder.isLearn && !choseSkillDto.isLearn) {
                        skillDtoList.add(choseSkillDto);
                    }
                }
            }
        } else {
            // 通常画面
            holder.llLearn.setVisibility(View.GONE);

            // ユニットにセットされているスキル取得（このSkillDtoListは学習しているものだけ）
            for (SkillDto skillDto : unitDto.skillDtoList) {
                // Only Normal-kind entries are shown. Other kinds in the unit's list are left out
                // of the tab.
                if (skillDto.skillKind != SkillEnums.SkillKind.Normal.getValue()) {// 通常以外はスキップ
                    continue;
                }

                // A fresh SkillDto is built rather than reusing the unit's entry, so the row list
                // can be changed without touching unitDto.skillDtoList. The tid is not copied.
                SkillDto choseSkillDto = new SkillDto();
                choseSkillDto.skillId = skillDto.skillId;
                choseSkillDto.skillType = skillDto.skillType;
                choseSkillDto.skillKind = skillDto.skillKind;
                choseSkillDto.skillLv = skillDto.skillLv;
                choseSkillDto.isLearn = true;
                choseSkillDto.mBattleSkillDto = skillDto.mBattleSkillDto;
                choseSkillDto.mSupportSkillDto = skillDto.mSupportSkillDto;
                choseSkillDto.mPassiveSkillDto = skillDto.mPassiveSkillDto;

                skillDtoList.add(choseSkillDto);
            }
        }

        // アダプター作成
        final SkillListAdapter adapter = new SkillListAdapter(context
                                                             ,R.layout.lst_skill
                                                             ,unitDto
                                                             ,skillDtoList
                                                             ,unitDto.mUnitSkillDtoList != null || unitDto.mPassiveSkillDtoList != null
                                                             ,false);

        // Viewセット
        holder.lstMain.setAdapter(adapter);

        // 末尾セット（一回だけ）
        if(holder.lstMain.getFooterViewsCount() == 0) {
            if(unitDto.isMenu()) {
                // The menu footer carries the skill reset button. Other screens get the plain list
                // footer instead.
                final View footer = Global.baseActivity.getLayoutInflater().inflate(R.layout.inc_skill_footer, null);

                LinearLayout llSkillReset = footer.findViewById(R.id.ll_skill_reset);
                CommonUtil.getFontHosoTextView(footer, R.id.txt_skill_reset);

                llSkillReset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundUtil.button();

                        // ユニットの習得済みスキル取得
                        TUnitSkillDao tUnitSkillDao = new TUnitSkillDao(context);
                        ConditionDto conditionDto = new ConditionDto();
                        conditionDto.generalIdList = new ArrayList<Integer>();
                        conditionDto.generalIdList.add(unitDto.mUnitDto.unitId);
                        // Rows are selected through generalIdList filled with the master unit id.
                        // An empty result returns before any dialog or gem check.
                        List<TUnitSkillDto> tUnitSkillDtoList = tUnitSkillDao.selectAll(null, conditionDto);
                        if(tUnitSkillDtoList.size() <= 0) return; // リセット対象のスキル未所持なら終了

                        // 確認ダイアログ
                        final ActionDialog actionDialog = new ActionDialog(Global.baseActivity);
                        actionDialog.setMsg(context.getResources().getString(R.string.skill_reset_confirm));
                        actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SoundUtil.button();

                                // A reset costs 5 gems and is refused below that, for example with
                                // 4 gems.
                                if(Global.tUserDto.gem < 5) {
                                    ToastUtil.showToast(context.getResources().getString(R.string.short_gem));
                                    return;
                                }

                                SQLiteDatabase database = DBConnection.getInstance(context).getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
                                try {
                                    // The delete and both updates commit together. If any step
                                    // throws, the catch skips setTransactionSuccessful, so
                                    // endTransaction rolls back.
                                    database.beginTransaction();

                                    // スキル全削除
                                    tUnitSkillDao.delete(database, unitDto.tUnitDto.unitId);

                                    // ユニットの使用SP初期化
                                    TUnitDao tUnitDao = new TUnitDao(context);
                                    TUnitDto tUnitDto = new TUnitDto();
                                    tUnitDto.unitId = unitDto.tUnitDto.unitId;
                                    tUnitDto.sp = 0;
                                    // Used SP is set to 0 because every learned skill was just
                                    // removed.
                                    tUnitDao.update(database, tUnitDto);

                                    // Ｇ減らす＆総ＳＰ増やす
                                    TUserDao tUserDao = new TUserDao(context);
                                    TUserDto userDto = new TUserDto();
                                    userDto.userId = Global.tUserDto.userId;
                                    userDto.gem = Global.tUserDto.gem - 5;
                                    // All SP the unit had spent returns to the user's pool. For
                                    // example, 8 gems and 30 SP with 12 spent becomes 3 gems and
                                    // 42 SP.
                                    userDto.sp = Global.tUserDto.sp + unitDto.tUnitDto.sp;
                                    tUserDao.update(database, userDto);

                                    database.setTransactionSuccessful();

                                    // TUserDto更新
                                    Global.tUserDto.gem = Global.tUserDto.gem - 5;
                                    // This reads unitDto.tUnitDto.sp, which this handler never
                                    // changes, so it is still the pre-reset amount just refunded.
                                    Global.tUserDto.sp = Global.tUserDto.sp + unitDto.tUnitDto.sp;
                                    actionDialog.dismiss();

                                    // An empty string is passed for a reset. The level-up path
                                    // passes a row position instead.
                                    if(commonListener != null) commonListener.callback("");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    database.endTransaction();
                                }
                            }
                        });

                        actionDialog.show();
                    }
                });

                // The reset footer sits after the last data row, so its position equals
                // skillDtoList.size().
                holder.lstMain.addFooterView(footer);
            } else {
                holder.lstMain.addFooterView(Global.baseActivity.getLayoutInflater().inflate(R.layout.inc_list_footer, null));
            }
        }

        holder.lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position == size is the footer row, which has its own handler. With no unit
                // record nothing can be bought.
                if(unitDto.tUnitDto == null || skillDtoList.size() == position) return;

                SkillDto skillDto = skillDtoList.get(position);

                // A skillId of 0 marks an empty slot.
                if(skillDto.skillId == 0) {
                    // スキル未設定なら何もしない
                    return;
                }

                // While a confirm dialog from an earlier tap is showing, further row taps are
                // ignored.
                if(holder.actionDialog != null && holder.actionDialog.isShowing()) return;// 2度押し防止

                SoundUtil.button();

                // Sub skills cannot be bought or levelled, so only a toast is shown.
                if(skillDto.isSubSkill) {
                    ToastUtil.showToast(context.getResources().getString(R.string.sub_skill_info));
                    return;
                }

                // Only passive skills can level up. Learned battle and support skills have no
                // passive record, so they stop at the next check.
                if(skillDto.isLearn) {
                    // レベルUP

                    // MPassiveSkillDtoがなければ終了
                    if(skillDto.mPassiveSkillDto == null) return;

                    // LvがMaxなら何もしない
                    if (skillDto.mPassiveSkillDto != null && skillDto.skillLv == skillDto.mPassiveSkillDto.lvLimit) {
                        ToastUtil.showToast(context.getResources().getString(R.string.skill_lv_limit));
                        return;
                    }

                    // 総SPが足らなければ終了
                    if (Global.tUserDto.sp < skillDto.getSp()) {
                        ToastUtil.showToast(context.getResources().getString(R.string.total_sp_limit));
                        return;
                    }

                    // 限界SPが足らなければ終了
                    if (unitDto.getTotalSp() < unitDto.tUnitDto.sp + skillDto.getSp()) {
                        ToastUtil.showToast(context.getResources().getString(R.string.unit_sp_limit));
                        return;
                    }

                    // 確認ダイアログ
                    holder.actionDialog = new ActionDialog(Global.baseActivity);
                    // The confirm text shows the skill name and the SP cost from getSp().
                    holder.actionDialog.setMsg(context.getResources().getString(R.string.skill_lvup, skillDto.getName(), Integer.toString(skillDto.getSp())));
                    holder.actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ButtonUtil.on() returns false to stop a second tap from running the
                            // transaction twice. ButtonUtil.off() below releases it after success.
                            if(!ButtonUtil.on()) return;// 2度押し防止
                            SoundUtil.button();

                            // The level bump, the unit's spent SP and the user's SP all change in
                            // one transaction, so none of them is written alone.
                            SQLiteDatabase database = DBConnection.getInstance(context).getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
                            try {
                                database.beginTransaction();

                                // + LV上げる
                                TUnitSkillDao tUnitSkillDao = new TUnitSkillDao(context);
                                TUnitSkillDto tUnitSkillDto = new TUnitSkillDto();
                                // The row is found by the tid copied during row building.
                                tUnitSkillDto.tid = skillDto.tid;
                                tUnitSkillDto.skillLv = skillDto.skillLv + 1;
                                tUnitSkillDao.update(database, tUnitSkillDto);

                                // + ユニット使用SP
                                TUnitDao tUnitDao = new TUnitDao(context);
                                TUnitDto tUnitDto = new TUnitDto();
                                tUnitDto.unitId = unitDto.tUnitDto.unitId;
                                // Cost and levels are read at confirm time, not from when the row
                                // was tapped.
                                tUnitDto.sp = unitDto.tUnitDto.sp + skillDto.getSp();
                                tUnitDao.update(database, tUnitDto);

                                // - SP
                                TUserDao tUserDao = new TUserDao(context);
                                TUserDto userDto = new TUserDto();
                                userDto.userId = Global.tUserDto.userId;
                                userDto.sp = Global.tUserDto.sp - skillDto.getSp();
                                tUserDao.update(database, userDto);

                                database.setTransactionSuccessful();

                                // TUserDto更新
                                Global.tUserDto.sp = userDto.sp;
                                ButtonUtil.off();
                                holder.actionDialog.dismiss();

                                // The tapped position is returned, so the caller knows which row
                                // was levelled.
                                if (commonListener != null) commonListener.callback(Integer.toString(position));
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    });

                    holder.actionDialog.show();
                } else {
                    // スキル新規獲得

                    // 総SPが足らなければ開発失敗
                    if(Global.tUserDto.sp < skillDto.getSp()) {
                        ToastUtil.showToast(context.getResources().getString(R.string.total_sp_limit));
                        return;
                    }

                    // 限界SPが足らなければ終了
                    if(unitDto.getTotalSp() < unitDto.tUnitDto.sp + skillDto.getSp()) {
                        ToastUtil.showToast(context.getResources().getString(R.string.unit_sp_limit));
                        return;
                    }

                    // 確認ダイアログ
                    holder.actionDialog = new ActionDialog(Global.baseActivity);
                    holder.actionDialog.setMsg(context.getResources().getString(R.string.skill_learn, skillDto.getName(), Integer.toString(skillDto.getSp())));
                    holder.actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!ButtonUtil.on()) return;// 2度押し防止
                            SoundUtil.button();

                            SQLiteDatabase database = DBConnection.getInstance(context).getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
                            try {
                                database.beginTransaction();

                                // + スキル習得
                                TUnitSkillDao tUnitSkillDao = new TUnitSkillDao(context);
                                TUnitSkillDto tUnitSkillDto = new TUnitSkillDto();
                                // A new unit skill row is inserted at level 1 for this unit, with
                                // the skill's id and type.
                                tUnitSkillDto.unitId = unitDto.tUnitDto.unitId;
                                tUnitSkillDto.skillId = skillDto.skillId;
                                tUnitSkillDto.skillType = skillDto.skillType;
                                tUnitSkillDto.skillLv = 1;
                                tUnitSkillDto.glowFlg = 0;
                                tUnitSkillDao.insert(database, tUnitSkillDto);

                                // + ユニット使用SP
                                TUnitDao tUnitDao = new TUnitDao(context);
                                TUnitDto tUnitDto = new TUnitDto();
                                tUnitDto.unitId = unitDto.tUnitDto.unitId;
                                // Spent SP rises by the cost and the user pool falls by the same
                                // cost, so SP moves from the user to the unit.
                                tUnitDto.sp = unitDto.tUnitDto.sp + skillDto.getSp();
                                tUnitDao.update(database, tUnitDto);

                                // - SP
                                TUserDao tUserDao = new TUserDao(context);
                                TUserDto userDto = new TUserDto();
                                userDto.userId = Global.tUserDto.userId;
                                userDto.sp = Global.tUserDto.sp - skillDto.getSp();
                                tUserDao.update(database, userDto);

                                database.setTransactionSuccessful();

                                // TUserDto更新
                                Global.tUserDto.sp = userDto.sp;
                                ButtonUtil.off();
                                holder.actionDialog.dismiss();

                                // An empty string is passed here, the same as for a reset.
                                if (commonListener != null) commonListener.callback("");
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    });

                    holder.actionDialog.show();
                }
            }
        });
    }
}
