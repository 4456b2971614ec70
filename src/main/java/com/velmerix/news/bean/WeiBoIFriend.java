package com.velmerix.news.bean;

/**
 * A follower, offered for "@name" in the comment and repost screens.
 */
public class WeiBoIFriend {
	private String screen_name;

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}
}
