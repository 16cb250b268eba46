/*
 * A loading overlay that the user cannot dismiss. The constructor calls setDialog, which gives the
 * window no title and a transparent background and sizes the root. setDialog also starts one of
 * three frame animations at random and blocks both outside taps and the back key, so the dialog
 * closes only when code dismisses it.
 */
package com.nordemex.plex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;

/**
 * プログレスダイアログ
 */
public class ProgressDialog extends Dialog {

	private Context context;

	public ProgressDialog(Activity activity) {
		super(activity, R.style.theme_dialog_4);
		this.context = activity.getApplicationContext();

		// Runs during construction, so requestWindowFeature comes before setContentView as Android
		// requires.
		setDialog();
	}

	private void setDialog() {
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dlg_progress);

		//-----------------------------------------------------------
		// 初期化
		//-----------------------------------------------------------
		RelativeLayout root = (RelativeLayout)findViewById(R.id.root);
		// Global.width and Global.height may be null. If either one is, the root fills the window
		// instead of using the stored size.
		if(Global.width == null || Global.height == null) {
			root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}else {
			root.setLayoutParams(new FrameLayout.LayoutParams(Global.width, Global.height));
		}

		CommonUtil.getFontSegTextView(root, R.id.txt_msg);

		LinearLayout llLoading = (LinearLayout)root.findViewById(R.id.ll_loading);
		// nextInt(3) returns 0, 1 or 2, choosing loading_1, loading_2 or loading_3 with equal
		// chance.
		int r = CommonUtil.random.nextInt(3);
		if(r == 0) {
			llLoading.setBackgroundResource(R.drawable.loading_1);
		}else if(r == 1) {
			llLoading.setBackgroundResource(R.drawable.loading_2);
		}else {
			llLoading.setBackgroundResource(R.drawable.loading_3);
		}
		((AnimationDrawable)llLoading.getBackground()).start();

		//-----------------------------------------------------------
		// バックキーを無効に
		//-----------------------------------------------------------
		this.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the back key. With outside taps disabled, only code can
				// close the dialog.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}

				// Other keys are left to the dialog's default handling.
				return false;
			}
		});
	}
}
