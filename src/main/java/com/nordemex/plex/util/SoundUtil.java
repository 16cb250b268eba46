/*
 * Plays sound effects through the shared Global.soundPool. It does nothing when the pool is absent
 * or when a loaded user has soundFlg set to anything other than 1.
 */
package com.nordemex.plex.util;

public class SoundUtil {

    /**
     * 効果音再生(戦闘用)を実行する.
     * @param index loadのid
     */
    public static void battleSe(final int index) {

        if (Global.soundPool == null) {
            return;
        }

        // With no user loaded, the flag is not checked, so the sound still plays.
        if (Global.tUserDto != null && Global.tUserDto.soundFlg != 1) {
            return;
        }

        // Battle sounds are played on a new thread per call. The index is not range-checked
        // against soundIds.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Global.soundPool.play(Global.soundIds[index], 100, 100, 1, 0, 1f);
            }

        }).start();
    }

    /**
     * 効果音再生(決定/キャンセル用)を実行する.
     */
    public static void button() {

        if (Global.soundPool == null) {
            return;
        }

        if (Global.tUserDto != null && Global.tUserDto.soundFlg != 1) {
            return;
        }

        // Unlike battleSe, this plays synchronously on the caller's thread and always uses slot 3.
        Global.soundPool.play(Global.soundIds[3], 100, 100, 1, 0, 1f);
    }

}
