/*
 * Lists the user's plates in one of two modes, chosen by whether equipDto is null. With no
 * equipment given, tapping rows toggles their isSelect flag. The sell button then totals a price,
 * asks for confirmation, deletes the selected plates and credits the coins in one transaction,
 * then reloads the list. With equipment given, tapping a plate asks to set it into slot slotNo for
 * a coin fee. After confirmation one transaction writes the slot, takes the coins and deletes the
 * plate; the new values are then copied into equipDto and Global.tUserDto, and the dialog closes
 * and calls the listener. The fields sellTotal, plateDtoList and actionDialog are shared by the
 * click handlers. A tutorial may be queued after the first layout.
 */
package com.nordemex.plex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.PlateListAdapter;
import com.nordemex.plex.dao.entity.TEquipDao;
import com.nordemex.plex.dao.entity.TPlateDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dto.EquipDto;
import com.nordemex.plex.dto.PlateDto;
import com.nordemex.plex.dto.entity.TEquipDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;
import com.nordemex.plex.util.TutorialUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * プレートリストダイアログ
 */
public class PlateListDialog extends Dialog {

	/**
	 * Computed on each sell press and read by the confirm handler; reset to 0 after a sale.
	 */
	private int sellTotal = 0;
	private PlateListAdapter plateListAdapter;
	private List<PlateDto> plateDtoList;
	private Context context;
	/**
	 * The one confirmation dialog for both modes; checking isShowing stops a second one from
	 * opening over it.
	 */
	private ActionDialog actionDialog;
	private RelativeLayout root;
	/**
	 * Created on the constructing thread and used to post the tutorial outside the layout
	 * callback.
	 */
	private Handler handler = new Handler();

	//-----------------------------------------------------------
	// プレートリストダイアログ
	//-----------------------------------------------------------
	public PlateListDialog(final Activity activity, final EquipDto equipDto, final int slotNo, final CommonListener commonListener) {
		super(activity, R.style.theme_dialog_2);
		this.context = activity.getApplicationContext();

		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_plate_list);

