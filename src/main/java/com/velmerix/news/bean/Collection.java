/*
 * Plain data holder for one saved item: several strings (title, ids, cover and index image URLs,
 * time, cache URL) plus two UI flags, isEdit and isChecked, that carry edit and selection state
 * with the data. Every field is read and written only through its getter and setter, with no
 * checks; unset strings stay null and both flags start false.
 */
package com.velmerix.news.bean;

public class Collection {
private String title;
private String tid;
private String cover;
private String time;
private String indeximgurl;
private String aid;
private String articleid;
private String cacheurl;
/**
 * The getter for this flag is isEdit() and the one below is isChecked(), the boolean naming form,
 * so there is no getEdit or getChecked.
 */
private boolean isEdit;
private boolean isChecked;
public boolean isChecked() {
	return isChecked;
}
public void setChecked(boolean isChecked) {
	this.isChecked = isChecked;
}
public boolean isEdit() {
	return isEdit;
}
public void setEdit(boolean isEdit) {
	this.isEdit = isEdit;
}
public String getCacheurl() {
	return cacheurl;
}
public void setCacheurl(String cacheurl) {
	this.cacheurl = cacheurl;
}
public String getArticleid() {
	return articleid;
}
public void setArticleid(String articleid) {
	this.articleid = articleid;
}
public String getAid() {
	return aid;
}
public void setAid(String aid) {
	this.aid = aid;
}
public String getIndeximgurl() {
	return indeximgurl;
}
public void setIndeximgurl(String indeximgurl) {
	this.indeximgurl = indeximgurl;
}
public String getTime() {
	return time;
}
public void setTime(String time) {
	this.time = time;
}
public String getCover() {
	return cover;
}
public void setCover(String cover) {
	this.cover = cover;
}
public String getTid() {
	return tid;
}
public void setTid(String tid) {
	this.tid = tid;
}
public String getTitle() {
	return title;
}
public void setTitle(String title) {
	this.title = title;
}

}
