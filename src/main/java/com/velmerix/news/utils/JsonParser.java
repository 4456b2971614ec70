/*
 * Single-method contract mapping one parsed JSON object to a bean; SeaNewsParser implements it.
 */
package com.velmerix.news.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one JSON document of the news service into its bean.
 */
public interface JsonParser<T> {
	T parse(JSONObject obj) throws JSONException;
}
