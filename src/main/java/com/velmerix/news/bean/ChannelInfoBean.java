package com.velmerix.news.bean;

public class ChannelInfoBean {
	private int cid;
	private String name;

	public ChannelInfoBean() {
	}

	public ChannelInfoBean(int cid, String name) {
		this.cid = cid;
		this.name = name;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
