/*
 * Builds an IndexNews from one list page: the data array becomes IndexHeadData rows, the focus
 * array becomes IndexFocus slides, and nextPage is copied as text.
 */
package com.velmerix.news.utils;

import com.velmerix.news.bean.IndexFocus;
import com.velmerix.news.bean.IndexHeadData;
import com.velmerix.news.bean.IndexNews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a news list page (chaoxun/{cid}/list_{n}.json): data, focus and nextPage.
 */
public class SeaNewsParser implements JsonParser<IndexNews> {

	@Override
	public IndexNews parse(JSONObject obj) throws JSONException {
		IndexNews news = new IndexNews();
		List<IndexHeadData> data = new ArrayList<IndexHeadData>();
		// optJSONArray gives null for a missing array, and the loop guard checks for it, so a page
		// without data or focus yields an empty list instead of an error.
		JSONArray array = obj.optJSONArray("data");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			IndexHeadData bean = new IndexHeadData();
			// optInt gives 0 when aid is absent or not a number.
			bean.setAid(item.optInt("aid"));
			bean.setTitle(item.optString("title"));
			bean.setTip(item.optString("tip"));
			bean.setCreated(item.optString("created"));
			bean.setCover(item.optString("cover"));
			data.add(bean);
		}
		List<IndexFocus> focus = new ArrayList<IndexFocus>();
		array = obj.optJSONArray("focus");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			IndexFocus bean = new IndexFocus();
			bean.setAid(item.optInt("aid"));
			bean.setTitle(item.optString("title"));
			bean.setFocus(item.optString("focus"));
			bean.setCover(item.optString("cover"));
			focus.add(bean);
		}
		news.setData(data);
		news.setFocus(focus);
		// Falls back to DigitalBean.ZERO when the page has no nextPage.
		news.setNextPage(obj.optString("nextPage", DigitalBean.ZERO));
		return news;
	}

}
