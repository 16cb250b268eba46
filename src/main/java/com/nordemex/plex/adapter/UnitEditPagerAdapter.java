/*
 * Builds the pages of a swipeable party editor: each element of the supplied list becomes one page
 * with four slots, and each slot holds a main unit and an optional assist unit showing image,
 * rank, level, power and, for mains, move. Tapping any slot image normally opens the unit list
 * screen for result, passing the slot number, whether the tap was on the assist, and the page's
 * DTO. Long-pressing a filled image opens that unit's detail screen. After setPartyRemoveMode, the
 * next tap instead deletes that slot's party rows through TPartyDao, nulls the matching DTO fields
 * and notifies the listener.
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
import com.nordemex.plex.activity.UnitListActivity;
import com.nordemex.plex.dao.entity.TPartyDao;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.UnitEditDto;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import java.util.List;

public class UnitEditPagerAdapter extends PagerAdapter {

	/**
	 * Used to start screens for result so that results return to the hosting activity; the context
	 * field below is the application context taken from it.
	 */
	private Activity activity;
	private Context context;
	private LayoutInflater inflater;
	private List<UnitEditDto> unitEditList;
	private CommonListener commonListener;
	/**
	 * One-shot removal mode: set by setPartyRemoveMode and cleared by the very next tap on any
	 * slot image on any page, whether or not that tap removes anything.
	 */
	private boolean isPartyRemove = false;

	public UnitEditPagerAdapter(Activity activity, List<UnitEditDto> unitEditList, CommonListener commonListener) {
		this.activity = activity;
		// The application context serves the inflater, the intents and the DAO, while launches
		// that return results still go through activity.
		this.context = activity.getApplicationContext();
		this.unitEditList = unitEditList;
		this.commonListener = commonListener;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The list is held by reference, so its size is the page count; the adapter never calls
		// notifyDataSetChanged itself when elements change.
		return unitEditList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated root view as the page key, so a view matches its
		// key only when it is that same object.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final UnitEditDto unitEditDto = unitEditList.get(position);
		// Inflated without attaching to the container and added explicitly just before returning,
		// as instantiateItem must place its page in the container itself.
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.vp_unit_edit, container, false);

		// The same lookup helpers are called for all four slots; for labels the returned view is
		// discarded, while for value fields it is kept so text and rank backgrounds can be set
		// below.
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_lv_main_label_1);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_pow_main_label_1);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_move_main_label_1);
		CommonUtil.getFontSegTextView(mainLayout, R.id.txt_sub_label_1);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_lv_sub_label_1);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_pow_sub_label_1);
		ImageView img_unit_main_1 = (ImageView) mainLayout.findViewById(R.id.img_unit_main_1);
		ImageView img_unit_sub_1 = (ImageView) mainLayout.findViewById(R.id.img_unit_sub_1);
		TextView txt_lv_main_1 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_lv_main_1);
		TextView txt_pow_main_1 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_pow_main_1);
		TextView txt_move_main_1 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_move_main_1);
		TextView txt_lv_sub_1 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_lv_sub_1);
		TextView txt_pow_sub_1 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_pow_sub_1);
		TextView txt_rank_main_1 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_rank_main_1);
		TextView txt_rank_sub_1 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_rank_sub_1);

		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_lv_main_label_2);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_pow_main_label_2);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_move_main_label_2);
		CommonUtil.getFontSegTextView(mainLayout, R.id.txt_sub_label_2);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_lv_sub_label_2);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_pow_sub_label_2);
		ImageView img_unit_main_2 = (ImageView) mainLayout.findViewById(R.id.img_unit_main_2);
		ImageView img_unit_sub_2 = (ImageView) mainLayout.findViewById(R.id.img_unit_sub_2);
		TextView txt_lv_main_2 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_lv_main_2);
		TextView txt_pow_main_2 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_pow_main_2);
		TextView txt_move_main_2 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_move_main_2);
		TextView txt_lv_sub_2 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_lv_sub_2);
		TextView txt_pow_sub_2 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_pow_sub_2);
		TextView txt_rank_main_2 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_rank_main_2);
		TextView txt_rank_sub_2 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_rank_sub_2);

		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_lv_main_label_3);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_pow_main_label_3);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_move_main_label_3);
		CommonUtil.getFontSegTextView(mainLayout, R.id.txt_sub_label_3);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_lv_sub_label_3);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_pow_sub_label_3);
		ImageView img_unit_main_3 = (ImageView) mainLayout.findViewById(R.id.img_unit_main_3);
		ImageView img_unit_sub_3 = (ImageView) mainLayout.findViewById(R.id.img_unit_sub_3);
		TextView txt_lv_main_3 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_lv_main_3);
		TextView txt_pow_main_3 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_pow_main_3);
		TextView txt_move_main_3 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_move_main_3);
		TextView txt_lv_sub_3 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_lv_sub_3);
		TextView txt_pow_sub_3 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_pow_sub_3);
		TextView txt_rank_main_3 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_rank_main_3);
		TextView txt_rank_sub_3 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_rank_sub_3);

		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_lv_main_label_4);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_pow_main_label_4);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_move_main_label_4);
		CommonUtil.getFontSegTextView(mainLayout, R.id.txt_sub_label_4);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_lv_sub_label_4);
		CommonUtil.getFontHosoTextView(mainLayout, R.id.txt_pow_sub_label_4);
		ImageView img_unit_main_4 = (ImageView) mainLayout.findViewById(R.id.img_unit_main_4);
		ImageView img_unit_sub_4 = (ImageView) mainLayout.findViewById(R.id.img_unit_sub_4);
		TextView txt_lv_main_4 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_lv_main_4);
		TextView txt_pow_main_4 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_pow_main_4);
		TextView txt_move_main_4 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_move_main_4);
		TextView txt_lv_sub_4 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_lv_sub_4);
		TextView txt_pow_sub_4 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_pow_sub_4);
		TextView txt_rank_main_4 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_rank_main_4);
		TextView txt_rank_sub_4 = CommonUtil.getFontSegTextView(mainLayout, R.id.txt_rank_sub_4);

		// 画像クリック時の処理
		setUnitClickListener(img_unit_main_1, 1, false, position);
		// Click listeners go on all eight images, filled or empty, so an empty slot can still be
		// tapped to pick a unit; slot numbers 1 to 4 correspond to the fields unitDto1 to
		// unitDto4.
		setUnitClickListener(img_unit_sub_1, 1, true, position);
		setUnitClickListener(img_unit_main_2, 2, false, position);
		setUnitClickListener(img_unit_sub_2, 2, true, position);
		setUnitClickListener(img_unit_main_3, 3, false, position);
		setUnitClickListener(img_unit_sub_3, 3, true, position);
		setUnitClickListener(img_unit_main_4, 4, false, position);
		setUnitClickListener(img_unit_sub_4, 4, true, position);

		// A null slot leaves its views as inflated from the layout, so an empty slot shows no unit
		// data and gets no long-press handler.
		if (unitEditDto.unitDto1 != null) {
			// 第一ユニットの表示
			int resId = Global.drawableMap.get("unit_c_" + String.format("%03d", unitEditDto.unitDto1.mUnitDto.unitId));
			// The drawable key pads the unit id to at least three digits: unitId 7 gives
			// "unit_c_007", 42 gives "unit_c_042", and 1234 stays "unit_c_1234". The looked-up
			// value is unboxed into an int resource id.
			img_unit_main_1.setImageResource(resId);
			setUnitOnLongClickListener(img_unit_main_1, unitEditDto.unitDto1);
			txt_rank_main_1.setText(UnitUtil.getRankName(unitEditDto.unitDto1.mUnitDto.rank));
			txt_rank_main_1.setBackgroundResource(UnitUtil.getRankEditDrawable(unitEditDto.unitDto1.mUnitDto.rank));
			txt_lv_main_1.setText(Integer.toString(unitEditDto.unitDto1.lv));
			txt_pow_main_1.setText(Integer.toString(unitEditDto.unitDto1.getPow()));
			// Only main units show a move value; the assist block below sets rank, level and power
			// but has no move view.
			txt_move_main_1.setText(Integer.toString(unitEditDto.unitDto1.move));

			// The assist is read only inside its main's block, so an assist is never displayed in
			// a slot whose main is null.
			if (unitEditDto.unitDto1.assistUnitDto != null) {
				resId = Global.drawableMap.get("unit_c_" + String.format("%03d", unitEditDto.unitDto1.assistUnitDto.mUnitDto.unitId));
				img_unit_sub_1.setImageResource(resId);
				setUnitOnLongClickListener(img_unit_sub_1, unitEditDto.unitDto1.assistUnitDto);
				txt_rank_sub_1.setText(UnitUtil.getRankName(unitEditDto.unitDto1.assistUnitDto.mUnitDto.rank));
				txt_rank_sub_1.setBackgroundResource(UnitUtil.getRankEditDrawable(unitEditDto.unitDto1.assistUnitDto.mUnitDto.rank));
				txt_lv_sub_1.setText(Integer.toString(unitEditDto.unitDto1.assistUnitDto.lv));
				txt_pow_sub_1.setText(Integer.toString(unitEditDto.unitDto1.assistUnitDto.getPow()));
			}
		}
		// Same steps as slot 1, applied to slot 2 and its assist.
		if (unitEditDto.unitDto2 != null) {
			// 第二ユニットの表示
			int resId = Global.drawableMap.get("unit_c_" + String.format("%03d", unitEditDto.unitDto2.mUnitDto.unitId));
			img_unit_main_2.setImageResource(resId);
			setUnitOnLongClickListener(img_unit_main_2, unitEditDto.unitDto2);
			txt_rank_main_2.setText(UnitUtil.getRankName(unitEditDto.unitDto2.mUnitDto.rank));
			txt_rank_main_2.setBackgroundResource(UnitUtil.getRankEditDrawable(unitEditDto.unitDto2.mUnitDto.rank));
			txt_lv_main_2.setText(Integer.toString(unitEditDto.unitDto2.lv));
			txt_pow_main_2.setText(Integer.toString(unitEditDto.unitDto2.getPow()));
			txt_move_main_2.setText(Integer.toString(unitEditDto.unitDto2.move));

			if (unitEditDto.unitDto2.assistUnitDto != null) {
				resId = Global.drawableMap.get("unit_c_" + String.format("%03d", unitEditDto.unitDto2.assistUnitDto.mUnitDto.unitId));
				img_unit_sub_2.setImageResource(resId);
				setUnitOnLongClickListener(img_unit_sub_2, unitEditDto.unitDto2.assistUnitDto);
				txt_rank_sub_2.setText(UnitUtil.getRankName(unitEditDto.unitDto2.assistUnitDto.mUnitDto.rank));
				txt_rank_sub_2.setBackgroundResource(UnitUtil.getRankEditDrawable(unitEditDto.unitDto2.assistUnitDto.mUnitDto.rank));
				txt_lv_sub_2.setText(Integer.toString(unitEditDto.unitDto2.assistUnitDto.lv));
				txt_pow_sub_2.setText(Integer.toString(unitEditDto.unitDto2.assistUnitDto.getPow()));
			}
		}
		// Same steps as slot 1, applied to slot 3 and its assist.
		if (unitEditDto.unitDto3 != null) {
			// 第三ユニットの表示
			int resId = Global.drawableMap.get("unit_c_" + String.format("%03d", unitEditDto.unitDto3.mUnitDto.unitId));
			img_unit_main_3.setImageResource(resId);
			setUnitOnLongClickListener(img_unit_main_3, unitEditDto.unitDto3);
			txt_rank_main_3.setText(UnitUtil.getRankName(unitEditDto.unitDto3.mUnitDto.rank));
			txt_rank_main_3.setBackgroundResource(UnitUtil.getRankEditDrawable(unitEditDto.unitDto3.mUnitDto.rank));
			txt_lv_main_3.setText(Integer.toString(unitEditDto.unitDto3.lv));
			txt_pow_main_3.setText(Integer.toString(unitEditDto.unitDto3.getPow()));
			txt_move_main_3.setText(Integer.toString(unitEditDto.unitDto3.move));

			if (unitEditDto.unitDto3.assistUnitDto != null) {
				resId = Global.drawableMap.get("unit_c_" + String.format("%03d", unitEditDto.unitDto3.assistUnitDto.mUnitDto.unitId));
				img_unit_sub_3.setImageResource(resId);
				setUnitOnLongClickListener(img_unit_sub_3, unitEditDto.unitDto3.assistUnitDto);
				txt_rank_sub_3.setText(UnitUtil.getRankName(unitEditDto.unitDto3.assistUnitDto.mUnitDto.rank));
				txt_rank_sub_3.setBackgroundResource(UnitUtil.getRankEditDrawable(unitEditDto.unitDto3.assistUnitDto.mUnitDto.rank));
				txt_lv_sub_3.setText(Integer.toString(unitEditDto.unitDto3.assistUnitDto.lv));
				txt_pow_sub_3.setText(Integer.toString(unitEditDto.unitDto3.assistUnitDto.getPow()));
			}
		}
		// Same steps as slot 1, applied to slot 4 and its assist.
		if (unitEditDto.unitDto4 != null) {
			// 第四ユニットの表示
			int resId = Global.drawableMap.get("unit_c_" + String.format("%03d", unitEditDto.unitDto4.mUnitDto.unitId));
			img_unit_main_4.setImageResource(resId);
			setUnitOnLongClickListener(img_unit_main_4, unitEditDto.unitDto4);
			txt_rank_main_4.setText(UnitUtil.getRankName(unitEditDto.unitDto4.mUnitDto.rank));
			txt_rank_main_4.setBackgroundResource(UnitUtil.getRankEditDrawable(unitEditDto.unitDto4.mUnitDto.rank));
			txt_lv_main_4.setText(Integer.toString(unitEditDto.unitDto4.lv));
			txt_pow_main_4.setText(Integer.toString(unitEditDto.unitDto4.getPow()));
			txt_move_main_4.setText(Integer.toString(unitEditDto.unitDto4.move));

			if (unitEditDto.unitDto4.assistUnitDto != null) {
				resId = Global.drawableMap.get("unit_c_" + String.format("%03d", unitEditDto.unitDto4.assistUnitDto.mUnitDto.unitId));
				img_unit_sub_4.setImageResource(resId);
				setUnitOnLongClickListener(img_unit_sub_4, unitEditDto.unitDto4.assistUnitDto);
				txt_rank_sub_4.setText(UnitUtil.getRankName(unitEditDto.unitDto4.assistUnitDto.mUnitDto.rank));
				txt_rank_sub_4.setBackgroundResource(UnitUtil.getRankEditDrawable(unitEditDto.unitDto4.assistUnitDto.mUnitDto.rank));
				txt_lv_sub_4.setText(Integer.toString(unitEditDto.unitDto4.assistUnitDto.lv));
				txt_pow_sub_4.setText(Integer.toString(unitEditDto.unitDto4.assistUnitDto.getPow()));
			}
		}

		// The page must be in the container before it is returned, because the pager only tracks
		// the returned key.
		container.addView(mainLayout);
		return mainLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view returned by instantiateItem, so removing it undoes the addView
		// done there.
		container.removeView((View) object);
	}

	/**
	 * Captures position rather than the DTO, so each tap reads the list element current at click
	 * time and sees fields nulled by earlier removals.
	 */
	private void setUnitClickListener(final ImageView imageView, final int sort, final boolean isAssist, final int position) {
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SoundUtil.button();
				// The same element the page was built from; it is mutated in place below when a
				// removal happens.
				UnitEditDto unitEditDto = unitEditList.get(position);

				if (isPartyRemove) {
					// 解除ON
					isPartyRemove = false;
					// tid stays 0 when the tapped slot or its assist is empty, and the check after
					// the switch then treats the tap as a normal one that opens the unit list.
					int tid = 0;
					// A new DAO is created on each removal tap and is used only for the deletes in
					// this switch.
					TPartyDao tPartyDao = new TPartyDao(context);

					// サブ解除の場合は対応するサブユニットが配置されているかどうかを確認
					switch (sort) {
						case 1:
							if (unitEditDto.unitDto1 != null) {
								if (!isAssist) {
									// Removing a main also deletes its assist's row first;
									// unitDto1 is nulled next, so an assist left in storage would
									// have no slot displaying it.
									if (unitEditDto.unitDto1.assistUnitDto != null) {
										// アシストユニット
										tPartyDao.delete(null, unitEditDto.unitDto1.assistUnitDto.tPartyDto.tid, null);
										unitEditDto.unitDto1.assistUnitDto = null;
									}
									// tid records the main's row id, not the assist's, and is the
									// value the check after the switch reads.
									tid = unitEditDto.unitDto1.tPartyDto.tid;
									tPartyDao.delete(null, tid, null);
									unitEditDto.unitDto1 = null;
								} else {
									// Tapping the assist image removes only the assist row and
									// leaves the main unit in its slot.
									if (isAssist && unitEditDto.unitDto1.assistUnitDto != null) {
										// アシストユニットのみ解除
										tid = unitEditDto.unitDto1.assistUnitDto.tPartyDto.tid;
										tPartyDao.delete(null, tid, null);
										unitEditDto.unitDto1.assistUnitDto = null;
									}
								}
							}
							break;
						// Cases 2 to 4 repeat case 1 on their own slot fields.
						case 2:
							if (unitEditDto.unitDto2 != null) {
								if (!isAssist) {
									if (unitEditDto.unitDto2.assistUnitDto != null) {
										// アシストユニット
										tPartyDao.delete(null, unitEditDto.unitDto2.assistUnitDto.tPartyDto.tid, null);
										unitEditDto.unitDto2.assistUnitDto = null;
									}
									tid = unitEditDto.unitDto2.tPartyDto.tid;
									tPartyDao.delete(null, tid, null);
									unitEditDto.unitDto2 = null;
								} else {
									if (isAssist && unitEditDto.unitDto2.assistUnitDto != null) {
										// アシストユニットのみ解除
										tid = unitEditDto.unitDto2.assistUnitDto.tPartyDto.tid;
										tPartyDao.delete(null, tid, null);
										unitEditDto.unitDto2.assistUnitDto = null;
									}
								}
							}
							break;
						case 3:
							if (unitEditDto.unitDto3 != null) {
								if (!isAssist) {
									if (unitEditDto.unitDto3.assistUnitDto != null) {
										// アシストユニット
										tPartyDao.delete(null, unitEditDto.unitDto3.assistUnitDto.tPartyDto.tid, null);
										unitEditDto.unitDto3.assistUnitDto = null;
									}
									tid = unitEditDto.unitDto3.tPartyDto.tid;
									tPartyDao.delete(null, tid, null);
									unitEditDto.unitDto3 = null;
								} else {
									if (isAssist && unitEditDto.unitDto3.assistUnitDto != null) {
										// アシストユニットのみ解除
										tid = unitEditDto.unitDto3.assistUnitDto.tPartyDto.tid;
										tPartyDao.delete(null, tid, null);
										unitEditDto.unitDto3.assistUnitDto = null;
									}
								}
							}
							break;
						case 4:
							if (unitEditDto.unitDto4 != null) {
								if (!isAssist) {
									if (unitEditDto.unitDto4.assistUnitDto != null) {
										// アシストユニット
										tPartyDao.delete(null, unitEditDto.unitDto4.assistUnitDto.tPartyDto.tid, null);
										unitEditDto.unitDto4.assistUnitDto = null;
									}
									tid = unitEditDto.unitDto4.tPartyDto.tid;
									tPartyDao.delete(null, tid, null);
									unitEditDto.unitDto4 = null;
								} else {
									if (isAssist && unitEditDto.unitDto4.assistUnitDto != null) {
										// アシストユニットのみ解除
										tid = unitEditDto.unitDto4.assistUnitDto.tPartyDto.tid;
										tPartyDao.delete(null, tid, null);
										unitEditDto.unitDto4.assistUnitDto = null;
									}
								}
							}
							break;
					}
					// A successful removal ends the tap: the listener gets an empty string and no
					// screen opens. Views already built are not redrawn here, so the change shows
					// only once pages are rebuilt. Removal is detected only by a positive tid, so
					// a deleted row whose tid is 0 or less also falls through to the list screen.
					if (tid > 0) {
						commonListener.callback("");
						return;
					}
				}

				// Reached on a normal tap or after a removal-mode tap that removed nothing; the
				// whole page DTO is passed, including the slots other than the tapped one.
				Intent intent = new Intent(context, UnitListActivity.class);
				intent.putExtra("ARG_IS_EDIT", true);
				intent.putExtra("ARG_EDIT_SORT", sort);
				intent.putExtra("ARG_IS_ASSIST", isAssist);
				intent.putExtra("ARG_UNIT_EDIT_DTO", unitEditDto);
				// Both this launch and the long-press detail launch use request code 1000, so the
				// results cannot be told apart by request code alone.
				activity.startActivityForResult(intent, 1000);
			}
		});
	}

	/**
	 * Attached only to images whose slot holds a unit; returning true consumes the long press, so
	 * the slot's click listener does not also fire and open the list.
	 */
	private void setUnitOnLongClickListener(final ImageView imageView, final UnitDto unitDto) {
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				SoundUtil.button();
				Intent intent = new Intent(context, UnitDetailActivity.class);
				// Only the unit id is passed, not the party entry's level, power or assist.
				intent.putExtra("ARG_UNIT_ID", unitDto.mUnitDto.unitId);
				activity.startActivityForResult(intent, 1000);
				return true;
			}
		});
	}

	/**
	 * Arms removal for the next tap only; calling it again before a tap changes nothing, and the
	 * mode is left only by tapping a slot image.
	 */
	public void setPartyRemoveMode() {
		isPartyRemove = true;
	}

}
