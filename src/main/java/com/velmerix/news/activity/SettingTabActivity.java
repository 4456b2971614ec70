/*
 * Shows the settings screen: channel ordering, favourites, feedback and about pages, an
 * offline-download toggle, and a cache-size readout with a clear action. The toggle drives
 * AsyncService with an "on" or "off" extra, and its state is kept in a static flag so that a new
 * instance restores it without restarting the service. A broadcast receiver registered in onStart
 * lets the service report completion, which unchecks the toggle and refreshes the size. Cache size
 * is recomputed by walking ConSetting.filepath, and clearing is refused while the toggle is on.
 */
package com.velmerix.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velmerix.news.R;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.service.AsyncService;
import com.velmerix.news.utils.SystemInforTool;

import java.io.File;
import java.text.DecimalFormat;

public class SettingTabActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	Button setting_back;
	RelativeLayout setting_aboutaili;
	RelativeLayout setting_yijianfankui;
	RelativeLayout setting_collection;
	MainApplication application;
	ToggleButton wifi_tgb;
	TextView wifi_1, autoclearcache;
	Intent intent;
	TextView toptext_setting;
	TextView cachesize;
	private RelativeLayout edit_channel;
	RelativeLayout relativelayout;
	RelativeLayout clearcache_layout;

	File cachefile = new File(ConSetting.filepath);
	DbCurDTool dbTool = null;

	String clearcache;

	String autodown;
	
	/**
	 * Static, so the toggle state outlives this activity instance and is reapplied by
	 * togglebtnstatus on the next onCreate.
	 */
	private static boolean ischecked;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MainApplication) getApplication();
		dbTool = new DbCurDTool(ConSetting.db_save_fullpath);
		super.setContentView(R.layout.systemsetting);

		init();
	}



	MyReceiver serviceReceiver;

	@Override
	protected void onStart() {
		// Registered once, at the first start; onDestroy unregisters it.
		if (serviceReceiver == null) {
			serviceReceiver = new MyReceiver();
			IntentFilter infilter = new IntentFilter();
			infilter.addAction("com.velmerix.new.SETTING_BROADCAST");
			this.registerReceiver(serviceReceiver, infilter);
		}

		super.onStart();
		// When the application-wide finish flag is set, the screen closes as soon as it becomes
		// visible again.
		if (application.getFinishExists() == true) {
			this.finish();
		}
	}

	protected void onResume() {
		// Recomputed on each resume, because other screens or the offline service may have changed
		// the cache directory in the meantime.
		cachesize.setText("" + FormetFileSize(getFileSize(cachefile)));
		super.onResume();
	}

	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// Back does not simply finish here; SystemInforTool.conFirmExit handles it, and
			// returning true consumes the key. Other keys return false without calling super.
			SystemInforTool.conFirmExit(application, this);
			return true;
		}
		return false;
	}

	public void init() {
		toptext_setting = (TextView) findViewById(R.id.toptext_setting);

		clearcache_layout = (RelativeLayout) findViewById(R.id.clearcache_layout);
		clearcache_layout.setOnClickListener(this);

		setting_back = (Button) findViewById(R.id.setting_back);
		setting_back.setOnClickListener(this);

		setting_aboutaili = (RelativeLayout) findViewById(R.id.setting_aboutaili);
		setting_aboutaili.setOnClickListener(this);

		setting_yijianfankui = (RelativeLayout) findViewById(R.id.setting_yijianfankui);
		setting_yijianfankui.setOnClickListener(this);

		setting_collection = (RelativeLayout) findViewById(R.id.setting_collection);
		setting_collection.setOnClickListener(this);

		wifi_1 = (TextView) findViewById(R.id.wifi_1);

		relativelayout = (RelativeLayout) findViewById(R.id.relativelayout);
		relativelayout.setOnClickListener(this);

		wifi_tgb = (ToggleButton) findViewById(R.id.wifi_tgb);
		// The saved state is applied before the listener is attached, so restoring a checked
		// toggle does not fire onCheckedChanged and start the service again.
		togglebtnstatus();
		wifi_tgb.setOnCheckedChangeListener(this);

		edit_channel = (RelativeLayout) findViewById(R.id.systemsetting_edit_channel_rl);
		edit_channel.setOnClickListener(this);

		autoclearcache = (TextView) findViewById(R.id.autoclearcache);
		autoclearcache.setOnClickListener(this);

		cachesize = (TextView) findViewById(R.id.cachesize);
		Log.i("cachesize", "" + getFileSize(cachefile));
		cachesize.setText("" + FormetFileSize(getFileSize(cachefile)));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			this.finish();
			break;
		case R.id.systemsetting_edit_channel_rl:
			intent = new Intent(this, SettingChannelSortActivity.class);
			startActivity(intent);
			break;
		case R.id.relativelayout:
			Log.e("url", "R.id.relativelayout");
			// Tapping the whole row flips the toggle, which then goes through onCheckedChanged
			// like a direct tap.
			if (!wifi_tgb.isChecked()) {
				wifi_tgb.setChecked(true);

			} else {
				wifi_tgb.setChecked(false);
			}
			break;
		case R.id.setting_collection:
			intent = new Intent(this, MyCollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_yijianfankui:
			intent = new Intent(this, YiJianFankuiActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_aboutaili:
			intent = new Intent(this, AboutUsSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.clearcache_layout:
		case R.id.autoclearcache:
			// While offline download is on, the cache is not cleared and only a wait message is
			// shown.
			if (wifi_tgb.isChecked()) {
				Toast.makeText(this,
						getResources().getString(R.string.setting_wait),
						Toast.LENGTH_SHORT).show();
			} else {
				clearcachefile();

			}
			break;
		}
	}

	private void clearcachefile() {
		cachefile.listFiles();
		// Counts the files that would be deleted. Zero, like a missing directory, leads to the
		// "nothing to delete" toast instead of a delete.
		long deletenum = getlist(cachefile);
		if (cachefile.exists() == false|| deletenum==0L) {
			Toast.makeText(this, "没有可删除的文件", Toast.LENGTH_SHORT).show();
		} else {
			if (SettingTabActivity.deleteDir(cachefile)) {
				// The label is read before it is reset, so the toast reports the size that was
				// shown before deletion.
				String cacheString = cachesize.getText().toString().trim();
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "总共删除了" + cacheString, Toast.LENGTH_SHORT)
						.show();
				cachesize.setText("0kb");
			}
		}
	}

	/**
	 * Deletes files recursively but leaves every directory, including dir itself, in place. It
	 * returns false at the first file that cannot be deleted, leaving the rest untouched.
	 */
	public static boolean deleteDir(File dir) {
		boolean flag = false;
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.exists()) {
				if (file.isFile()) {
					flag = file.delete();
					if (!flag)
						return false;
				} else
					flag = deleteDir(file);
				if (!flag)
					return false;
			}
		}
		return true;
	}

	/**
	 * Sums file lengths recursively. A missing directory is created and counts as 0, so later
	 * calls find it present.
	 */
	public long getFileSize(File f) {
		long size = 0;
		if (!f.exists()) {
			f.mkdir();
		} else {
			File flist[] = f.listFiles();
			if (flist.length == 0) {// 判断目录下面是否有文件
                  
			} else {
				for (int i = 0; i < flist.length; i++) {// 遍历该目录下面的所有文件,逐个遍历
					if (flist[i].isDirectory()) {// 判断子目录下的文件是否是目录
						size = size + getFileSize(flist[i]);
					} else {
						size = size + flist[i].length();
					}
				}
			}
		}
		return size;
	}

	// 转换文件大小
	public String FormetFileSize(long fileS) {
		// "#.00" always prints two decimals. For example, 1536 bytes gives 1536/1024 = 1.5 and
		// prints "1.50KB", while 500 gives "500.00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) {
			fileSizeString = "0KB";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {// 1048576KB=1GB, 1073741824B=1GB
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * Counts files only. Each subdirectory adds its own entry, then the -1 cancels that entry and
	 * its contents are counted instead. A folder with 2 files and a subfolder of 3 files gives 3 +
	 * 3 − 1 = 5.
	 */
	public long getlist(File f) {
		if (f.exists()) {
			File[] flist = f.listFiles();
			long size = flist.length;
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getlist(flist[i]) - 1;
				}

			}
			return size;

		} else {
			Toast.makeText(this, "没有可删除文件", Toast.LENGTH_SHORT).show();
			return 0;
		}
	}

	public void initsqlitedata() {
		String sql = "select * from setting";
		Cursor cursor = dbTool.queryDBdata(sql, null);
		// Every row is read, so the values from the last row are the ones kept.
		while (cursor.moveToNext()) {
			autodown = cursor.getString(cursor.getColumnIndex("autodown"));
			clearcache = cursor.getString(cursor.getColumnIndex("clearcache"));
		}
		cursor.close();
	}

	public void togglebtnstatus() {
		wifi_tgb.setChecked(ischecked);
		
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.wifi_tgb:
			// 离线下载
			Log.e("url", "onCheckedChanged");
			// The static flag is updated whether or not startOffLineService actually started the
			// service.
			if (wifi_tgb.isChecked()) {
				wifi_1.setText(getResources().getString(R.string.setting_downing));
				startOffLineService("on");
				ischecked = true;
			} else {
				wifi_1.setText(getResources().getString(R.string.setting_complete));
				startOffLineService("off");
				ischecked = false;
			}
			break;
		}

	}

	public void startOffLineService(String state) {
		// With no network, nothing is sent to the service and only a toast is shown.
		if (SystemInforTool.isConnectNet(this)) {

			Intent mIntent = new Intent(this, AsyncService.class);
			mIntent.putExtra("offline", state);
			this.startService(mIntent);
		}else{
			Toast.makeText(this, "请检查网络!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is taken off first, so the static ischecked and the running download stay
		// as they are.
		wifi_tgb.setOnCheckedChangeListener(null);
		wifi_tgb.setChecked(false);
		this.unregisterReceiver(serviceReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The listener is still attached here, so if the toggle was on, unchecking it runs
			// onCheckedChanged, which sends "off" and clears ischecked.
			if (action.equals("com.velmerix.new.SETTING_BROADCAST")) {
				Log.i("offlineService", "广播");
				wifi_1.setText(getResources().getString(R.string.setting_complete));
				wifi_tgb.setChecked(false);
				cachesize.setText(""
						+ FormetFileSize(getFileSize(cachefile)));
			}
		}

	}

}
