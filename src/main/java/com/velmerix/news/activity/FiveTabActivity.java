/*
 * Shows five tabs in a TabHost, each backed by an activity Intent, and switches tabs when one of
 * five radio buttons becomes checked. onCreate builds the Intents before setupIntent registers
 * them under the tags "chaoxun", "yuetu", "redian", "weibo" and "setting". onCheckedChanged
 * selects tabs by those same strings, so the two places must agree. onCreate also starts
 * IndexSoftTask, which fetches a version record in the background and stores its "filmslide" value
 * in the "picinfor" preferences. When the remote version code is higher than the installed one,
 * the task shows an upgrade dialog that either installs an already complete download or starts
 * AppUpgradeService to fetch it.
 */
package com.velmerix.news.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.service.AppUpgradeService;
import com.velmerix.news.utils.DigitalBean;
import com.velmerix.news.utils.HttpUtils;
import com.velmerix.news.utils.StringUtils;
import com.velmerix.news.utils.SystemInforTool;

import org.json.JSONException;
import org.json.JSONObject;

public class FiveTabActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	String tag = "FiveTabActivity";
	
	MainApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MainApplication) getApplication();

		this.setContentView(R.layout.tab_mains);
		
		// The Intents must exist before setupIntent runs, because buildTabSpec passes them as tab
		// content.
		chaoxunIntent = new Intent(this, SeaNewsTabActivity.class);
		yuetuIntent = new Intent(this, MeiTuTabActivity.class);
		redianIntent = new Intent(this, HotsNewsTabActivity.class);
		weiboIntent = new Intent(this, WeiboTabActivity.class);
		settingInfoIntent = new Intent(this, SettingTabActivity.class);

		initRadios();
		setupIntent();
		
		updateVersion();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The application-wide finish flag lets an exit request close this activity too when it
		// comes back to the foreground.
		if (application.getFinishExists()) {
			finish();
		}
	}

	private void updateVersion() {
		new IndexSoftTask().execute(ConSetting.updateUrl);
	}

	private TabHost mHost;
	private Intent chaoxunIntent;
	private Intent yuetuIntent;
	private Intent redianIntent;
	private Intent weiboIntent;
	private Intent settingInfoIntent;

	private void initRadios() {
		((RadioButton) findViewById(R.id.activity_group_radioButton0))
				.setOnCheckedChangeListener(FiveTabActivity.this);
		((RadioButton) findViewById(R.id.activity_group_radioButton1))
				.setOnCheckedChangeListener(FiveTabActivity.this);
		((RadioButton) findViewById(R.id.activity_group_radioButton2))
				.setOnCheckedChangeListener(FiveTabActivity.this);
		((RadioButton) findViewById(R.id.activity_group_radioButton3))
				.setOnCheckedChangeListener(FiveTabActivity.this);
		((RadioButton) findViewById(R.id.activity_group_radioButton4))
				.setOnCheckedChangeListener(FiveTabActivity.this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The callback for the button being unchecked is ignored, so a change that unchecks one
		// button and checks another switches the tab only once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.activity_group_radioButton0:
				mHost.setCurrentTabByTag("chaoxun");
				break;

			case R.id.activity_group_radioButton1:
				mHost.setCurrentTabByTag("yuetu");
				break;
				
			case R.id.activity_group_radioButton2:
				mHost.setCurrentTabByTag("redian");

				break;

			case R.id.activity_group_radioButton3:
				mHost.setCurrentTabByTag("weibo");
				break;
			case R.id.activity_group_radioButton4:
				mHost.setCurrentTabByTag("setting");
				break;
			}
		}
	}

	private void setupIntent() {
		this.mHost = getTabHost();
		mHost.addTab(buildTabSpec("chaoxun", chaoxunIntent));
		mHost.addTab(buildTabSpec("yuetu", yuetuIntent));
		mHost.addTab(buildTabSpec("redian", redianIntent));
		mHost.addTab(buildTabSpec("weibo", weiboIntent));
		mHost.addTab(buildTabSpec("setting", settingInfoIntent));
	}

	private TabHost.TabSpec buildTabSpec(String indicator, Intent intent) {
		// The same string serves as tag and indicator label; the tag is what onCheckedChanged
		// looks up.
		return mHost.newTabSpec(indicator).setIndicator(indicator)
				.setContent(intent);
	}
	
	class IndexSoftTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception from the request is printed and null is returned to onPostExecute.
			String result = null;

			try {
				result = AiLiHttpClient.getHttpGet(params[0],
						FiveTabActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Responses equal to DigitalBean.ZERO or DigitalBean.ONE carry no version record
				// and are skipped. A missing key makes a get call throw JSONException, which is
				// caught below, so then nothing is stored and no dialog appears.
				if (StringUtils.isNotEmpty(result) && !DigitalBean.ZERO.equals(result) && !DigitalBean.ONE.equals(result)) {
					final JSONObject jsonObject = new JSONObject(result);
					final int vercode = jsonObject.getInt("verCode");
					Log.i(tag, "vercode" + vercode);
					final String verName = jsonObject.getString("verName");
					final String appUrl = jsonObject.getString("appUrl");
					final String appDesc = jsonObject.getString("appDesc");
					final String filmslide = jsonObject.getString("filmslide");
					// The filmslide value is saved after every successful parse, whether or not an
					// update is offered.
					SharedPreferences nopreferences = getSharedPreferences("picinfor", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = nopreferences.edit();
					editor.putString("filmslide", filmslide);
					editor.commit();
					int systenVerCode = SystemInforTool
							.getAppVersionCode(FiveTabActivity.this);
					// For example, a remote verCode of 12 against an installed 11 shows the
					// dialog, while 11 against 11 does nothing.
					if (vercode > systenVerCode) {
						LayoutInflater factory = LayoutInflater.from(FiveTabActivity.this);
						final View textEntryView = factory.inflate(
								R.layout.dialogscroll, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								FiveTabActivity.this);
						View sView = LayoutInflater.from(
								FiveTabActivity.this).inflate(
								R.layout.upgruade_dialog, null);
						builder.setCustomTitle(sView);
						TextView contentTextView = (TextView) textEntryView
								.findViewById(R.id.content);
						contentTextView.setText(Html.fromHtml(appDesc));
						
						// Because the dialog is not cancelable, the back key cannot close it; only
						// the two buttons can, and the negative button has no listener, so it just
						// dismisses.
						builder.setView(textEntryView)
								.setCancelable(false)
								.setPositiveButton(
										getString(R.string.update_ok_str),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												Log.i(tag, "startService" + appUrl);
												
												// install the already fully downloaded apk, otherwise download it
												SharedPreferences firstprepreferences = getSharedPreferences("firstinfor", Activity.MODE_PRIVATE);
												String apkname = HttpUtils.getFileName(appUrl);
												// The sizes are kept under the file name taken from
												// appUrl and under that name plus "has_size". For
												// example, a stored total of 5000000 with 5000000
												// saved installs directly, while 3000000 saved, or a
												// total of 0 (never recorded), starts the download
												// service instead.
												long toltalsize = firstprepreferences.getLong(apkname, 0);
												long hassavesize = firstprepreferences.getLong(apkname+"has_size", 0);
												
												if(toltalsize>0 && hassavesize>= toltalsize){
													SystemInforTool
															.installApk(appUrl,FiveTabActivity.this);
												}else{
													Intent intent = new Intent(
															FiveTabActivity.this,
															AppUpgradeService.class);
													// The service receives a notification id, a source
													// label made of the app name plus verName, the
													// download URL and a "downapk" marker.
													intent.putExtra(
															"notifiId",
															13);
													intent.putExtra(
															"source",
															getResources()
																	.getString(
																			R.string.app_name)
																	+ verName);
													intent.putExtra("downUrl",
															appUrl);
													intent.putExtra("downapk",
															"downapk");
													startService(intent);
												}

											}
										})
								.setNegativeButton(
										getString(R.string.update_tocancel),
										null);

						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
