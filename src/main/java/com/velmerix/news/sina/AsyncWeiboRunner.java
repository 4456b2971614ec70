/*
 * Runs each Weibo request on a new thread and passes the response or WeiboException to a
 * RequestListener, whose callbacks run on that worker thread.
 */
package com.velmerix.news.sina;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

	private Weibo mWeibo;

	public interface RequestListener {

		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onError(WeiboException e);
	}

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	public void request(final Context context, final String url,
			final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The access token is read when the thread runs, not when request is called.
					String resp = mWeibo.request(context, url, params,
							httpMethod, mWeibo.getAccessToken());
					listener.onComplete(resp);
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}
}
