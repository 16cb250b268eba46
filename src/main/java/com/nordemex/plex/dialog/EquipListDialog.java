/*
 * Lists all stored equipment in a grid so the player can pick one for a given unit slot. The list
 * is loaded from TEquipDao and padded with four blank entries before it goes to EquipGridAdapter.
 * Tapping a stored entry opens EquipDialog in unit-detail mode with the same unit and slot number.
 * When that dialog reports a change, the list is reloaded, a new adapter is built, and the
 * caller's listener is notified.
 */
package com.nordemex.plex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.EquipGridAdapter;
import com.nordemex.plex.dao.entity.TEquipDao;
import com.nordemex.plex.dto.EquipDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

import java.util.List;

// Dialog
public class EquipListDialog extends Dialog{

	// Context
	private Context			context;

	// Dialog
	private EquipDialog		equipDialog;

	// View
	private RelativeLayout		root;

	// List
	private List<EquipDto>		equipDtoList;
	/**
	 * The adapter is rebuilt from scratch after each change rather than updated in place.
	 */
	private EquipGridAdapter	equipGridAdapter;

	/**
	 * unitDto and equipNo are only passed through to EquipDialog. commonListener is called without
	 * a null check, so callers must supply one.
	 */
	public EquipListDialog(final Activity activity,final UnitDto unitDto,final int equipNo,final CommonListener commonListener) {
		super(activity,R.style.theme_dialog_2);
		this.context	= activity.getApplicationContext();
		//
		this.getWindow().setGravity(Gravity.CENTER);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dlg_equip_list);
		//
		this.root = (RelativeLayout)this.findViewById(R.id.root);
		this.root.setLayoutParams(new FrameLayout.LayoutParams(Global.width,Global.height));
		this.root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EquipListDialog.this.dismiss();
			}
		});
		CommonUtil.setFontSegText(this.root,R.id.txt_header_title, "EQUIP");
		this.findViewById(R.id.crd_main).startAnimation(AnimationUtils.loadAnimation(this.context,R.anim.scale));
		this.findViewById(R.id.ll_dialog_back_1).startAnimation(AnimationUtils.loadAnimation(this.context,R.anim.left_in));
		this.findViewById(R.id.ll_dialog_back_3).startAnimation(AnimationUtils.loadAnimation(this.context,R.anim.right_in));
		//
		final GridView grdMain = (GridView) findViewById(R.id.grd_main);
		grdMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
		final TEquipDao tEquipDao = new TEquipDao(context);
		// Both load sites use the same query and the same four-entry padding, so the grid keeps
		// the same shape after a reload.
		this.equipDtoList = tEquipDao.selectList(null,null);
		// Empty cells appended after the owned equipment
		this.equipDtoList.add(new EquipDto());
		this.equipDtoList.add(new EquipDto());
		this.equipDtoList.add(new EquipDto());
		this.equipDtoList.add(new EquipDto());
		this.equipGridAdapter = new EquipGridAdapter(context,R.layout.grd_equip,equipDtoList);
		grdMain.setAdapter(this.equipGridAdapter);
		grdMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
				EquipDto equipDto = EquipListDialog.this.equipDtoList.get(position);
				// A tap on an entry with no tEquipDto does nothing, so EquipDialog is only opened
				// for entries that carry one.
				if(equipDto.tEquipDto == null){
					return;
				}
				// Only one EquipDialog is opened at a time; taps while one is showing are ignored.
				if(EquipListDialog.this.equipDialog == null || !EquipListDialog.this.equipDialog.isShowing()){
					// Passing true opens the unit-detail mode, which shows the equip button and
					// disables the skill-row actions.
					EquipListDialog.this.equipDialog	= new EquipDialog(activity,equipDto,true,unitDto,equipNo,new CommonListener(){
						@Override
						public void callback(Object... params) {
							// 描画
							EquipListDialog.this.equipDtoList			= tEquipDao.selectList(null,null);
							EquipListDialog.this.equipDtoList.add(new EquipDto());
							EquipListDialog.this.equipDtoList.add(new EquipDto());
							EquipListDialog.this.equipDtoList.add(new EquipDto());
							EquipListDialog.this.equipDtoList.add(new EquipDto());
							EquipListDialog.this.equipGridAdapter		= new EquipGridAdapter(EquipListDialog.this.context,R.layout.grd_equip,EquipListDialog.this.equipDtoList);
							grdMain.setAdapter(EquipListDialog.this.equipGridAdapter);
							EquipListDialog.this.equipGridAdapter.notifyDataSetChanged();
							commonListener.callback("");
						}
					});
					EquipListDialog.this.equipDialog.show();
				}
			}
		});
		this.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundUtil.button();
				EquipListDialog.this.dismiss();
			}
		});
	}
}
