/*
 * Sets up the unit detail screen: a header with the unit's image, name, rank, level, HP and AP,
 * and a three-page ViewPager for status, skills and equipment driven by tabs.
 * getUnitDetailViewHolder looks up the views once, then setView fills them, wires tab clicks to
 * pages 0, 1 and 2, keeps the page indicators in step and creates the pager adapter in
 * holder.adapter. setSkillPosition with a positive position and setEquipScroll call that adapter,
 * so they need setView to have run first on the same holder.
 */
package com.nordemex.plex.helper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.UnitDetailPagerAdapter;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.helper.holder.UnitDetailViewHolder;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.TutorialUtil;
import com.nordemex.plex.util.UnitUtil;

/**
 * ユニット詳細ヘルパー
 */
public class UnitDetailHelper {

	/**
	 * 初期化
	 * @param baseView
	 */
	public static UnitDetailViewHolder getUnitDetailViewHolder(final View baseView) {
		final UnitDetailViewHolder holder = new UnitDetailViewHolder();

		// ユニット
		holder.imgUnitShadow = (ImageView) baseView.findViewById(R.id.img_unit_shadow);
		holder.imgUnit = (ImageView) baseView.findViewById(R.id.img_unit);
		// 情報
		holder.imgSkillType = (ImageView) baseView.findViewById(R.id.img_skill_type);
		holder.imgSkillAttr = (ImageView) baseView.findViewById(R.id.img_skill_attr);
		holder.txtName = (TextView) baseView.findViewById(R.id.txt_name);
		holder.txtRank = CommonUtil.getFontSegTextView(baseView, R.id.txt_rank);
		holder.txtLv = CommonUtil.getFontSegTextView(baseView, R.id.txt_lv);
		holder.txtLvLabel = CommonUtil.getFontSegTextView(baseView, R.id.txt_lv_label);
		holder.txtHp = CommonUtil.getFontSegTextView(baseView, R.id.txt_hp);
		holder.txtHpLabel = CommonUtil.getFontSegTextView(baseView, R.id.txt_hp_label);
		holder.txtAp = CommonUtil.getFontSegTextView(baseView, R.id.txt_ap);
		holder.txtApLabel = CommonUtil.getFontSegTextView(baseView, R.id.txt_ap_label);
		// タブ
		holder.rlTabStatus = (RelativeLayout) baseView.findViewById(R.id.rl_tab_status);
		holder.rlTabSkill = (RelativeLayout) baseView.findViewById(R.id.rl_tab_skill);
		holder.rlTabEquip = (RelativeLayout) baseView.findViewById(R.id.rl_tab_equip);
		holder.txtTabStatus = CommonUtil.getFontHosoTextView(baseView, R.id.txt_tab_status);
		holder.txtTabSkill = CommonUtil.getFontHosoTextView(baseView, R.id.txt_tab_skill);
		holder.txtTabEquip = CommonUtil.getFontHosoTextView(baseView, R.id.txt_tab_equip);
		holder.vwIndicatorStatus = baseView.findViewById(R.id.vw_indicator_status);
		holder.vwIndicatorSkill = baseView.findViewById(R.id.vw_indicator_skill);
		holder.vwIndicatorEquip = baseView.findViewById(R.id.vw_indicator_equip);
		// メイン
		holder.vpMain = (ViewPager) baseView.findViewById(R.id.vp_main);
		// Turns off the overscroll effect at the pager's ends.
		holder.vpMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
		return holder;
	}
	/**
	 * 画面表示
	 * @param context
	 * @param holder
	 * @param unitDto
	 * @param callBackAvatarListener
	 * @param callBackSkillListener
	 */
	public static void setView(final Context context, final UnitDetailViewHolder holder, final UnitDto unitDto, CommonListener callBackAvatarListener, CommonListener callBackSkillListener) {
		// Drawable keys use the zero-padded unit id, e.g. unitId 7 gives "unit_l_007"; the shadow
		// uses the same image but a different animation below.
		holder.imgUnit.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", unitDto.mUnitDto.unitId)));
		holder.imgUnitShadow.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", unitDto.mUnitDto.unitId)));
		holder.txtName.setText(unitDto.mUnitDto.name);
		holder.txtRank.setText(UnitUtil.getRankName(unitDto.mUnitDto.rank));
		holder.txtRank.setBackgroundResource(UnitUtil.getRankDrawable(unitDto.mUnitDto.rank));
		// Skill type keys use two digits, e.g. aSkillType 3 gives "unit_skill_type_03".
		holder.imgSkillType.setImageResource(Global.drawableMap.get("unit_skill_type_" + String.format("%02d", unitDto.mUnitDto.aSkillType)));
		// Only a positive attr sets the attribute icon; otherwise the image view keeps whatever it
		// already showed.
		if (unitDto.attr > 0) {
			holder.imgSkillAttr.setImageResource(Global.drawableMap.get("unit_attr_" + String.format("%02d", unitDto.attr)));
		}
		holder.imgUnit.startAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
		holder.imgUnitShadow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_basic));

		holder.txtLv.setText(Integer.toString(unitDto.lv));
		holder.txtHp.setText(Integer.toString(unitDto.hp));
		holder.txtAp.setText(Integer.toString(unitDto.ap));

		// 各種イベント登録
		holder.rlTabStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				// Each tab only moves the pager; the page change listener below updates the
				// indicators.
				holder.vpMain.setCurrentItem(0);
			}
		});
		holder.rlTabSkill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				holder.vpMain.setCurrentItem(1);
			}
		});
		holder.rlTabEquip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				holder.vpMain.setCurrentItem(2);
			}
		});
		// Indicators start in the state for page 0.
		holder.vwIndicatorStatus.setVisibility(View.VISIBLE);
		holder.vwIndicatorSkill.setVisibility(View.GONE);
		holder.vwIndicatorEquip.setVisibility(View.GONE);
		// The adapter is kept in the holder so the position and scroll helpers below can reach it.
		holder.adapter = new UnitDetailPagerAdapter(Global.baseActivity, unitDto, callBackAvatarListener, callBackSkillListener);
		holder.vpMain.setAdapter(holder.adapter);
		// Shows exactly one indicator for the selected page; for units where isMenu() is true,
		// reaching the skill or equipment page also requests the matching tutorial dialog.
		holder.vpMain.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				holder.vwIndicatorStatus.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
				holder.vwIndicatorSkill.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
				holder.vwIndicatorEquip.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
				if (unitDto.isMenu() == true) {
					if (position == 1) {
						// チュートリアル特殊処理
						TutorialUtil.showTutorialDialog(Global.baseActivity, 9, 0, R.string.tutorial_9);
					}
					if (position == 2) {
						// チュートリアル特殊処理
						TutorialUtil.showTutorialDialog(Global.baseActivity, 10, 0, R.string.tutorial_10);
					}
				}
			}
		});
	}
	/**
	 * スキルの位置設定
	 * @param holder
	 * @param position
	 */
	public static void setSkillPosition(final UnitDetailViewHolder holder, int position) {
		// Always switches to the skill page; only a positive position is passed on to the adapter,
		// so 0 or less just shows the page.
		holder.vpMain.setCurrentItem(1);
		if (position > 0) {
			holder.adapter.setSkillListPosition(position);
		}
	}
	/**
	 * 装備の位置設定
	 * @param holder
	 */
	public static void setEquipPosition(final UnitDetailViewHolder holder) {
		// Uses only the pager, so this works with a holder whose adapter is not yet set.
		holder.vpMain.setCurrentItem(2);
	}
	/**
	 * 装備のスクロール設定
	 * @param holder
	 */
	public static void setEquipScroll(final UnitDetailViewHolder holder) {
		// Delegates to the adapter created in setView; calling it before setView finds
		// holder.adapter unset.
		holder.adapter.setEquipScroll();
	}
}
