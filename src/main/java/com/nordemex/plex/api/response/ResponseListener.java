/*
 * Handles each reply it receives by casting it to BaseResponse and routing on the status string:
 * OK goes to execute, APP_VER and MST_VER go to appVer and mstVer, and anything else, including a
 * missing status, goes to error. T must therefore extend BaseResponse, or the cast throws.
 * Subclasses override these hooks. Before each non-OK hook the shared button and progress state is
 * switched off. By default appVer and mstVer restart MainActivity through Global.baseActivity
 * after clearing the cache.
 */
package com.nordemex.plex.api.response;

import android.content.Intent;

import com.android.volley.Response;
import com.nordemex.plex.R;
import com.nordemex.plex.activity.MainActivity;
import com.nordemex.plex.util.ButtonUtil;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.ProgressUtil;
import com.nordemex.plex.util.ToastUtil;

import org.apache.commons.lang.StringUtils;

/**
 * ResponseListener
 */
public class ResponseListener<T> implements Response.Listener<T> {

	@Override
	public void onResponse(T response) {
		// レスポンス確認実行
		BaseResponse baseResponse = (BaseResponse) response;
		// A null reply or an empty status counts as a connection failure; error still receives the
		// raw reply, which may be null.
		if (baseResponse == null || StringUtils.isEmpty(baseResponse.status)) {
			// API接続エラー
			ToastUtil.showToast("connect error");
			ButtonUtil.off();
			ProgressUtil.off();
			error(response);
			return;
		}
		CommonUtil.println("ステータス：" + baseResponse.status);
		// Status matching is exact and case-sensitive, so for example "ok" falls through to the
		// error branch.
		if ("APP_VER".equals(baseResponse.status)) {
			// アプリバージョン NG
			if (Global.baseActivity != null) {
				// The toast text needs a Context, so it is skipped when no base activity is set,
				// but the version hook below still runs.
				ToastUtil.showToast(Global.baseActivity.getApplicationContext().getResources().getString(R.string.new_appli_update));
			}
			ButtonUtil.off();
			ProgressUtil.off();
			appVer(response);
		} else if ("MST_VER".equals(baseResponse.status)) {
			// マスタ情報バージョン NG
			if (Global.baseActivity != null) {
				ToastUtil.showToast(Global.baseActivity.getApplicationContext().getResources().getString(R.string.new_data_update));
			}
			ButtonUtil.off();
			ProgressUtil.off();
			mstVer(response);
		} else if ("OK".equals(baseResponse.status)) {
			// 実処理実行
			execute(response);
		} else {
			ButtonUtil.off();
			ProgressUtil.off();
			// エラー
			ToastUtil.showToast(StringUtils.isEmpty(baseResponse.message) ? "connect error" : baseResponse.status + " : " + baseResponse.message);
			CommonUtil.println("エラー：" + baseResponse.message);
			error(response);
		}
	}

	/**
	 * 初期化処理のためMainActivityを起動
	 */
	public void startMainActivity() {
		// The flag and the cache clear come before the null check, so they take effect even when
		// no activity can be restarted.
		Global.isVersionGet = true;
		CacheUtil.setCacheClear();
		if (Global.baseActivity == null) {
			return;
		}
		Intent intent = new Intent(Global.baseActivity, MainActivity.class);
		Global.mediaNoPauseFlg = true;
		Global.baseActivity.startActivity(intent);
		// Finishing the current activity after starting MainActivity means back navigation does
		// not return to it.
		Global.baseActivity.finish();
	}

	public void appVer(T response) {
		// アプリバージョンエラー 初期化処理のためMainActivityを起動
		startMainActivity();
	}

	public void mstVer(T response) {
		// マスタ情報バージョンエラー 初期化処理のためMainActivityを起動
		startMainActivity();
	}

	/**
	 * Does nothing by default; overrides run after the button and progress states are already off,
	 * and they receive null when the reply itself was null.
	 */
	public void error(T response) {

	}

	/**
	 * Called only for status OK; unlike the other branches this path does not switch off the
	 * button or progress state, so overrides must do that when done.
	 */
	public void execute(T response) {
		// 実行処理はサブクラスで実装して下さい
	}

}
