/*
 * Process-wide guard against repeated taps: on() returns true only for the first caller, until
 * off() clears the shared flag.
 */
package com.nordemex.plex.util;

/**
 * ボタンの連打を抑制させる
 */
public class ButtonUtil {
	private static boolean btnFlg;

	/**
	 * ボタン押下中にする
	 * @return ボタンフラグ(true：使用可能、false：使用不可)
	 */
    public synchronized static boolean on() {
    	if(btnFlg)return false;
    	return btnFlg = true;
    }

    /**
     * ボタン押下を解除する
     */
    public synchronized static void off() {
        btnFlg = false;
    }
}
