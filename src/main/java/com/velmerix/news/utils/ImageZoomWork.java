/*
 * Changes only the two-argument loadImage so that it decodes to the screen's pixel size; callers
 * of the four-argument form still choose their own size.
 */
package com.velmerix.news.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/** 图组大图用: 图片满屏显示并可缩放, 按屏幕大小解码. */
public class ImageZoomWork extends ImageWork {

	public ImageZoomWork(ImageCache imageCache, Context context) {
		super(imageCache, context);
	}

	@Override
	public void loadImage(String url, ImageView imageView) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		loadImage(url, imageView, dm.widthPixels, dm.heightPixels);
	}
}
