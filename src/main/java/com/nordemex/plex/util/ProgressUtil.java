package com.nordemex.plex.util;

import android.app.Activity;

import com.nordemex.plex.dialog.ProgressDialog;

/**
 * 通信中のプログレスダイアログを表示・消去する
 */
public class ProgressUtil {
	private static ProgressDialog progressDialog;

	/**
	 * 表示中のアクティビティ(Global.baseActivity)にプログレスを表示する
	 */
	public static void on() {
		on(Global.baseActivity);
	}

	/**
	 * プログレスを表示する
	 * @param activity 表示するアクティビティ
	 */
	public synchronized static void on(Activity activity) {
		// Already showing, or no live activity to show it on: nothing to do.
		if(progressDialog != null || activity == null || activity.isFinishing()) return;
		progressDialog = new ProgressDialog(activity);
		progressDialog.show();
	}

	/**
	 * プログレスを消去する(未表示なら何もしない)
	 */
	public synchronized static void off() {
		if(progressDialog == null) return;
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			// The activity may already be gone; the dialog goes with it.
			e.printStackTrace();
		}
		progressDialog = null;
	}
}
