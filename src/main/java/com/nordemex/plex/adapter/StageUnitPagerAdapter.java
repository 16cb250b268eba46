/*
 * Supplies ViewPager pages, each showing up to four units from one UnitEditDto. instantiateItem
 * inflates a page, fills its four included slots through setUnit, and adds the page to the
 * container. destroyItem removes it again. Because the page view itself is the key object,
 * isViewFromObject compares against it. Long-pressing a unit image opens UnitDetailActivity from
 * the stored activity with request code 1000, so the result comes back to that activity.
 */
package com.nordemex.plex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.activity.UnitDetailActivity;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.UnitEditDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

import java.util.List;

/**********************************
 * Viewpagerアダプター
 */
public class StageUnitPagerAdapter extends PagerAdapter {

	/** アクティビティ */
	private Activity activity;

	/** コンテキスト */
	private Context context;

	/** ユニットリスト */
	private List<UnitEditDto> unitEditList;

	/** インフレーター */
	private LayoutInflater inflater;

	/**
	 * コンストラクタ
	 */
	public StageUnitPagerAdapter(Activity activity, List<UnitEditDto> unitEditList) {
		super();

		this.activity = activity;
		// The application context is used for inflating and for building intents. The activity is
		// kept separately because startActivityForResult needs an Activity.
		this.context = activity.getApplicationContext();
		this.unitEditList = unitEditList;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * インスタンス取得
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// 指定ページのUnitEdit取得
		UnitEditDto unitEditDto = this.unitEditList.get(position);

		// 返却値設定
		LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.vp_stage_unit, container, false);
		// Each slot receives its own unit field, and a null field leaves that slot empty.
		setUnit(ll.findViewById(R.id.inc_stage_unit_1), unitEditDto.unitDto1);
		setUnit(ll.findViewById(R.id.inc_stage_unit_2), unitEditDto.unitDto2);
		setUnit(ll.findViewById(R.id.inc_stage_unit_3), unitEditDto.unitDto3);
		setUnit(ll.findViewById(R.id.inc_stage_unit_4), unitEditDto.unitDto4);

		// The page was inflated without attaching, so it is added here explicitly. The returned
		// view becomes the key object given back to destroyItem.
		container.addView(ll);
		return ll;
	}

	/**
	 * ユニット
	 */
	private void setUnit(View vw, final UnitDto unitDto) {

		// フォント設定
		CommonUtil.getFontHosoTextView(vw, R.id.txt_lv_main_label);
		CommonUtil.getFontHosoTextView(vw, R.id.txt_pow_main_label);
		CommonUtil.getFontHosoTextView(vw, R.id.txt_move_main_label);

		ImageView imgUnitMain = (ImageView)vw.findViewById(R.id.img_unit_main);
		ImageView imgUnitSub  = (ImageView)vw.findViewById(R.id.img_unit_sub);

		TextView  txtLvMain   = CommonUtil.getFontSegTextView(vw, R.id.txt_lv_main);
		TextView  txtLvSub    = CommonUtil.getFontSegTextView(vw, R.id.txt_lv_sub);
		TextView  txtPowMain  = CommonUtil.getFontSegTextView(vw, R.id.txt_pow_main);
		TextView  txtPowSub   = CommonUtil.getFontSegTextView(vw, R.id.txt_pow_sub);
		TextView  txtMoveMain = CommonUtil.getFontSegTextView(vw, R.id.txt_move_main);

		// Fonts are applied before this check, so empty slots still get the styled labels but keep
		// their inflated images and values.
		if (unitDto == null) {
			return;
		}

		// ユニット設定
		String plateId = String.format("%03d", unitDto.mUnitDto.unitId);
		imgUnitMain.setImageResource(Global.drawableMap.get("unit_c_" + plateId));
		setUnitOnLongClickListener(imgUnitMain, unitDto);

		txtLvMain.setText(Integer.toString(unitDto.lv));
		txtPowMain.setText(Integer.toString(unitDto.getPow()));
		txtMoveMain.setText(Integer.toString(unitDto.move));

		// The sub-slot is filled only when an assist unit exists, and it has no move value.
		if (unitDto.assistUnitDto != null) {

			// ユニット設定
			plateId = String.format("%03d", unitDto.assistUnitDto.mUnitDto.unitId);
			imgUnitSub.setImageResource(Global.drawableMap.get("unit_c_" + plateId));
			setUnitOnLongClickListener(imgUnitSub, unitDto.assistUnitDto);

			txtLvSub.setText(Integer.toString(unitDto.assistUnitDto.lv));
			txtPowSub.setText(Integer.toString(unitDto.assistUnitDto.getPow()));
		}
	}

	/**
	 * ユニットイメージ　ロングクリック設定
	 */
	private void setUnitOnLongClickListener(ImageView img, final UnitDto unitDto) {

		img.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SoundUtil.button();
				Intent intent = new Intent(StageUnitPagerAdapter.this.context, UnitDetailActivity.class);
				intent.putExtra("ARG_UNIT_ID", unitDto.mUnitDto.unitId);
				StageUnitPagerAdapter.this.activity.startActivityForResult(intent, 1000);
				// Returning true consumes the long press, so no ordinary click fires after it.
				return true;
			}
		});
	}

	/**
	 * インスタンス破棄
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that instantiateItem added and returned as the key.
		container.removeView((View)object);
	}

	/**
	 * データ数取得
	 */
	@Override
	public int getCount() {
		return this.unitEditList.size();
	}

	/**
	 * ビューとデータ関係
	 */
	@Override
	public boolean isViewFromObject(View v, Object o) {
		// A page matches its key because both are the same view object.
		return v.equals(o);
	}
}
