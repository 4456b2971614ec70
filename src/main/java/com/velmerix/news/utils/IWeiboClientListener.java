/*
 * Callbacks for a Weibo request: a values Bundle, cancellation, or WeiboException.
 */
package com.velmerix.news.utils;

import android.os.Bundle;

import com.velmerix.news.sina.WeiboException;

public interface IWeiboClientListener {
	void onComplete(Bundle values);
	void onCancel();
	void onWeiboException(WeiboException e);
}
