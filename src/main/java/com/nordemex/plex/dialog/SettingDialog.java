/*
 * Builds the in-battle settings dialog with three toggle buttons (sound, speed and skip), a
 * give-up row and a close button. Each toggle flips its flag between 1 and 0 and writes it through
 * one shared TUserDao. It then copies the flag into Global.tUserDto (speed and skip also into the
 * global battle values) and relabels the button. The give-up row asks for confirmation through an
 * ActionDialog, then closes both dialogs, forces a loss and notifies Global.resultListener.
 * Global.tUserDto and Global.battleInfoDto are read in the constructor, so both must be set before
 * the dialog is built.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

/**
 * 設定ダイアログクラス
 */
public class SettingDialog extends Dialog {

	/** ルート */
	private RelativeLayout root;

	/** コンテキスト */
	private Context context;

	/**
	 * 設定ダイアログコンストラクタ
	 * @param activity アクティビティ
	 */
	public SettingDialog(final Activity activity) {

		// The window setup that follows keeps requestWindowFeature ahead of setContentView,
		// because Android refuses feature requests once content has been added.
		super(activity, R.style.theme_dialog_5);

		// Context
		context = activity.getApplicationContext();

		// レイアウト位置設定
		getWindow().setGravity(Gravity.CENTER);

		// 背景透明化
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Viewなし
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// レイアウトセット
		setContentView(R.layout.dlg_setting);

		// ルートビュー
		root = (RelativeLayout) findViewById(R.id.root);

		// 画面サイズを反映
		root.setLayoutParams(new FrameLayout.LayoutParams(Global.width, FrameLayout.LayoutParams.WRAP_CONTENT));

		// ダイアログ以外クリック
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that reach the full-width root close the dialog without the button sound,
				// unlike the close button.
				dismiss();
			}
		});

		// メインビュー
		View crd_main = findViewById(R.id.crd_main);
		crd_main.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale));

		// テキスト
		CommonUtil.getFontHosoTextView(root, R.id.txt_sound);
		CommonUtil.getFontHosoTextView(root, R.id.txt_speed);
		// Only the skip label is kept, since it is dimmed below when skipping is not available.
		final TextView txt_skip = CommonUtil.getFontHosoTextView(root, R.id.txt_skip);

		// One DAO instance is shared by all three toggle handlers.
		final TUserDao tUserDao = new TUserDao(context);

		// サウンドON/OFF
		final Button btn_sound = (Button) findViewById(R.id.btn_sound);
		btn_sound.setTypeface(Global.fontSeg);
		setButtonText(btn_sound, Global.tUserDto.soundFlg);
		btn_sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ボタン音
				SoundUtil.button();

				// 変更
				TUserDto tUserDto = new TUserDto();
				// Only the user id and the flipped field are filled in; a flag of 1 becomes 0, and
				// any other value, 0 included, becomes 1.
				tUserDto.userId = Global.tUserDto.userId;
				tUserDto.soundFlg = (Global.tUserDto.soundFlg == 1) ? 0 : 1;
				// The database is written before the global copy, so an exception here leaves
				// Global.tUserDto and the button label on the old value.
				tUserDao.update(null, tUserDto);

				// グローバル反映
				Global.tUserDto.soundFlg = tUserDto.soundFlg;

				// ボタンテキスト反映
				setButtonText(btn_sound, Global.tUserDto.soundFlg);
			}
		});

		// 速度
		final Button btn_speed = (Button) findViewById(R.id.btn_speed);
		btn_speed.setTypeface(Global.fontSeg);
		setButtonText(btn_speed, Global.tUserDto.speedFlg);
		btn_speed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ボタン音
				SoundUtil.button();

				// 変更
				TUserDto tUserDto = new TUserDto();
				tUserDto.userId = Global.tUserDto.userId;
				tUserDto.speedFlg = (Global.tUserDto.speedFlg == 1) ? 0 : 1;
				tUserDao.update(null, tUserDto);

				// グローバル反映
				Global.tUserDto.speedFlg = tUserDto.speedFlg;
				// Speed is mirrored into Global.battleSpeed and the frame rate follows it: speed 1
				// gives 10, speed 0 gives 25.
				Global.battleSpeed = Global.tUserDto.speedFlg; // 対戦速度
				Global.frameRate = (Global.battleSpeed == 1) ? 10 : 25;

				// ボタンテキスト反映
				setButtonText(btn_speed, Global.tUserDto.speedFlg);
			}
		});

		// スキップ
		final Button btn_skip = (Button) findViewById(R.id.btn_skip);
		btn_skip.setTypeface(Global.fontSeg);
		// With skipping unavailable the label is dimmed and the button loses its background, and
		// it gets neither ON/OFF text nor a click listener.
		if (Global.tUserDto.skipValidFlg == 0) {
			txt_skip.setTextColor(context.getResources().getColor(R.color.text_pale));
			btn_skip.setBackgroundColor(Color.TRANSPARENT);
		} else {
			setButtonText(btn_skip, Global.tUserDto.skipFlg);
			btn_skip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// ボタン音
					SoundUtil.button();

					// 変更
					TUserDto tUserDto = new TUserDto();
					tUserDto.userId = Global.tUserDto.userId;
					tUserDto.skipFlg = (Global.tUserDto.skipFlg == 1) ? 0 : 1;
					tUserDao.update(null, tUserDto);

					// グローバル反映
					Global.tUserDto.skipFlg = tUserDto.skipFlg;
					// The skip choice is copied to Global.battleSkip as well.
					Global.battleSkip = Global.tUserDto.skipFlg; // 対戦スキップ

					// ボタンテキスト反映
					setButtonText(btn_skip, Global.tUserDto.skipFlg);
				}
			});
		}

		// あきらめるボタン
		final LinearLayout ll_giveup = (LinearLayout) findViewById(R.id.ll_giveup);
		// In fight battles the give-up row is hidden with INVISIBLE, which still keeps its space
		// in the layout.
		if (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT) {
			ll_giveup.setVisibility(View.INVISIBLE);
		}
		ll_giveup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ボタン音
				SoundUtil.button();

				// 確認ダイアログ
				final ActionDialog actionDialog = new ActionDialog(activity);
				actionDialog.setMsg(context.getResources().getString(R.string.giveup_confirm));
				actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// ボタン音
						SoundUtil.button();

						// ダイアログを閉じる
						actionDialog.dismiss();
						// Both dialogs close before the loss is recorded and the result listener
						// is called with an empty string.
						dismiss();
						Global.battleInfoDto.stageInfoDto.battleResult = Constant.BATTLE_RESULT_LOSE; // 強制敗北
						Global.resultListener.callback(""); // 結果を通知
					}
				});
				// Only the positive button is wired here; the rest of the confirmation dialog's
				// behaviour comes from ActionDialog.
				actionDialog.show();
			}
		});

		// 閉じるボタン
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ボタン音
				SoundUtil.button();

				// ダイアログを閉じる
				dismiss();
			}
		});
	}

	/**
	 * ボタンテキスト設定メソッド
	 * @param button ボタン
	 * @param flg フラグ
	 */
	private void setButtonText(Button button, int flg) {
		// A flag of 1 shows white ON; every other value shows dark grey OFF.
		button.setText((flg == 1) ? "ON" : "OFF");
		button.setTextColor((flg == 1) ? Color.WHITE : Color.DKGRAY);
	}
}
