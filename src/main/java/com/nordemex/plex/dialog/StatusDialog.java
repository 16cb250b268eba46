/*
 * Shows nine stats for a unit in three columns. The growth column reads values straight from
 * unitDto.tUnitDto. The achievement column sums bonuses over unitDto.achieveDtoList, and the bond
 * column sums them over unitDto.mUnitMatchDtoList. Each sum starts at zero, so a null or empty
 * list shows 0 for every stat in that column. The card slides in from the bottom, and the close
 * button dismisses it with a click sound.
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.AchieveDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MUnitMatchDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

/**
 * Read-only view: nothing here writes back to the unit or to global state.
 */
public class StatusDialog extends Dialog {

	/**
	 * Root view, sized to the full screen from Global.width and Global.height.
	 */
	private RelativeLayout root;	//ルート

	/**
	 * Application context, used to load the animations.
	 */
	private Context context;	//コンテキスト


	/**
	 *
	 * Status詳細ダイアログ
	 *
	 * @param activity
	 * @param unitDto
	 */
	public StatusDialog(Activity activity, UnitDto unitDto) {

		// The window is then centered, made transparent and untitled, with the feature request
		// kept ahead of setContentView.
		super(activity, R.style.theme_dialog_1);

		//Context
		context = activity.getApplicationContext();

		//レイアウト位置設定
		getWindow().setGravity(Gravity.CENTER);

		//背景透明化
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		//Viewなし
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//レイアウトセット
		setContentView(R.layout.dlg_status);

		//ルートビュー
		root = (RelativeLayout) findViewById(R.id.root);

		//画面サイズを反映
		root.setLayoutParams(new FrameLayout.LayoutParams(Global.width ,Global.height));

		//メインビュー
		View crd_main = findViewById(R.id.crd_main);
		crd_main.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_in));

		//テキスト
		View btn_evo = findViewById(R.id.txt_status_bonus);
		// The bonus label gets the scale animation, then its font through getFontHosoTextView.
		btn_evo.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale));
		CommonUtil.getFontHosoTextView(root ,R.id.txt_status_bonus);
		CommonUtil.getFontHosoTextView(root ,R.id.txt_glow_label);
		CommonUtil.getFontHosoTextView(root ,R.id.txt_achieve_label);
		CommonUtil.getFontHosoTextView(root ,R.id.txt_bond_label);

		//グローステータス
		CommonUtil.setFontSegText(root ,R.id.txt_hp_glow, unitDto.tUnitDto.glowHp.toString());
		CommonUtil.setFontSegText(root ,R.id.txt_ap_glow, unitDto.tUnitDto.glowAp.toString());
		CommonUtil.setFontSegText(root ,R.id.txt_patk_glow, unitDto.tUnitDto.glowPAtk.toString());
		CommonUtil.setFontSegText(root ,R.id.txt_matk_glow, unitDto.tUnitDto.glowMAtk.toString());
		CommonUtil.setFontSegText(root ,R.id.txt_pdef_glow, unitDto.tUnitDto.glowPDef.toString());
		CommonUtil.setFontSegText(root ,R.id.txt_mdef_glow, unitDto.tUnitDto.glowMDef.toString());
		CommonUtil.setFontSegText(root ,R.id.txt_hit_glow, unitDto.tUnitDto.glowHit.toString());
		CommonUtil.setFontSegText(root ,R.id.txt_avd_glow, unitDto.tUnitDto.glowAvd.toString());
		CommonUtil.setFontSegText(root ,R.id.txt_crt_glow, unitDto.tUnitDto.glowCrt.toString());

		//アチーブステータス
		int hpAchieve = 0;
		int apAchieve = 0;
		int pAtkAchieve = 0;
		int mAtkAchieve = 0;
		int pDefAchieve = 0;
		int mDefAchieve = 0;
		int hitAchieve = 0;
		int avdAchieve = 0;
		int crtAchieve = 0;
		// A null list is skipped and every achievement total stays 0.
		if (unitDto.achieveDtoList != null) {
			for (AchieveDto achieveDto : unitDto.achieveDtoList) {
				// Each achievement adds the values of its mAchieveDto; two achievements with hp 10
				// and 5 give an hp total of 15.
				hpAchieve += achieveDto.mAchieveDto.hp;
				apAchieve += achieveDto.mAchieveDto.ap;
				pAtkAchieve += achieveDto.mAchieveDto.pAtk;
				mAtkAchieve += achieveDto.mAchieveDto.mAtk;
				pDefAchieve += achieveDto.mAchieveDto.pDef;
				mDefAchieve += achieveDto.mAchieveDto.mDef;
				hitAchieve += achieveDto.mAchieveDto.hit;
				avdAchieve += achieveDto.mAchieveDto.avd;
				crtAchieve += achieveDto.mAchieveDto.crt;
			}
		}
		// Totals are shown with Integer.toString, so a negative sum keeps its minus sign.
		CommonUtil.setFontSegText(root ,R.id.txt_hp_achieve, Integer.toString(hpAchieve));
		CommonUtil.setFontSegText(root ,R.id.txt_ap_achieve, Integer.toString(apAchieve));
		CommonUtil.setFontSegText(root ,R.id.txt_patk_achieve, Integer.toString(pAtkAchieve));
		CommonUtil.setFontSegText(root ,R.id.txt_matk_achieve, Integer.toString(mAtkAchieve));
		CommonUtil.setFontSegText(root ,R.id.txt_pdef_achieve, Integer.toString(pDefAchieve));
		CommonUtil.setFontSegText(root ,R.id.txt_mdef_achieve, Integer.toString(mDefAchieve));
		CommonUtil.setFontSegText(root ,R.id.txt_hit_achieve, Integer.toString(hitAchieve));
		CommonUtil.setFontSegText(root ,R.id.txt_avd_achieve, Integer.toString(avdAchieve));
		CommonUtil.setFontSegText(root ,R.id.txt_crt_achieve, Integer.toString(crtAchieve));

		//絆ステータス
		int hpBond = 0;
		int apBond = 0;
		int pAtkBond = 0;
		int mAtkBond = 0;
		int pDefBond = 0;
		int mDefBond = 0;
		int hitBond = 0;
		int avdBond = 0;
		int crtBond = 0;
		// Bond bonuses follow the same rule: a null list leaves all nine totals at 0.
		if (unitDto.mUnitMatchDtoList != null) {
			for (MUnitMatchDto mUnitMatchDto : unitDto.mUnitMatchDtoList) {
				// Each match record adds its own fields directly, with no nested object as for
				// achievements.
				hpBond += mUnitMatchDto.hp;
				apBond += mUnitMatchDto.ap;
				pAtkBond += mUnitMatchDto.pAtk;
				mAtkBond += mUnitMatchDto.mAtk;
				pDefBond += mUnitMatchDto.pDef;
				mDefBond += mUnitMatchDto.mDef;
				hitBond += mUnitMatchDto.hit;
				avdBond += mUnitMatchDto.avd;
				crtBond += mUnitMatchDto.crt;
			}
		}
		CommonUtil.setFontSegText(root ,R.id.txt_hp_bond, Integer.toString(hpBond));
		CommonUtil.setFontSegText(root ,R.id.txt_ap_bond, Integer.toString(apBond));
		CommonUtil.setFontSegText(root ,R.id.txt_patk_bond, Integer.toString(pAtkBond));
		CommonUtil.setFontSegText(root ,R.id.txt_matk_bond, Integer.toString(mAtkBond));
		CommonUtil.setFontSegText(root ,R.id.txt_pdef_bond, Integer.toString(pDefBond));
		CommonUtil.setFontSegText(root ,R.id.txt_mdef_bond, Integer.toString(mDefBond));
		CommonUtil.setFontSegText(root ,R.id.txt_hit_bond, Integer.toString(hitBond));
		CommonUtil.setFontSegText(root ,R.id.txt_avd_bond, Integer.toString(avdBond));
		CommonUtil.setFontSegText(root ,R.id.txt_crt_bond, Integer.toString(crtBond));

		//閉じるボタン
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

			// Closing plays the button sound first, then dismisses.
			@Override
			public void onClick(View v) {

				//ボタン音
				SoundUtil.button();

				// ダイアログを閉じる
				dismiss();
			}
		});
	}
}
