/*
 * Builds the bond list. For each unit match row it collects the member unit ids, takes the level
 * of each member that has a tUnitDto, and sums them. A bond holds when every member has a nonzero
 * level and the sum reaches 50 per member. The rows feed BondListAdapter, and the home button
 * returns to HomeActivity.
 */
package com.nordemex.plex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.BondListAdapter;
import com.nordemex.plex.dao.entity.MUnitMatchDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.UnitMatchDto;
import com.nordemex.plex.dto.entity.MUnitMatchDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.TutorialUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 絆画面
 *
 */
public class BondActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
		if (!isCache()) return;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_bond);
		
		root = (RelativeLayout)findViewById(R.id.root);
		
		CommonUtil.setFontSegText(root, R.id.txt_header_title, "BOND");
		
		ListView lstMain = (ListView)this.findViewById(R.id.lst_main);
		lstMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lstMain.addFooterView(getLayoutInflater().inflate(R.layout.inc_list_footer, null));
		
        TUnitDao tUnitDao = new TUnitDao(getApplicationContext());
        MUnitMatchDao mUnitMatchDao = new MUnitMatchDao(getApplicationContext());
        
        List<UnitDto> unitDtoList = tUnitDao.selectUnitList(null, 1);
        List<MUnitMatchDto> mUnitMatchDtoList = mUnitMatchDao.selectList(null);
		
		List<UnitMatchDto> unitMatchDtoList = new ArrayList<UnitMatchDto>();
		int count;
		int lv;
		boolean isBond;
		
		for(MUnitMatchDto mUnitMatchDto : mUnitMatchDtoList) {
			UnitMatchDto unitMatchDto = new UnitMatchDto();
			unitMatchDto.mUnitMatchDto = mUnitMatchDto;
			
			// キャラ別のレベルを抽出
			Map<Integer, Integer> m = new HashMap<Integer, Integer>();
			// m is keyed by unit id and starts each member at level 0; ids of 0 or less are empty
			// slots and are left out, and a repeated id collapses into one key.
			if (mUnitMatchDto.unitId1 > 0) m.put(mUnitMatchDto.unitId1, 0);
			if (mUnitMatchDto.unitId2 > 0) m.put(mUnitMatchDto.unitId2, 0);
			if (mUnitMatchDto.unitId3 > 0) m.put(mUnitMatchDto.unitId3, 0);
			if (mUnitMatchDto.unitId4 > 0) m.put(mUnitMatchDto.unitId4, 0);
			if (mUnitMatchDto.unitId5 > 0) m.put(mUnitMatchDto.unitId5, 0);
			
			for(UnitDto unitDto : unitDtoList) {
				Integer tmp = m.get(unitDto.mUnitDto.unitId);
				// Units outside this row, or without a tUnitDto, leave the member's level at 0.
				if (tmp == null) continue;
				if (unitDto.tUnitDto == null) continue;
				
				m.put(unitDto.mUnitDto.unitId, unitDto.tUnitDto.lv);
				
				// unitMatchDto.unitIdN is set only for members found with a tUnitDto and stays
				// unset for the others.
				if (mUnitMatchDto.unitId1.intValue() == unitDto.mUnitDto.unitId.intValue()) unitMatchDto.unitId1 = unitDto.mUnitDto.unitId;
				if (mUnitMatchDto.unitId2.intValue() == unitDto.mUnitDto.unitId.intValue()) unitMatchDto.unitId2 = unitDto.mUnitDto.unitId;
				if (mUnitMatchDto.unitId3.intValue() == unitDto.mUnitDto.unitId.intValue()) unitMatchDto.unitId3 = unitDto.mUnitDto.unitId;
				if (mUnitMatchDto.unitId4.intValue() == unitDto.mUnitDto.unitId.intValue()) unitMatchDto.unitId4 = unitDto.mUnitDto.unitId;
				if (mUnitMatchDto.unitId5.intValue() == unitDto.mUnitDto.unitId.intValue()) unitMatchDto.unitId5 = unitDto.mUnitDto.unitId;
			}
			
			count = 0;
			lv = 0;
			isBond = true;
			
			// count is the number of distinct member ids and lv the sum of their levels; any
			// member still at 0 makes isBond false.
			for(Map.Entry<Integer, Integer> entry : m.entrySet()) {
				if (entry.getValue() == 0) isBond = false;
				count++;
				lv = lv + entry.getValue();
			}
			
			unitMatchDto.count = count;
			unitMatchDto.lv = lv;

			// 絆成立判定
			if (isBond) {
				// For example, three members at levels 60, 50 and 40 give lv 150, which is at
				// least 50 × 3, so the bond holds; at 60, 50 and 30 it does not.
				if (lv >= 50 * count) {
					unitMatchDto.isBond = true;
				}
			}

			unitMatchDtoList.add(unitMatchDto);
		}
		
		lstMain.setAdapter(new BondListAdapter(getApplicationContext(), R.layout.lst_bond, unitMatchDtoList));
		
		// TOPに戻る
		Button btnTop = (Button)this.findViewById(R.id.btn_home);
		btnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				Intent intent = new Intent(BondActivity.this, HomeActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing HomeActivity and removes the
				// activities above it, rather than stacking a new instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				BondActivity.this.startActivity(intent);
				BondActivity.this.finish();
			}
		});

		/**
		 * チュートリアル
		 * 
		 */
		TutorialUtil.showTutorialDialog(this, 15, 0, R.string.tutorial_15);
	}
}
