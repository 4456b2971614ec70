package com.velmerix.news.bean;

/**
 * One comment on a status; user is the commenter's screen name.
 */
public class WeiboComment {
	private String user;
	private String created_at;
	private String text;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
