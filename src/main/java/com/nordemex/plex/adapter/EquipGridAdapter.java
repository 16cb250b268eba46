/*
 * Fills each cell of an equipment grid from an EquipDto, reusing cell views through a ViewHolder
 * kept in the view's tag. A cell has three states. With no master record (mEquipDto null) the
 * whole cell is hidden. With a master record but no tEquipDto, the item is shown darkened with no
 * unit badge and empty skill dots. With both records, the item is shown in colour, with its unit
 * badge and a filled dot for each skill present.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.EquipDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;

import java.util.List;

public class EquipGridAdapter extends ArrayAdapter<EquipDto> {

    private int resourceId;
    private List<EquipDto> list;
    private Context context;

    private LayoutInflater inflater = null;

    public EquipGridAdapter(Context context, int resourceId, List<EquipDto> list) {
        super(context, resourceId, list);
        this.resourceId = resourceId;
        this.list       = list;
        this.context    = context;
        this.inflater   = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each state writes every property that the other states change, since a recycled cell keeps
     * the settings of the position it last showed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;

        if (convertView == null) {
            holder = new ViewHolder();
            view   = inflater.inflate(resourceId, null);

            holder.rlEquip        = (RelativeLayout)view.findViewById(R.id.rl_equip);
            holder.imgEquip       = (ImageView)view.findViewById(R.id.img_equip);
            holder.imgEquipShadow = (ImageView)view.findViewById(R.id.img_equip_shadow);
            holder.llUnit         = (LinearLayout)view.findViewById(R.id.ll_unit);
            holder.imgUnit        = (ImageView)view.findViewById(R.id.img_unit);
            holder.txtName        = CommonUtil.getFontHosoTextView(view, R.id.txt_name);
            holder.vwSkill1       = view.findViewById(R.id.vw_skill_1);
            holder.vwSkill2       = view.findViewById(R.id.vw_skill_2);
            holder.vwSkill3       = view.findViewById(R.id.vw_skill_3);

            view.setTag(holder);
        } else {
             holder = (ViewHolder)convertView.getTag();
             view   = convertView;
        }

        EquipDto equipDto = list.get(position);

        // Cells without a master record stay INVISIBLE, so they still take up their grid slot.
        // Returning early leaves their children untouched because nothing inside a hidden cell is
        // drawn.
        holder.rlEquip.setVisibility(equipDto.mEquipDto == null ? View.INVISIBLE : View.VISIBLE);

        if (equipDto.mEquipDto == null) {
            return view;
        }

        holder.txtName.setText(equipDto.mEquipDto.name);
        // Icon and shadow use the same "item_" key with the equip id zero-padded to three digits,
        // so 45 gives "item_045". Only the icon gets a colour filter below.
        holder.imgEquip.setImageResource(Global.drawableMap.get("item_" + String.format("%03d", equipDto.mEquipDto.equipId)));
        holder.imgEquipShadow.setImageResource(Global.drawableMap.get("item_" + String.format("%03d", equipDto.mEquipDto.equipId)));

        if (equipDto.tEquipDto == null) {
            // A black multiplier with 0 added turns the icon into a black silhouette when there is
            // no tEquipDto.
            holder.imgEquip.setColorFilter(new LightingColorFilter(android.graphics.Color.rgb(0, 0, 0), 0));
            // GONE, unlike INVISIBLE, also removes the unit badge's space from the layout.
            holder.llUnit.setVisibility(View.GONE);
            holder.vwSkill1.setBackgroundResource(R.drawable.back_equip_skill_circle_non);
            holder.vwSkill2.setBackgroundResource(R.drawable.back_equip_skill_circle_non);
            holder.vwSkill3.setBackgroundResource(R.drawable.back_equip_skill_circle_non);

        } else {
            // Transparent colour 0 replaces a silhouette filter left by a recycled cell.
            holder.imgEquip.setColorFilter(0);

            // A unit id above 0 shows that unit's "unit_c_" portrait in the badge; 0 or less hides
            // the badge.
            if (equipDto.tEquipDto.unitId > 0) {
                holder.llUnit.setVisibility(View.VISIBLE);
                holder.imgUnit.setImageResource(Global.drawableMap.get("unit_c_" + String.format("%03d", equipDto.tEquipDto.unitId)));

            } else {
                holder.llUnit.setVisibility(View.GONE);
            }

            // Each of the three skill dots is drawn filled when the matching skill id is above 0,
            // and as an empty circle otherwise.
            if (equipDto.tEquipDto.skillId1 > 0) {
                holder.vwSkill1.setBackgroundResource(R.drawable.back_equip_skill_circle);

            } else {
                holder.vwSkill1.setBackgroundResource(R.drawable.back_equip_skill_circle_non);
            }

            if (equipDto.tEquipDto.skillId2 > 0) {
                holder.vwSkill2.setBackgroundResource(R.drawable.back_equip_skill_circle);

            } else {
                holder.vwSkill2.setBackgroundResource(R.drawable.back_equip_skill_circle_non);
            }

            if (equipDto.tEquipDto.skillId3 > 0) {
                holder.vwSkill3.setBackgroundResource(R.drawable.back_equip_skill_circle);

            } else {
                holder.vwSkill3.setBackgroundResource(R.drawable.back_equip_skill_circle_non);
            }
        }

        return view;
    }

    static class ViewHolder {
        RelativeLayout rlEquip;
        TextView txtName;
        ImageView imgEquip;
        ImageView imgEquipShadow;
        LinearLayout llUnit;
        ImageView imgUnit;
        View vwSkill1;
        View vwSkill2;
        View vwSkill3;
    }
}
