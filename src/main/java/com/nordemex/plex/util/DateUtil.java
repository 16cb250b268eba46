package com.nordemex.plex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 日付ユーティリティ
 */
public class DateUtil {

    /**
     * 日付からフォーマット通りの文字列へ変換
     * @param date 日付
     * @param format フォーマット
     * @return フォーマット通りの文字列
     */
    public static String date2string(Date date, String format) {
        if (date == null) {
            // nullはnullで返す
            return null;
        }

        // A new formatter is made per call, so calls on different threads share no formatter
        // state.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * フォーマット通りの文字列、日付へ変換
     * @param str フォーマット通りの文字列
     * @param format フォーマット
     * @return 日付
     */
    public static Date string2date(String str, String format) {
        if (StringUtils.isEmpty(str)) {
            // null空文字はnullで返す
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(str);
        } catch (ParseException e) {
            // Unparsable text returns null, the same as empty input.
            return null;
        }
    }

    /**
     * 日時の差分を取得
     * @param date1 日付1
     * @param date2 日付2
     * @return 日付1と日付2の差分日
     */
	public static int differenceDays(Date date1, Date date2) {

		long timeDiff = date1.getTime() - date2.getTime();

		// Truncates toward zero: 36 hours gives 1 and minus 36 hours gives -1. A date1 earlier
		// than date2 gives a negative result.
		int dateDiff  = (int)(timeDiff / (1000 * 60 * 60 * 24));

		return dateDiff;
	}

    /**
     * 日時をyyyyMMdd形式の数字に変換
     * @param date 日付
     * @return 日付の数値変換後時間
     */
	public static long getYyyymmdd(Date date) {

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String str = sdf.format(date);
		// Larger fields come first, so the numbers sort in date order.
		return Long.parseLong(str);
	}

    /**
     * 日時をyyyyMMddHH形式の数字に変換
     * @param date 日付
     * @return 日付の数値変換後時間
     */
	public static long getYyyymmddhh(Date date) {

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
		String str = sdf.format(date);
		return Long.parseLong(str);
	}

    /**
     * 日時をyyyyMMddHHmm形式の数字に変換
     * @param date 日付
     * @return 日付の数値変換後時間
     */
	public static long getYyyymmddhhmm(Date date) {

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String str = sdf.format(date);
		// Twelve digits fit easily in a long.
		return Long.parseLong(str);
	}

}
