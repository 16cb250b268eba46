/*
 * Binds each unit-combination row of a list to a layout with up to four unit portraits, a level
 * line and one status-bonus line. getView inflates a new row or reuses a recycled one, caches the
 * row's child views in a ViewHolder stored as the view's tag, and then repaints every child from
 * the UnitMatchDto at that position. Portraits are picked from the nested mUnitMatchDto ids, while
 * the darkening of each portrait follows the row's own unitId fields. getStatus turns the nested
 * record's stat bonuses into the single status text.
 */
package com.nordemex.plex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.UnitMatchDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;

import java.util.List;

public class BondListAdapter extends ArrayAdapter<UnitMatchDto> {

    private int resourceId;
    private List<UnitMatchDto> list;
    private Context context;
    private LayoutInflater inflater = null;

    public BondListAdapter(Context context, int resourceId, List<UnitMatchDto> list) {
        super(context, resourceId, list);
        this.resourceId = resourceId;
        this.list = list;
        this.context = context;
        // Looked up once from the context and reused for every row that has to be inflated.
        this.inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A recycled row keeps whatever an earlier position set, so each branch below writes every
     * property it may have changed: image, colour filter, visibility, text and text colour.
     * Dropping an else branch would let one row's state show on another.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;

        if (convertView == null) {
            holder = new ViewHolder();
            view   = inflater.inflate(resourceId, null);

            holder.llMain    = (LinearLayout)view.findViewById(R.id.ll_main);
            holder.llUnit1   = (LinearLayout)view.findViewById(R.id.ll_unit_1);
            holder.llUnit2   = (LinearLayout)view.findViewById(R.id.ll_unit_2);
            holder.llUnit3   = (LinearLayout)view.findViewById(R.id.ll_unit_3);
            holder.llUnit4   = (LinearLayout)view.findViewById(R.id.ll_unit_4);
            holder.imgUnit1  = (ImageView)view.findViewById(R.id.img_unit_1);
            holder.imgUnit2  = (ImageView)view.findViewById(R.id.img_unit_2);
            holder.imgUnit3  = (ImageView)view.findViewById(R.id.img_unit_3);
            holder.imgUnit4  = (ImageView)view.findViewById(R.id.img_unit_4);
            holder.txtLv     = CommonUtil.getFontSegTextView(view, R.id.txt_lv);
            holder.txtStatus = CommonUtil.getFontHosoTextView(view, R.id.txt_status);

            view.setTag(holder);

        } else {
             holder = (ViewHolder)convertView.getTag();
             view = convertView;
        }

        UnitMatchDto unitMatchDto = list.get(position);

        // The drawable key is the nested unit id zero-padded to three digits, so unitId1 = 7 gives
        // "unit_c_007" and 123 gives "unit_c_123".
        holder.imgUnit1.setImageResource(Global.drawableMap.get("unit_c_" + String.format("%03d", unitMatchDto.mUnitMatchDto.unitId1)));

        // A LightingColorFilter with a black multiplier and 0 added zeroes every colour channel,
        // so the portrait shows as a black silhouette that keeps its transparency. This happens
        // when the row's own unitId1 is 0.
        if (unitMatchDto.unitId1 == 0) {
            holder.imgUnit1.setColorFilter(new LightingColorFilter(Color.rgb(0, 0, 0), 0));

        } else {
            // Colour 0 is fully transparent, so this replaces any silhouette filter left by a
            // recycled row and the portrait shows in its own colours.
            holder.imgUnit1.setColorFilter(0);
        }

        holder.imgUnit2.setImageResource(Global.drawableMap.get("unit_c_" + String.format("%03d", unitMatchDto.mUnitMatchDto.unitId2)));

        if (unitMatchDto.unitId2 == 0) {
            holder.imgUnit2.setColorFilter(new LightingColorFilter(Color.rgb(0, 0, 0), 0));

        } else {
            holder.imgUnit2.setColorFilter(0);
        }

        // Slots 3 and 4 are optional. When the nested id is 0 or less the slot is made INVISIBLE,
        // which keeps its space so the other portraits do not shift, and its image is left
        // unchanged.
        if (unitMatchDto.mUnitMatchDto.unitId3 > 0) {
            holder.llUnit3.setVisibility(View.VISIBLE);
            holder.imgUnit3.setImageResource(Global.drawableMap.get("unit_c_" +  String.format("%03d", unitMatchDto.mUnitMatchDto.unitId3)));

        } else {
            holder.llUnit3.setVisibility(View.INVISIBLE);
        }

        // The silhouette test runs whether or not slot 3 is visible, so a hidden slot still has
        // its filter reset.
        if (unitMatchDto.unitId3 == 0) {
            holder.imgUnit3.setColorFilter(new LightingColorFilter(Color.rgb(0, 0, 0), 0));

        } else {
            holder.imgUnit3.setColorFilter(0);
        }

        if (unitMatchDto.mUnitMatchDto.unitId4 > 0) {
            holder.llUnit4.setVisibility(View.VISIBLE);
            holder.imgUnit4.setImageResource(Global.drawableMap.get("unit_c_" +  String.format("%03d", unitMatchDto.mUnitMatchDto.unitId4)));

        } else {
            holder.llUnit4.setVisibility(View.INVISIBLE);
        }

        if (unitMatchDto.unitId4 == 0) {
            holder.imgUnit4.setColorFilter(new LightingColorFilter(Color.rgb(0, 0, 0), 0));

        } else {
            holder.imgUnit4.setColorFilter(0);
        }

        // Multiplication binds before string concatenation, so count * 50 is printed as a number;
        // lv 12 and count 3 give "LV  12 / 150".
        holder.txtLv.setText("LV" + "  " + unitMatchDto.lv + " / " + unitMatchDto.count * 50);
        holder.txtStatus.setText(getStatus(unitMatchDto));
        // Bonded rows get the strong text colour and all other rows get the pale one. The colour
        // is set on every bind so a recycled row does not keep the old colour.
        holder.txtStatus.setTextColor(context.getResources().getColor(unitMatchDto.isBond ? R.color.strong : R.color.text_pale));

        return view;
    }

