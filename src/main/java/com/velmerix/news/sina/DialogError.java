package com.velmerix.news.sina;

/**
 * A page of the sign-in dialog failed to load.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
	private int mErrorCode;
	private String mFailingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		mErrorCode = errorCode;
		mFailingUrl = failingUrl;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getFailingUrl() {
		return mFailingUrl;
	}
}
