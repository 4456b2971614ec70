package com.velmerix.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velmerix.news.R;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.service.DownSerivce;
import com.velmerix.news.utils.DigitalBean;
import com.velmerix.news.utils.GalobalParser;
import com.velmerix.news.utils.StringUtils;

import org.json.JSONObject;

/**
 * 欢迎页面: 获取广告设置, 启动频道下载, 进入主页面
 */
public class WelcomeActivity extends Activity {
	MainApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		application = (MainApplication) getApplication();
		new AdTask().execute(ConSetting.adUrl);
	}

	class AdTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return AiLiHttpClient.getHttpGet(params[0], WelcomeActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (StringUtils.isNotEmpty(result) && !DigitalBean.ZERO.equals(result)) {
					application.setGalobalBean(new GalobalParser().parse(new JSONObject(result)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent service = new Intent(WelcomeActivity.this, DownSerivce.class);
			service.putExtra("downChannel", "yes");
			startService(service);
			startActivity(new Intent(WelcomeActivity.this, FiveTabActivity.class));
			finish();
		}
	}
}
