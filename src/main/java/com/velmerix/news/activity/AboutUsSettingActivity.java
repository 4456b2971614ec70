/*
 * Shows the about screen: a back button that closes it and a button labelled with the app's
 * version name. It also holds the steps for fetching a client package. If the download is already
 * complete, as recorded in the shared preferences file "firstinfor", it opens the saved package
 * with the system installer. Otherwise it hands the URL to AppUpgradeService. MobileProbe is told
 * of each create, pause and resume.
 */
package com.velmerix.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.service.AppUpgradeService;
import com.velmerix.news.utils.HttpUtils;
import com.velmerix.news.utils.SystemInforTool;
import com.cnzz.mobile.android.sdk.MobileProbe;

import java.io.File;

public class AboutUsSettingActivity extends Activity implements
		View.OnClickListener {
	Button yijianfankui;
	SharedPreferences newPreferences;
	final String ailishowUrl = "http://downloads.example/download/android_v1.0.apk";
	/**
	 * Derived from the download URL once per instance, and used both for the preference keys that
	 * track download progress and for the saved file's name.
	 */
	final String fileName = HttpUtils.getFileName(ailishowUrl);
	Button downloadclient;
	Button about_back;
	TextView toptext_aboutus; // 头部标题
	Button builders;
	String tag = "AboutUsSettingActivity";
	MainApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=(MainApplication)getApplication();
		setContentView(R.layout.aboutaili_setting);
		newPreferences = getSharedPreferences("firstinfor", MODE_PRIVATE);
		init();
		MobileProbe.onCreate(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a set finish flag in the application closes this screen even
		// when it comes back from the background.
		if(application.getFinishExists()){
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
	}
	public void init() {
		toptext_aboutus = (TextView) findViewById(R.id.toptext_aboutus);
		about_back = (Button) findViewById(R.id.about_back);
		about_back.setOnClickListener(this);
		builders = (Button) findViewById(R.id.button2);
		// The label text is built from the version name read at runtime, so the same layout serves
		// every build.
		builders.setText("更新序号: Build "+SystemInforTool.getAppVersionName(getApplicationContext()));
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.about_back:
			finish();	
			break;		
		}
	}

	private void downloadailishow() {
		// Two preference keys track progress: the file name holds the total size and the file name
		// plus "has_size" holds the bytes saved, both 0 when absent. With total 5000 and 5000
		// saved it installs; with total 0 it always starts the service.
		long keyToltal = newPreferences.getLong(fileName, 0);
		long has_size = newPreferences.getLong(fileName + "has_size", 0);
		// install directly if the package was already fully downloaded
		if (keyToltal > 0 && has_size >= keyToltal) {
			installApk(ailishowUrl);
		} else {
			// The service receives the notification id, the display name from resources, the URL
			// and a "downapk" marker as extras.
			Intent intent = new Intent(this, AppUpgradeService.class);
			intent.putExtra("notifiId", 11);
			intent.putExtra("source", getResources().getString(R.string.app_show)); // 应用的名称
			intent.putExtra("downUrl", ailishowUrl);
			intent.putExtra("downapk", "downapk");
			startService(intent);
		}
	}

	private void installApk(String downUrl) {
		File fileSaveDir = new File(HttpUtils.FileDir);
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		String filePath = ConSetting.filepath_down + "/"
				+ HttpUtils.getFileName(downUrl);
		File file = new File(filePath);
		Intent it = new Intent();
		// Needed because the installer is started as its own task; the intent opens the file in
		// ConSetting.filepath_down with the package-archive MIME type.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		it.setDataAndType(Uri.fromFile(file), type);
		startActivity(it);
	}
}
