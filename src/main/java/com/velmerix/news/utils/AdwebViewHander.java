/*
 * Loads a page into a given WebView and routes every link the user follows out of it. The
 * constructor sets up the WebView. execute(url) hands the URL through doInBackground to
 * onPostExecute, which loads it. The attached client then posts message 101 to the caller's
 * handler whenever a page finishes, and opens clicked links either in AdWebViewActivity or in an
 * external browser.
 */
package com.velmerix.news.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velmerix.news.activity.AdWebViewActivity;

public class AdwebViewHander  extends AsyncTask<String, Void, String> {
	private WebView webView;
	private String httpUrl;
	private WebViewClient webClient;
	/**
	 * 为 "1" 时用自带页面打开，否则用外部浏览器打开。
	 */
	private String isOpenBrowser;
	private Context context;
	private Handler handler;
	private int width;
	String tag = "AdwebViewHander";
	/**
	 * The WebView is configured here, so this object must be built on the thread that owns that
	 * WebView, normally the UI thread.
	 */
	public AdwebViewHander(WebView webView, String url,String isOpenBrowser, Context context,
			Handler handler,int width) {
		super();
		this.webView = webView;
		this.httpUrl = url;
		this.isOpenBrowser =isOpenBrowser;
		this.context = context;
		this.handler = handler;
		this.width = width;
		if (webClient == null) {
			webClient = new CommWebClient();
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setScrollbarFadingEnabled(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(webClient);
	}

	@Override
	protected String doInBackground(String... params) {
		// The first argument given to execute() is the page to load; httpUrl is not read here.
		return params[0];
	}

	@Override
	protected void onPostExecute(String url) {
		// Runs on the UI thread, as WebView methods must.
		webView.loadUrl(url);
	}

	/** 监听页面加载完成 **/
	class CommWebClient extends WebViewClient {
		// --页面加载结束
		@Override
		public void onPageFinished(WebView view, String url) {

			// This is sent for every finished page; the caller's handler decides what 101
			// triggers.
			Message msg = handler.obtainMessage(101);
			handler.sendMessage(msg);
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(tag, "url:" + url);
			// A null value, or any value other than "1", takes the external-browser branch.
			if(DigitalBean.ONE.equals(isOpenBrowser)){
				//使用自带浏览打开
				Intent intent = new Intent(context, AdWebViewActivity.class);
			    intent.putExtra("adsecendUrl", url);
			    context.startActivity(intent);
			}else{
				//用外部浏览打开
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				context.startActivity(intent);
			}
			// Returning true stops the WebView from loading the link itself, so followed links
			// never replace the current page.
			return true;
		}

	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}
	
}
