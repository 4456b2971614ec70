/*
 * Caches downloaded images as byte blobs in the ConSetting.photosave table, keyed by
 * StringUtils.getDataKey of the URL. getLocalBitmap first reads the table through getImageByte and
 * returns the cached bytes only if they decode as a bitmap. Otherwise it downloads with a shared
 * HttpClient, stores the bytes through saveDb, and resets the stream to its start before returning
 * it. saveDb inserts a row, or hands off to updateDb when a count query finds the key; isnotSaved
 * runs that same count on its own.
 */
package com.velmerix.news.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class SimpleImageGet {
	/**
	 * Used in milliseconds for both the connect and socket timeouts, so 5000 gives each five
	 * seconds.
	 */
	static int time = 5000;
	/**
	 * Created on the first download and then reused by every later call.
	 */
	static HttpClient httpClient = null;

	// 这个是带缓存的的图片下载
	/**
	 * 
	 * @param imageUrl
	 * @return Inputstream
	 */
	public static InputStream getLocalBitmap(DbCurDTool dbtool, String imageUrl) {
		InputStream inStream = null;

		try {
			boolean isconn = true;//是否连接服务器获取图片

			byte[] imageData = getImageByte(dbtool,
					StringUtils.getDataKey(imageUrl));
			if (imageData != null) {
				Bitmap db_bitmap = BitmapFactory.decodeByteArray(imageData, 0,
						imageData.length);
				// Cached bytes that fail to decode fall through to a fresh download, and saveDb
				// then overwrites the bad row through its update path.
				if (db_bitmap != null) {//表示缓存有图片，不连接服务器
					isconn = false;
					inStream = new ByteArrayInputStream(imageData);
				}
			}

			if (isconn) {//连接服务器获取图片
				if (httpClient == null) {
					BasicHttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(
							httpParams, time);
					HttpConnectionParams.setSoTimeout(httpParams,
							time);
					HttpProtocolParams.setUserAgent(httpParams,
							" aili Android");
					httpClient = new DefaultHttpClient(httpParams);
				}

				HttpGet httpGet = new HttpGet(imageUrl);
				httpGet.addHeader("Connection", "close");
				httpGet.addHeader("Accept-Encoding", "gzip");
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				// The whole body is buffered in memory so the same bytes can be read twice: once
				// by saveDb and once by the caller.
				inStream = new ByteArrayInputStream(StringUtils.getInputData(entity.getContent()));

				saveDb(inStream, dbtool, StringUtils.getDataKey(imageUrl));
				// saveDb consumes the stream, so without this reset back to position 0 the caller
				// would receive an exhausted stream.
				inStream.reset();

			}

		} catch (Exception e) {

			// Failures are only printed; inStream stays null on a cache miss when the download
			// throws.
			e.printStackTrace();
		}
		return inStream;
	}

	// 从数据库获取图片
	public static byte[] getImageByte(DbCurDTool dbtool, String imagName) {
		byte[] imageData = null;
		String sql = "select * from " + ConSetting.photosave
				+ " where key  =? ";
		Cursor cursor = dbtool.queryDBdata(sql, new String[] { imagName });
		// Only the first matching row is used; with no row the method returns null.
		if (cursor != null && cursor.moveToFirst()) {
			imageData = cursor.getBlob(cursor.getColumnIndex("content"));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return imageData;
	}

	// 更新图片
	public static void updateDb(InputStream input, DbCurDTool dbtool,
			String imagName) {

		String sqlstr = " update " + ConSetting.photosave
				+ " set content = ? where key =  ? ";
		byte[] datas = StringUtils.getInputData(input);
		
		Object[] args = { datas, imagName };
		try {
			dbtool.execSQL(sqlstr, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 把图片插入数据库
	public static void saveDb(InputStream input, DbCurDTool dbtool,
			String imagName) {

		String sqlcount = "select count(*) from  " + ConSetting.photosave
				+ "  where key = ? ";
		long count = dbtool.getCount(sqlcount, new String[] { imagName });
		// The count decides between update and insert, so saving an existing key replaces its
		// content.
		if (count > 0) {// 已经存在，需要更新
			updateDb(input, dbtool, imagName);
		} else {
			String sqlstr = "insert into " + ConSetting.photosave
					+ " (key,content) values (?,?);";
			byte[] datas = StringUtils.getInputData(input);
			Object[] args = { imagName, datas };
			try {
				dbtool.execSQL(sqlstr, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 把图片插入数据库
	public static void saveOffLinePic(InputStream input, DbCurDTool dbtool,
			String imagName) {
		String sqlstr = "insert into " + ConSetting.photosave
				+ " (key,content) values (?,?);";
		byte[] datas = StringUtils.getInputData(input);
		Object[] args = { imagName, datas };
		try {
			dbtool.execSQL(sqlstr, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// 判断是否已经保存
	public static boolean isnotSaved(DbCurDTool dbtool, String imagName) {
		boolean isnotSaved = false;
		String sqlcount = "select count(*) from  " + ConSetting.photosave
				+ "  where key = ? ";
		long count = dbtool.getCount(sqlcount, new String[] { imagName });
		// True only for exactly zero rows; a count of 1 or more gives false.
		if (count == 0) {
			isnotSaved = true;
		}
		return isnotSaved;
	}

}
