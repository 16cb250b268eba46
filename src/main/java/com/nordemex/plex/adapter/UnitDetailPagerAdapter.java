/*
 * Supplies a three-page ViewPager showing status, skill and equipment pages for one UnitDto. Each
 * page is inflated and filled by its helper the first time it is requested, then cached in a view
 * holder, so later requests reuse the same layout instead of rebuilding it. The skill and
 * equipment pages get the listeners passed to the constructor. The two scroll methods act on these
 * cached holders, so they depend on the matching page having been created first.
 */
package com.nordemex.plex.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.helper.UnitDetailEquipHelper;
import com.nordemex.plex.helper.UnitDetailSkillHelper;
import com.nordemex.plex.helper.UnitDetailStatusHelper;
import com.nordemex.plex.helper.holder.UnitDetailEquipViewHolder;
import com.nordemex.plex.helper.holder.UnitDetailSkillViewHolder;
import com.nordemex.plex.helper.holder.UnitDetailStatusViewHolder;
import com.nordemex.plex.listener.CommonListener;

/**
 * ユニットタブViewPagerAdapter
 */
public class UnitDetailPagerAdapter extends PagerAdapter{

	private Activity activity;
	private Context context;
	private LayoutInflater inflater;
	private UnitDto unitDto;
	private CommonListener skillListener;
	private CommonListener equipListener;

	// ViewHolder
	private UnitDetailStatusViewHolder unitDetailStatusViewHolder;
	private UnitDetailSkillViewHolder unitDetailSkillViewHolder;
	private UnitDetailEquipViewHolder unitDetailEquipViewHolder;

	/**
	 * コンストラクタ
	 * @param activity
	 * @param unitDto
	 * @param skillListener
	 * @param equipListener
	 */
	public UnitDetailPagerAdapter(Activity activity,
								  UnitDto unitDto,
								  CommonListener skillListener,
								  CommonListener equipListener){
		super();
		this.activity = activity;
		// The inflater and every helper receive the application context rather than the activity.
		this.context = activity.getApplicationContext();
		this.unitDto = unitDto;
		this.skillListener = skillListener;
		this.equipListener = equipListener;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout layout = null;
		switch(position){
			// ステータスタブ
			case 0 :
				// A null holder means this page has never been built; once cached, the layout is
				// returned as is, so its values from unitDto are not set again.
				if(unitDetailStatusViewHolder == null){
					layout = (LinearLayout)inflater.inflate(R.layout.vp_unit_detail_status, container, false);
					unitDetailStatusViewHolder = UnitDetailStatusHelper.getUnitDetailStatusViewHolder(layout);
					// ViewHolderに保持
					unitDetailStatusViewHolder.layout = layout;
					// 値をセット
					UnitDetailStatusHelper.setView(context, unitDetailStatusViewHolder, unitDto);
				}else {
					layout = unitDetailStatusViewHolder.layout;
				}
				break;
			// スキルタブ
			case 1:
				if(unitDetailSkillViewHolder == null){
					layout = (LinearLayout)inflater.inflate(R.layout.vp_unit_detail_skill, container, false);
					unitDetailSkillViewHolder = UnitDetailSkillHelper.getUnitDetailSkillViewHolder(layout);
					// ViewHolderに保持
					unitDetailSkillViewHolder.layout = layout;
					// 値をセット
					UnitDetailSkillHelper.setView(context, unitDetailSkillViewHolder, unitDto, skillListener, true);
				}else {
					layout = unitDetailSkillViewHolder.layout;
				}
				break;
			// 装備タブ
			case 2:
				if(unitDetailEquipViewHolder == null){
					layout = (LinearLayout)inflater.inflate(R.layout.vp_unit_detail_equip, container, false);
					unitDetailEquipViewHolder = UnitDetailEquipHelper.getUnitDetailEquipViewHolder(layout);
					// ViewHolderに保持
					unitDetailEquipViewHolder.layout = layout;
					// 値をセット
					UnitDetailEquipHelper.setView(context, unitDetailEquipViewHolder, unitDto, equipListener);
				}else {
					layout = unitDetailEquipViewHolder.layout;
				}
				break;
		}
		// A cached layout can be added again here because destroyItem removed it from the
		// container while the holder kept it.
		container.addView(layout);
		return layout;
	}

	@Override
	public int getCount() {
		// Must match the three positions handled by the switch in instantiateItem.
		return 3;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the holder still references it for reuse.
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the layout itself, so identity of view and key
		// decides the match.
		return view.equals(object);
	}

	/**
	 * スキルViewのリストを指定した場所に移動
	 * @param skillPosition
	 */
	public void setSkillListPosition(int skillPosition){
		// Requires the skill page to have been instantiated, since its holder is only created
		// there.
		unitDetailSkillViewHolder.lstMain.smoothScrollToPosition(skillPosition);
	}

	/**
	 * 装備Viewを下方へスクロール
	 */
	public void setEquipScroll(){
		try{
			// Scrolls to a y offset of 2000 pixels; any exception, such as the equipment holder
			// not existing yet, is ignored and nothing scrolls.
			unitDetailEquipViewHolder.svMain.smoothScrollTo(0, 2000);
		}catch(Exception e){
		}
	}
}
