package com.velmerix.news.bean;

import java.io.Serializable;

/**
 * One hot topic; id is its tid.
 */
public class HotEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String cover;
	private String name;
	private String create;
	private String desc;

	public HotEntity(String id, String cover, String name, String create, String desc) {
		this.id = id;
		this.cover = cover;
		this.name = name;
		this.create = create;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public String getCover() {
		return cover;
	}

	public String getName() {
		return name;
	}

	public String getCreate() {
		return create;
	}

	public String getDesc() {
		return desc;
	}
}
