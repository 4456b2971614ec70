/*
 * Shows an ad page in a WebView from the URL passed as the "adsecendUrl" extra. A background
 * thread first asks AiLiHttpClient for the HTTP status of that URL. Back on the UI thread it
 * either loads the page or shows a toast that the page does not exist. A null or empty URL leaves
 * the view blank.
 */
package com.velmerix.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.StringUtils;

public class AdWebViewActivity extends Activity{
	WebView webview;
	String tag = "AdWebViewActivity";
    Button button = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.adwebviewlayout);
    	Intent intent= getIntent();
    	final String commUrl = intent.getStringExtra("adsecendUrl");
    	Log.i(tag, "commUrl:"+ commUrl);
    	webview = (WebView) findViewById(R.id.comm_ad_webview);
    	WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.setScrollbarFadingEnabled(false);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		button = (Button) findViewById(R.id.ad_back);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}       
	    });
		webview.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The WebView is made visible only after a page finishes loading.
				webview.setVisibility(View.VISIBLE);
			}
		});
		if(StringUtils.isNotEmpty(commUrl)){
			// The status request runs off the main thread, where Android disallows network calls;
			// WebView and Toast calls go back through runOnUiThread.
			new Thread() {
				public void run() {
					// Any code below 400, such as 200 or a 302 redirect, counts as reachable; 404
					// or 500 takes the toast branch.
					if(AiLiHttpClient.getHttpGetCode(commUrl, AdWebViewActivity.this)<400){
						runOnUiThread(new Runnable() {
							public void run() {
								webview.loadUrl(commUrl);
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(AdWebViewActivity.this, "网页不存在!", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}.start();
		}
		
	}
	
}
