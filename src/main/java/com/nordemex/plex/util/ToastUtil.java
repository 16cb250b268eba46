/*
 * Shows a custom-layout toast on Global.baseActivity. A single static Toast is reused for every
 * call, and its view, duration and position are reset each time.
 */
package com.nordemex.plex.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.nordemex.plex.R;

import org.apache.commons.lang.StringUtils;

/**
 * トーストユーティリティである.
 */
public class ToastUtil {

    /**
     * トーストを表示する.
     * @param message メッセージ
     */
    public static void showToast(final String message) {

        // The one-argument form always uses the short duration.
        showToast(message, true);
    }

    /**
     * トーストを表示する.
     * @param message メッセージ
     * @param isShortLength 短い表示ならtrue/長い表示ならfalse
     */
    public static void showToast(final String message, final boolean isShortLength) {

        //空なら何もしない.
        if (StringUtils.isEmpty(message) || Global.baseActivity == null) {
            return;
        }

        // A new view is inflated from R.layout.toast on every call, and the message is put into
        // txt_msg through CommonUtil.setFontHosoText.
        LayoutInflater inflater = null;
        View view = null;
        inflater = (LayoutInflater)Global.baseActivity.getSystemService(Global.baseActivity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.toast, null);
        CommonUtil.setFontHosoText(view, R.id.txt_msg, message);

        // The Toast is created once with the application context and then kept in the static
        // field, so later calls replace what the earlier toast shows.
        if (toast == null) {
            toast = new Toast(Global.baseActivity.getApplicationContext());
        }

        int durationLength;
        if (isShortLength) {
            durationLength = Toast.LENGTH_SHORT;
        } else {
            durationLength = Toast.LENGTH_LONG;
        }

        // The toast is anchored to the bottom, raised 200 pixels from it.
        toast.setGravity(Gravity.BOTTOM, 0, 200);
        toast.setDuration(durationLength);
        toast.setView(view);
        toast.show();
    }

    //Toast.
    private static Toast toast;

}
