/*
 * Turns one JSON configuration object into a GalobalBean by reading eight leaf objects: start,
 * article, chaoxun.index, chaoxun.other, meitu.index, meitu.other, redian.index and
 * redian.contentList. Each leaf has the same five optional string keys, url, isShow, imageWidth,
 * imageHeight and isOpenURL. Each leaf is copied into its own sub-object of the bean through the
 * same five setters, with url stored through setDataUrl. Sections are read in that fixed order, so
 * a missing section object stops the parse with a JSONException and no bean is returned.
 */
package com.velmerix.news.utils;

import com.velmerix.news.bean.GalobalBean;

import org.json.JSONException;
import org.json.JSONObject;

public class GalobalParser implements JsonParser<GalobalBean> {

	/**
	 * Implements JsonParser for GalobalBean; a fresh bean is built on each call, so nothing is
	 * shared between parses.
	 */
	@Override
	public GalobalBean parse(JSONObject obj) throws JSONException {
		
		GalobalBean gbean=new GalobalBean();
		
		// getJSONObject throws JSONException when start is missing or is not an object, unlike the
		// five inner keys, which are each optional.
		JSONObject startObject = obj.getJSONObject("start");
		
		// Empty string is the default for any absent key, so for {"start":{"url":"a"}} the start
		// bean gets url a and four empty strings.
		String url="",isShow="",imageWidth="",imageHeight="",isOpenURL="";
		if (startObject.has("url")) {
			// The value must be a JSON string: a number such as 320 or a boolean makes this cast
			// throw ClassCastException rather than being converted to text.
			url=(String)startObject.get("url");
		}
		if (startObject.has("isShow")) {
			isShow=(String)startObject.get("isShow");
		}
		if (startObject.has("imageWidth")) {
			imageWidth=(String)startObject.get("imageWidth");
		}
		if (startObject.has("imageHeight")) {
			imageHeight=(String)startObject.get("imageHeight");
		}
		if (startObject.has("isOpenURL")) {
			isOpenURL=(String)startObject.get("isOpenURL");
		}

		// The start values go into the object returned by getAppIndex.
		gbean.getAppIndex().setDataUrl(url);
		gbean.getAppIndex().setImageHeight(imageHeight);
		gbean.getAppIndex().setImageWidth(imageWidth);
		gbean.getAppIndex().setIsShow(isShow);
		gbean.getAppIndex().setIsOpenURL(isOpenURL);
		
		// Article follows the same pattern as start with its own a_ defaults; a missing article
		// key still fails the whole parse after start has already been read.
		JSONObject articleObject = obj.getJSONObject("article");

		String a_url="",a_isShow="",a_imageWidth="",a_imageHeight="",a_isOpenURL="";
		if (articleObject.has("url")) {
			a_url=(String)articleObject.get("url");
		}
		if (articleObject.has("isShow")) {
			a_isShow=(String)articleObject.get("isShow");
		}
		if (articleObject.has("imageWidth")) {
			a_imageWidth=(String)articleObject.get("imageWidth");
		}
		if (articleObject.has("imageHeight")) {
			a_imageHeight=(String)articleObject.get("imageHeight");
		}
		if (articleObject.has("isOpenURL")) {
			a_isOpenURL=(String)articleObject.get("isOpenURL");
		}
		
		gbean.getArticleBean().setDataUrl(a_url);
		gbean.getArticleBean().setImageHeight(a_imageHeight);
		gbean.getArticleBean().setImageWidth(a_imageWidth);
		gbean.getArticleBean().setIsShow(a_isShow);
		gbean.getArticleBean().setIsOpenURL(a_isOpenURL);
		
		// chaoxun, meitu and redian are nested one level deeper, each holding two leaf objects,
		// and both leaves are fetched before either is read, so a missing other aborts even when
		// index is complete.
		JSONObject chaoxun = obj.getJSONObject("chaoxun");
		JSONObject chaoxunIndex = chaoxun.getJSONObject("index");
		JSONObject chaoxunOther = chaoxun.getJSONObject("other");

		String cx_index_url="",cx_index_isShow="",cx_index_imageWidth="",cx_index_imageHeight="",cx_index_isOpenURL="";
		String cx_other_url="",cx_other_isShow="",cx_other_imageWidth="",cx_other_imageHeight="",cx_other_isOpenURL="";
		if (chaoxunIndex.has("url")) {
			cx_index_url=(String)chaoxunIndex.get("url");
		}
		if (chaoxunIndex.has("isShow")) {
			cx_index_isShow=(String)chaoxunIndex.get("isShow");
		}
		if (chaoxunIndex.has("imageWidth")) {
			cx_index_imageWidth=(String)chaoxunIndex.get("imageWidth");
		}
		if (chaoxunIndex.has("imageHeight")) {
			cx_index_imageHeight=(String)chaoxunIndex.get("imageHeight");
		}
		if (chaoxunIndex.has("isOpenURL")) {
			cx_index_isOpenURL=(String)chaoxunIndex.get("isOpenURL");
		}

		
		// Index values are stored before other is read, but an exception in other still discards
		// them because the bean is never returned.
		gbean.getChaoxunIndex().setDataUrl(cx_index_url);
		gbean.getChaoxunIndex().setImageHeight(cx_index_imageHeight);
		gbean.getChaoxunIndex().setImageWidth(cx_index_imageWidth);
		gbean.getChaoxunIndex().setIsShow(cx_index_isShow);
		gbean.getChaoxunIndex().setIsOpenURL(cx_index_isOpenURL);
		
		// Other uses its own cx_other_ variables, so no index value carries over into it when a
		// key is absent.
		if (chaoxunOther.has("url")) {
			cx_other_url=(String)chaoxunOther.get("url");
		}
		if (chaoxunOther.has("isShow")) {
			cx_other_isShow=(String)chaoxunOther.get("isShow");
		}
		if (chaoxunOther.has("imageWidth")) {
			cx_other_imageWidth=(String)chaoxunOther.get("imageWidth");
		}
		if (chaoxunOther.has("imageHeight")) {
			cx_other_imageHeight=(String)chaoxunOther.get("imageHeight");
		}
		if (chaoxunOther.has("isOpenURL")) {
			cx_other_isOpenURL=(String)chaoxunOther.get("isOpenURL");
		}

		gbean.getChaoxunOther().setDataUrl(cx_other_url);
		gbean.getChaoxunOther().setImageHeight(cx_other_imageHeight);
		gbean.getChaoxunOther().setImageWidth(cx_other_imageWidth);
		gbean.getChaoxunOther().setIsShow(cx_other_isShow);
		gbean.getChaoxunOther().setIsOpenURL(cx_other_isOpenURL);
		
		// Meitu repeats the chaoxun layout, with leaves named index and other.
		JSONObject meitu = obj.getJSONObject("meitu");
		JSONObject meituIndex = meitu.getJSONObject("index");
		JSONObject meituOther = meitu.getJSONObject("other");
		
		String meitu_index_url="",meitu_index_isShow="",meitu_index_imageWidth="",meitu_index_imageHeight="",meitu_index_isOpenURL="";
		String meitu_other_url="",meitu_other_isShow="",meitu_other_imageWidth="",meitu_other_imageHeight="",meitu_other_isOpenURL="";
		if (meituIndex.has("url")) {
			meitu_index_url=(String)meituIndex.get("url");
		}
		if (meituIndex.has("isShow")) {
			meitu_index_isShow=(String)meituIndex.get("isShow");
		}
		if (meituIndex.has("imageWidth")) {
			meitu_index_imageWidth=(String)meituIndex.get("imageWidth");
		}
		if (meituIndex.has("imageHeight")) {
			meitu_index_imageHeight=(String)meituIndex.get("imageHeight");
		}
		if (meituIndex.has("isOpenURL")) {
			meitu_index_isOpenURL=(String)meituIndex.get("isOpenURL");
		}

		
		gbean.getMeituIndex().setDataUrl(meitu_index_url);
		gbean.getMeituIndex().setImageHeight(meitu_index_imageHeight);
		gbean.getMeituIndex().setImageWidth(meitu_index_imageWidth);
		gbean.getMeituIndex().setIsShow(meitu_index_isShow);
		gbean.getMeituIndex().setIsOpenURL(meitu_index_isOpenURL);
		
		// Same five keys and empty defaults as meitu index, written to getMeituOther.
		if (meituOther.has("url")) {
			meitu_other_url=(String)meituOther.get("url");
		}
		if (meituOther.has("isShow")) {
			meitu_other_isShow=(String)meituOther.get("isShow");
		}
		if (meituOther.has("imageWidth")) {
			meitu_other_imageWidth=(String)meituOther.get("imageWidth");
		}
		if (meituOther.has("imageHeight")) {
			meitu_other_imageHeight=(String)meituOther.get("imageHeight");
		}
		if (meituOther.has("isOpenURL")) {
			meitu_other_isOpenURL=(String)meituOther.get("isOpenURL");
		}
		
		gbean.getMeituOther().setDataUrl(meitu_other_url);
		gbean.getMeituOther().setImageHeight(meitu_other_imageHeight);
		gbean.getMeituOther().setImageWidth(meitu_other_imageWidth);
		gbean.getMeituOther().setIsShow(meitu_other_isShow);
		gbean.getMeituOther().setIsOpenURL(meitu_other_isOpenURL);
		
		// Redian differs in its second leaf, which is named contentList rather than other.
		JSONObject redian = obj.getJSONObject("redian");
		JSONObject redianIndex = redian.getJSONObject("index");
		JSONObject redianContent = redian.getJSONObject("contentList");

		String redian_index_url="",redian_index_isShow="",redian_index_imageWidth="",redian_index_imageHeight="",redian_index_isOpenURL="";
		String redian_content_url="",redian_content_isShow="",redian_content_imageWidth="",redian_content_imageHeight="",redian_content_isOpenURL="";
		if (redianIndex.has("url")) {
			redian_index_url=(String)redianIndex.get("url");
		}
		if (redianIndex.has("isShow")) {
			redian_index_isShow=(String)redianIndex.get("isShow");
		}
		if (redianIndex.has("imageWidth")) {
			redian_index_imageWidth=(String)redianIndex.get("imageWidth");
		}
		if (redianIndex.has("imageHeight")) {
			redian_index_imageHeight=(String)redianIndex.get("imageHeight");
		}
		if (redianIndex.has("isOpenURL")) {
			redian_index_isOpenURL=(String)redianIndex.get("isOpenURL");
		}

		gbean.getRedianIndex().setDataUrl(redian_index_url);
		gbean.getRedianIndex().setImageHeight(redian_index_imageHeight);
		gbean.getRedianIndex().setImageWidth(redian_index_imageWidth);
		gbean.getRedianIndex().setIsShow(redian_index_isShow);
		gbean.getRedianIndex().setIsOpenURL(redian_index_isOpenURL);
		
		if (redianContent.has("url")) {
			redian_content_url=(String)redianContent.get("url");
		}
		if (redianContent.has("isShow")) {
			redian_content_isShow=(String)redianContent.get("isShow");
		}
		if (redianContent.has("imageWidth")) {
			redian_content_imageWidth=(String)redianContent.get("imageWidth");
		}
		if (redianContent.has("imageHeight")) {
			redian_content_imageHeight=(String)redianContent.get("imageHeight");
		}
		if (redianContent.has("isOpenURL")) {
			redian_content_isOpenURL=(String)redianContent.get("isOpenURL");
		}
		
		// contentList values go to getRediancontent, spelled with a lower-case c unlike the other
		// getters.
		gbean.getRediancontent().setDataUrl(redian_content_url);
		gbean.getRediancontent().setImageHeight(redian_content_imageHeight);
		gbean.getRediancontent().setImageWidth(redian_content_imageWidth);
		gbean.getRediancontent().setIsShow(redian_content_isShow);
		gbean.getRediancontent().setIsOpenURL(redian_content_isOpenURL);
		
		// Reached only when all eight leaves were found; every setter has been called once, with
		// either the JSON string or an empty string.
		return gbean;
	}

}
