/*
 * Holds one page of index content: a list of headline items, a list of focus items and a nextPage
 * string, all null until their setters run.
 */
package com.velmerix.news.bean;

import java.util.List;

public class IndexNews {
	private List<IndexHeadData> data;
	private List<IndexFocus> focus;
	private String nextPage;
	
	
	public String getNextPage() {
		return nextPage;
	}
	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}
	public List<IndexFocus> getFocus() {
		return focus;
	}
	public void setFocus(List<IndexFocus> focus) {
		this.focus = focus;
	}
	public List<IndexHeadData> getData() {
		return data;
	}
	public void setData(List<IndexHeadData> data) {
		this.data = data;
	}
	
	
}
