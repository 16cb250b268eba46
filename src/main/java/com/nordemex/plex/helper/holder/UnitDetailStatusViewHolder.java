/*
 * Holds the unit detail status page's views inside a scroll view. Each stat uses three fields
 * sharing one stem: the shown value, a Base value and an Up value. Two resistance groups come
 * first, seven attributes and five abnormal states, each opened by one section label. Eight stats
 * follow, each with its own label field.
 */
package com.nordemex.plex.helper.holder;

import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;

public class UnitDetailStatusViewHolder implements Serializable{

    private static final long serialVersionUID = 1L;

    public LinearLayout layout;

    public ScrollView svMain;

    /**
     * The group label uses the spelling Regist while the value fields use Resist, so a text search
     * for one spelling misses the other.
     */
    public TextView txtAttrRegistLabel;
    /**
     * Resistance rows have no per-row label field: only the value, Base and Up views, three fields
     * per element.
     */
    public TextView txtResistThunder;
    public TextView txtResistThunderBase;
    public TextView txtResistThunderUp;
    public TextView txtResistElectric;
    public TextView txtResistElectricBase;
    public TextView txtResistElectricUp;
    public TextView txtResistFire;
    public TextView txtResistFireBase;
    public TextView txtResistFireUp;
    public TextView txtResistWater;
    public TextView txtResistWaterBase;
    public TextView txtResistWaterUp;
    public TextView txtResistWind;
    public TextView txtResistWindBase;
    public TextView txtResistWindUp;
    public TextView txtResistLight;
    public TextView txtResistLightBase;
    public TextView txtResistLightUp;
    public TextView txtResistDark;
    public TextView txtResistDarkBase;
    public TextView txtResistDarkUp;

    /**
     * Same layout as the attribute group: one section label, then value, Base and Up fields for
     * each of five states.
     */
    public TextView txtAbnormalRegistLabel;
    public TextView txtResistPoison;
    public TextView txtResistPoisonBase;
    public TextView txtResistPoisonUp;
    public TextView txtResistParalysis;
    public TextView txtResistParalysisBase;
    public TextView txtResistParalysisUp;
    public TextView txtResistSick;
    public TextView txtResistSickBase;
    public TextView txtResistSickUp;
    public TextView txtResistStone;
    public TextView txtResistStoneBase;
    public TextView txtResistStoneUp;
    public TextView txtResistCurse;
    public TextView txtResistCurseBase;
    public TextView txtResistCurseUp;

    /**
     * From here on, each stat has four fields: label, value, Base and Up.
     */
    public TextView txtPAtkLabel;
    public TextView txtPAtk;
    public TextView txtPAtkBase;
    public TextView txtPAtkUp;

    public TextView txtMAtkLabel;
    public TextView txtMAtk;
    public TextView txtMAtkBase;
    public TextView txtMAtkUp;

    public TextView txtHitLabel;
    public TextView txtHit;
    public TextView txtHitBase;
    public TextView txtHitUp;

    public TextView txtMoveLabel;
    public TextView txtMove;
    public TextView txtMoveBase;
    public TextView txtMoveUp;

    public TextView txtPDefLabel;
    public TextView txtPDef;
    public TextView txtPDefBase;
    public TextView txtPDefUp;

    public TextView txtMDefLabel;
    public TextView txtMDef;
    public TextView txtMDefBase;
    public TextView txtMDefUp;

    public TextView txtAvdLabel;
    public TextView txtAvd;
    public TextView txtAvdBase;
    public TextView txtAvdUp;

    public TextView txtCrtLabel;
    public TextView txtCrt;
    public TextView txtCrtBase;
    public TextView txtCrtUp;
}
