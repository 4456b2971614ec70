/*
 * Exception for a failed Weibo call that keeps a status code beside its message; toString prints
 * both together.
 */
package com.velmerix.news.sina;

/**
 * A failed Weibo request: the API's error text and code, the HTTP status, or an I/O failure (code -1).
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 unless the two-argument constructor sets it, so message-only and wrapped-cause
	 * exceptions both report -1.
	 */
	private int mStatusCode = -1;

	public WeiboException(String msg) {
		super(msg);
	}

	public WeiboException(String msg, int statusCode) {
		super(msg);
		mStatusCode = statusCode;
	}

	public WeiboException(Exception cause) {
		super(cause);
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	@Override
	public String toString() {
		return "WeiboException(" + mStatusCode + "): " + getMessage();
	}
}
