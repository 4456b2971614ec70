/*
 * DigitalBean.ZERO is the not-found marker for reads, and writes refuse that same marker, so it
 * can never come back as a stored value. Each call works on its own DbCurDTool, and nothing is
 * held between calls.
 */
package com.velmerix.news.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;

/**
 * JSON answers of the news service stored by their URL in the cache_news table (url, json).
 */
public class SimpleCache {

	/** The JSON stored for url, or "0" when there is none. */
	public static String getStringByUrl(String url) {
		String result = DigitalBean.ZERO;
		// A new DbCurDTool is created on ConSetting.db_save_fullpath for every lookup.
		DbCurDTool db = new DbCurDTool(ConSetting.db_save_fullpath);
		Cursor cursor = db.queryDBdata("select json from " + ConSetting.cache_news
				+ " where url = ?", new String[] { url });
		if (cursor != null) {
			// A row whose json is empty counts as absent and still yields ZERO.
			if (cursor.moveToFirst() && StringUtils.isNotEmpty(cursor.getString(0))) {
				result = cursor.getString(0);
			}
			cursor.close();
		}
		return result;
	}

	/** True when JSON is stored for url. */
	public static boolean getStringByUrlBoolean(String url) {
		return !DigitalBean.ZERO.equals(getStringByUrl(url));
	}

	/** Stores json for url, replacing what was there; "0" (no answer) is not stored. */
	public static void saveJsonAndUrl(String url, String json) {
		if (!StringUtils.isNotEmpty(json) || DigitalBean.ZERO.equals(json)) {
			return;
		}
		DbCurDTool db = new DbCurDTool(ConSetting.db_save_fullpath);
		ContentValues cv = new ContentValues();
		cv.put("url", url);
		cv.put("json", json);
		// Updates first and inserts only when no row matched, so writes through this method keep
		// at most one row per URL.
		if (db.updateDBdata(ConSetting.cache_news, cv, "url = ?", new String[] { url }) == 0) {
			db.insertDBdata(ConSetting.cache_news, cv);
		}
	}
}
