/*
 * Lets the user browse five parties as ViewPager pages, with one indicator view per page.
 * setUnitEditDtoList loads parties 1–5 into UnitEditDto slots, builds a new adapter and opens the
 * page of the user's active party. Selecting a page updates the indicators and stores the new
 * active party number in Global.tUserDto and through TUserDao. The adapter callback and a
 * successful result for request 1000 both rebuild the list and the adapter from scratch.
 */
package com.nordemex.plex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.UnitEditPagerAdapter;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dto.ConditionDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.UnitEditDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;
import com.nordemex.plex.util.TutorialUtil;
import com.nordemex.plex.util.UnitStatusUtil;

import java.util.ArrayList;
import java.util.List;

public class UnitEditActivity extends BaseActivity {

//================================================================================
// Variable
//================================================================================

	// ユニット編集リスト(ユニットの情報が入る)
	private List<UnitEditDto> unitEditDtoList = null;

	// アダプター
	private UnitEditPagerAdapter unitEditPagerAdapter;

	// UIコントロール
	private ViewPager vpMain;
	/**
	 * These are indicators for page positions 0–4; setPager gives the "on" background to one of
	 * them.
	 */
	private View vwPager1, vwPager2, vwPager3, vwPager4, vwPager5;

//================================================================================
// Abstract Method
//================================================================================

@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When isCache() is false, the layout is never set up and no listeners are attached.
		if (!isCache())
			return;

		// レイアウト設定
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.act_unit_edit);
			root = (RelativeLayout) findViewById(R.id.root);

			// テキスト
			CommonUtil.setFontSegText(root, R.id.txt_header_title, "UNIT");

			// ビューページャー
			vpMain = (ViewPager) findViewById(R.id.vp_main);
			// Turns off the overscroll edge effect at the first and last page.
			vpMain.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

			// ページャー
			vwPager1 = findViewById(R.id.vw_pager_1);
			vwPager2 = findViewById(R.id.vw_pager_2);
			vwPager3 = findViewById(R.id.vw_pager_3);
			vwPager4 = findViewById(R.id.vw_pager_4);
			vwPager5 = findViewById(R.id.vw_pager_5);
		}

		// イベント設定
		{
			Button btnRemove = (Button) findViewById(R.id.btn_remove);
			btnRemove.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoundUtil.button();
					// unitEditPagerAdapter is assigned by setUnitEditDtoList later in this same
					// onCreate, before a click can be delivered.
					unitEditPagerAdapter.setPartyRemoveMode();
					ToastUtil.showToast(getResources().getString(R.string.party_remove));
				}
			});
		}

		// ユニット編集の設定
		setUnitEditDtoList();

		// チュートリアルダイアログ
		TutorialUtil.showTutorialDialog(this, 8, 0, R.string.tutorial_8);
	}

//================================================================================
// UnitInfo
//================================================================================

	// ユニット編集の設定
	private void setUnitEditDtoList() {
		// 条件作成
		ConditionDto conditionDto = new ConditionDto();
		conditionDto.isGeneralJoin = true;
		conditionDto.generalIdList = new ArrayList<Integer>();
		conditionDto.generalIdList.add(1);
		conditionDto.generalIdList.add(2);
		conditionDto.generalIdList.add(3);
		conditionDto.generalIdList.add(4);
		conditionDto.generalIdList.add(5);

		// Index i holds party i+1, which matches ViewPager position i.
		unitEditDtoList = new ArrayList<UnitEditDto>();
		unitEditDtoList.add(getUnitEditDto(1));
		unitEditDtoList.add(getUnitEditDto(2));
		unitEditDtoList.add(getUnitEditDto(3));
		unitEditDtoList.add(getUnitEditDto(4));
		unitEditDtoList.add(getUnitEditDto(5));

		// アダプタにセット
		unitEditPagerAdapter = new UnitEditPagerAdapter(this, unitEditDtoList, new CommonListener() {
			@Override
			public void callback(Object... args) {
				setUnitEditDtoList();
			}
		});
		vpMain.setAdapter(unitEditPagerAdapter);
		// actPartyNo counts from 1 and pages from 0. For example, active party 3 opens page 2.
		vpMain.setCurrentItem(Global.tUserDto.actPartyNo - 1);

		// ページャーの表示
		setPager(Global.tUserDto.actPartyNo - 1);

		// ページチェンジ設定
		vpMain.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// The early return skips the database write when the selected page already matches the
			// active party.
			@Override
			public void onPageSelected(int position) {
				// ページャーの表示
				setPager(position);

				// ユーザーの更新
				if (Global.tUserDto.actPartyNo == position + 1)
					return ;

				// グローバルの更新
				Global.tUserDto.actPartyNo = position + 1;

				// ユーザーを保存
				TUserDao tUserDao = new TUserDao(getApplicationContext());
				// The update DTO carries only userId and actPartyNo, the values this change needs.
				TUserDto tUserDto = new TUserDto();
				tUserDto.userId = Global.tUserDto.userId;
				tUserDto.actPartyNo = Global.tUserDto.actPartyNo;
				tUserDao.update(null, tUserDto);
			}
		});
	}

	// ページャーの表示
	private void setPager(int position) {
		// Only the view matching the position gets the "on" drawable. A position outside 0–4
		// leaves all five views off.
		vwPager1.setBackgroundResource(position == 0 ? R.drawable.back_unit_edit_pager_on : R.drawable.back_unit_edit_pager_off);
		vwPager2.setBackgroundResource(position == 1 ? R.drawable.back_unit_edit_pager_on : R.drawable.back_unit_edit_pager_off);
		vwPager3.setBackgroundResource(position == 2 ? R.drawable.back_unit_edit_pager_on : R.drawable.back_unit_edit_pager_off);
		vwPager4.setBackgroundResource(position == 3 ? R.drawable.back_unit_edit_pager_on : R.drawable.back_unit_edit_pager_off);
		vwPager5.setBackgroundResource(position == 4 ? R.drawable.back_unit_edit_pager_on : R.drawable.back_unit_edit_pager_off);
	}

	// ユニット読込(ユニット編集dto単位)
	private UnitEditDto getUnitEditDto(int partyNo) {
		UnitEditDto unitEditDto = new UnitEditDto();

		List<UnitDto> unitDtoList = UnitStatusUtil.getAllyUnitList(getApplicationContext(), partyNo, null, true, 0, 0);
		for (UnitDto unitDto : unitDtoList) {
			// Units with sort 1–4 fill the slot of the same number. Other sort values are dropped,
			// empty slots stay null, and a repeated sort value overwrites the earlier unit.
			switch (unitDto.tPartyDto.sort) {
				case 1: unitEditDto.unitDto1 = unitDto; break;
				case 2: unitEditDto.unitDto2 = unitDto; break;
				case 3: unitEditDto.unitDto3 = unitDto; break;
				case 4: unitEditDto.unitDto4 = unitDto; break;
			}
		}

		return unitEditDto;
	}

//================================================================================
// Event
//================================================================================

	// 他画面から結果が返ってきた場合の再設定
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1000 with RESULT_OK triggers a reload; any other result leaves the current
		// pages as they are.
		if (requestCode == 1000 && resultCode == RESULT_OK)
			setUnitEditDtoList();
	}

}
