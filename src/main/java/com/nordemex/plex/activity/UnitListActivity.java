/*
 * Shows the player's units in a grid and lets one be picked. The intent extras choose what a tap
 * does: in edit mode it rewrites the active party's rows in one transaction, in fight mode it
 * returns the tapped unit, and otherwise it opens the unit's detail screen. A long press opens a
 * detail dialog instead. onResume reloads the list and pads it with three empty entries, and every
 * handler ignores entries without a tUnitDto.
 */
package com.nordemex.plex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.UnitGridAdapter;
import com.nordemex.plex.dao.entity.TPartyDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dialog.UnitDetailDialog;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.UnitEditDto;
import com.nordemex.plex.dto.entity.TPartyDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitStatusUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * ユニット一覧画面
 */
public class UnitListActivity extends BaseActivity {

	/**
	 * Party being edited, read from the intent. It is passed to every adapter and mutated in place
	 * by edit-mode taps before being written to the party table.
	 */
	private UnitEditDto unitEditDto;
	private GridView grdMain;
	/**
	 * Sort mode: 0 or 1. It indexes R.array.unit_sort_array for the label and is passed to
	 * selectUnitList as the ordering.
	 */
	private int sort = 0;
	/**
	 * Backs the grid, so adapter positions index straight into this list and it must be replaced
	 * together with the adapter.
	 */
	private List<UnitDto> unitDtoList;
	private UnitGridAdapter unitGridAdapter;

