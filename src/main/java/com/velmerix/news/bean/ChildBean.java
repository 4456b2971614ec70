package com.velmerix.news.bean;

import java.io.Serializable;

/**
 * One ad setting: page url, isShow ("1" shows it), size, isOpenURL ("1" opens links in the app).
 */
public class ChildBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String dataUrl = "";
	private String isShow = "";
	private String imageWidth = "";
	private String imageHeight = "";
	private String isOpenURL = "";

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	public String getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getIsOpenURL() {
		return isOpenURL;
	}

	public void setIsOpenURL(String isOpenURL) {
		this.isOpenURL = isOpenURL;
	}
}
