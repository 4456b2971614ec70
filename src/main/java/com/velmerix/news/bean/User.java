/*
 * Holds a user's name and profile image URL as plain strings, both null until set.
 */
package com.velmerix.news.bean;

public class User {
private String name;
private String proImageUrl;
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public String getProImageUrl() {
	return proImageUrl;
}
public void setProImageUrl(String proImageUrl) {
	this.proImageUrl = proImageUrl;
}

}
