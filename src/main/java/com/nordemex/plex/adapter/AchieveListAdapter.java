/*
 * Fills achievement list rows from AchieveDto objects, and the type passed to the constructor
 * decides what each row shows. Type 0 shows a per-row count against a condition, plus the DTO's
 * own reward text, and takes its done state from isAchieved. Types 1 to 8 each show one total from
 * mAchieveDto, a condition label ending with the achieve_array entry at that type, and a stat
 * reward built by getAchieve; their done state comes from tAchieveDto. getView reuses rows through
 * a ViewHolder kept in each view's tag.
 */
package com.nordemex.plex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.AchieveDto;
import com.nordemex.plex.util.CommonUtil;

import java.util.List;

/**
 * <PRE>
 * 実績リストアダプタクラス
 * </PRE>
 */
public class AchieveListAdapter extends ArrayAdapter<AchieveDto> {

	/** リソースＩＤ */
	private int resourceId;

	/** 実績リスト */
	private List<AchieveDto> list;

	/** コンテキスト */
	private Context context;

	/** 実績タイプ */
	private int type;

	/** ビューインフレータ */
	private LayoutInflater inflater;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param resourceId
	 * @param list
	 * @param type
	 */
    public AchieveListAdapter(Context context, int resourceId, List<AchieveDto> list, int type) {
        super(context, resourceId, list);

        this.resourceId = resourceId;
        this.list = list;
        this.context = context;
        this.type = type;
        // Gets the inflater once here so getView does not look up the system service for every
        // row.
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

		// Inflates a row and caches its TextViews in a ViewHolder only when there is no recycled
		// view. A recycled view brings its holder back through getTag, so findViewById is not
		// repeated.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(this.resourceId, null);
			viewHolder.txtConditionLabel = CommonUtil.getFontHosoTextView(view, R.id.txt_condition_label);
			viewHolder.txtCount = CommonUtil.getFontSegTextView(view, R.id.txt_count);
			viewHolder.txtCondition = CommonUtil.getFontSegTextView(view, R.id.txt_condition);
			viewHolder.txtRewardLabel = CommonUtil.getFontHosoTextView(view, R.id.txt_reward_label);
			viewHolder.txtAchieve = CommonUtil.getFontHosoTextView(view, R.id.txt_achieve);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder)convertView.getTag();
		}

		AchieveDto achieveDto = (AchieveDto)this.list.get(position);

		// type is fixed for the adapter, so every row in one list takes the same case. Any value
		// outside 0 to 8 leaves txtCount with whatever text the layout or recycled row already
		// had.
		switch (type) {
		case 0:
			viewHolder.txtCount.setText(Integer.toString(achieveDto.count));
			viewHolder.txtCondition.setText("/ " + achieveDto.condition);

			// ご褒美
			viewHolder.txtAchieve.setText(achieveDto.rewardText);
			// Only type 0 makes txtCondition visible. Other types never change its visibility
			// here, so it keeps the layout's setting.
			viewHolder.txtCondition.setVisibility(View.VISIBLE);
			break;
		case 1:
			viewHolder.txtCount.setText(Integer.toString(achieveDto.mAchieveDto.fightCnt));
			break;
		case 2:
			viewHolder.txtCount.setText(Integer.toString(achieveDto.mAchieveDto.unitCnt));
			break;
		case 3:
			viewHolder.txtCount.setText(Integer.toString(achieveDto.mAchieveDto.enemyCnt));
			break;
		case 4:
			viewHolder.txtCount.setText(Integer.toString(achieveDto.mAchieveDto.totalCoin));
			break;
		case 5:
			viewHolder.txtCount.setText(Integer.toString(achieveDto.mAchieveDto.totalSp));
			break;
		case 6:
			viewHolder.txtCount.setText(Integer.toString(achieveDto.mAchieveDto.maxDamage));
			break;
		case 7:
			viewHolder.txtCount.setText(Integer.toString(achieveDto.mAchieveDto.stageCnt));
			break;
		case 8:
			viewHolder.txtCount.setText(Integer.toString(achieveDto.mAchieveDto.partyPower));
			break;
		default:
			break;
		}

		// デイリー以外
		if(type != 0){
			// The label suffix is achieve_array[type], so the array needs at least type + 1
			// entries. For example, type 3 appends element 3.
			viewHolder.txtConditionLabel.setText(context.getResources().getString(R.string.achieve_condition) + context.getResources().getStringArray(R.array.achieve_array)[type]);

			// ご褒美
			viewHolder.txtAchieve.setText(context.getResources().getString(R.string.all_unit) + " " + getAchieve(achieveDto));

			// 達成済み
			if(achieveDto.tAchieveDto != null){
				// A non-null tAchieveDto marks a non-daily achievement as done. Both branches set
				// background, text and colour, so a recycled row never keeps the other state.
				viewHolder.txtRewardLabel.setBackgroundResource(R.drawable.back_achieved_round);
				viewHolder.txtRewardLabel.setText(context.getResources().getString(R.string.done));
				viewHolder.txtRewardLabel.setTextColor(Color.BLACK);
			// 未達成
			}else{
				viewHolder.txtRewardLabel.setBackgroundResource(R.drawable.back_reward_round);
				viewHolder.txtRewardLabel.setText(context.getResources().getString(R.string.reward));
				viewHolder.txtRewardLabel.setTextColor(Color.WHITE);
			}
		// デイリーの場合
		}else{
			// Daily rows with questId up to 3 use daily_condition_1 and higher ids use
			// daily_condition_2. For example, questId 4 gets the second string.
			viewHolder.txtConditionLabel.setText(context.getResources().getString(achieveDto.questId <= 3 ? R.string.daily_condition_1 : R.string.daily_condition_2));

			// 達成済み
			if(achieveDto.isAchieved){
				viewHolder.txtRewardLabel.setBackgroundResource(R.drawable.back_achieved_round);
				viewHolder.txtRewardLabel.setText(context.getResources().getString(R.string.done));
				viewHolder.txtRewardLabel.setTextColor(Color.BLACK);
			// 未達成
			}else{
				viewHolder.txtRewardLabel.setBackgroundResource(R.drawable.back_reward_round);
				viewHolder.txtRewardLabel.setText(context.getResources().getString(R.string.reward));
				viewHolder.txtRewardLabel.setTextColor(Color.WHITE);
			}
		}

		return view;
	}

	/**
	 * Returns text for only the first positive stat, in the order HP, AP, pAtk, mAtk, pDef, mDef,
	 * hit, avd, crt. For example, hp 0, ap 0 and pAtk 5 gives the p_atk string plus " +5", and any
	 * later positive fields are not shown. With no positive field it returns an empty string, so
	 * the reward line shows just the all_unit string and a space.
	 */
	private String getAchieve(AchieveDto achieveDto){
		// HP
		if(achieveDto.mAchieveDto.hp > 0){
			return "HP +" + achieveDto.mAchieveDto.hp;
		// AP
		}else if(achieveDto.mAchieveDto.ap > 0){
			return "AP +" + achieveDto.mAchieveDto.ap;
		// pAtk
		}else if(achieveDto.mAchieveDto.pAtk > 0){
			return context.getResources().getString(R.string.p_atk) + " +" + achieveDto.mAchieveDto.pAtk;
		// mAtk
		}else if(achieveDto.mAchieveDto.mAtk > 0){
			return context.getResources().getString(R.string.m_atk) + " +" + achieveDto.mAchieveDto.mAtk;
		// pDef
		}else if(achieveDto.mAchieveDto.pDef > 0){
			return context.getResources().getString(R.string.p_def) + " +" + achieveDto.mAchieveDto.pDef;
		// mDef
		}else if(achieveDto.mAchieveDto.mDef> 0){
			return context.getResources().getString(R.string.m_def) + " +" + achieveDto.mAchieveDto.mDef;
		// hit
		}else if(achieveDto.mAchieveDto.hit > 0){
			return context.getResources().getString(R.string.hit) + " +" + achieveDto.mAchieveDto.hit;
		// avd
		}else if(achieveDto.mAchieveDto.avd > 0){
			return context.getResources().getString(R.string.avd) + " +" + achieveDto.mAchieveDto.avd;
		// crt
		}else if(achieveDto.mAchieveDto.crt > 0){
			return context.getResources().getString(R.string.crt) + " +" + achieveDto.mAchieveDto.crt;
		}else{
			return "";
		}
	}

	/**
	 * Holds the row's TextViews so getView can set text on a recycled row without looking the
	 * views up again.
	 */
	static class ViewHolder {
		TextView txtConditionLabel;
		TextView txtCount;
		TextView txtCondition;
		TextView txtRewardLabel;
		TextView txtAchieve;
	}
}
