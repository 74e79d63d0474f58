package com.elrotec.android.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtils {
	/**
	 * Returns a new bitmap turned clockwise by degrees (90 swaps width and height). The source is
	 * returned unchanged for 0 degrees, a null source, or when memory runs out.
	 */
	public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		try {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			LogUtil.e(e);
			return bitmap;
		}
	}
}
