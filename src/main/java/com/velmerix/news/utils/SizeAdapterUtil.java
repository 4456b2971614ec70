/*
 * Converts a dp margin to pixels and subtracts it from the screen width.
 */
package com.velmerix.news.utils;

import android.content.Context;

public class SizeAdapterUtil {

	/**
	 * Screen width in px less marginDp, to be shared by the cells of a picture grid (the callers
	 * divide it by the number of columns).
	 */
	public static int getPicOfNineSize(Context context, int marginDp) {
		float density = context.getResources().getDisplayMetrics().density;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// Adding 0.5 rounds to the nearest pixel; e.g. 20 dp at density 1.5 is 30 px, so a 720 px
		// screen gives 690.
		return width - (int) (marginDp * density + 0.5f);
	}
}
