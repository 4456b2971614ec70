/*
 * Returns the screen width in pixels from the context's resources, keeping the last metrics read
 * in a static field.
 */
package com.velmerix.news.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Adaptive {

	static String TAG = "Adaptive";
	private static DisplayMetrics dm = new DisplayMetrics();

	public static int getwidth(Context activity) {

		dm = activity.getResources().getDisplayMetrics();

		return dm.widthPixels;

	}
}
