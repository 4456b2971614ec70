/*
 * A Token built from an authorization result string, adding nothing of its own.
 */
package com.velmerix.news.sina;

public class RequestToken extends Token {

	public RequestToken(String authResult) {
		super(authResult);
	}

}
