package com.velmerix.news.utils;

import com.velmerix.news.bean.Article;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesParser implements JsonParser<Article> {

	@Override
	public Article parse(JSONObject obj) throws JSONException {
		Article bean = null;
		JSONArray jsonArray2 = null;
		String jsonObj = null;
		if (obj != null) {
			bean = new Article();

			if (obj.has("image")) {
				jsonArray2 = obj.getJSONArray("image").getJSONArray(0);
				String[] image = new String[jsonArray2.length()];
				for (int i = 0; i < jsonArray2.length(); i++) {
					jsonObj = (String) jsonArray2.get(i);
					image[i] = jsonObj;
				}
				bean.setImage(image);
			}

			if (obj.has("content")) {
				jsonArray2 = obj.getJSONArray("content");
				String[] content = new String[jsonArray2.length()];
				for (int i = 0; i < jsonArray2.length(); i++) {
					jsonObj = (String) jsonArray2.get(i);
					content[i] = jsonObj;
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
