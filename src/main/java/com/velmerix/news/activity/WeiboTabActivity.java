/*
 * Weibo tab: it shows a login prompt when no token of type "1" is stored, and the home timeline
 * once one exists. onCreate reads the stored token; without one it shows the login layout, whose
 * button starts Weibo.authorize with AuthDialogListener. A successful login replaces the stored
 * row and calls showTimeline. showTimeline swaps in the timeline layout and adapter, then
 * loadTimeline requests 20 statuses through AsyncWeiboRunner. The response is parsed in the
 * callback and handed to handler, which updates the list on the main thread. The refresh button
 * reloads, and the back button or key asks for exit confirmation.
 */
package com.velmerix.news.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.adapter.WeiBoFristAdapter;
import com.velmerix.news.bean.WeiBoDetail;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.sina.AsyncWeiboRunner;
import com.velmerix.news.sina.DialogError;
import com.velmerix.news.sina.Weibo;
import com.velmerix.news.sina.WeiboDialogListener;
import com.velmerix.news.sina.WeiboException;
import com.velmerix.news.sina.WeiboParameters;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.SystemInforTool;
import com.velmerix.news.utils.WeiBoDetailFriendJson;

import java.io.IOException;
import java.util.List;

/**
 * 微博页面: 未登录时登录新浪微博, 登录后显示微博列表
 */
public class WeiboTabActivity extends BaseActivity implements View.OnClickListener {
	private static final String TIMELINE_URL = "https://api.weibo.com/2/statuses/home_timeline.json";
	/**
	 * Message codes sent to handler: LOAD_SUCCESS carries the parsed list in obj, LOAD_FAIL
	 * carries nothing.
	 */
	private static final int LOAD_SUCCESS = 10;
	private static final int LOAD_FAIL = 20;
	MainApplication application;
	private DbCurDTool dbCurTool;
	String access_token = null, expires_in = null;
	private ListView listView;
	private ProgressBar progressBar;
	private WeiBoFristAdapter adapter;
	ImageWork imageload = null;
	Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MainApplication) getApplication();
		dbCurTool = new DbCurDTool(ConSetting.db_save_fullpath);
		imageload = new ImageWork(ImageCache.getInstance(), application);
		// Created once here and handed to every adapter built by showTimeline.
		dialog = new Dialog(this, R.style.dialog);

		// Type "1" is the same row ShareCenterActivity writes for SINA, so binding or unbinding
		// there affects this screen on its next creation.
		Cursor cursor = dbCurTool.queryDBdata("select * from " + ConSetting.weiboinfor
				+ " where type=?", new String[] { "1" });
		if (cursor.moveToNext()) {
			access_token = cursor.getString(cursor.getColumnIndex("wei1"));
			expires_in = cursor.getString(cursor.getColumnIndex("wei2"));
		}
		cursor.close();

		// progressBar, listView and adapter exist only after showTimeline; loadTimeline and
		// handler rely on them, and the refresh button is only present in that layout.
		if (access_token == null) {
			setContentView(R.layout.weibo);
			findViewById(R.id.weibomain).setOnClickListener(this);
		} else {
			showTimeline();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (application.getFinishExists()) {
			finish();
		}
	}

	/**
	 * Also called after login; calling setContentView again replaces the login layout and builds a
	 * fresh adapter carrying the new token.
	 */
	private void showTimeline() {
		setContentView(R.layout.weibo_login);
		findViewById(R.id.login_back_btn).setOnClickListener(this);
		findViewById(R.id.login_weiBo_shuaxin).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.show_request_progress_bar);
		listView = (ListView) findViewById(R.id.weibo_listview_all);
		adapter = new WeiBoFristAdapter(this, imageload, dialog);
		adapter.setToken(access_token, expires_in);
		listView.setAdapter(adapter);
		loadTimeline();
	}

	/** 获取微博列表, 结果在后台线程返回, 交给 handler 显示 */
	private void loadTimeline() {
		progressBar.setVisibility(View.VISIBLE);
		Weibo weibo = Weibo.getInstance();
		// The shared Weibo instance gets this token before each request, because the token may
		// have been replaced by a login since the last load.
		weibo.setupConsumerConfig(access_token, expires_in);
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", access_token);
		params.add("count", "20");
		new AsyncWeiboRunner(weibo).request(this, TIMELINE_URL, params, "GET",
				new AsyncWeiboRunner.RequestListener() {
					@Override
					public void onComplete(String response) {
						// Parsing happens on the callback's thread; a parse failure is reported as
						// LOAD_FAIL, so the spinner is still hidden.
						try {
							handler.obtainMessage(LOAD_SUCCESS,
									WeiBoDetailFriendJson.parseTimeline(response)).sendToTarget();
						} catch (Exception e) {
							handler.sendEmptyMessage(LOAD_FAIL);
						}
					}

					@Override
					public void onIOException(IOException e) {
						handler.sendEmptyMessage(LOAD_FAIL);
					}

					@Override
					public void onError(WeiboException e) {
						handler.sendEmptyMessage(LOAD_FAIL);
					}
				});
	}

	/**
	 * Created on the main thread during field initialisation, so list and toast updates from
	 * background callbacks run on the UI thread.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Hidden for both outcomes, so a failed load does not leave the spinner running.
			progressBar.setVisibility(View.GONE);
			if (msg.what == LOAD_SUCCESS) {
				adapter.setList((List<WeiBoDetail>) msg.obj);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(WeiboTabActivity.this, R.string.weibo_access_error,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibomain:
			Weibo.getInstance().authorize(this, new AuthDialogListener());
			break;
		case R.id.login_weiBo_shuaxin:
			loadTimeline();
			break;
		case R.id.login_back_btn:
			SystemInforTool.conFirmExit(application, this);
			break;
		}
	}

	/** 登录成功后保存 token (type 1, uid 存在 wei3), 然后显示微博列表 */
	class AuthDialogListener implements WeiboDialogListener {
		@Override
		public void onComplete(Bundle values) {
			access_token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			// Delete-then-insert keeps a single type "1" row, matching ShareCenterActivity's
			// saveToken.
			dbCurTool.deleteDBData(ConSetting.weiboinfor, "type=?", new String[] { "1" });
			ContentValues cv = new ContentValues();
			cv.put("type", "1");
			cv.put("wei1", access_token);
			cv.put("wei2", expires_in);
			cv.put("wei3", values.getString("uid"));
			dbCurTool.insertDBdata(ConSetting.weiboinfor, cv);
			showTimeline();
		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(WeiboTabActivity.this, R.string.weibo_access_error, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(WeiboTabActivity.this, R.string.weibo_access_error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed to the exit confirmation. Other keys return
		// false without reaching the default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SystemInforTool.conFirmExit(application, this);
			return true;
		}
		return false;
	}
}
