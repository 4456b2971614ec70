package com.velmerix.news.bean;

import java.util.List;

public class MeiTuNews {
	private List<MeiTuData> data;
	private String nextPage;

	public MeiTuNews() {
	}

	public MeiTuNews(List<MeiTuData> data, String nextPage) {
		this.data = data;
		this.nextPage = nextPage;
	}

	public List<MeiTuData> getData() {
		return data;
	}

	public void setData(List<MeiTuData> data) {
		this.data = data;
	}

	public String getNextPage() {
		return nextPage;
	}
}