		root = (RelativeLayout)findViewById(R.id.root);
		root.setLayoutParams(new FrameLayout.LayoutParams(Global.width, Global.height));
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		CommonUtil.setFontSegText(root, R.id.txt_header_title, "PLATE");
		findViewById(R.id.crd_main).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale));
		findViewById(R.id.ll_dialog_back_1).startAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
		findViewById(R.id.ll_dialog_back_3).startAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));

		final ListView lstMain = (ListView)findViewById(R.id.lst_main);

		lstMain.setOverScrollMode(View.OVER_SCROLL_NEVER);

		LayoutInflater inflater = activity.getLayoutInflater();
		final View listLayout = inflater.inflate(R.layout.inc_list_footer, null);
		lstMain.addFooterView(listLayout);

		final TPlateDao tPlateDao = new TPlateDao(context);

		final LinearLayout sellLayout = (LinearLayout)findViewById(R.id.ll_sell);
		// A null equipDto means sell mode; otherwise the dialog picks a plate for one slot.
		if(equipDto == null) {
			sellLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundUtil.button();

	        		if(actionDialog != null && actionDialog.isShowing()) return;

					// Reset before summing so repeated presses do not add onto an earlier total.
					sellTotal = 0;

	        		for(PlateDto plateDto : plateDtoList) {
						if(plateDto.isSelect) {
							// Price per plate is rank times sp times skill level times 10. For
							// example, rank 2, sp 3 and level 4 give 2*3*4*10 = 240 G.
							sellTotal += plateDto.getRank() * plateDto.getSp() * plateDto.tPlateDto.skillLv * 10;
						}
        			}

	        		// With nothing selected the total is 0 and no confirmation is shown.
	        		if(sellTotal == 0) return;

	        		actionDialog = new ActionDialog(activity);
	        		actionDialog.setMsg(context.getResources().getString(R.string.plate_sell) + "\n\n+" + sellTotal + " G");
	        		actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
	        			@Override
	        			public void onClick(View view) {
	        				SQLiteDatabase db = DBConnection.getInstance(context).getWritableDatabase("DB_KEY_PLACEHOLDER");
            				try {
            					db.beginTransaction();

        		        		// Walks the same list whose isSelect flags were set by row taps.
        		        		for(PlateDto plateDto : plateDtoList) {
        							if(plateDto.isSelect) {
        								tPlateDao.delete(db, plateDto.tPlateDto.plateId);	///プレートレコード削除
        							}
        		        		}

        						////ユーザレコード更新
        		        		TUserDao tUserDao = new TUserDao(context);

        		    			// Only userId, coin and totalCoin are set. For example, coin 1000
        		    			// with a 240 G sale is written as 1240, and totalCoin grows by the
        		    			// same amount.
        		    			TUserDto userDto = new TUserDto();
        		    			userDto.userId = Global.tUserDto.userId;
        		    			userDto.coin = Global.tUserDto.coin + sellTotal;
        		    			userDto.totalCoin = Global.tUserDto.totalCoin + sellTotal;
        		    			tUserDao.update(db, userDto);

        		    			db.setTransactionSuccessful();

        		    			///アプリ側に保持するユーザ情報も更新
        						Global.tUserDto.coin = userDto.coin;
        						// Global is changed only after setTransactionSuccessful, so it
        						// does not run ahead of the committed row.
        						Global.tUserDto.totalCoin = userDto.totalCoin;

        		    			sellTotal = 0;

        		    			// Re-queried inside the still-open transaction, so the deleted
        		    			// plates drop out of the list.
        		    			plateDtoList = tPlateDao.selectList(db, null);//更新後のプレートリストを取得
        		    			// A new adapter is needed because the list reference changed. The
        		    			// item click handler reads the field, so it sees the new list too.
        		    			plateListAdapter = new PlateListAdapter(context, R.layout.lst_plate, plateDtoList);
        		    			lstMain.setAdapter(plateListAdapter);
        		    			plateListAdapter.notifyDataSetChanged();

        		    			actionDialog.dismiss();
            				}catch(Exception ex) {
            					ex.printStackTrace();
            				}finally {
            					db.endTransaction();
            				}
	        			}
	        		});

	        		actionDialog.show();
				}
			});
		}else {
			// INVISIBLE rather than GONE, so the sell button's space stays in the layout.
			sellLayout.setVisibility(android.view.View.INVISIBLE);
		}

		//-----------------------------------------------------------
		// プレートデータの作成
		//-----------------------------------------------------------
		plateDtoList = tPlateDao.selectList(null, null);

		plateListAdapter = new PlateListAdapter(context, R.layout.lst_plate, plateDtoList);
		lstMain.setAdapter(plateListAdapter);
		lstMain.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Ignores taps on the footer, which sits at index plateDtoList.size().
				if(plateDtoList.size() == position) {
					return;
				}

				//-----------------------------------------------------------
				// プレート選択時
				//-----------------------------------------------------------
				final PlateDto plateDto = plateDtoList.get(position);

        		if(equipDto == null) {
        			// Sell mode only marks the row; nothing is written until the sell button is
        			// confirmed.
        			plateDto.isSelect = !plateDto.isSelect;
        			plateListAdapter.notifyDataSetChanged();
        		}else {
            		if(actionDialog != null && actionDialog.isShowing()) return;

            		int price;

            		// The fee rises with the slot: slot 1 costs 100, slot 2 costs 1000, and any
            		// other value costs 10000.
            		if(slotNo == 1) {
            			price = 100;
            		}else if(slotNo == 2) {
            			price = 1000;
            		}else {
            			price = 10000;
            		}

            		// A final copy so the confirm handler's inner class can read the fee.
            		final int coin = price;

            		actionDialog = new ActionDialog(activity);
            		actionDialog.setMsg(plateDto.getName() + " LV" + plateDto.tPlateDto.skillLv + "\n\n" + context.getResources().getString(R.string.plate_equip) + CommonUtil.getNumberFormatComma(price));
            		actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View view) {
                			// Checked before any database work. For example, 900 coins against the
                			// slot-2 fee of 1000 gives -100, so a toast is shown and nothing
                			// changes.
                			if(Global.tUserDto.coin - coin < 0) {
                				ToastUtil.showToast(PlateListDialog.this.getContext().getResources().getString(R.string.short_coin));
                				return;
                			}

            				SQLiteDatabase db = DBConnection.getInstance(context).getWritableDatabase("DB_KEY_PLACEHOLDER");
            				try {
                    			db.beginTransaction();

                				//-----------------------------------------------------------
                				// プレートをスロット1～3にセット
                				//-----------------------------------------------------------
                    			TEquipDao tEquipDao = new TEquipDao(context);

                    			//-----------------------------------------------------------
                    			// 装備を更新
                    			//-----------------------------------------------------------
                    			TEquipDto updateDto = new TEquipDto();
                    			// Only equipId and the chosen slot's skill fields are set on the
                    			// update DTO.
                    			updateDto.equipId = equipDto.tEquipDto.equipId;

                    			if(slotNo == 1) {
                    				updateDto.skillId1 = plateDto.skillId;
                    				updateDto.skillType1 = plateDto.skillType;
                    				updateDto.lv1 = plateDto.skillLv;
                    			}else if(slotNo == 2) {
                    				updateDto.skillId2 = plateDto.skillId;
                    				updateDto.skillType2 = plateDto.skillType;
                    				updateDto.lv2 = plateDto.skillLv;
                    			}else if(slotNo == 3) {
                    				updateDto.skillId3 = plateDto.skillId;
                    				updateDto.skillType3 = plateDto.skillType;
                    				updateDto.lv3 = plateDto.skillLv;
                    			}

                    			// The slot write, the coin deduction and the plate deletion below
                    			// all sit in this one transaction.
                    			tEquipDao.update(db, updateDto);

                    			//-----------------------------------------------------------
                    			// お金を減らす
                    			//-----------------------------------------------------------
                    			TUserDao tUserDao = new TUserDao(getContext());

                    			TUserDto userDto = new TUserDto();
                    			userDto.userId = Global.tUserDto.userId;
                    			// The new balance is computed from Global.tUserDto, so that cached
                    			// value must be current.
                    			userDto.coin = Global.tUserDto.coin - coin;
                    			tUserDao.update(db, userDto);

                    			//---------------------------------------------
                    			// プレートを減らす
                    			//---------------------------------------------
                    			TPlateDao tPlateDao = new TPlateDao(context);
                    			// Setting a plate uses it up, so its row is deleted.
                    			tPlateDao.delete(db, plateDto.tPlateDto.plateId);

                    			db.setTransactionSuccessful();

        						// Global and equipDto are changed only after the transaction is
        						// marked successful.
        						Global.tUserDto.coin -= coin;

        						// Copies the new slot into the caller's equipDto so the caller
        						// sees it without reloading.
        						if(slotNo == 1) {
        							equipDto.tEquipDto.skillId1 = plateDto.skillId;
            						equipDto.tEquipDto.skillType1 = plateDto.skillType;
            						equipDto.tEquipDto.lv1 = plateDto.skillLv;
                    			}else if(slotNo == 2) {
                    				equipDto.tEquipDto.skillId2 = plateDto.skillId;
                    				equipDto.tEquipDto.skillType2 = plateDto.skillType;
                    				equipDto.tEquipDto.lv2 = plateDto.skillLv;
                    			}else if(slotNo == 3) {
                    				equipDto.tEquipDto.skillId3 = plateDto.skillId;
                    				equipDto.tEquipDto.skillType3 = plateDto.skillType;
                    				equipDto.tEquipDto.lv3 = plateDto.skillLv;
                    			}

                    			actionDialog.dismiss();
                    			// Closes the confirmation first and then this list.
                    			dismiss();

                    			// The listener is checked for null here, so this mode allows no
                    			// callback.
                    			if(commonListener != null) {
                    				commonListener.callback("");
                    			}
            				}catch(Exception ex) {
            					ex.printStackTrace();
            				}finally {
            					// Ends the transaction; it is committed only if
            					// setTransactionSuccessful was reached, and otherwise rolled back.
            					db.endTransaction();
            				}
            			}
            		});

            		actionDialog.show();
        		}
			}
		});

		//-----------------------------------------------------------
		// クローズボタン押下時
		//-----------------------------------------------------------
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundUtil.button();
				dismiss();
			}
		});

		//-----------------------------------------------------------
		// チュートリアル判定
		//-----------------------------------------------------------
		if(TutorialUtil.checkShowTutorial(context, 12)) {
			// Waits for the first layout pass so the tutorial opens over a laid-out dialog.
			root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Posting the tutorial defers opening it until after the layout callback
					// returns.
					handler.post(new Runnable() {
						@Override
						public void run() {
							TutorialUtil.showTutorialDialog(activity, 12, R.drawable.tutorial_12, R.string.tutorial_12);
						}
					});

					// The listener removes itself, so the tutorial is queued at most once for this
					// dialog.
					root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        }
		    });
		}
    }
}
