/*
 * Turns a picture-set list reply into MeiTuData beans, one per element of its data array, in array
 * order.
 */
package com.velmerix.news.utils;

import com.velmerix.news.bean.MeiTuData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "data" array of yuetu/index.json and yuetu/{cid}/list_{n}.json.
 */
public class MeiTuParser {

	public static List<MeiTuData> parser(String json) throws JSONException {
		List<MeiTuData> list = new ArrayList<MeiTuData>();
		// Throws JSONException when the text is not an object or has no data array; missing fields
		// inside an element become empty strings through optString.
		JSONArray array = new JSONObject(json).getJSONArray("data");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			MeiTuData bean = new MeiTuData();
			bean.setAid(item.optString("aid"));
			bean.setTitle(item.optString("title"));
			bean.setTip(item.optString("tip"));
			bean.setCover(item.optString("cover"));
			bean.setFocus(item.optString("focus"));
			list.add(bean);
		}
		return list;
	}
}
