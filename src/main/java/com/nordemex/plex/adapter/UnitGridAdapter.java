/*
 * Binds each UnitDto in a list to a grid cell, reusing recycled cells through a ViewHolder kept in
 * the view's tag. getView hides cells whose master data is missing. Otherwise it fills in the
 * name, level, rank and portrait. When an edit selection is supplied, setNameColor highlights
 * names that match a unit, or its assist unit, in any of the selection's four slots. Units with no
 * owned record show as a black silhouette with the neutral rank badge, and two weighted views
 * split a bar in proportion to rank.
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
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.UnitEditDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.UnitUtil;

import java.util.List;

public class UnitGridAdapter extends ArrayAdapter<UnitDto> {

	private Context context;
	private LayoutInflater inflater;
	private int resourceId;
	private List<UnitDto> list;
	/**
	 * Optional; when it is null, getView skips the name highlighting step entirely.
	 */
	private UnitEditDto unitEditDto;

	/**
	 * Caches the child view lookups so that a recycled cell is rebound without calling
	 * findViewById again.
	 */
	static class ViewHolder {
		public RelativeLayout rlUnit;
		public TextView txtName;
		public TextView txtLv;
		public TextView txtLvLabel;
		public TextView txtRank;
		public ImageView imgUnit;
		public ImageView imgUnitShadow;
		public View vwMaster;
		public View vwMasterSpace;
	}

	public UnitGridAdapter(Context context, int resourceId, List<UnitDto> list, UnitEditDto unitEditDto) {
		super(context, resourceId, list);
		this.resourceId = resourceId;
		this.list = list;
		this.context = context;
		this.unitEditDto = unitEditDto;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A fresh cell is inflated and its children looked up once; recycled cells take the same
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(resourceId, null);
			holder.rlUnit = (RelativeLayout) convertView.findViewById(R.id.rl_unit);
			holder.imgUnit = (ImageView) convertView.findViewById(R.id.img_unit);
			holder.imgUnitShadow = (ImageView) convertView.findViewById(R.id.img_unit_shadow);
			holder.txtName = CommonUtil.getFontHosoTextView(convertView, R.id.txt_name);
			holder.txtLvLabel = CommonUtil.getFontSegTextView(convertView, R.id.txt_lv_label);
			holder.txtLv = CommonUtil.getFontSegTextView(convertView, R.id.txt_lv);
			holder.txtRank = CommonUtil.getFontSegTextView(convertView, R.id.txt_rank);
			holder.vwMaster = convertView.findViewById(R.id.vw_master);
			holder.vwMasterSpace = convertView.findViewById(R.id.vw_master_space);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        UnitDto unitDto = list.get(position);

        // INVISIBLE rather than GONE keeps the empty cell's space, so later cells keep their grid
        // positions.
        holder.rlUnit.setVisibility(unitDto.mUnitDto != null ? View.VISIBLE : View.INVISIBLE);
        if(unitDto.mUnitDto == null)
        	return convertView;

        if(unitEditDto != null) {
	        // Reset to white first, because a recycled cell may still carry the highlight from an
	        // earlier position; each of the four slot checks may then override it.
	        holder.txtName.setTextColor(Color.WHITE);
	        setNameColor(holder, unitDto, unitEditDto.unitDto1);
	        setNameColor(holder, unitDto, unitEditDto.unitDto2);
	        setNameColor(holder, unitDto, unitEditDto.unitDto3);
	        setNameColor(holder, unitDto, unitEditDto.unitDto4);
        }


        holder.txtName.setText(unitDto.mUnitDto.name);
        // A unit with no owned record shows "-" in place of a level.
        holder.txtLv.setText(unitDto.tUnitDto == null ? "-" : unitDto.tUnitDto.lv.toString());
        holder.txtRank.setText(UnitUtil.getRankName(unitDto.mUnitDto.rank));
		// The drawable key is the unit id zero-padded to three digits, e.g. unitId 7 gives
		// "unit_l_007".
		holder.imgUnit.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", unitDto.mUnitDto.unitId)));
		if(unitDto.tUnitDto == null){
			// Multiplying every channel by 0 and adding 0 turns each pixel black while keeping
			// alpha, so an unowned unit appears as a silhouette.
			holder.imgUnit.setColorFilter(new LightingColorFilter(Color.rgb(0, 0, 0), 0));
			holder.txtRank.setBackgroundResource(R.drawable.back_unit_rank_0);
		}
		else {
			// Replaces any silhouette filter left on a recycled cell with a fully transparent
			// tint, so the portrait draws in its own colors.
			holder.imgUnit.setColorFilter(0);
			holder.txtRank.setBackgroundResource(UnitUtil.getRankDrawable(unitDto.mUnitDto.rank));
		}
		// The shadow view gets the same image and is never given a filter here.
		holder.imgUnitShadow.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", unitDto.mUnitDto.unitId)));

		// Rank over 4 sets the bar weights, e.g. rank 3 gives 0.75 to the filled view and 0.25 to
		// the spacer. New params are set on every bind.
		float masterBasePer = unitDto.mUnitDto.rank/4f;
		holder.vwMaster.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, masterBasePer));
		holder.vwMasterSpace.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1 - masterBasePer));

		return convertView;
	}

	/**
	 * Sets the strong color when the cell's unit id equals the slot unit's id or its assist unit's
	 * id. It compares intValue, because == on two Integer objects would compare references. A null
	 * slot changes nothing, and this method never resets the color.
	 */
	private void setNameColor(ViewHolder holder, UnitDto unitDto, UnitDto searchUnitDto) {
		if(searchUnitDto != null) {
			if(unitDto.mUnitDto.unitId.intValue() == searchUnitDto.mUnitDto.unitId.intValue()) {
				holder.txtName.setTextColor(context.getResources().getColor(R.color.strong));
			}
			if(searchUnitDto.assistUnitDto != null) {
				if(unitDto.mUnitDto.unitId.intValue() == searchUnitDto.assistUnitDto.mUnitDto.unitId.intValue()) {
					holder.txtName.setTextColor(context.getResources().getColor(R.color.strong));
				}
			}
		}
	}
}
