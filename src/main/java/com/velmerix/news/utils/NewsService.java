/*
 * Hot-topic helpers. getJSONLastNews fetches raw text through AiLiHttpClient, and the two parsers
 * map the data rows of a topic list, or of one topic's picture sets, into beans. Both parsers
 * catch JSON errors, return whatever they had collected, and never return null.
 */
package com.velmerix.news.utils;

import android.content.Context;

import com.velmerix.news.bean.HotDetail;
import com.velmerix.news.bean.HotEntity;
import com.velmerix.news.net.AiLiHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hot topics: fetches redian lists and parses their "data" rows.
 */
public class NewsService {

	/** The list at path, or "0" when nothing came back. */
	public static String getJSONLastNews(String path, Context context) {
		return AiLiHttpClient.getHttpGet(path, context);
	}

	/** Topics of redian/list_{n}.json; rows read before a JSON error are kept. */
	public static List<HotEntity> parseJSON(String json) {
		List<HotEntity> list = new ArrayList<HotEntity>();
		try {
			// A malformed document or a missing data array yields an empty list; an error on a
			// later row keeps the rows before it, e.g. 3 of 5.
			JSONArray array = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				list.add(new HotEntity(item.optString("id"), item.optString("cover"),
						item.optString("name"), item.optString("create"), item.optString("desc")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Picture sets of one topic, redian/{tid}/list_0.json. */
	public static List<HotDetail> parseDetailJSON(String json) {
		List<HotDetail> list = new ArrayList<HotDetail>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// The argument order must match the HotDetail constructor; swapping two strings
				// still compiles but fills the wrong fields.
				list.add(new HotDetail(item.optString("aid"), item.optString("cid"),
						item.optString("title"), item.optString("tip"),
						item.optString("created"), item.optString("cover")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
