package com.velmerix.news.bean;

/**
 * One picture set of a hot topic, opened at redian/{cid}/content/{aid}.json.
 */
public class HotDetail {
	private String aid;
	private String cid;
	private String title;
	private String tip;
	private String created;
	private String cover;

	public HotDetail(String aid, String cid, String title, String tip, String created, String cover) {
		this.aid = aid;
		this.cid = cid;
		this.title = title;
		this.tip = tip;
		this.created = created;
		this.cover = cover;
	}

	public String getAid() {
		return aid;
	}

	public String getCid() {
		return cid;
	}

	public String getTitle() {
		return title;
	}

	public String getTip() {
		return tip;
	}

	public String getCreated() {
		return created;
	}

	public String getCover() {
		return cover;
	}
}
