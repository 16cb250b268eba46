/*
 * Handles each incoming Firebase message. Unless the cached user has pushFlg 0, it toasts the body
 * entry and opens FightActivity when the current activity is not already that screen.
 */
package com.nordemex.plex.service;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nordemex.plex.activity.FightActivity;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.ToastUtil;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyFcmListenerService";

	@Override
    public void onMessageReceived(RemoteMessage message) {
        message.getFrom();
        Map<String, String> data = message.getData();

        try {
        	/* プッシュ通知を受け取らない設定 */
        	if(Global.tUserDto != null && Global.tUserDto.pushFlg.intValue() == 0)return;

        	ToastUtil.showToast(data.get("body"));

        	/* 現在のアクティビティが戦闘画面以外であれば戦闘画面に遷移 */
        	if(!(Global.baseActivity instanceof FightActivity)) {
    			// Android requires NEW_TASK here because a service has no activity task of its
    			// own.
    			startActivity(new Intent(this, FightActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        	}

        } catch(Exception e) {
        	// Any exception ends handling silently, and every step after the throw is skipped.
        	return;
        }
    }
}
