/*
 * Stand-in for the MobileProbe analytics service: the real SDK reports screen visits and errors to
 * its maker's servers, which cannot be had here. This keeps the five calls the app makes and only
 * writes them to the log.
 */
package com.cnzz.mobile.android.sdk;

import android.content.Context;
import android.util.Log;

public class MobileProbe {
	private static final String TAG = "MobileProbe";

	public static void onCreate(Context context) {
		Log.d(TAG, "onCreate " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onExit(Context context) {
		Log.d(TAG, "onExit " + context.getClass().getSimpleName());
	}

	public static void onError(Context context, String error) {
		Log.e(TAG, "onError " + error);
	}
}
