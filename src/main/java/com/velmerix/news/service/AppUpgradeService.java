/*
 * Downloads and installs an APK named by the start intent. onStartCommand reads the URL,
 * notification id and display name through initdata. When external storage is mounted, it installs
 * an APK that is already present and that PackageManager can parse, then stops. Otherwise it posts
 * a progress notification and runs AppUpgradeThread, which calls DownloadUtils.download with a
 * MyDownloadListener. Progress callbacks redraw the shared mNotification, and the completion
 * callback sends DOWNLOAD_SUCCESS to mHandler, which runs install. A download exception sends
 * DOWNLOAD_FAIL instead, which shows a toast and cancels the notification.
 */
package com.velmerix.news.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.utils.DownloadUtils;
import com.velmerix.news.utils.HttpUtils;

import java.io.File;

public class AppUpgradeService extends Service {
	private String tag = "AppUpgradeService";
	/** 最新版本，无需升级 */
	public final static int APP_VERSION_LATEST = 0;
	/** 旧版本，需要升级 */
	public final static int APP_VERSION_OLDER = 1;
	/** 下载apk成功 */
	private static final int DOWNLOAD_SUCCESS = 0;
	/** 下载apk失败 */
	private static final int DOWNLOAD_FAIL = -1;
	/** 下载apk地址 */
	private String mDownloadUrl = null;
	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	private File destDir = null;
	private File destFile = null;
	private String appName;
	/**
	 * Download folder path plus the URL's file name, built in initdata; AppUpgradeThread uses it
	 * as the directory only when destDir is still null.
	 */
	private String loacalfile;
	/**
	 * Id used by every notify and cancel call for this download; initdata replaces the default 10
	 * with the notifiId extra when present.
	 */
	private int notifiId = 10;
	private RemoteViews contentView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no URL to download, so the service stops itself and asks not to be
		// restarted.
		if (intent != null) {
			initdata(intent);
		} else {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Without mounted external storage nothing is downloaded and no notification is posted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 已下载且可用的apk直接安装
			destDir = new File(Environment.getExternalStorageDirectory()
					+ "/ailinews/down");
			Log.i("DownloadUtils", "onStartCommanddestDir:"
					+ Environment.getExternalStorageDirectory()
					+ "/ailinews/down");
			// The destFile declared here is local, so the field of the same name is not set on
			// this path; an existing file that fails checkApkFile falls through to a fresh
			// download.
			if (destDir.exists()) {
				// 截取URL中的apk文件的名字
				File destFile = new File(destDir.getPath() + "/"
						+ HttpUtils.getFileName(mDownloadUrl));
				Log.i("DownloadUtils", "onStartCommand:destFile"
						+ destDir.getPath() + "/"
						+ HttpUtils.getFileName(mDownloadUrl));
				if (destFile.exists() && destFile.isFile()) {
					if (checkApkFile(destFile.getPath())) {
						install(destFile);
						stopSelf();
						return super.onStartCommand(intent, flags, startId);
					}
				}
			}
			// The manager must be fetched before initNotofi, which calls notify on it.
			this.mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			initNotofi();
			new AppUpgradeThread().start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Reads the start extras; the file name that HttpUtils.getFileName takes from the URL also
	 * names the downloaded file inside destDir.
	 */
	private void initdata(Intent intent) {
		this.notifiId = intent.getIntExtra("notifiId", 10);
		this.mDownloadUrl = intent.getStringExtra("downUrl");
		this.appName = intent.getStringExtra("source");
		Log.i(tag, notifiId + "/" + this.mDownloadUrl + "/" + this.appName
				+ "/");
		String filename = HttpUtils.getFileName(this.mDownloadUrl);
		this.loacalfile = ConSetting.filepath_down + filename;
	}

	public Notification initNotofi() {
		int icon = R.drawable.log_48;
		long when = System.currentTimeMillis();
		String name = this.appName;
		// Built with the legacy Notification constructor; the layout holds the title and a
		// progress bar with max 100 starting at 0, which MyDownloadListener later refills.
		mNotification = new Notification(icon, null, when);
		contentView = new RemoteViews(getPackageName(),
				R.layout.app_down_notify);
		contentView.setProgressBar(R.id.download_notify_pb, 100, 0, false);
		contentView.setTextViewText(R.id.download_notify_title, name);
		mNotification.contentView = contentView;
		Intent openintent = new Intent(this, AppUpgradeService.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				openintent, 0);
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(notifiId, mNotification);
		return mNotification;
	}

	/**
	 * Created with the no-argument constructor on the thread that builds the service, the main
	 * thread, so toasts and install run there even though the messages come from the download
	 * thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				Toast.makeText(getApplicationContext(), "下载成功", Toast.LENGTH_LONG).show();
				// Installs the destFile field that AppUpgradeThread assigned before downloading.
				install(destFile);

				break;
			case DOWNLOAD_FAIL:
				Toast.makeText(getApplicationContext(), "下载失败,请检查网络", Toast.LENGTH_LONG)
						.show();
				mNotificationManager.cancel(notifiId);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 
	 * 检测apk文件是否可用
	 */
	public boolean checkApkFile(String apkFilePath) {
		boolean result = false;
		try {
			// getPackageArchiveInfo returns null for a file it cannot parse as a package, so a
			// partial or corrupt download counts as unusable.
			PackageInfo pInfo = getPackageManager().getPackageArchiveInfo(
					apkFilePath, PackageManager.GET_ACTIVITIES);
			if (pInfo == null)
				result = false;
			else
				result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	class AppUpgradeThread extends Thread {
		@Override
		public void run() {
			// 判断SD卡是否存在，并且是否具有读写权限
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (destDir == null) {
					destDir = new File(loacalfile);
				}
				// mkdirs creates the folder on first use; if it can neither be found nor created,
				// the download is skipped.
				if (destDir.exists() || destDir.mkdirs()) {
					// 截取URL中的apk文件的名字
					destFile = new File(destDir.getPath() + "/"
							+ HttpUtils.getFileName(mDownloadUrl));
					Log.i("DownloadUtils", "AppUpgradeThread:" + destDir.getPath()
							+ "/" + HttpUtils.getFileName(mDownloadUrl));
					// An APK already present and parseable is installed directly; otherwise it is
					// downloaded over the same path.
					if (destFile.exists() && destFile.isFile()) {
						if (checkApkFile(destFile.getPath())) {
							install(destFile);
						} else {
							try {
								Log.i("AppUpgradeService", "try");
								DownloadUtils.download(mDownloadUrl, destFile,
										false, new MyDownloadListener());
							} catch (Exception e) {
								Log.i("AppUpgradeService", "catch");
								Message msg = mHandler.obtainMessage();
								msg.what = DOWNLOAD_FAIL;
								mHandler.sendMessage(msg);
								e.printStackTrace();
							}
						}
					} else {
						try {
							Log.i("AppUpgradeService", "try");
							DownloadUtils.download(mDownloadUrl, destFile,
									false, new MyDownloadListener());
						} catch (Exception e) {
							Log.i("AppUpgradeService", "catch");
							Message msg = mHandler.obtainMessage();
							msg.what = DOWNLOAD_FAIL;
							mHandler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}

			}
			// Reached on every path, including when storage is not mounted.
			stopSelf();
		}
	}

	public class MyDownloadListener implements DownloadUtils.DownloadListener {

		@Override
		public void downloading(int downPro) {
			// Each update builds a new RemoteViews and notifies under the same id, replacing the
			// previous view; downPro is shown as a percent against a max of 100.
			mNotification.contentView = new RemoteViews(getPackageName(),
					R.layout.app_down_notify);
			mNotification.contentView.setProgressBar(R.id.download_notify_pb,
					100, downPro, false);
			mNotification.contentView.setTextViewText(
					R.id.download_notify_percenttext, downPro + "%");
			mNotification.contentView.setTextViewText(
					R.id.download_notify_title, appName);
			mNotificationManager.notify(notifiId, mNotification);
		}

		@Override
		public void downloaded() {
			// Success is sent only when the finished file parses as a package; otherwise the
			// notification is just cancelled with no message.
			if (destFile.exists() && destFile.isFile()) {
				if (checkApkFile(destFile.getPath())) {
					Message msg = mHandler.obtainMessage();
					msg.what = DOWNLOAD_SUCCESS;
					mHandler.sendMessage(msg);
				}

			}
			mNotificationManager.cancel(notifiId);
		}

	}

	public void install(File apkFile) {
		// 通过Intent安装APK文件
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Starting an activity from a Service needs FLAG_ACTIVITY_NEW_TASK; the MIME type routes
		// the file URI to the system package installer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