	private TUnitDao tUnitDao;
	private TPartyDao tPartyDao;


	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// When isCache() is false nothing is laid out and no listener or DAO is created.
		if (!isCache()) {
			return;
		}
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_unit_list);
		root = (RelativeLayout) findViewById(R.id.root);

		Intent intent = getIntent();

		// Edit and fight are checked in that order, so if both flags are set edit mode wins;
		// editSort is the party slot (1 to 4) to fill.
		final boolean isEdit = intent.getBooleanExtra("ARG_IS_EDIT", false);
		final int editSort = intent.getIntExtra("ARG_EDIT_SORT", 0);
		final boolean isAssist = intent.getBooleanExtra("ARG_IS_ASSIST", false);
		final boolean isFight = intent.getBooleanExtra("ARG_IS_FIGHT", false);

		unitEditDto = (UnitEditDto)intent.getSerializableExtra("ARG_UNIT_EDIT_DTO");

		// ヘッダータイトル設定
		CommonUtil.setFontSegText(root, R.id.txt_header_title, "UNIT");

		LinearLayout llSort = (LinearLayout) findViewById(R.id.ll_sort);
		final TextView textSort = (TextView) findViewById(R.id.txt_sort);
		textSort.setText(getResources().getStringArray(R.array.unit_sort_array)[sort]);

		llSort.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramAnonymousView) {

				// 押下音
				SoundUtil.button();

				// Toggles between the two sort modes: 0 becomes 1 and 1 becomes 0, while any other
				// value is left as is.
				switch (sort) {
				case 0:
					sort = 1;
					break;
				case 1:
					sort = 0;
					break;
				default:
					break;
				}
				textSort.setText(getResources().getStringArray(R.array.unit_sort_array)[sort]);
				// Reloads the units in the new order and attaches a fresh adapter so the grid
				// redraws with it.
				unitDtoList = tUnitDao.selectUnitList(null, sort);
				unitGridAdapter = new UnitGridAdapter(getApplicationContext(), R.layout.grd_unit, unitDtoList, unitEditDto);
				grdMain.setAdapter(unitGridAdapter);
				unitGridAdapter.notifyDataSetChanged();
			}
		});

		grdMain = (GridView) findViewById(R.id.grd_main);
		grdMain.setOverScrollMode(GridView.OVER_SCROLL_NEVER);

		tUnitDao = new TUnitDao(getApplicationContext());

		grdMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Entries with a null tUnitDto (such as the padding added in onResume) return
				// before any sound or action.
				UnitDto unitDto = unitDtoList.get(position);

				if (unitDto.tUnitDto == null) {
					return;
				}

				// 押下音
				SoundUtil.button();

				tPartyDao = new TPartyDao(getApplicationContext());

				if (isEdit) {	// 編成画面呼出の場合

					// 選択されたユニットをパーティ編成ユニットから除外
					if (unitEditDto.unitDto1 != null) {
						if (unitEditDto.unitDto1.tUnitDto.unitId.intValue() == unitDto.tUnitDto.unitId.intValue()) {
							unitEditDto.unitDto1 = null;
						} else if (unitEditDto.unitDto1.assistUnitDto != null) {
							if (unitEditDto.unitDto1.assistUnitDto.tUnitDto.unitId.intValue() == unitDto.tUnitDto.unitId.intValue()) {
								unitEditDto.unitDto1.assistUnitDto = null;
							}
						}
					}
					if (unitEditDto.unitDto2 != null) {
						if (unitEditDto.unitDto2.tUnitDto.unitId.intValue() == unitDto.tUnitDto.unitId.intValue()) {
							unitEditDto.unitDto2 = null;
						} else if (unitEditDto.unitDto2.assistUnitDto != null) {
							if (unitEditDto.unitDto2.assistUnitDto.tUnitDto.unitId.intValue() == unitDto.tUnitDto.unitId.intValue()) {
								unitEditDto.unitDto2.assistUnitDto = null;
							}
						}
					}
					if (unitEditDto.unitDto3 != null) {
						if (unitEditDto.unitDto3.tUnitDto.unitId.intValue() == unitDto.tUnitDto.unitId.intValue()) {
							unitEditDto.unitDto3 = null;
						} else if (unitEditDto.unitDto3.assistUnitDto != null) {
							if (unitEditDto.unitDto3.assistUnitDto.tUnitDto.unitId.intValue() == unitDto.tUnitDto.unitId.intValue()) {
								unitEditDto.unitDto3.assistUnitDto = null;
							}
						}
					}
					if (unitEditDto.unitDto4 != null) {
						if (unitEditDto.unitDto4.tUnitDto.unitId.intValue() == unitDto.tUnitDto.unitId.intValue()) {
							unitEditDto.unitDto4 = null;
						} else if (unitEditDto.unitDto4.assistUnitDto != null) {
							if (unitEditDto.unitDto4.assistUnitDto.tUnitDto.unitId.intValue() == unitDto.tUnitDto.unitId.intValue()) {
								unitEditDto.unitDto4.assistUnitDto = null;
							}
						}
					}

					// Only slots 1 to 4 are filled; any other editSort leaves the party with just
					// the removals above, which are still saved.
					switch(editSort) {
						case 1:
							if (unitEditDto.unitDto1 == null) {
								unitEditDto.unitDto1 = new UnitDto();
							}
							// An assist pick replaces assistUnitDto with a new UnitDto holding
							// only the unit id. A main pick replaces only tUnitDto, so an existing
							// assist in that slot is kept.
							if (isAssist) {
								unitEditDto.unitDto1.assistUnitDto = new UnitDto();
								unitEditDto.unitDto1.assistUnitDto.tUnitDto = new TUnitDto();
								unitEditDto.unitDto1.assistUnitDto.tUnitDto.unitId = unitDto.tUnitDto.unitId;
							} else {
								unitEditDto.unitDto1.tUnitDto = new TUnitDto();
								unitEditDto.unitDto1.tUnitDto.unitId = unitDto.tUnitDto.unitId;
							}
						break;
						case 2:
							if (unitEditDto.unitDto2 == null) {
								unitEditDto.unitDto2 = new UnitDto();
							}
							if (isAssist) {
								unitEditDto.unitDto2.assistUnitDto = new UnitDto();
								unitEditDto.unitDto2.assistUnitDto.tUnitDto = new TUnitDto();
								unitEditDto.unitDto2.assistUnitDto.tUnitDto.unitId = unitDto.tUnitDto.unitId;
							} else {
								unitEditDto.unitDto2.tUnitDto = new TUnitDto();
								unitEditDto.unitDto2.tUnitDto.unitId = unitDto.tUnitDto.unitId;
							}
						break;
						case 3:
							if (unitEditDto.unitDto3 == null) {
								unitEditDto.unitDto3 = new UnitDto();
							}
							if (isAssist) {
								unitEditDto.unitDto3.assistUnitDto = new UnitDto();
								unitEditDto.unitDto3.assistUnitDto.tUnitDto = new TUnitDto();
								unitEditDto.unitDto3.assistUnitDto.tUnitDto.unitId = unitDto.tUnitDto.unitId;
							} else {
								unitEditDto.unitDto3.tUnitDto = new TUnitDto();
								unitEditDto.unitDto3.tUnitDto.unitId = unitDto.tUnitDto.unitId;
							}
						break;
						case 4:
							if (unitEditDto.unitDto4 == null) {
								unitEditDto.unitDto4 = new UnitDto();
							}
							if (isAssist) {
								unitEditDto.unitDto4.assistUnitDto = new UnitDto();
								unitEditDto.unitDto4.assistUnitDto.tUnitDto = new TUnitDto();
								unitEditDto.unitDto4.assistUnitDto.tUnitDto.unitId = unitDto.tUnitDto.unitId;
							} else {
								unitEditDto.unitDto4.tUnitDto = new TUnitDto();
								unitEditDto.unitDto4.tUnitDto.unitId = unitDto.tUnitDto.unitId;
							}
						break;
						default:
						break;
					}

					// Deleting and reinserting share one transaction, so the party is replaced as
					// a whole or not at all.
					SQLiteDatabase database = DBConnection.getInstance(getApplicationContext()).getWritableDatabase("DB_PASSWORD_PLACEHOLDER");

					try {

						database.beginTransaction();

						// Clears every row of the active party number before the four slots are
						// written back.
						tPartyDao.delete(database, null, Global.tUserDto.actPartyNo);

						// 編成パーティテーブルの登録
						insertParty(database, unitEditDto.unitDto1, 1);
						insertParty(database, unitEditDto.unitDto2, 2);
						insertParty(database, unitEditDto.unitDto3, 3);
						insertParty(database, unitEditDto.unitDto4, 4);

						// Reached only if every insert succeeded. On an exception endTransaction
						// rolls back and the old party stays, but finishResult still runs.
						database.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						database.endTransaction();
					}

					// 編成画面にデータ渡して終了
					finishResult();
				} else if (isFight) {	// 戦闘画面呼び出し時
					// Returns the tapped unit to the caller without touching the database.
					finishFightResult(unitDto);
				} else {
					Intent intent = new Intent(getApplicationContext(), UnitDetailActivity.class);
					// The detail screen gets the id from mUnitDto, whereas the long-press dialog
					// uses tUnitDto's id.
					intent.putExtra("ARG_UNIT_ID", unitDto.mUnitDto.unitId);
					startActivity(intent);
				}
			}
		});

		grdMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				UnitDto unitDto = unitDtoList.get(position);

				// Returning true consumes the long press even for empty entries, so no click
				// follows it.
				if (unitDto.tUnitDto == null) {
					return true;
				}

				// Builds the unit's full status from its tUnitDto id for the read-only dialog; the
				// false argument is passed as is.
				UnitDto unitDtoParam = UnitStatusUtil.getAllyUnit(getApplicationContext(), unitDto.tUnitDto.unitId);

				final UnitDetailDialog unitDetailDialog = new UnitDetailDialog(UnitListActivity.this, unitDtoParam, false);
				unitDetailDialog.show();

				return true;
			}
		});

		// Opens the bond screen; it does not depend on the edit or fight flags.
		findViewById(R.id.btn_bond).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 押下音
				SoundUtil.button();

				Intent intent = new Intent(getApplicationContext(), BondActivity.class);

				startActivity(intent);
			}
		});
	}



	@Override
	public void onResume() {
		super.onResume();

		// Reloading here picks up changes made in screens opened from this one, such as the detail
		// screen.
		unitDtoList = tUnitDao.selectUnitList(null, sort);
		// Three empty entries pad the end of the grid. Their null tUnitDto makes taps and long
		// presses on them do nothing.
		unitDtoList.add(new UnitDto());
		unitDtoList.add(new UnitDto());
		unitDtoList.add(new UnitDto());

		unitGridAdapter = new UnitGridAdapter(getApplicationContext(), R.layout.grd_unit, unitDtoList, unitEditDto);
		grdMain.setAdapter(unitGridAdapter);
	}

	/**
	 * Writes up to two party rows for one slot, both numbered with the active party and the slot
	 * number in sort. The main unit gets assistFlg 0 and the assist unit gets 1. A null slot
	 * writes nothing; a slot with only an assist writes one row.
	 */
	private void insertParty(SQLiteDatabase database, UnitDto unitDto, int sort) {

		if (unitDto == null) {
			return;
		}

		if (unitDto.tUnitDto != null) {

			TPartyDto tPartyDto = new TPartyDto();
			tPartyDto.no = Global.tUserDto.actPartyNo;
			tPartyDto.unitId = unitDto.tUnitDto.unitId;
			tPartyDto.sort = sort;
			tPartyDto.assistFlg = 0;
			tPartyDao.insert(database, tPartyDto);
		}

		if (unitDto.assistUnitDto != null) {

			TPartyDto tPartyDto = new TPartyDto();
			tPartyDto.no = Global.tUserDto.actPartyNo;
			tPartyDto.unitId = unitDto.assistUnitDto.tUnitDto.unitId;
			tPartyDto.sort = sort;
			tPartyDto.assistFlg = 1;
			tPartyDao.insert(database, tPartyDto);
		}
	}

	/**
	 * データ返して終了
	 */
	private void finishResult() {
		// The result carries no extras; the new party is already in the party table.
		Intent intent = new Intent();
		this.setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 戦闘画面にデータ返して終了
	 */
	private void finishFightResult(UnitDto unitDto) {
		// The tapped UnitDto is put into the result under ARG_UNIT_DTO for the fight screen.
		Intent intent = new Intent();
		intent.putExtra("ARG_UNIT_DTO", unitDto);
		this.setResult(RESULT_OK, intent);
		finish();
	}
}
