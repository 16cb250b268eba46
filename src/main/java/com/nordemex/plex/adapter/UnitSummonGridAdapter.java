/*
 * Binds each UnitDto to a summon grid cell, reusing recycled cells through a ViewHolder kept in
 * the view's tag. A cell whose master data is missing is hidden. Otherwise it shows the name, the
 * rank with its badge, the portrait, and a mastery label derived from the owned record.
 */
package com.nordemex.plex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.UnitUtil;

import java.util.List;

public class UnitSummonGridAdapter extends ArrayAdapter<UnitDto> {

	private Context context;
	private LayoutInflater inflater;
	private int resourceId;
	private List<UnitDto> list;

	static class ViewHolder {
		public RelativeLayout rlUnit;
		public TextView txtName;
		public TextView txtRank;
		public TextView txtMaster;
		public ImageView imgUnit;
	}

	public UnitSummonGridAdapter(Context context, int resourceId, List<UnitDto> list) {
		super(context, resourceId, list);
		this.resourceId = resourceId;
		this.list = list;
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(resourceId, null);
			holder.rlUnit = (RelativeLayout) convertView.findViewById(R.id.rl_unit);
			holder.imgUnit = (ImageView) convertView.findViewById(R.id.img_unit);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtMaster = CommonUtil.getFontSegTextView(convertView, R.id.txt_master);
			holder.txtRank = CommonUtil.getFontSegTextView(convertView, R.id.txt_rank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        UnitDto unitDto = list.get(position);

        // INVISIBLE keeps the empty cell's space in the grid, so later cells do not shift.
        holder.rlUnit.setVisibility(unitDto.mUnitDto != null ? View.VISIBLE : View.INVISIBLE);
        if(unitDto.mUnitDto == null)
        	return convertView;

        holder.txtName.setText(unitDto.mUnitDto.name);

        // "NEW" covers three cases: no owned record, a null mastery value, or a mastery of zero.
        if(unitDto.tUnitDto == null || unitDto.tUnitDto.masterVal == null || unitDto.tUnitDto.masterVal == 0) {
	        holder.txtMaster.setText("NEW");
		}
        else {
        	// Values at or above Constant.UNIT_MASTER_LIMIT are capped at "100%". Below it, the
        	// value is divided by 10, e.g. 455 gives "45.5%" and 300 gives "30.0%".
        	if(unitDto.tUnitDto.masterVal >= Constant.UNIT_MASTER_LIMIT)
        		holder.txtMaster.setText("100%");
        	else
        		holder.txtMaster.setText(Float.toString(Float.parseFloat(unitDto.tUnitDto.masterVal.toString())/10f) + "%");
        }

        holder.txtRank.setText(UnitUtil.getRankName(unitDto.mUnitDto.rank));
		// The drawable key is the unit id zero-padded to three digits, e.g. 12 gives "unit_l_012".
		holder.imgUnit.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", unitDto.mUnitDto.unitId)));
		holder.txtRank.setBackgroundResource(UnitUtil.getRankDrawable(unitDto.mUnitDto.rank));

		return convertView;
	}
}
