/*
 * Flattens the daily trend groups, one array per key under trends, into a single list of topic
 * names.
 */
package com.velmerix.news.utils;

import com.velmerix.news.bean.WeiBoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the topics of trends/daily.json: {"trends":{"date":[{"name":..,"query":..}]},"as_of":..}.
 */
public class WeiBoItemJson {

	public static List<WeiBoItem> parseJSON(String json) throws JSONException {
		List<WeiBoItem> list = new ArrayList<WeiBoItem>();
		JSONObject trends = new JSONObject(json).getJSONObject("trends");
		// Every key under trends is read as an array; a value that is not an array throws
		// JSONException, and one topic without a name fails the whole parse.
		Iterator<String> keys = trends.keys();
		while (keys.hasNext()) {
			JSONArray array = trends.getJSONArray(keys.next());
			for (int i = 0; i < array.length(); i++) {
				WeiBoItem item = new WeiBoItem();
				item.setName(array.getJSONObject(i).getString("name"));
				list.add(item);
			}
		}
		return list;
	}
}
