/*
 * Serializable container for eight ChildBean slots. Each slot is created at construction, so a
 * getter returns null only after a setter has stored null.
 */
package com.velmerix.news.bean;

import java.io.Serializable;

public class GalobalBean implements Serializable{
	/**
	 * Fixed version id that Java serialization compares between stored and loaded forms; changing
	 * it makes data serialized with the old value fail to load.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Serializing this object also serializes every ChildBean held here, so ChildBean must itself
	 * be serializable. Setters store the reference passed in, so caller and bean share that
	 * instance.
	 */
	private ChildBean appIndex = new ChildBean();
	private ChildBean chaoxunIndex = new ChildBean();
	private ChildBean chaoxunOther = new ChildBean();
	private ChildBean articleBean = new ChildBean();
	private ChildBean meituOther = new ChildBean();
	private ChildBean meituIndex = new ChildBean();
	private ChildBean redianIndex = new ChildBean();
	private ChildBean rediancontent = new ChildBean();
	
	public ChildBean getArticleBean() {
		return articleBean;
	}
	public void setArticleBean(ChildBean articleBean) {
		this.articleBean = articleBean;
	}
	public ChildBean getMeituOther() {
		return meituOther;
	}
	public void setMeituOther(ChildBean meituOther) {
		this.meituOther = meituOther;
	}
	public ChildBean getMeituIndex() {
		return meituIndex;
	}
	public void setMeituIndex(ChildBean meituIndex) {
		this.meituIndex = meituIndex;
	}
	public ChildBean getRedianIndex() {
		return redianIndex;
	}
	public void setRedianIndex(ChildBean redianIndex) {
		this.redianIndex = redianIndex;
	}
	public ChildBean getRediancontent() {
		return rediancontent;
	}
	public void setRediancontent(ChildBean rediancontent) {
		this.rediancontent = rediancontent;
	}
	public ChildBean getAppIndex() {
		return appIndex;
	}
	public void setAppIndex(ChildBean appIndex) {
		this.appIndex = appIndex;
	}
	public ChildBean getChaoxunIndex() {
		return chaoxunIndex;
	}
	public void setChaoxunIndex(ChildBean chaoxunIndex) {
		this.chaoxunIndex = chaoxunIndex;
	}
	public ChildBean getChaoxunOther() {
		return chaoxunOther;
	}
	public void setChaoxunOther(ChildBean chaoxunOther) {
		this.chaoxunOther = chaoxunOther;
	}
	/**
	 * Static accessor for the version constant; it always returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
