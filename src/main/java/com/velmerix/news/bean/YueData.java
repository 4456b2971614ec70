package com.velmerix.news.bean;

/**
 * Element type of YueNews.head_data; nothing reads its fields.
 */
public class YueData {
}
