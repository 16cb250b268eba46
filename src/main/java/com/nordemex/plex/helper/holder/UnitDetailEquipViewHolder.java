/*
 * Holds the unit detail equipment page's views for direct access. Two equipment slots use parallel
 * field sets with suffixes 1 and 2: container, image, shadow image, name, four option labels and a
 * remove button. Later blocks cover experience counters, a skill section with stat labels, an item
 * and reward section, unit trait labels, and a dialog reference kept with the views.
 */
package com.nordemex.plex.helper.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordemex.plex.dialog.ActionDialog;

import java.io.Serializable;

public class UnitDetailEquipViewHolder implements Serializable{

    private static final long serialVersionUID = 1L;

    public LinearLayout layout;

    public ScrollView svMain;

    public LinearLayout llEquip;

    /**
     * Slot 1 fields mirror the slot 2 fields below one for one, so code that fills one slot can be
     * copied for the other by changing the suffix.
     */
    public RelativeLayout rlEquip1;

    public ImageView imgEquip1;
    public ImageView imgEquipShadow1;

    public TextView txtEquip1;

    public TextView txtEquip1opt;
    public TextView txtEquip1opt1;
    public TextView txtEquip1opt2;
    public TextView txtEquip1opt3;

    public Button btnEquip1Remove;

    public RelativeLayout rlEquip2;

    public ImageView imgEquip2;
    public ImageView imgEquipShadow2;

    public TextView txtEquip2;

    public TextView txtEquip2opt;
    public TextView txtEquip2opt1;
    public TextView txtEquip2opt2;
    public TextView txtEquip2opt3;

    public Button btnEquip2Remove;

    public LinearLayout llExp;

    /**
     * Each value view has its label view just before it, forming four label and value pairs.
     */
    public TextView txtLimitLabel;
    public TextView txtLimit;
    public TextView txtMasterLabel;
    public TextView txtMaster;
    public TextView txtExpLabel;
    public TextView txtExp;
    public TextView txtKilledLabel;
    public TextView txtKilled;

    public LinearLayout llASkill;

    public TextView txtASkillLabel;
    public TextView txtASkill;

    public TextView txtASkillType;
    public TextView txtASkillLvLabel;
    public TextView txtASkillLv;
    public TextView txtAttrLabel;
    public ImageView imgAttr;

    /**
     * The four labels come first and their four values follow in the same order: attack, range,
     * special attack, hit count.
     */
    public TextView txtAtkLabel;
    public TextView txtRangeLabel;
    public TextView txtSpAtkLabel;
    public TextView txtHitCntLabel;
    public TextView txtAtk;
    public TextView txtRange;
    public TextView txtSpAtk;
    public TextView txtHitCnt;

    public LinearLayout llItem;

    public TextView txtItemLabel;
    public ImageView imgReward;
    public TextView txtRewardName;
    public TextView txtRewardLv;
    public TextView txtRewardLvLabel;
    public TextView txtRewardComment;
    public TextView txtRewardInfo;

    public LinearLayout llReward;

    public TextView txtItemLv;

    public LinearLayout llRewardGet;

    public TextView txtItemMaster;

    public LinearLayout llItemLv;

    public LinearLayout llItemMaster;
    public TextView txtAssist;
    public TextView txtMoveType;
    public TextView txtRace;

    /**
     * The dialog is stored next to the widgets, so one holder carries the page views and its
     * dialog.
     */
    public ActionDialog actionDialog;
}
