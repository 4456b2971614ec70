package com.velmerix.news.net;

import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.utils.FileUtil;
import com.velmerix.news.utils.SimpleImageGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** 离线下载图片: 存入图片缓存目录(与 ImageWork 同一文件), 或存入 photosave 表. */
public class DownPic {
	private String url;
	private DbCurDTool dbtool;

	public DownPic(String url) {
		this.url = url;
	}

	public DownPic(String url, DbCurDTool dbtool) {
		this.url = url;
		this.dbtool = dbtool;
	}

	/** 缓存文件已有时不再下载; 下载到的不是图片则删掉. */
	public void downLoadPic() {
		File file = FileUtil.getFile(url);
		if (file.exists()) {
			return;
		}
		InputStream inputStream = AiLiHttpClient.getHttpGetStream(url, null);
		if (inputStream == null) {
			return;
		}
		// 先写临时文件再改名, 别的线程读不到写了一半的图
		File temp = new File(file.getPath() + "." + Thread.currentThread().getId());
		try {
			OutputStream os = new FileOutputStream(temp);
			byte[] buf = new byte[4096];
			int count;
			while ((count = inputStream.read(buf)) > 0) {
				os.write(buf, 0, count);
			}
			os.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (FileUtil.successLoadPic(temp)) {
			temp.renameTo(file);
		} else {
			temp.delete();
		}
	}

	/** 图片存入 photosave 表, 已存的不再下载. */
	public void downLoadtoSql() {
		InputStream inputStream = SimpleImageGet.getLocalBitmap(dbtool, url);
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
