/*
 * Loads bitmaps into ImageViews asynchronously. loadImage tags the view with the URL and serves a
 * hit from the shared ImageCache at once; otherwise it shows a placeholder and starts a LoadTask
 * on the thread pool. The task downloads through DownPic when the file from FileUtil.getFile is
 * missing, decodes it (downsampled when a size is given) and caches it. It applies the bitmap only
 * if the view's tag still matches. Subclasses change only the placeholder step or the decode size.
 */
package com.velmerix.news.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.velmerix.news.R;
import com.velmerix.news.net.DownPic;

import java.io.File;

/** 图片加载: 先查内存缓存, 再查 FileUtil 命名的缓存文件, 没有则下载. */
public class ImageWork {
	protected ImageCache imageCache;
	protected Context context;
	/**
	 * Shared by all instances and decoded once, the first time a placeholder is needed.
	 */
	private static Bitmap loadingBitmap;

	public ImageWork(ImageCache imageCache, Context context) {
		this.imageCache = imageCache;
		this.context = context;
	}

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, 0, 0);
	}

	/** 立即放入一张图(缓存图或空白图), 加载完成后换成真图; width、height 大于0时按此大小采样. */
	public void loadImage(String url, ImageView imageView, int width, int height) {
		// The tag is set first, so a task started earlier for another URL on a recycled view sees
		// a mismatch and leaves the view alone.
		imageView.setTag(url);
		Bitmap bitmap = url == null ? null : imageCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		setLoadingImage(imageView);
		if (url != null)
			new LoadTask(imageView, width, height).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	protected void setLoadingImage(ImageView imageView) {
		if (loadingBitmap == null) {
			loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blank_img);
		}
		imageView.setImageBitmap(loadingBitmap);
	}

	/** 缓存文件中的图片, 没有缓存时为 null; 每次新解码, 调用者可回收. */
	public static Bitmap getSdcardFile(String url) {
		File file = FileUtil.getFile(url);
		return file.exists() ? decodeFile(file, 0, 0) : null;
	}

	static Bitmap decodeFile(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = 1;
			// Doubles the sample size while the halved image would still cover both targets; e.g.
			// 2000x1500 for 480x320 goes 1, 2, 4 and stops there, decoding at 500x375.
			while (options.outWidth / (options.inSampleSize * 2) >= width
					&& options.outHeight / (options.inSampleSize * 2) >= height) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	class LoadTask extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView;
		int width, height;
		String url;

		LoadTask(ImageView imageView, int width, int height) {
			this.imageView = imageView;
			this.width = width;
			this.height = height;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			File file = FileUtil.getFile(url);
			if (!file.exists()) {
				new DownPic(url).downLoadPic();
			}
			// This runs even when the download failed; decoding then yields null, so nothing is
			// cached or shown.
			Bitmap bitmap = decodeFile(file, width, height);
			if (bitmap != null) {
				imageCache.put(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// 视图已被复用给别的地址时不再设置
			if (bitmap != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
