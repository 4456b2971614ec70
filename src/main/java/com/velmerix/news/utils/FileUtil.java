/*
 * Maps an image address to a file in the cache directory and checks whether that file decodes as a
 * bitmap.
 */
package com.velmerix.news.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velmerix.news.config.ConSetting;

import java.io.File;

public class FileUtil {

	/** 根据图片地址获取缓存文件.
	 * @param imageUrl 图片地址
	 * @return 缓存目录下以地址 hashCode 命名的文件
	 */
	public static File getFile(String imageUrl){
		// hashCode can be negative, giving names like -12345, and two addresses with equal hashes
		// share one file.
		String fileName = String.valueOf(imageUrl.hashCode());
		File f = new File(new File(ConSetting.filepath), fileName);
		return f;
	}

	/** 核对是否成功将图片存入文件系统. */
	public static boolean successLoadPic(File file){
		new BitmapFactory.Options();
		Bitmap albumArtBp = BitmapFactory.decodeFile(file.toString());
		if(albumArtBp == null){
			return false;
		}
		return true;
	}
	
}
