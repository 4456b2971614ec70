/*
 * Shared constants for download requests: the header values DownloadUtils sends, and the download
 * folder, which is taken from ConSetting.
 */
package com.velmerix.news.utils;

import com.velmerix.news.config.ConSetting;

/**
 * Request headers of the apk downloads and the folder they are saved in.
 */
public class HttpUtils {
	public static final String Accept = "image/gif, image/jpeg, image/pjpeg, application/octet-stream, application/vnd.android.package-archive, */*";
	public static final String Accept_Language = "zh-CN";
	public static final String Charset = "UTF-8";
	public static final String User_Agent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0)";
	public static final String Connection = "Keep-Alive";
	public static String FileDir = ConSetting.filepath_down;

	/** The part of url after its last "/", e.g. "android_v1.0.apk". */
	public static String getFileName(String url) {
		// With no '/' in the url, lastIndexOf gives -1, so the whole url is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
