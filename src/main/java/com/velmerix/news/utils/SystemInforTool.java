/*
 * Static device and app helpers called from screens: network checks through ConnectivityManager,
 * SD card state, copying the bundled database out of raw resources, the exit confirmation, version
 * and telephony lookups, and launching the installer for a downloaded apk. Nothing is kept between
 * calls; each method reads the system services from the Context it is given.
 */
package com.velmerix.news.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Device state (network, SD card, versions, phone ids), the database copy, the exit question and
 * the apk install.
 */
public class SystemInforTool {

	/** True when a network connection is up. */
	public static boolean isConnectNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and that counts as
		// not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 0 no network, 1 Wi-Fi, 2 mobile, 4 a WAP access point (proxy 10.0.0.172), 5 ctwap (proxy
	 * 10.0.0.200).
	 */
	public static int checkNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Wi-Fi is checked first, so its extra info is never inspected.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// For mobile links the extra info holds the access point name; it is lower-cased so that
		// "CTWAP" and "ctwap" compare equal.
		String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
		// ctwap must be tested before the general wap suffix, because "ctwap" also ends with "wap"
		// and would otherwise return 4.
		if (apn.startsWith("ctwap")) {
			return 5;
		}
		if (apn.endsWith("wap")) {
			return 4;
		}
		return 2;
	}

	public static boolean sdcardJudge() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Copies the raw resource rawId to fullPath (in folder dirPath) unless that file is there
	 * already, so the data saved in it stays. True when the file is there afterwards.
	 */
	public static boolean copyFile(String fullPath, String dirPath, int rawId, Context context) {
		File file = new File(fullPath);
		// An existing file is kept even if it differs from the resource, so a newer bundled
		// database never replaces it here.
		if (file.exists()) {
			return true;
		}
		try {
			new File(dirPath).mkdirs();
			InputStream in = context.getResources().openRawResource(rawId);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so the next call does not find it and skip the copy.
			file.delete();
			return false;
		}
	}

	/** Asks before leaving; yes sets the application's finish flag and closes the screen. */
	public static void conFirmExit(final MainApplication application, final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag is set before finish() so it is already true when the
						// activity's closing callbacks run.
						application.setFinishExists(true);
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int fetchSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** The device id, or null when the system refuses it. */
	public static String getIMEI(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The phone number, or null when unknown or refused. */
	public static String fetchPhoneNum(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** Opens the installer on the apk of appUrl already downloaded to ConSetting.filepath_down. */
	public static void installApk(String appUrl, Context context) {
		// This path must match where the download saved the file: ConSetting.filepath_down
		// followed by the url's last path segment.
		File file = new File(ConSetting.filepath_down + HttpUtils.getFileName(appUrl));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a Context that is not an Activity start the installer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
