/*
 * Builds an Article from one JSON object, calling each setter only when its key is present; a null
 * object yields null.
 */
package com.velmerix.news.utils;

import com.velmerix.news.bean.Article;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesParser implements JsonParser<Article> {

	@Override
	public Article parse(JSONObject obj) throws JSONException {
		Article bean = null;
		JSONArray jsonArray = null;
		if (obj != null) {
			bean = new Article();

			if (obj.has("image")) {
				// Only the first inner array of the nested image array is read: [["a","b"],["c"]]
				// gives {"a","b"}.
				jsonArray = obj.getJSONArray("image").getJSONArray(0);
				String[] image = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					// Elements must be strings; any other type makes this cast throw
					// ClassCastException rather than JSONException.
					image[i] = (String) jsonArray.get(i);
				}
				bean.setImage(image);
			}

			if (obj.has("content")) {
				// Unlike image, content is a flat array.
				jsonArray = obj.getJSONArray("content");
				String[] content = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					content[i] = (String) jsonArray.get(i);
				}
				bean.setContent(content);
			}

			if (obj.has("url"))
				bean.setUrl(obj.getString("url"));

			if (obj.has("aid"))
				bean.setAid(obj.getString("aid"));

			if (obj.has("source"))
				bean.setSource(obj.getString("source"));

			if (obj.has("title"))
				bean.setTitle(obj.getString("title"));

			if (obj.has("created"))
				bean.setCreated(obj.getString("created"));
		}
		return bean;
	}

}
