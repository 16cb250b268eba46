/*
 * Decides whether a numbered tutorial (1 to 50) still needs showing and, if so, shows it once and
 * records it. Flags are read from the first row that TTutorialDao returns and kept in a static
 * cache. showTutorialDialog calls checkShowTutorial, shows the dialog, writes the flag through the
 * DAO, and then reloads the cache. A flag of 0 means not yet shown and 1 means shown.
 */
package com.nordemex.plex.util;

import android.app.Activity;
import android.content.Context;

import com.nordemex.plex.dao.entity.TTutorialDao;
import com.nordemex.plex.dialog.TutorialDialog;
import com.nordemex.plex.dto.entity.TTutorialDto;

/**
 * チュートリアル関係のユーティリティである.
 */
public class TutorialUtil {

    /**
     * Lazily loaded cache of the tutorial row, shared by all callers. It is only reassigned on
     * first use and after each update in showTutorialDialog.
     */
    private static TTutorialDto tutorialDto;

    /**
     * 表示するチュートリアルかチェックする.
     * @param context {@link Context}
     * @param tutorialNo チュートリアルNo.
     * @return 表示するチュートリアル取得
     */
    public static boolean checkShowTutorial(final Context context, final int tutorialNo) {

        // The first call hits the database; later calls answer from the cache. If selectAll
        // returns an empty list, get(0) throws.
        if (tutorialDto == null) {
            TTutorialDao tTutorialDao = new TTutorialDao(context);
            tutorialDto = (TTutorialDto) tTutorialDao.selectAll(null).get(0);
        }
        // For example, if the cached x3 is 0, tutorialNo 3 returns true.
        return TutorialUtil.isSelectTutorial(tutorialDto, tutorialNo);
    }

    /**
     * 表示する場合はチュートリアルを表示する.
     * @param activity {@link Activity}
     * @param tutorialNo チュートリアルNo.
     * @param titleIndex タイトルのindex
     * @param messageIndex メッセージのindex
     */
    public static void showTutorialDialog(
            Activity activity,
            int tutorialNo,
            int titleIndex,
            int messageIndex) {

        // The application context is used for the DAO lookup so that the activity is not needed
        // for database access.
        if (!TutorialUtil.checkShowTutorial(activity.getApplicationContext(), tutorialNo)) {
            return;
        }

        //チュートリアル表示.
        new TutorialDialog(
                activity,
                titleIndex,
                messageIndex)
                .show();
        //表示済みに変更.
        TTutorialDao tTutorialDao = new TTutorialDao(activity.getApplicationContext());
        //更新と取得.
        tTutorialDao.update(
                null,
                TutorialUtil.setTutorialDto(
                        new TTutorialDto(),
                        tutorialNo
                )
        );
        // The update writes a new TTutorialDto whose only field set here is the one for
        // tutorialNo. The row is then re-read so the cache holds the stored state. Without this
        // reload, checkShowTutorial would keep reading the old 0 and show the same dialog again.
        tutorialDto = (TTutorialDto) tTutorialDao.selectAll(null).get(0);
    }

    /**
     * 対象のチュートリアルの表示がオンか確認する.
     * @param tTutorialDto チュートリアルDto
     * @param tutorialNo チュートリアルNo
     * @return 対象のチュートリアルの表示がオンならtrue/オフならfalse
     */
    private static boolean isSelectTutorial(
            TTutorialDto tTutorialDto,
            int tutorialNo) {

        // Maps tutorialNo n to field xn. The result is true only when that flag is still 0.
        boolean isTutorial = true;
        switch (tutorialNo) {
        case 1 : isTutorial =  tTutorialDto.x1  == 0; break;
        case 2 : isTutorial =  tTutorialDto.x2  == 0; break;
        case 3 : isTutorial =  tTutorialDto.x3  == 0; break;
        case 4 : isTutorial =  tTutorialDto.x4  == 0; break;
        case 5 : isTutorial =  tTutorialDto.x5  == 0; break;
        case 6 : isTutorial =  tTutorialDto.x6  == 0; break;
        case 7 : isTutorial =  tTutorialDto.x7  == 0; break;
        case 8 : isTutorial =  tTutorialDto.x8  == 0; break;
        case 9 : isTutorial =  tTutorialDto.x9  == 0; break;
        case 10: isTutorial = tTutorialDto.x10 == 0; break;
        case 11: isTutorial = tTutorialDto.x11 == 0; break;
        case 12: isTutorial = tTutorialDto.x12 == 0; break;
        case 13: isTutorial = tTutorialDto.x13 == 0; break;
        case 14: isTutorial = tTutorialDto.x14 == 0; break;
        case 15: isTutorial = tTutorialDto.x15 == 0; break;
        case 16: isTutorial = tTutorialDto.x16 == 0; break;
        case 17: isTutorial = tTutorialDto.x17 == 0; break;
        case 18: isTutorial = tTutorialDto.x18 == 0; break;
        case 19: isTutorial = tTutorialDto.x19 == 0; break;
        case 20: isTutorial = tTutorialDto.x20 == 0; break;
        case 21: isTutorial = tTutorialDto.x21 == 0; break;
        case 22: isTutorial = tTutorialDto.x22 == 0; break;
        case 23: isTutorial = tTutorialDto.x23 == 0; break;
        case 24: isTutorial = tTutorialDto.x24 == 0; break;
        case 25: isTutorial = tTutorialDto.x25 == 0; break;
        case 26: isTutorial = tTutorialDto.x26 == 0; break;
        case 27: isTutorial = tTutorialDto.x27 == 0; break;
        case 28: isTutorial = tTutorialDto.x28 == 0; break;
        case 29: isTutorial = tTutorialDto.x29 == 0; break;
        case 30: isTutorial = tTutorialDto.x30 == 0; break;
        case 31: isTutorial = tTutorialDto.x31 == 0; break;
        case 32: isTutorial = tTutorialDto.x32 == 0; break;
        case 33: isTutorial = tTutorialDto.x33 == 0; break;
        case 34: isTutorial = tTutorialDto.x34 == 0; break;
        case 35: isTutorial = tTutorialDto.x35 == 0; break;
        case 36: isTutorial = tTutorialDto.x36 == 0; break;
        case 37: isTutorial = tTutorialDto.x37 == 0; break;
        case 38: isTutorial = tTutorialDto.x38 == 0; break;
        case 39: isTutorial = tTutorialDto.x39 == 0; break;
        case 40: isTutorial = tTutorialDto.x40 == 0; break;
        case 41: isTutorial = tTutorialDto.x41 == 0; break;
        case 42: isTutorial = tTutorialDto.x42 == 0; break;
        case 43: isTutorial = tTutorialDto.x43 == 0; break;
        case 44: isTutorial = tTutorialDto.x44 == 0; break;
        case 45: isTutorial = tTutorialDto.x45 == 0; break;
        case 46: isTutorial = tTutorialDto.x46 == 0; break;
        case 47: isTutorial = tTutorialDto.x47 == 0; break;
        case 48: isTutorial = tTutorialDto.x48 == 0; break;
        case 49: isTutorial = tTutorialDto.x49 == 0; break;
        case 50: isTutorial = tTutorialDto.x50 == 0; break;

        // Numbers outside 1 to 50 report false, so showTutorialDialog shows nothing for them.
        default :
            isTutorial = false;
        }

        return isTutorial;
    }

