package com.velmerix.news.sina;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velmerix.news.R;

/**
 * The app's Weibo client: the access token in use, API requests and the OAuth2 sign-in dialog.
 */
public class Weibo {
	public static final String APP_KEY = "3860217453";
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String URL_OAUTH2_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";

	private static Weibo mWeiboInstance = null;
	private Token mAccessToken = null;

	public static synchronized Weibo getInstance() {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	public void setupConsumerConfig(String accessToken, String expiresIn) {
		mAccessToken = new Token(accessToken, expiresIn);
	}

	public Token getAccessToken() {
		return mAccessToken;
	}

	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, Token token) throws WeiboException {
		return Utility.openUrl(context, url, httpMethod, params, token);
	}

	/**
	 * Shows the authorize page in a dialog; the redirect to REDIRECT_URL ends it.
	 */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		String url = URL_OAUTH2_AUTHORIZE + "?client_id=" + APP_KEY + "&redirect_uri="
				+ REDIRECT_URL + "&response_type=token&display=mobile";
		new AuthDialog(activity, url, listener).show();
	}

	public static class AuthDialog extends Dialog {
		private WeiboDialogListener mListener;
		private boolean mDone = false;

		public AuthDialog(Context context, String url, WeiboDialogListener listener) {
			super(context);
			mListener = listener;
			setTitle(R.string.weibo_sina_login);
			WebView webView = new WebView(context);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return handleUrl(url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					if (handleUrl(url)) {
						view.stopLoading();
						return;
					}
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description,
						String failingUrl) {
					if (!mDone) {
						mDone = true;
						dismiss();
						mListener.onError(new DialogError(description, errorCode, failingUrl));
					}
				}
			});
			setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (!mDone) {
						mDone = true;
						mListener.onCancel();
					}
				}
			});
			webView.loadUrl(url);
		}

		/**
		 * Ends the sign-in when url is the redirect: the token goes to onComplete, a refusal to
		 * onCancel and any other error to onWeiboException. Returns whether url was the redirect.
		 */
		public boolean handleUrl(String url) {
			if (!url.startsWith(REDIRECT_URL)) {
				return false;
			}
			if (mDone) {
				return true;
			}
			mDone = true;
			dismiss();
			Bundle values = new Bundle();
			int start = url.indexOf('?') > 0 ? url.indexOf('?') : url.indexOf('#');
			for (String pair : url.substring(start + 1).split("[&#]")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.putString(pair.substring(0, eq), Utility.decode(pair.substring(eq + 1)));
				}
			}
			String error = values.getString("error");
			if (error == null) {
				getInstance().setupConsumerConfig(values.getString("access_token"),
						values.getString("expires_in"));
				mListener.onComplete(values);
			} else if ("access_denied".equals(error)) {
				mListener.onCancel();
			} else {
				String code = values.getString("error_code");
				mListener.onWeiboException(new WeiboException(error,
						code == null ? -1 : Integer.parseInt(code)));
			}
			return true;
		}
	}
}
