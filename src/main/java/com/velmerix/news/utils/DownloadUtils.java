/*
 * Streams one HTTP resource into a file and reports progress to a listener in whole percentages.
 * download opens the connection with the browser-like headers from HttpUtils and rejects any
 * status other than 200. It then copies the body in 8 KB blocks and releases the stream, file and
 * connection in a finally block before it signals completion.
 */
package com.velmerix.news.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file, telling the listener each new whole percent and the end.
 */
public class DownloadUtils {

	public interface DownloadListener {
		void downloading(int downPro);

		void downloaded();
	}

	/** Saves url into destFile (appended to it when append); throws when the download fails. */
	public static long download(String url, File destFile, boolean append,
			DownloadListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestProperty("Accept", HttpUtils.Accept);
		conn.setRequestProperty("Accept-Language", HttpUtils.Accept_Language);
		conn.setRequestProperty("Charset", HttpUtils.Charset);
		conn.setRequestProperty("User-Agent", HttpUtils.User_Agent);
		conn.setRequestProperty("Connection", HttpUtils.Connection);
		// This check runs before the output file is opened, so a non-200 answer throws without
		// creating or changing destFile.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("download failed: " + conn.getResponseCode());
		}
		// This is -1 when the server sends no length; then total > 0 fails, no percentages are
		// reported, and only downloaded() is called.
		long total = conn.getContentLength();
		long done = 0;
		// Starting at -1 makes the first block fire a callback even at 0%; e.g. 8192 of 100000
		// bytes gives 8192*100/100000 = 8, which is reported once.
		int percent = -1;
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(destFile, append);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0 && listener != null && (int) (done * 100 / total) > percent) {
					percent = (int) (done * 100 / total);
					listener.downloading(percent);
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		if (listener != null) {
			listener.downloaded();
		}
		return done;
	}
}