    /**
     * 対象のチュートリアルの表示状態にする.
     * @param tTutorialDto tTutorialDto
     * @param tutorialNo チュートリアルNo
     * @return 対象のチュートリアルの表示がオンにしたTTutorialDto
     */
    private static TTutorialDto setTutorialDto(
            TTutorialDto tTutorialDto,
            int tutorialNo) {

        // Marks field xn as 1 on the given DTO and returns the same instance so it can be passed
        // straight to the update.
        switch (tutorialNo) {
        case 1 : tTutorialDto.x1  = 1; break;
        case 2 : tTutorialDto.x2  = 1; break;
        case 3 : tTutorialDto.x3  = 1; break;
        case 4 : tTutorialDto.x4  = 1; break;
        case 5 : tTutorialDto.x5  = 1; break;
        case 6 : tTutorialDto.x6  = 1; break;
        case 7 : tTutorialDto.x7  = 1; break;
        case 8 : tTutorialDto.x8  = 1; break;
        case 9 : tTutorialDto.x9  = 1; break;
        case 10: tTutorialDto.x10 = 1; break;
        case 11: tTutorialDto.x11 = 1; break;
        case 12: tTutorialDto.x12 = 1; break;
        case 13: tTutorialDto.x13 = 1; break;
        case 14: tTutorialDto.x14 = 1; break;
        case 15: tTutorialDto.x15 = 1; break;
        case 16: tTutorialDto.x16 = 1; break;
        case 17: tTutorialDto.x17 = 1; break;
        case 18: tTutorialDto.x18 = 1; break;
        case 19: tTutorialDto.x19 = 1; break;
        case 20: tTutorialDto.x20 = 1; break;
        case 21: tTutorialDto.x21 = 1; break;
        case 22: tTutorialDto.x22 = 1; break;
        case 23: tTutorialDto.x23 = 1; break;
        case 24: tTutorialDto.x24 = 1; break;
        case 25: tTutorialDto.x25 = 1; break;
        case 26: tTutorialDto.x26 = 1; break;
        case 27: tTutorialDto.x27 = 1; break;
        case 28: tTutorialDto.x28 = 1; break;
        case 29: tTutorialDto.x29 = 1; break;
        case 30: tTutorialDto.x30 = 1; break;
        case 31: tTutorialDto.x31 = 1; break;
        case 32: tTutorialDto.x32 = 1; break;
        case 33: tTutorialDto.x33 = 1; break;
        case 34: tTutorialDto.x34 = 1; break;
        case 35: tTutorialDto.x35 = 1; break;
        case 36: tTutorialDto.x36 = 1; break;
        case 37: tTutorialDto.x37 = 1; break;
        case 38: tTutorialDto.x38 = 1; break;
        case 39: tTutorialDto.x39 = 1; break;
        case 40: tTutorialDto.x40 = 1; break;
        case 41: tTutorialDto.x41 = 1; break;
        case 42: tTutorialDto.x42 = 1; break;
        case 43: tTutorialDto.x43 = 1; break;
        case 44: tTutorialDto.x44 = 1; break;
        case 45: tTutorialDto.x45 = 1; break;
        case 46: tTutorialDto.x46 = 1; break;
        case 47: tTutorialDto.x47 = 1; break;
        case 48: tTutorialDto.x48 = 1; break;
        case 49: tTutorialDto.x49 = 1; break;
        case 50: tTutorialDto.x50 = 1; break;


        // Numbers outside 1 to 50 leave the DTO untouched.
        default : break;
        }
        return tTutorialDto;

    }

}