    /**
     * Returns a label for only the first positive bonus, checked in the order hp, ap, pAtk, mAtk,
     * pDef, mDef, hit, avd, crt. HP and AP use fixed labels, and the rest use string resources.
     * With hp 0, ap 5 and pAtk 10 the result is "AP +5". If no bonus is above 0 the result is the
     * empty string, which blanks the status line.
     */
    private String getStatus(UnitMatchDto unitMatchDto) {
        String status = "";

        if (unitMatchDto.mUnitMatchDto.hp > 0) {
            status += ("HP +" + unitMatchDto.mUnitMatchDto.hp);

        } else {
            if (unitMatchDto.mUnitMatchDto.ap > 0) {
                status += ("AP +" + unitMatchDto.mUnitMatchDto.ap);

            } else {
                if (unitMatchDto.mUnitMatchDto.pAtk > 0) {
                    status += context.getResources().getString(R.string.p_atk) + " +" + unitMatchDto.mUnitMatchDto.pAtk;

                } else {
                    if (unitMatchDto.mUnitMatchDto.mAtk > 0) {
                        status += context.getResources().getString(R.string.m_atk) + " +" + unitMatchDto.mUnitMatchDto.mAtk;

                    } else {
                        if (unitMatchDto.mUnitMatchDto.pDef > 0) {
                            status += context.getResources().getString(R.string.p_def) + " +" + unitMatchDto.mUnitMatchDto.pDef;

                        } else {
                            if (unitMatchDto.mUnitMatchDto.mDef > 0) {
                                status += context.getResources().getString(R.string.m_def) + " +" + unitMatchDto.mUnitMatchDto.mDef;

                            } else {
                                if (unitMatchDto.mUnitMatchDto.hit > 0) {
                                    status += context.getResources().getString(R.string.hit) + " +" + unitMatchDto.mUnitMatchDto.hit;

                                } else {
                                    if (unitMatchDto.mUnitMatchDto.avd > 0) {
                                        status += context.getResources().getString(R.string.avd) + " +" + unitMatchDto.mUnitMatchDto.avd;

                                    } else {
                                        if (unitMatchDto.mUnitMatchDto.crt > 0) {
                                            status += context.getResources().getString(R.string.crt) + " +" + unitMatchDto.mUnitMatchDto.crt;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return status;
    }

    /**
     * Child views found once per inflated row and kept as its tag, so rebinding a recycled row
     * needs no view lookups.
     */
    static class ViewHolder {
        LinearLayout llMain;
        LinearLayout llUnit1;
        LinearLayout llUnit2;
        LinearLayout llUnit3;
        LinearLayout llUnit4;
        ImageView imgUnit1;
        ImageView imgUnit2;
        ImageView imgUnit3;
        ImageView imgUnit4;
        TextView txtLv;
        TextView txtStatus;
    }
}
