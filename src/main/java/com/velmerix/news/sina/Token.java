package com.velmerix.news.sina;

/**
 * An OAuth2 access token and its lifetime in seconds, as the server gave it.
 */
public class Token {
	private String mToken;
	private String mExpiresIn;

	public Token(String accessToken, String expiresIn) {
		mToken = accessToken;
		mExpiresIn = expiresIn;
	}

	/**
	 * Reads "access_token=..&expires_in=..", alone or after the "#" or "?" of a redirect URL.
	 */
	public Token(String authResult) {
		int start = Math.max(authResult.indexOf('#'), authResult.indexOf('?'));
		for (String pair : authResult.substring(start + 1).split("[&#]")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = pair.substring(0, eq);
			String value = Utility.decode(pair.substring(eq + 1));
			if ("access_token".equals(key)) {
				mToken = value;
			} else if ("expires_in".equals(key)) {
				mExpiresIn = value;
			}
		}
	}

	public String getToken() {
		return mToken;
	}

	public String getExpiresIn() {
		return mExpiresIn;
	}
}
