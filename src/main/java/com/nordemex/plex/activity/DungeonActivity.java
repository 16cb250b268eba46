/*
 * Runs the dungeon entry screen from the saved dungeon record. Start builds a dungeon party if
 * none is saved, then launches BattleActivity with a stage built in memory and closes itself.
 * Restart is shown when the record's status is 2. It deletes the dungeon units and sets wave and
 * status back to 1 inside a database transaction. Both click handlers share the tDungeonDto loaded
 * in onCreate, which restart updates in place.
 */
package com.nordemex.plex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.UnitDao;
import com.nordemex.plex.dao.entity.TDungeonDao;
import com.nordemex.plex.dao.entity.TDungeonUnitDao;
import com.nordemex.plex.dto.ConditionDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MStageDto;
import com.nordemex.plex.dto.entity.TDungeonDto;
import com.nordemex.plex.dto.entity.TDungeonUnitDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.UnitStatusUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DungeonActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isCache()) { return; }
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_dungeon);
		root = (RelativeLayout) findViewById(R.id.root);

		CommonUtil.setFontSegText(root, R.id.txt_header_title, "DUNGEON");

		final TDungeonDao tDungeonDao = new TDungeonDao(getApplicationContext());
		// Loaded once. Both click handlers capture it, and restart changes its wave and status so
		// that a later start sees the reset values.
		final TDungeonDto tDungeonDto = tDungeonDao.select(null);

		Button btnStart = (Button) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TDungeonUnitDao tDungeonUnitDao = new TDungeonUnitDao(getApplicationContext());

				List<TDungeonUnitDto> tDungeonUnitDtoList = tDungeonUnitDao.selectAll(null);

				// The active party is copied only when no dungeon unit rows exist. Otherwise the
				// saved rows are used as they are.
				if (tDungeonUnitDtoList.size() == 0) {
					UnitDao unitDao = new UnitDao(getApplicationContext());
					ConditionDto conditionDto = new ConditionDto();
					conditionDto.secGeneralId = Global.tUserDto.actPartyNo;
					conditionDto.isGeneralJoin = true;

					List<UnitDto> unitDtoList = unitDao.selectAllyUnitList(null, conditionDto);

					for (UnitDto unitDto : unitDtoList) {
						TDungeonUnitDto tDungeonUnitDto = new TDungeonUnitDto();
						tDungeonUnitDto.unitId = unitDto.tUnitDto.unitId;
						// The dungeon level is lv/5 + 1 plus limitCnt times 1, 3 or 5 by rank. For
						// example, lv 23, limitCnt 2 and rank 3 give 4 + 1 + 6 = 11. A rank
						// outside 1 to 4 skips this switch, and lv is not set here.
						switch (unitDto.mUnitDto.rank) {
							case 1:
							case 2:
								tDungeonUnitDto.lv = ((unitDto.tUnitDto.lv / 5) + 1) + (unitDto.tUnitDto.limitCnt * 1);
								break;
							case 3:
								tDungeonUnitDto.lv = ((unitDto.tUnitDto.lv / 5) + 1) + (unitDto.tUnitDto.limitCnt * 3);
								break;
							case 4:
								tDungeonUnitDto.lv = ((unitDto.tUnitDto.lv / 5) + 1) + (unitDto.tUnitDto.limitCnt * 5);
								break;
						}
						// hp and maxHp, and likewise ap and maxAp, both start from the unit's
						// current values, so each copied unit starts full.
						tDungeonUnitDto.hp = unitDto.tUnitDto.hp;
						tDungeonUnitDto.maxHp = unitDto.tUnitDto.hp;
						tDungeonUnitDto.ap = unitDto.tUnitDto.ap;
						tDungeonUnitDto.maxAp = unitDto.tUnitDto.ap;
						tDungeonUnitDto.pAtk = unitDto.tUnitDto.pAtk;
						tDungeonUnitDto.mAtk = unitDto.tUnitDto.mAtk;
						tDungeonUnitDto.pDef = unitDto.tUnitDto.pDef;
						tDungeonUnitDto.mDef = unitDto.tUnitDto.mDef;
						tDungeonUnitDto.hit = unitDto.tUnitDto.hit;
						tDungeonUnitDto.avd = unitDto.tUnitDto.avd;
						tDungeonUnitDto.crt = unitDto.tUnitDto.crt;
						tDungeonUnitDto.assistFlg = unitDto.tPartyDto.assistFlg;
						tDungeonUnitDto.sort = unitDto.tPartyDto.sort;

						// Applies lv - 1 level-up steps on top of the copied stats. For example,
						// lv 11 gives 10 steps, and lv 1 gives none.
						if (tDungeonUnitDto.lv > 1) {
							UnitStatusUtil.setDungeonUnitLvup(tDungeonUnitDto, unitDto.mUnitDto, (tDungeonUnitDto.lv - 1));
						}
						tDungeonUnitDao.insert(null, tDungeonUnitDto);
					}
				}

				StageInfoDto stageInfoDto = new StageInfoDto();
				stageInfoDto.battleType = Constant.BATTLE_TYPE_DUNGEON;
				stageInfoDto.mStageDto = new MStageDto();
				stageInfoDto.mStageDto.stageId = 0;
				stageInfoDto.mStageDto.stageType = 1;
				stageInfoDto.mStageDto.clearType = 1;
				stageInfoDto.mStageDto.patternId = 73;
				stageInfoDto.mStageDto.retryFlg = 0;
				// From wave 20 onward the battle allows 300 turns, and before that 200. For
				// example, wave 19 gives 200 and wave 20 gives 300.
				stageInfoDto.mStageDto.turnCnt = tDungeonDto.wave >= 20 ? 300 : 200;

				Intent intent = new Intent(getApplicationContext(), BattleActivity.class);
				intent.putExtra("ARG_STAGE_INFO_DTO", stageInfoDto);
				startActivity(intent);
				// finish() removes this screen, so leaving the battle does not return here.
				finish();
			}
		});

		final Button btnRestart = (Button) findViewById(R.id.btn_restart);
		// Only a status of 2 makes restart visible here. Other statuses leave the layout's own
		// visibility.
		if (tDungeonDto.status == 2) {
			btnRestart.setVisibility(View.VISIBLE);
		}
		btnRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SQLiteDatabase db = DBConnection.getInstance(getApplicationContext()).getWritableDatabase("YOUR_DB_PASSWORD");

				try {
					// The unit delete and the record update sit between beginTransaction and
					// endTransaction. setTransactionSuccessful is reached only when both succeed,
					// so a throw ends the transaction without marking it successful.
					db.beginTransaction();

					TDungeonUnitDao tDungeonUnitDao = new TDungeonUnitDao(getApplicationContext());
					tDungeonUnitDao.delete(null);

					TDungeonDto updateDto = new TDungeonDto();
					// Resets the record with dungeonId 1 to wave 1 and status 1.
					updateDto.dungeonId = 1;
					updateDto.wave = 1;
					updateDto.status = 1;

					tDungeonDao.update(null, updateDto);
					db.setTransactionSuccessful();

					// The captured copy is changed only after the transaction is marked
					// successful, so start uses wave 1 (200 turns) without reloading.
					tDungeonDto.wave = 1;
					tDungeonDto.status = 1;

					btnRestart.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		});
	}
}
