/*
 * On each Firebase token refresh, fetches the current instance token and writes it to preferences
 * under the DEVICE_TOKEN key.
 */
package com.nordemex.plex.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.nordemex.plex.util.PreferenceUtils;

/**
 * デバイスID取得
 *
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        /* デバイストークンをプリファレンスに保存 */
        PreferenceUtils.setString(getApplicationContext(), "DEVICE_TOKEN", refreshedToken);
    }
}
