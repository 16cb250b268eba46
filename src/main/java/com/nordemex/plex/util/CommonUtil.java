package com.nordemex.plex.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * 共通ユーティリティ
 */
@SuppressLint("TrulyRandom")
public class CommonUtil {
	/**
	 * The formatter is shared, and DecimalFormat is not synchronized, so calls from several
	 * threads can interfere.
	 */
	public static DecimalFormat formatter = new DecimalFormat("#,###");
	public static Random random = new Random();

	/**
	 * 乱数を取得
	 * @param min 下限値
	 * @param max 上限値
	 * @return 乱数
	 */
	public static int randomRange(int min, int max) {
        // Inclusive at both ends: min 3 and max 5 yields 3, 4 or 5.
        return (int)(Math.floor(Math.random() * (max - min + 1)) + min);
	}

	/**
	 * 乱数を取得
	 * @param randomRate 乱数のマックス値
	 * @param rate 可能性（0基準）
	 * @return 可能性
	 */
	public static boolean isRandomNum(int randomRate, int rate) {
		// True with chance rate/randomRate; for example, 100 and 30 give 30 percent. randomRate
		// must be positive, or nextInt throws.
		return random.nextInt(randomRate) < rate;
	}

	/**
	 * 数値を3桁区切りの文字列に変換する
	 * @param num 数値
	 * @return 3桁区切りの数値
	 */
	public static String getNumberFormatComma(Integer num) {
		if(num != null) {
			return formatter.format(num);
		}
		// Null formats as "0" rather than an empty string.
		return "0";
	}

	/**
	 * 外部ファイルのfontHosoを該当のTextViewにセットして返す
	 * @param view
	 * @param id
	 * @return
	 */
	public static TextView getFontHosoTextView(View view,int id) {
		TextView originalTextView;
	    originalTextView = (TextView) view.findViewById(id);
	    originalTextView.setTypeface(Global.fontHoso);
	    return originalTextView;
	}

	/**
	 * 外部ファイルのfontHosoを該当のTextViewにセットし、文字列を表示する
	 * @param view
	 * @param id
	 * @param txt
	 */
	public static void setFontHosoText(View view,int id,String txt) {
		TextView originalTextView;
	    originalTextView = (TextView) view.findViewById(id);
	    originalTextView.setTypeface(Global.fontHoso);
	    originalTextView.setText(txt);
	}

	/**
	 * 外部ファイルのfontDotを該当のTextViewにセットして返す
	 * @param view
	 * @param id
	 * @return
	 */
	public static TextView getFontDotTextView(View view,int id) {
		TextView originalTextView;
	    originalTextView = (TextView) view.findViewById(id);
	    originalTextView.setTypeface(Global.fontDot);
	    return originalTextView;
	}

	/**
	 * 外部ファイルのfontSegを該当のTextViewにセットして返す
	 * @param view
	 * @param id
	 * @return
	 */
	public static TextView getFontSegTextView(View view,int id) {
		TextView originalTextView;
	    originalTextView = (TextView) view.findViewById(id);
	    originalTextView.setTypeface(Global.fontSeg);
	    return originalTextView;
	}

	/**
	 * 外部ファイルのfontSegを該当のTextViewにセットし、文字列を表示する
	 * @param view
	 * @param id
	 * @param txt
	 */
	public static void setFontSegText(View view,int id,String txt) {
		TextView originalTextView;
	    originalTextView = (TextView) view.findViewById(id);
	    originalTextView.setTypeface(Global.fontSeg);
	    originalTextView.setText(txt);
	}

	/**
	 * 外部ファイルのfontLogoを該当のTextViewにセットして返す
	 * @param view
	 * @param id
	 * @return
	 */
	public static TextView getFontLogoTextView(View view,int id) {
		TextView originalTextView;
	    originalTextView = (TextView) view.findViewById(id);
	    originalTextView.setTypeface(Global.fontLogo);
	    return originalTextView;
	}

  /**
   * スレッドのスリープ
   * @param sleep
   */
  public static void sleep(int sleep) {
    // An interrupt ends the sleep early and is ignored.
    try {
      Thread.sleep(sleep);
    } catch (InterruptedException e) {

    }
  }

  /**
   * Does nothing; calls print no output.
   */
  public static void println(String str) {
  }

  /**
  *
  * Viewをキャプチャしてビットマップを返す
  * @param view
  */
 public static Bitmap getViewCapture(View view) {

   // The drawing cache must be on while it is read; a new bitmap is made from it before it is
   // turned off again.
   view.setDrawingCacheEnabled(true);

   Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
   view.setDrawingCacheEnabled(false);

   return bitmap;
 }

}
