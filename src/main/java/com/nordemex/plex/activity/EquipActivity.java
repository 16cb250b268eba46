/*
 * Shows the user's equipment in a grid, with the coin balance in the header. Tapping a filled cell
 * opens EquipDialog, and its callback redraws the grid and the coins. The plate button opens
 * PlateListDialog, which refreshes the coins when it is dismissed. Every coin update reads
 * Global.tUserDto.coin and appends " G".
 */
package com.nordemex.plex.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.EquipGridAdapter;
import com.nordemex.plex.dao.entity.TEquipDao;
import com.nordemex.plex.dialog.EquipDialog;
import com.nordemex.plex.dialog.PlateListDialog;
import com.nordemex.plex.dto.EquipDto;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

import java.util.List;

public class EquipActivity extends BaseActivity {
	private TextView txtHeaderOption;
	private GridView grdMain;

	private List<EquipDto> equipDtoList;
	private EquipGridAdapter equipGridAdapter;
	private TEquipDao tEquipDao;
	private EquipDialog equipDialog;
	private PlateListDialog plateListDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isCache()) { return; }
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_equip);
		root = (RelativeLayout) findViewById(R.id.root);

		CommonUtil.setFontSegText(root, R.id.txt_header_title, "ITEM");

		txtHeaderOption = CommonUtil.getFontSegTextView(root, R.id.txt_header_option);

		// Renders the balance as coin + " G". For example, 1500 becomes "1500 G".
		txtHeaderOption.setText(Global.tUserDto.coin.toString() + " G");

		grdMain = (GridView) findViewById(R.id.grd_main);
		grdMain.setOverScrollMode(View.OVER_SCROLL_NEVER);

		tEquipDao = new TEquipDao(getApplicationContext());
		equipDtoList = tEquipDao.selectList(null, null);
		// Four empty entries are appended after the loaded items, so 9 items give 13 cells. Their
		// null tEquipDto makes taps on them do nothing.
		equipDtoList.add(new EquipDto());
		equipDtoList.add(new EquipDto());
		equipDtoList.add(new EquipDto());
		equipDtoList.add(new EquipDto());
		equipGridAdapter = new EquipGridAdapter(getApplicationContext(), R.layout.grd_equip, equipDtoList);
		grdMain.setAdapter(equipGridAdapter);
		grdMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EquipDto equipDto = equipDtoList.get(position);
				if (equipDto.tEquipDto == null) { return; }

				// Only one equipment dialog can be open at a time, and taps while it is showing
				// are ignored.
				if (equipDialog == null || !equipDialog.isShowing()) {
					equipDialog = new EquipDialog(EquipActivity.this, equipDto, false, null, 0,
						new CommonListener() {
							@Override
							public void callback(Object... params) {
								// The callback redraws the grid from the same list and rereads
								// coin from Global.tUserDto.
								equipGridAdapter.notifyDataSetChanged();
								txtHeaderOption.setText(Global.tUserDto.coin.toString() + " G");
							}
						}
					);
					equipDialog.show();
				}
			}
		});

		findViewById(R.id.ll_plate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				// A second tap while the plate dialog is open is ignored.
				if (plateListDialog != null && plateListDialog.isShowing()) { return; }
				plateListDialog = new PlateListDialog(EquipActivity.this, null, 0, null);
				// The coins refresh on any dismissal, however the dialog is closed.
				plateListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						txtHeaderOption.setText(Global.tUserDto.coin.toString() + " G");
					}
				});
				plateListDialog.show();
			}
		});
	}
}
