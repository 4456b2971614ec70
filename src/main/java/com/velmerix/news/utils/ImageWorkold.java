/*
 * Overrides only the placeholder step of ImageWork; the cache lookup, download and tag check are
 * inherited unchanged.
 */
package com.velmerix.news.utils;

import android.content.Context;
import android.widget.ImageView;

/** 轮播图用: 新图加载完之前保留视图上的旧图, 不闪空白. */
public class ImageWorkold extends ImageWork {

	public ImageWorkold(ImageCache imageCache, Context context) {
		super(imageCache, context);
	}

	@Override
	protected void setLoadingImage(ImageView imageView) {
		if (imageView.getDrawable() == null) {
			super.setLoadingImage(imageView);
		}
	}
}
