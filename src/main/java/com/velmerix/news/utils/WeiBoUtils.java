/*
 * Weibo display and reply helpers. created_at strings are parsed with a US-locale pattern and
 * shown as relative or absolute times, a bitmap is written out as JPEG, and raw replies are
 * checked for a network failure or an API error_code.
 */
package com.velmerix.news.utils;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Weibo helpers: the API's times ("Tue May 31 17:46:55 +0800 2011") for display, saving a picture
 * and reading an API reply for an error.
 */
public class WeiBoUtils {

	private static Date parse(String created_at) throws ParseException {
		// Locale.US is needed because the day and month names in created_at are English; another
		// default locale could fail to parse them.
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(created_at);
	}

	/**
	 * How long ago: "刚刚", "5分钟前", "3小时前", or the date for older times.
	 */
	public static String getTime(String created_at) {
		try {
			Date date = parse(created_at);
			// Counts whole minutes; e.g. 150 minutes gives 150/60 = 2, shown as "2小时前". A time in
			// the future gives a negative count and "刚刚".
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			}
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		} catch (Exception e) {
			// On any parse failure the raw string is shown unchanged.
			return created_at;
		}
	}

	public static String formatTime(String created_at) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(parse(created_at));
		} catch (Exception e) {
			return created_at;
		}
	}

	public static boolean saveToSDCard(File path, Bitmap bitmap) throws FileNotFoundException {
		// Creates any missing parent folders so the stream can open.
		path.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.close();
		} catch (IOException e) {
			return false;
		}
		return saved;
	}

	/**
	 * "" when result is a successful API reply; otherwise the message to show. "0" is what the
	 * screens hold when the request failed.
	 */
	public static String blogErrorCodeHandler(String result) {
		if (result == null || "0".equals(result)) {
			return "网络连接失败";
		}
		try {
			JSONObject json = new JSONObject(result);
			// Any JSON object without error_code counts as success, even if it lacks the expected
			// fields.
			if (json.has("error_code")) {
				return "微博返回错误" + json.getInt("error_code") + ": " + json.optString("error");
			}
			return "";
		} catch (JSONException e) {
			return "微博返回的内容无法识别";
		}
	}
}
