/*
 * Maps a comment list reply to WeiboComment beans holding the commenter's screen name, the time
 * and the text.
 */
package com.velmerix.news.utils;

import com.velmerix.news.bean.WeiboComment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads comments/show.json: {"comments":[{"created_at":..,"text":..,"user":{"screen_name":..}}]}.
 */
public class WeiCommentJson {

	public static List<WeiboComment> parseJSON(String json) throws JSONException {
		List<WeiboComment> list = new ArrayList<WeiboComment>();
		JSONArray array = new JSONObject(json).getJSONArray("comments");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			WeiboComment comment = new WeiboComment();
			// Each comment needs a user object with screen_name, plus created_at and text; one
			// missing field throws and loses the whole list.
			comment.setUser(obj.getJSONObject("user").getString("screen_name"));
			comment.setCreated_at(obj.getString("created_at"));
			comment.setText(obj.getString("text"));
			list.add(comment);
		}
		return list;
	}
}
