/*
 * Center-crops a bitmap to an exact size after scaling it just enough to cover that size.
 */
package com.velmerix.news.utils;

import android.graphics.Bitmap;

public class ThumbnailUtils {

	/** 缩放到刚好盖住 width x height, 再从中间裁出这个大小. */
	public static Bitmap extractThumbnail(Bitmap source, int width, int height) {
		// The larger ratio makes both sides at least as big as the target; e.g. 400x300 to 100x100
		// scales by 1/3 to 133x100, then crops from x = 16.
		float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
				Math.round(source.getHeight() * scale), true);
		return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2,
				(scaled.getHeight() - height) / 2, width, height);
	}
}
