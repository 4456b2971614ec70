/*
 * Downloads a file from a URL into ConSetting.filepath_down on a background thread and reports
 * progress to a Handler. The constructor makes a first request to read the content length, creates
 * a RandomAccessFile sized to that length and records the filename-to-size pair in the given
 * SharedPreferences. downFile then starts UpdateThread only if that setup produced the file
 * handle. The thread requests the byte range from startPos onward, writes the data in chunks and
 * posts a message after each chunk.
 */
package com.velmerix.news.net;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velmerix.news.config.ConSetting;
import com.velmerix.news.utils.HttpUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkDownLoader {
	URL downUrl = null;
	private File fileSaveDir ;
	RandomAccessFile accessFile;
	boolean isRun = true;
	int totalSize;
	int startPos;
	int newdownLength;
	int id=0;
	String tag="ApkDownLoader";
	String filename;
	File apkFile;
	Handler shandler=null;
	SharedPreferences newPreferences_first;

	UpdateThread updateThread;	
	public ApkDownLoader(int id, String url,
			SharedPreferences newPreferences_first ,Handler shandler) {
		this.filename = HttpUtils.getFileName(url);
		this.id = id;
		this.newPreferences_first = newPreferences_first;
		this.shandler=shandler;
		fileSaveDir = new File(ConSetting.filepath_down);

		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		try {
			downUrl = new URL(url);
			// This request runs synchronously inside the constructor, so creating an instance
			// performs network I/O on the calling thread.
			requestLength();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void downFile() {
		if (accessFile != null) {
			updateThread = new UpdateThread();
			updateThread.start();
		}
	}

	private void requestLength() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) downUrl.openConnection();
			conn.setConnectTimeout(6 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", HttpUtils.Accept);
			conn.setRequestProperty("Accept-Language",
					HttpUtils.Accept_Language);
			conn.setRequestProperty("Referer", downUrl.toString());
			conn.setRequestProperty("Charset", HttpUtils.Charset);
			conn.setRequestProperty("User-Agent", HttpUtils.User_Agent);
			conn.setRequestProperty("Connection", HttpUtils.Connection);
			conn.connect();
			// Setup continues only on a 200 response with a positive Content-Length. Any other
			// case throws, is caught below and leaves accessFile null, so downFile does nothing.
			if (conn.getResponseCode() == 200) {
				totalSize = conn.getContentLength();
				if (totalSize <= 0) {
					throw new RuntimeException("not get fileSize " + totalSize);
				}
			}else throw new RuntimeException(" server code:" + conn.getResponseCode());
			
       // createFile must run first, because createRandomAccessFile uses the apkFile it sets.
       createFile();
       createRandomAccessFile();
       
       //记录下载
				SharedPreferences.Editor editor_first = newPreferences_first
						.edit();
				editor_first.putLong(filename, totalSize);
				editor_first.commit();
				Log.i(tag, filename+":"+totalSize);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	class UpdateThread extends Thread {

		public void run() {
			HttpURLConnection http = null;
			int max=10240;
			try {
				http = (HttpURLConnection) downUrl.openConnection();
				http.setRequestMethod("GET");
				http.setRequestProperty("Accept", HttpUtils.Accept);
				http.setRequestProperty("Accept-Language",
						HttpUtils.Accept_Language);
				http.setRequestProperty("Referer", downUrl.toString());
				http.setRequestProperty("Charset", HttpUtils.Charset);
				http.setRequestProperty("Range", "bytes=" + startPos + "-");
				http.setRequestProperty("User-Agent", HttpUtils.User_Agent);
				http.setRequestProperty("Connection", HttpUtils.Connection);
				
				
				InputStream inStream = http.getInputStream();
				// The buffer size comes from the bytes left. For example, totalSize 50000 with
				// startPos 0 leaves 50000, which gives 10240. Between 1025 and 10240 bytes left
				// gives 1024, and 1024 or fewer gives 1.
				int nodownLength=totalSize-startPos;
				if(nodownLength>10240)
					max=10240;
				else {//如果文件快结束
					max=(nodownLength>1024)?1024:1;
				}
				byte[] buffer = new byte[max];
				int offset = 0;
				while (isRun && max > 0 && (offset = inStream.read(buffer, 0, max)) != -1) {
					accessFile.write(buffer, 0, offset);
					newdownLength+=offset;
					// max only shrinks, so reads never exceed the buffer. Once the remaining count
					// reaches 0, max becomes 0 and the loop stops without another read. For
					// example, with 50000 bytes left and four full 10240-byte reads, 9040 bytes
					// remain, so the next read asks for 9040.
					int spare_down=nodownLength-newdownLength;
					if(spare_down<max)
						max=spare_down;
					Thread.sleep(800);
					// Each message, sent after an 800 ms pause, has what 1 and a bundle holding
					// totalSize, hassize (bytes written by this instance) and fileName (the file
					// name with has_size appended).
					Message msg = Message.obtain(shandler,1);
					msg.getData().putInt("totalSize", totalSize);
					msg.getData().putInt("hassize",newdownLength);
					msg.getData().putString("fileName", filename+"has_size");
					shandler.sendMessage(msg);
				}
				accessFile.close();
				inStream.close();
				isRun = false;
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				isRun = false;
				if (http != null)
					http.disconnect();
			}
		}
	}

	public void createFile()  {
		    if (apkFile == null) {
				apkFile = new File(ConSetting.filepath_down, filename);
		     }
	}

	public void createRandomAccessFile() {
		try {
			Log.i(tag, "startPosww:"+startPos+" is exist "+apkFile.exists());
			startPos = getDownloadSize();
			// Opens or creates the file read-write and then sets its length to totalSize, so each
			// chunk can be written at its own offset.
			accessFile = new RandomAccessFile(apkFile, "rw");
			//设置文件的大小
			accessFile.setLength(totalSize);
			Log.i(tag, "getDownloadSize:"+startPos);
			if (startPos > 0) {
					accessFile.seek(startPos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取已下载字节长度
	 */
	private int getDownloadSize() {
		return 0;
	}

}
