/*
 * Holds the unit detail screen's views: the ViewPager and its adapter, header texts for name,
 * level, rank, HP and AP, unit and skill images, and three tabs. Each tab, for status, skill and
 * equip, has a container layout, a title text and a plain View indicator, so code switching tabs
 * updates three matching fields per tab.
 */
package com.nordemex.plex.helper.holder;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.adapter.UnitDetailPagerAdapter;

import java.io.Serializable;

public class UnitDetailViewHolder implements Serializable{

    private static final long serialVersionUID = 1L;

    //ページ
    public ViewPager vpMain;

    //アダプタ
    public UnitDetailPagerAdapter adapter;

    //名前
    public TextView txtName;

    //レベル
    public TextView txtLvLabel;
    /**
     * Level, HP and AP each keep label and value as separate fields; rank has only a value field.
     */
    public TextView txtLv;

    //ランク
    public TextView txtRank;

    //HP
    public TextView txtHpLabel;
    public TextView txtHp;

    //AP
    public TextView txtApLabel;
    public TextView txtAp;

    //画像
    public ImageView imgUnitShadow;
    public ImageView imgUnit;

    //スキル関連
    public ImageView imgSkillAttr;
    public ImageView imgSkillType;

    //タブ：パラメータ
    public RelativeLayout rlTabStatus;
    public TextView txtTabStatus;
    public View vwIndicatorStatus;

    //タブ：能力
    public RelativeLayout rlTabSkill;
    public TextView txtTabSkill;
    public View vwIndicatorSkill;

    //タブ：装備
    public RelativeLayout rlTabEquip;
    public TextView txtTabEquip;
    public View vwIndicatorEquip;
}
