/*
 * Holds request parameters as two parallel lists, where index i of mKeys pairs with index i of
 * mValues; a duplicate key is kept as a separate entry, not merged.
 */
package com.velmerix.news.sina;

import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters in the order they were added.
 */
public class WeiboParameters {
	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	int size() {
		return mKeys.size();
	}

	String getKey(int i) {
		return mKeys.get(i);
	}

	String getValue(int i) {
		return mValues.get(i);
	}
}
