/*
 * Maps Weibo API JSON into beans: follower lists into WeiBoIFriend names, and timelines into
 * WeiBoDetail items with author, counts and pictures. parseUser is shared by a status's author and
 * the author of a status it reposts.
 */
package com.velmerix.news.utils;

import com.velmerix.news.bean.User;
import com.velmerix.news.bean.WeiBoDetail;
import com.velmerix.news.bean.WeiBoIFriend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads followers ({"users":[..]}) and timelines ({"statuses":[..]}) of the Weibo API.
 */
public class WeiBoDetailFriendJson {

	public static List<WeiBoIFriend> parseJSON(String json) throws JSONException {
		List<WeiBoIFriend> list = new ArrayList<WeiBoIFriend>();
		// getJSONArray and getString throw when users or any screen_name is missing, so one bad
		// entry fails the whole list.
		JSONArray array = new JSONObject(json).getJSONArray("users");
		for (int i = 0; i < array.length(); i++) {
			WeiBoIFriend friend = new WeiBoIFriend();
			friend.setScreen_name(array.getJSONObject(i).getString("screen_name"));
			list.add(friend);
		}
		return list;
	}

	public static List<WeiBoDetail> parseTimeline(String json) throws JSONException {
		List<WeiBoDetail> list = new ArrayList<WeiBoDetail>();
		JSONArray array = new JSONObject(json).getJSONArray("statuses");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			WeiBoDetail detail = new WeiBoDetail();
			// id, mid, created_at, text and source are required, and a missing one throws and
			// discards the whole page; the two counts default to 0.
			detail.setId(obj.getInt("id"));
			detail.setMid(obj.getString("mid"));
			detail.setCreated_at(obj.getString("created_at"));
			detail.setText(obj.getString("text"));
			detail.setSource(obj.getString("source"));
			detail.setReposts_count(obj.optInt("reposts_count"));
			detail.setComments_count(obj.optInt("comments_count"));
			detail.setUser(parseUser(obj.optJSONObject("user")));
			// A repost shows the reposted status's text and pictures.
			JSONObject pics = obj;
			JSONObject retweeted = obj.optJSONObject("retweeted_status");
			if (retweeted != null) {
				User user = parseUser(retweeted.optJSONObject("user"));
				// With no reposted author the prefix is dropped, so "@name:text" becomes just the
				// text.
				detail.setZhuan_content((user != null ? "@" + user.getName() + ":" : "")
						+ retweeted.getString("text"));
				pics = retweeted;
			}
			// The null default keeps absent pictures as null rather than "", so a status without
			// images has no picture URLs.
			detail.setThumbnail_pic(pics.optString("thumbnail_pic", null));
			detail.setBmiddle_pic(pics.optString("bmiddle_pic", null));
			detail.setOriginal_pic(pics.optString("original_pic", null));
			list.add(detail);
		}
		return list;
	}

	private static User parseUser(JSONObject obj) throws JSONException {
		// A missing user object gives null; a user object that is present must have both
		// screen_name and profile_image_url, or the call throws.
		if (obj == null) {
			return null;
		}
		User user = new User();
		user.setName(obj.getString("screen_name"));
		user.setProImageUrl(obj.getString("profile_image_url"));
		return user;
	}
}
