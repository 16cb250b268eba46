/*
 * Shows one piece of equipment as a full-screen dialog with four skill rows and lets the player
 * act on it, changing both the encrypted database and the shared in-memory objects. Row 0 shows
 * the equipment's fixed skill; rows 1 to 3 show the equipment's own slots, each as a set skill, an
 * empty slot, or a locked slot. Opened in unit-detail mode, its equip button writes this equipment
 * into one slot of the given unit. Otherwise the rows are tappable: empty or filled slots open
 * PlateListDialog to choose a skill, and locked slots open ActionDialog to buy the next slot with
 * coins. Each change ends with the optional listener being told to refresh.
 */
package com.nordemex.plex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dao.entity.TEquipDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dto.EquipDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MPassiveSkillDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;
import com.nordemex.plex.dto.entity.TEquipDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SkillUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;
import com.nordemex.plex.util.TutorialUtil;

import net.sqlcipher.database.SQLiteDatabase;

// Dialog
public class EquipDialog extends Dialog{

	// Context
	private Context	context;

	// Activity
	private Activity activity;

	// EquipDto
	private EquipDto equipDto;

	// UnitDetail
	private boolean isUnitDetail;

	// CommonListener
	private CommonListener commonListener;

	// View
	private RelativeLayout	root;
	/**
	 * Rows 0 to 3 are kept as fields so the purchase and skill-choice handlers can redraw a single
	 * row later without rebuilding the dialog.
	 */
	private LinearLayout	llSkill0;
	private LinearLayout	llSkill1;
	private LinearLayout	llSkill2;
	private LinearLayout	llSkill3;
	/**
	 * Shows the player's coin total with a " G" suffix; it is rewritten after a slot purchase and
	 * after a skill choice.
	 */
	private TextView		txtHeaderOption;

	// Handler
	private Handler handler = new Handler();

	// Dialog
	private ActionDialog	actionDialog;
	/**
	 * Both child dialogs are held only so a tap while one is still showing returns early instead
	 * of stacking a second copy.
	 */
	private PlateListDialog	plateListDialog;

