/*
 * Shows a stage intro with its title, retry mark, turn limit, clear condition, unit image and
 * three rotating layers, and blocks back-key and outside-touch cancelling. Closing goes through
 * the root view's click handler, run either by a tap or once by a Handler four seconds after
 * construction. If Global.battleInfoDto is null, that handler finishes the activity, and it
 * ignores clicks until the battle's ready flag is set. Otherwise it dismisses, sets stageStartFlg
 * and opens a tutorial for stage ids 1 and 4. If the battle is not ready when the timer fires, the
 * dialog stays open until tapped.
 */
package com.nordemex.plex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.TutorialUtil;

/**
 * ステージ開始ダイアログクラス
 */
public class StageStartDialog extends Dialog {

	/** ハンドラ */
	private Handler handler = new Handler();

	/** ステージタイトル */
	private String stageName = "";

	/** コンテキスト */
	private Context context;

	/**
	 * ステージ開始ダイアログコンストラクタ
	 * @param activity アクティビティ
	 * @param stageInfoDto ステージ情報DTO
	 */
	public StageStartDialog(final Activity activity, final StageInfoDto stageInfoDto) {

		// Uses the default dialog theme.
		super(activity);

		// Context
		context = activity.getApplicationContext();

		// レイアウト位置設定
		getWindow().setGravity(Gravity.CENTER);

		// 背景透明化
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Viewなし
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// レイアウトセット
		setContentView(R.layout.dlg_stage_start);

		// キャンセル不可
		setCancelable(false);

		// ダイアログ外タッチ無視
		setCanceledOnTouchOutside(false);

		// ルートビュー
		final RelativeLayout root = (RelativeLayout) findViewById(R.id.root);

		// 画面サイズを反映
		root.setLayoutParams(new FrameLayout.LayoutParams(Global.width, Global.height));

		// ダイアログ以外クリック
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 対戦情報がない場合は終了
				if (Global.battleInfoDto == null) {
					// Without battle data there is nothing to start, so the dialog and the hosting
					// activity are both closed.
					StageStartDialog.this.dismiss();
					activity.finish();
					return;
				}

				// 対戦準備終わってない場合は無視
				if (!Global.battleInfoDto.stageStartReadyFlg) {
					// Clicks before the battle is prepared are dropped, leaving the dialog open.
					return;
				}

				// An exception from dismiss is printed and ignored so the start flag below is
				// still set.
				try {
					// ダイアログを閉じる
					StageStartDialog.this.dismiss();
				} catch (Exception e) {e.printStackTrace();}

				// バトルに通知
				Global.battleInfoDto.stageStartFlg = true;

				// ステージ1の場合はチュートリアル表示
				if (stageInfoDto.mStageDto.stageId == 1) {
					TutorialUtil.showTutorialDialog(activity, 1, R.drawable.tutorial_1, R.string.tutorial_1);
				}
				if (stageInfoDto.mStageDto.stageId == 4) {
					TutorialUtil.showTutorialDialog(activity, 5, R.drawable.tutorial_5, R.string.tutorial_5);
				}
			}
		});

		// BACK無効
		setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// BACKキーを無効にする
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Returning true consumes the back key so it cannot cancel the dialog.
					return true;
				}

				return false;
			}
		});

		// ステージタイトル
		stageName += ((stageInfoDto.mStageDto.stageType == 1) ? "STAGE " : "BOSS ") + stageInfoDto.mStageDto.no;
		// The title is STAGE plus the stage number when stageType is 1 and BOSS otherwise, so
		// stageType 2 with no 3 gives BOSS 3.
		TextView txt_stage_name = CommonUtil.getFontSegTextView(root, R.id.txt_stage_name);
		txt_stage_name.setText(stageName);

		// リトライアイコン
		TextView txt_retry = CommonUtil.getFontHosoTextView(root, R.id.txt_retry);
		// The retry text is made visible only when retryFlg is 0; otherwise the layout's own
		// visibility stays.
		if (stageInfoDto.mStageDto.retryFlg == 0) {
			txt_retry.setVisibility(View.VISIBLE);
		}

		// クリア条件
		TextView txt_clear_condition = CommonUtil.getFontHosoTextView(root, R.id.txt_clear_condition);

		// ターン数
		CommonUtil.setFontHosoText(root, R.id.txt_turn, context.getResources().getString(R.string.turn_restrictions) + stageInfoDto.mStageDto.turnCnt);

		// クリア条件文字列
		txt_clear_condition.setText((stageInfoDto.mStageDto.clearType == 1) ? context.getResources().getString(R.string.clear_1) : context.getResources().getString(R.string.clear_2));

		// 表示ユニット
		ImageView img_unit_shadow = (ImageView) findViewById(R.id.img_unit_shadow);
		// The drawable key pads the unit id to three digits, so unitId 7 looks up unit_l_007; the
		// key must be present in Global.drawableMap, since a missing entry cannot be unboxed to
		// int.
		int id = Global.drawableMap.get("unit_l_" + String.format("%03d", stageInfoDto.mStageDto.unitId));
		img_unit_shadow.setImageResource(id);
		img_unit_shadow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale));

		// アニメーション1
		Animation rotate_right1 = AnimationUtils.loadAnimation(context, R.anim.rotate_right);
		// The three layers share one rotation resource but get 4, 3 and 2 second durations, so
		// they turn at different speeds.
		rotate_right1.setDuration(4000);
		root.findViewById(R.id.ll_stage_start_1).startAnimation(rotate_right1);

		// アニメーション2
		Animation rotate_right2 = AnimationUtils.loadAnimation(context, R.anim.rotate_right);
		rotate_right2.setDuration(3000);
		root.findViewById(R.id.ll_stage_start_2).startAnimation(rotate_right2);

		// アニメーション3
		Animation rotate_right3 = AnimationUtils.loadAnimation(context, R.anim.rotate_right);
		rotate_right3.setDuration(2000);
		root.findViewById(R.id.ll_stage_start_3).startAnimation(rotate_right3);

		// 4秒後に自動で閉じる
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				// Runs the same path as a tap, including the ready check.
				root.callOnClick();
			}
	    }, 4000); // 4秒後
	}
}
