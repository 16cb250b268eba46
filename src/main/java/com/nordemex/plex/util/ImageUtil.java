package com.nordemex.plex.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 画像ユーティリティ
 */
public class ImageUtil {

	/**
	 * 左右反転した画像を取得する
	 * @param r リソース
	 * @param resId 画像のリソースID
	 * @return 左右反転したビットマップ
	 */
	public static Bitmap getImageReverse(Resources r, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(r, resId);
		// GraphicUtil.loadTexture の hFlip と同じく x 方向に -1 倍
		Matrix matrix = new Matrix();
		matrix.preScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