	/**
	 * unitDto and equipNo are read only by the equip-button handler in unit-detail mode; equipNo 1
	 * targets the unit's first equipment column, and any other value targets the second.
	 */
	public EquipDialog(final Activity activity,final EquipDto equipDto,boolean isUnitDetail,final UnitDto unitDto,final int equipNo,CommonListener commonListener) {
		super(activity,(isUnitDetail) ? R.style.theme_dialog_4 : R.style.theme_dialog_2);
		this.activity	= activity;
		this.context	= activity.getApplicationContext();
		//
		this.getWindow().setGravity(Gravity.CENTER);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Android only accepts a window feature request before content is set, so this call must
		// stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dlg_equip);
		//
		this.equipDto			= equipDto;
		this.isUnitDetail		= isUnitDetail;
		this.commonListener		= commonListener;
		this.root				= (RelativeLayout)this.findViewById(R.id.root);
		//
		this.root.setLayoutParams(new FrameLayout.LayoutParams(Global.width,Global.height));
		this.root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EquipDialog.this.dismiss();
			}
		});
		this.findViewById(R.id.crd_main).startAnimation(AnimationUtils.loadAnimation(this.context,R.anim.scale));
		this.findViewById(R.id.ll_dialog_back_1).startAnimation(AnimationUtils.loadAnimation(this.context,R.anim.left_in));
		this.findViewById(R.id.ll_dialog_back_3).startAnimation(AnimationUtils.loadAnimation(this.context,R.anim.right_in));
		final LinearLayout 	llEquip	= (LinearLayout)this.findViewById(R.id.ll_equip);
		final ScrollView	svMain	= (ScrollView)this.findViewById(R.id.sv_main);
		svMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Header
		CommonUtil.setFontSegText(this.root,R.id.txt_header_title, "EQUIP");
		CommonUtil.setFontHosoText(this.root,R.id.txt_name, equipDto.mEquipDto.name);
		this.txtHeaderOption	= CommonUtil.getFontSegTextView(this.root,R.id.txt_header_option);
		this.txtHeaderOption.setText(Global.tUserDto.coin + " G");
		// Parameter
		ImageView imgEquip		= (ImageView)this.findViewById(R.id.img_equip);
		ImageView imgEquipShadow= (ImageView)this.findViewById(R.id.img_equip_shadow);
		// The drawable key pads the id to three digits, e.g. equipId 7 gives "item_007"; the image
		// and its shadow use the same drawable.
		imgEquip.setImageResource(Global.drawableMap.get("item_" + String.format("%03d", equipDto.mEquipDto.equipId)));
		imgEquipShadow.setImageResource(Global.drawableMap.get("item_" + String.format("%03d", equipDto.mEquipDto.equipId)));
		CommonUtil.getFontHosoTextView(this.root,R.id.txt_slot_label_1);
		CommonUtil.getFontHosoTextView(this.root,R.id.txt_slot_label_2);
		CommonUtil.getFontHosoTextView(this.root,R.id.txt_slot_label_3);
		this.llSkill0 			= (LinearLayout)this.findViewById(R.id.ll_skill);
		this.llSkill1 			= (LinearLayout)this.findViewById(R.id.ll_skill_1);
		this.llSkill2 			= (LinearLayout)this.findViewById(R.id.ll_skill_2);
		this.llSkill3 			= (LinearLayout)this.findViewById(R.id.ll_skill_3);
		// Skill
		this.setSkill(this.llSkill0,equipDto.mEquipDto.skillId,equipDto.mEquipDto.skillType,equipDto.mEquipDto.lv,0);
		// A slot with a skill id above 0 shows that skill. Slot 1 is otherwise always an empty,
		// choosable slot. Slots 2 and 3 unlock at equipment level 2 and 3. Example: lv 2 with no
		// skills gives row 1 empty, row 2 empty, and row 3 locked.
		if(equipDto.tEquipDto.skillId1 > 0){
			this.setSkill(this.llSkill1,equipDto.tEquipDto.skillId1,equipDto.tEquipDto.skillType1,equipDto.tEquipDto.lv1,1);
		}else{
			this.setSkillEquip(this.llSkill1,1);
		}
		if(equipDto.tEquipDto.skillId2 > 0){
			this.setSkill(this.llSkill2,equipDto.tEquipDto.skillId2,equipDto.tEquipDto.skillType2,equipDto.tEquipDto.lv2,2);
		}else if(equipDto.tEquipDto.lv > 1){
			this.setSkillEquip(this.llSkill2,2);
		}else{
			this.setSkillSlot(this.llSkill2,2);
		}
		if(equipDto.tEquipDto.skillId3 > 0){
			this.setSkill(this.llSkill3,equipDto.tEquipDto.skillId3,equipDto.tEquipDto.skillType3,equipDto.tEquipDto.lv3,3);
		}else if(equipDto.tEquipDto.lv > 2){
			this.setSkillEquip(this.llSkill3,3);
		}else{
			this.setSkillSlot(this.llSkill3,3);
		}
		// Button
		if(this.isUnitDetail){
			// In unit-detail mode the skill rows get no click handlers, so the equip button is the
			// only action besides closing.
			this.findViewById(R.id.inc_dialog_back).setVisibility(View.INVISIBLE);
			llEquip.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoundUtil.button();
					// Every write below shares one transaction on this db, so they commit together
					// only if setTransactionSuccessful is reached.
					SQLiteDatabase db = DBConnection.getInstance(EquipDialog.this.context).getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
					try {
						db.beginTransaction();
						TUnitDao 	tUnitDao	= new TUnitDao(EquipDialog.this.context);
						TEquipDao 	tEquipDao	= new TEquipDao(EquipDialog.this.context);
						// Both clear calls are keyed by this equipment's id and run before the
						// unit row is updated, inside the same transaction.
						tUnitDao.clearEquip1(db,equipDto.tEquipDto.equipId);
						tUnitDao.clearEquip2(db,equipDto.tEquipDto.equipId);
						// Update TUnit
						TUnitDto 	tUnitDto		= new TUnitDto();
						tUnitDto.unitId				= unitDto.tUnitDto.unitId;
						if(equipNo == 1){
							tUnitDto.equipId1 		= equipDto.tEquipDto.equipId;
							// If the chosen slot already held other equipment (id above 0), that
							// equipment's unit link is cleared so it no longer points at this
							// unit.
							if(unitDto.tUnitDto.equipId1 > 0){
								tEquipDao.clearUnit(db,unitDto.tUnitDto.equipId1);
							}
						} else {
							tUnitDto.equipId2 		= equipDto.tEquipDto.equipId;
							if(unitDto.tUnitDto.equipId2 > 0){
								tEquipDao.clearUnit(db,unitDto.tUnitDto.equipId2);
							}
						}
						tUnitDao.update(db,tUnitDto);
						// Update TEquip
						TEquipDto	tEquipDto	= new TEquipDto();
						tEquipDto.equipId		= equipDto.tEquipDto.equipId;
						tEquipDto.unitId		= unitDto.tUnitDto.unitId;
						tEquipDao.update(db,tEquipDto);
						//
						db.setTransactionSuccessful();
						//
						if(equipNo == 1){
							unitDto.tUnitDto.equipId1	= equipDto.tEquipDto.equipId;
							if(equipDto.tEquipDto.equipId.equals(unitDto.tUnitDto.equipId2)){
								unitDto.tUnitDto.equipId2	= 0;
							}
						}else{
							unitDto.tUnitDto.equipId2	= equipDto.tEquipDto.equipId;
							if(equipDto.tEquipDto.equipId.equals(unitDto.tUnitDto.equipId1)){
								unitDto.tUnitDto.equipId1	= 0;
							}
						}
						// The dialog closes before the listener runs, so the caller's refresh
						// happens with this dialog already gone.
						EquipDialog.this.dismiss();
						if(EquipDialog.this.commonListener != null){
							EquipDialog.this.commonListener.callback("");
						}
					} catch(Exception e){
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
				}
			});
		}else{
			// Outside unit-detail mode the equip button is hidden, and the skill rows carry the
			// actions instead.
			llEquip.setVisibility(View.INVISIBLE);
		}
		this.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundUtil.button();
				EquipDialog.this.dismiss();
			}
		});
		// Tutorial
		if(TutorialUtil.checkShowTutorial(this.context,11)){
			this.root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					EquipDialog.this.handler.post(new Runnable(){
						public void run(){
							TutorialUtil.showTutorialDialog(activity,11,0,R.string.tutorial_11);
						}
					});
					// The listener removes itself on its first layout pass, so the tutorial is
					// posted once per dialog; posting through the handler runs it after the
					// current layout pass ends.
					EquipDialog.this.root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
	}

	/**
	 * Fills a row with a skill's name, cost or level, and description. A skillType other than 1, 2
	 * or 3 leaves the text views as they were, apart from the name color and visibility.
	 */
	private void setSkill(LinearLayout llSkill,int skillId,int skillType,int lv,int slotNo){
		llSkill.findViewById(R.id.ll_learn).setVisibility(View.GONE);
		TextView txtName 	= CommonUtil.getFontHosoTextView(llSkill,R.id.txt_name);
		TextView txtApLv 	= CommonUtil.getFontSegTextView(llSkill,R.id.txt_ap_lv_label);
		TextView txtApLvVal = CommonUtil.getFontSegTextView(llSkill,R.id.txt_ap_lv);
		TextView txtComment = CommonUtil.getFontHosoTextView(llSkill,R.id.txt_comment);
		// These views are made visible again because setSkillSlot and setSkillEquip hide them, and
		// the same row can be redrawn by this method after a skill is chosen.
		txtApLv.setVisibility(View.VISIBLE);
		txtApLvVal.setVisibility(View.VISIBLE);
		txtComment.setVisibility(View.VISIBLE);
		// Skill type: 1 = battle, 2 = support, 3 = passive
		if(skillType == 1){
			MBattleSkillDto mBattleSkillDto = Global.mBattleSkillDtoMap.get(skillId);
			txtName.setText(mBattleSkillDto.name);
			txtApLv.setText("AP");
			txtApLvVal.setText(mBattleSkillDto.ap.toString());
			txtComment.setText(this.context.getResources().getString(R.string.battle_skill_label) + " " + mBattleSkillDto.comment);
		}else if(skillType == 2){
			MSupportSkillDto mSupportSkillDto = Global.mSupportSkillDtoMap.get(skillId);
			txtName.setText(mSupportSkillDto.name);
			txtApLv.setText("AP");
			txtApLvVal.setText(mSupportSkillDto.ap.toString());
			txtComment.setText(this.context.getResources().getString(R.string.support_skill_label) + " " + mSupportSkillDto.comment);
		}else if(skillType == 3){
			MPassiveSkillDto mPassiveSkillDto = Global.mPassiveSkillDtoMap.get(skillId);
			txtName.setText(mPassiveSkillDto.name);
			// Passive skills show their slot level under an "LV" label; battle and support skills
			// show AP from their master entry.
			txtApLv.setText("LV");
			txtApLvVal.setText(Integer.toString(lv));
			txtComment.setText(this.context.getResources().getString(R.string.passive_skill_label) + " " + mPassiveSkillDto.comment);
		}
		SkillUtil.setSkillNameColor(this.context,txtName,skillType);
		// Button
		if(!this.isUnitDetail && slotNo > 0){
			llSkill.setOnClickListener(this.getSkillEquipOnClickListener(slotNo));
		}
	}

	/**
	 * Shows a locked slot that can be bought with coins. The row's previous click listener is
	 * replaced only when the condition below holds.
	 */
	private void setSkillSlot(LinearLayout llSkill,final int slotNo){
		llSkill.findViewById(R.id.ll_learn).setVisibility(View.GONE);
		llSkill.findViewById(R.id.txt_ap_lv_label).setVisibility(View.GONE);
		llSkill.findViewById(R.id.txt_ap_lv).setVisibility(View.GONE);
		llSkill.findViewById(R.id.txt_comment).setVisibility(View.GONE);
		CommonUtil.getFontHosoTextView(llSkill,R.id.txt_name).setText(EquipDialog.this.context.getResources().getString(R.string.slot_open));
		// Button
		if(!this.isUnitDetail && ((slotNo == 3 && this.equipDto.tEquipDto.lv == 1) ? false : true)){
			llSkill.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoundUtil.button();
					if(EquipDialog.this.actionDialog != null && EquipDialog.this.actionDialog.isShowing()){
						return;
					}
					EquipDialog.this.actionDialog =new ActionDialog(EquipDialog.this.activity);
					// The displayed price matches the cost charged below: 10,000 for slot 2 and
					// 100,000 for slot 3, formatted with commas.
					EquipDialog.this.actionDialog.setMsg(EquipDialog.this.context.getResources().getString(R.string.slot_confirm) + CommonUtil.getNumberFormatComma((slotNo == 2) ? 10000 : 100000));
					EquipDialog.this.actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Level 3 means both extra slots are open, so a second confirm tap
							// after a purchase has nothing left to buy.
							if(EquipDialog.this.equipDto.tEquipDto.lv >= 3){
								return;
							}
							int cost = 10000;
							if(slotNo == 3){
								cost = 100000;
							}
							// The balance must cover the full cost. Example: 9,999 coins for slot
							// 2 gives -1, so only the shortage toast is shown and nothing is
							// written.
							if(Global.tUserDto.coin - cost < 0){
								ToastUtil.showToast(EquipDialog.this.context.getResources().getString(R.string.short_coin));
								return;
							}
							SQLiteDatabase db = DBConnection.getInstance(EquipDialog.this.context).getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
							try {
								db.beginTransaction();
								// Update TEquip
								TEquipDao	tEquipDao	= new TEquipDao(EquipDialog.this.context);
								TEquipDto 	tEquipDto	= new TEquipDto();
								tEquipDto.equipId		= EquipDialog.this.equipDto.tEquipDto.equipId;
								// The purchase raises the equipment level by one rather than
								// setting it from slotNo; the level is what unlocks slots 2 and 3
								// in the rendering rules.
								tEquipDto.lv			= EquipDialog.this.equipDto.tEquipDto.lv + 1;
								tEquipDao.update(db,tEquipDto);
								// Update TUser
								TUserDao	tUserDao	= new TUserDao(EquipDialog.this.context);
								TUserDto 	tUserDto	= new TUserDto();
								tUserDto.userId			= Global.tUserDto.userId;
								tUserDto.coin			= Global.tUserDto.coin - cost;
								tUserDao.update(db,tUserDto);
								//
								db.setTransactionSuccessful();
								//
								EquipDialog.this.equipDto.tEquipDto.lv++;
								Global.tUserDto.coin -= cost;
								// 描画
								if(EquipDialog.this.equipDto.tEquipDto.lv == 2){
									EquipDialog.this.setSkillEquip(EquipDialog.this.llSkill2,2);
								}
								if(EquipDialog.this.equipDto.tEquipDto.lv > 2){
									EquipDialog.this.setSkillEquip(EquipDialog.this.llSkill3,3);
								}else{
									EquipDialog.this.setSkillSlot(EquipDialog.this.llSkill3,3);
								}
								EquipDialog.this.actionDialog.dismiss();
								EquipDialog.this.txtHeaderOption.setText(Global.tUserDto.coin + " G");
								if(EquipDialog.this.commonListener != null){
									EquipDialog.this.commonListener.callback("");
								}
							} catch(Exception e){
								e.printStackTrace();
							} finally {
								db.endTransaction();
							}
						}
					});
					EquipDialog.this.actionDialog.show();
				}
			});
		}
	}
	/**
	 * Shows an unlocked slot with no skill. In normal mode its handler opens the skill chooser and
	 * replaces any purchase handler the row had.
	 */
	private void setSkillEquip(LinearLayout llSkill,final int slotNo){
		llSkill.findViewById(R.id.ll_learn).setVisibility(View.GONE);
		llSkill.findViewById(R.id.txt_ap_lv_label).setVisibility(View.GONE);
		llSkill.findViewById(R.id.txt_ap_lv).setVisibility(View.GONE);
		llSkill.findViewById(R.id.txt_comment).setVisibility(View.GONE);
		CommonUtil.getFontHosoTextView(llSkill,R.id.txt_name).setText(this.context.getResources().getString(R.string.skill_empty));
		// Button
		if(!this.isUnitDetail){
			llSkill.setOnClickListener(this.getSkillEquipOnClickListener(slotNo));
		}
	}

	/**
	 * Opens PlateListDialog on the shared equipDto for one slot. Its callback redraws that slot
	 * from equipDto's slot fields, then refreshes the coin text and notifies this dialog's
	 * listener.
	 */
	private View.OnClickListener getSkillEquipOnClickListener(final int slotNo){
		return new View.OnClickListener() {
			public void onClick(View v) {
				SoundUtil.button();
				if(EquipDialog.this.plateListDialog != null && EquipDialog.this.plateListDialog.isShowing()){
					return;
				}
				EquipDialog.this.plateListDialog = new PlateListDialog(EquipDialog.this.activity,EquipDialog.this.equipDto,slotNo,new CommonListener(){
					public void callback(Object... params) {
						if(slotNo == 1){
							EquipDialog.this.setSkill(EquipDialog.this.llSkill1,EquipDialog.this.equipDto.tEquipDto.skillId1,EquipDialog.this.equipDto.tEquipDto.skillType1,EquipDialog.this.equipDto.tEquipDto.lv1,1);
						}else if(slotNo == 2){
							EquipDialog.this.setSkill(EquipDialog.this.llSkill2,EquipDialog.this.equipDto.tEquipDto.skillId2,EquipDialog.this.equipDto.tEquipDto.skillType2,EquipDialog.this.equipDto.tEquipDto.lv2,2);
						}else if(slotNo == 3){
							EquipDialog.this.setSkill(EquipDialog.this.llSkill3,EquipDialog.this.equipDto.tEquipDto.skillId3,EquipDialog.this.equipDto.tEquipDto.skillType3,EquipDialog.this.equipDto.tEquipDto.lv3,3);
						}
						// The coin text is refreshed here as well, because it is read again from
						// Global.tUserDto after the chooser returns.
						EquipDialog.this.txtHeaderOption.setText(Global.tUserDto.coin + " G");
						if(EquipDialog.this.commonListener != null){
							EquipDialog.this.commonListener.callback("");
						}
					}
				});
				EquipDialog.this.plateListDialog.show();
			}
		};
	}
}
