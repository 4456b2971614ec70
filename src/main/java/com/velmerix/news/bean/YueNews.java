/*
 * Holds one page of content: a list of YueData under head_data and a page_info string, both null
 * until their setters run.
 */
package com.velmerix.news.bean;

import java.util.List;

public class YueNews {
	private List<YueData> head_data;
	private String page_info;
	public List<YueData> getHead_data() {
		return head_data;
	}
	public void setHead_data(List<YueData> head_data) {
		this.head_data = head_data;
	}
	public String getPage_info() {
		return page_info;
	}
	public void setPage_info(String page_info) {
		this.page_info = page_info;
	}
	
}
