package com.velmerix.news.bean;

/**
 * A topic of the day, offered for "#name#" in the comment and repost screens.
 */
public class WeiBoItem {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
