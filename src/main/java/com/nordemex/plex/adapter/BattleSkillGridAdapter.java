/*
 * Fills one grid cell per SkillDto for battle skill selection. A cell whose mBattleSkillDto is
 * null stays in the grid but is made invisible. Otherwise the cell shows the skill name, a
 * background for selected or not, and the AP cost SkillUtil works out for the unit given to the
 * constructor. Cells are reused through a ViewHolder stored in each view's tag.
 */
package com.nordemex.plex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.SkillUtil;

import java.util.List;

/**
 * <PRE>
 * バトルスキルグリッドアダプタクラス
 * </PRE>
 */
public class BattleSkillGridAdapter extends ArrayAdapter<SkillDto> {

	/** リソースＩＤ */
	private int resourceId;

	/** ユニットDtoクラス */
	private UnitDto unitDto;

	/** スキルリスト */
	private List<SkillDto> list;

	/** コンテキスト */
	private Context context;

	/** ビューインフレータ */
	private LayoutInflater inflater;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param resourceId
	 * @param unitDto
	 * @param list
	 */
    public BattleSkillGridAdapter(Context context, int resourceId, UnitDto unitDto, List<SkillDto> list) {
        super(context, resourceId, list);

        this.resourceId = resourceId;
        // The unit is fixed for the adapter, so every cell's AP cost is computed for this one
        // unit.
        this.unitDto = unitDto;
        this.list = list;
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * getView
     *
     * @param position
     * @param convertView
     * @param parent
     * @return view
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		final ViewHolder viewHolder;
		
		// Inflates and caches views only for a new cell. A recycled cell gets its holder back from
		// the tag.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(this.resourceId, null);
			viewHolder.llSkill = (LinearLayout)view.findViewById(R.id.ll_skill);
			viewHolder.txtName = CommonUtil.getFontHosoTextView(view, R.id.txt_name);
			viewHolder.txtApLabel = CommonUtil.getFontSegTextView(view, R.id.txt_ap_label);
			viewHolder.txtAp = CommonUtil.getFontSegTextView(view, R.id.txt_ap);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder)convertView.getTag();
		}

		SkillDto skillDto = (SkillDto)this.list.get(position);

		// INVISIBLE rather than GONE keeps the empty cell's space in the grid. The early return
		// leaves a recycled cell's old name and AP text in place, but hidden.
		viewHolder.llSkill.setVisibility(skillDto.mBattleSkillDto == null ? View.INVISIBLE : View.VISIBLE);
		if(skillDto.mBattleSkillDto == null){
			return view;
		}

		// The background is set on every call, so a recycled cell never keeps a stale selected
		// state.
		viewHolder.llSkill.setBackgroundResource(skillDto.isSelect ? R.color.back_battle_selected : R.color.back_battle_action);

		viewHolder.txtName.setText(skillDto.mBattleSkillDto.name);

		// Shows the value SkillUtil.getSkillAp returns for this unit and the skill's ap, not the
		// skill's ap as stored.
		viewHolder.txtAp.setText(Integer.toString(SkillUtil.getSkillAp(unitDto, skillDto.mBattleSkillDto.ap)));

		return view;
	}

	static class ViewHolder {
		LinearLayout llSkill;
		TextView txtName;
		TextView txtApLabel;
		TextView txtAp;
	}
}
