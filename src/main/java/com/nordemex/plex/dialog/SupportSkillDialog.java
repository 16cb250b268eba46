/*
 * Shows a unit's skills in a list that switches between battle skills and support skills, checking
 * each tap against the unit's AP. The constructor builds the window and picks the starting mode.
 * setSkillDtoList then rebuilds the rows, the labels, the adapter and the item listener each time
 * the mode changes. Battle-skill taps add or remove entries in the unit's invKeepSkillList, which
 * the dialog edits in place. A support-skill tap passes the skill to MapPart.setSkillDisp, clears
 * that list and closes the dialog.
 */
package com.nordemex.plex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.SkillListAdapter;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SkillUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.view.battle.MapPart;

import java.util.ArrayList;
import java.util.List;

public class SupportSkillDialog extends Dialog {

    private Context context;
    private RelativeLayout root;
    private ListView lstMain;
    /**
     * txtSkillType names the mode on show; txtChange names the mode the change button switches to.
     */
    private TextView txtSkillType,txtChange;
    private SkillListAdapter adapter;
    private List<SkillDto> skillDtoList;
    /**
     * True while the list shows support skills; the change button flips it before the list is
     * rebuilt.
     */
    private boolean isSupport = false;



    public SupportSkillDialog(Activity activity,final UnitDto unitDto) {
        super(activity,R.style.theme_dialog_5);
        // The application context, not the activity, is kept for resources and for the adapter.
        this.context = activity.getApplicationContext();
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_support_skill);
        this.root = (RelativeLayout)findViewById(R.id.root);
        this.root.setLayoutParams(new FrameLayout.LayoutParams(Global.width,Global.height));
        // Tapping the full-screen backdrop closes the dialog.
        this.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.crd_main).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale));
        CommonUtil.setFontSegText(this.root, R.id.txt_header_title, "SKILL");
        CommonUtil.setFontSegText(this.root, R.id.txt_ap, "AP" + "  " + unitDto.ap);
        LinearLayout llChange = (LinearLayout)findViewById(R.id.ll_change);
        this.txtSkillType = CommonUtil.getFontHosoTextView(this.root, R.id.txt_skill_type);
        this.txtChange = CommonUtil.getFontHosoTextView(this.root, R.id.txt_change);
        this.lstMain = (ListView)findViewById(R.id.lst_main);
        this.lstMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The footer row sits at position skillDtoList.size(), which the item listener checks so
        // that taps on it are ignored.
        this.lstMain.addFooterView(activity.getLayoutInflater().inflate(R.layout.inc_list_footer, null));
        // The dialog starts in support mode when the unit has at least one support skill,
        // otherwise in battle mode.
        this.isSupport = ((unitDto.supportSkillList != null) && (unitDto.supportSkillList.size() > 0));
        this.setSkillDtoList(unitDto);
        llChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundUtil.button();
                // Flip the mode first, then rebuild the rows, labels and adapter for it.
                isSupport = !isSupport;
                setSkillDtoList(unitDto);
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundUtil.button();
                dismiss();
            }
        });

    }



    /**
     * Rebuilds skillDtoList from unitDto for the current mode and replaces the adapter and the
     * click listener; it runs once from the constructor and again on each toggle.
     */
    private void setSkillDtoList(final UnitDto unitDto) {
        this.skillDtoList = new ArrayList<>();
        if(this.isSupport) {
            // サポートスキル
            if(unitDto.supportSkillList !=null) {
                for(MSupportSkillDto mSupportSkillDto:unitDto.supportSkillList) {
                    SkillDto skillDto = new SkillDto();
                    skillDto.skillId = mSupportSkillDto.supportSkillId;
                    // Rows are built at level 1 with skillType 2 for support and 1 for battle, and
                    // the click listener branches on that type.
                    skillDto.skillLv = 1;
                    skillDto.skillType = 2;
                    skillDto.mSupportSkillDto = mSupportSkillDto;
                    this.skillDtoList.add(skillDto);
                }
            }
        } else {
            // 戦闘スキル
            if(unitDto.invKeepSkillList == null) unitDto.invKeepSkillList = new ArrayList<>();
            if(unitDto.battleSkillList !=null) {
                for(MBattleSkillDto mBattleSkillDto:unitDto.battleSkillList) {
                    // Battle skills whose keepFlg is 0 are left out of the list.
                    if(mBattleSkillDto.keepFlg == 0) continue;
                    SkillDto skillDto = new SkillDto();
                    skillDto.skillId = mBattleSkillDto.battleSkillId;
                    skillDto.skillLv = 1;
                    skillDto.skillType = 1;
                    skillDto.mBattleSkillDto = mBattleSkillDto;
                    // 既に保持しているスキルは状態を選択にする。
                    for(SkillDto keepSkillDto:unitDto.invKeepSkillList) {
                        if(skillDto.skillId == keepSkillDto.skillId) {
                            skillDto.isSelect = true;
                        }
                    }
                    this.skillDtoList.add(skillDto);
                }
            }
        }
        // 枠広げ
        this.skillDtoList.add(new SkillDto());
        // ステータス種別4のときは一覧を空にする
        if(unitDto.statusType==4) {
            this.skillDtoList = new ArrayList<>();
        }
        // The header shows the current mode and the change button names the other one, so in
        // support mode they read the support and battle skill strings.
        this.txtSkillType.setText(this.context.getResources().getString(this.isSupport ? R.string.support_skill : R.string.battle_skill));
        this.txtChange.setText(this.context.getResources().getString(this.isSupport ? R.string.battle_skill : R.string.support_skill));
        // A new adapter is made on each rebuild, over the newly built list.
        this.adapter = new SkillListAdapter(this.context, R.layout.lst_skill, unitDto, this.skillDtoList, false, true);
        this.lstMain.setAdapter(adapter);
        this.adapter.notifyDataSetChanged();
        this.lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the footer row added in the constructor.
                if (skillDtoList.size() == position) return;
                SkillDto skillDto = skillDtoList.get(position);
                // Rows with skillId 0 do nothing and play no sound.
                if (skillDto.skillId == 0) return;
                SoundUtil.button();
                if (skillDto.skillType == 1) {
                    // 戦闘スキル
                    if (skillDto.isSelect) {
                        // Deselecting removes the first kept entry with the same skillId from
                        // invKeepSkillList.
                        skillDto.isSelect = false;
                        for (int i = 0; i < unitDto.invKeepSkillList.size(); i++) {
                            SkillDto keepSkillDto = unitDto.invKeepSkillList.get(i);
                            if (skillDto.skillId == keepSkillDto.skillId) {
                                unitDto.invKeepSkillList.remove(i);
                                break;
                            }
                        }
                    } else {
                        // Sums the adjusted AP of the tapped skill and the battle skills already
                        // selected in this list.
                        int useAp = SkillUtil.getSkillAp(unitDto, skillDto.mBattleSkillDto.ap);
                        for (SkillDto boardSkillDto : skillDtoList) {
                            if (boardSkillDto.isSelect) {
                                useAp += SkillUtil.getSkillAp(unitDto, boardSkillDto.mBattleSkillDto.ap);
                            }
                        }
                        // For example, with unit AP 10, a tapped skill costing 4 after adjustment
                        // and two selected skills costing 3 and 2, useAp is 9 and the skill is
                        // selected; at a total of 12 the tap returns with no redraw.
                        if (useAp <= unitDto.ap) {
                            skillDto.isSelect = true;
                            // Any kept entry with the same skillId is dropped first, then this
                            // row's SkillDto is appended.
                            for (int i = 0; i < unitDto.invKeepSkillList.size(); i++) {
                                SkillDto keepSkillDto = unitDto.invKeepSkillList.get(i);
                                if (skillDto.skillId == keepSkillDto.skillId) {
                                    unitDto.invKeepSkillList.remove(i);
                                    break;
                                }
                            }
                            unitDto.invKeepSkillList.add(skillDto);
                        } else {
                            return;
                        }
                    }
                    // Redraw the rows so the changed selection shows.
                    adapter.notifyDataSetChanged();
                } else {
                    // サポートスキル
                    int useAp = SkillUtil.getSkillAp(unitDto, skillDto.mSupportSkillDto.ap);
                    // The unit's AP must be at least the adjusted cost; for example, a cost of 6
                    // against AP 5 returns without effect.
                    if (unitDto.ap < useAp) return;
                    MapPart.setSkillDisp(skillDto.mSupportSkillDto);
                    // Using a support skill resets the battle-skill selection to a new empty list,
                    // then the dialog closes.
                    unitDto.invKeepSkillList = new ArrayList<>();
                    dismiss();
                }
            }
        });
    }



}
