package com.velmerix.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.velmerix.news.R;
import com.velmerix.news.bean.IndexFocus;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.ImageWorkold;
import com.velmerix.news.utils.StringUtils;

import java.util.List;

/**
 * Looping focus gallery: the count is effectively endless and positions wrap onto the first three
 * images, or onto all of them when there are fewer.
 */
public class AiGalleryAdapter extends BaseAdapter {

	private Context context;
	private List<IndexFocus> images;
	private List<View> dots;
	private int oldPosition = 0;
	private int modelId = 0;

	// 图片加载类
	private ImageWork imagework;

	public AiGalleryAdapter(Context context, ImageWork imagework, int screenWidth) {
		this.context = context;
		this.imagework = imagework;
		width = screenWidth;
		// The banner is half the screen width, e.g. 720 px wide gives 720 * 32 / 64 = 360 px high.
		height = width * 32 / 64;
		imageWorkold = new ImageWorkold(ImageCache.getInstance(), context);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the gallery scroll without an end. It is 0 until setImages is
		// given a non-empty list.
		return images != null && !images.isEmpty() ? Integer.MAX_VALUE : 0;
	}

	@Override
	public Object getItem(int position) {

		// Entries past the third are never shown.
		return images != null ? images.get(position % Math.min(images.size(), 3)) : 0;
	}

	@Override
	public long getItemId(int position) {

		return position % Math.min(images.size(), 3);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.headnet_pic, null);
			params = new Gallery.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, height);
			convertView.setLayoutParams(params);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.head_image_id);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHold.imageView = imageView;
			convertView.setTag(viewHold);

		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if (images != null) {
			IndexFocus bean = images.get(position % Math.min(images.size(), 3));
			String imageUrl ;
			// The focus image is used when it is non-empty; otherwise the cover is used.
			if(StringUtils.isNotEmpty(bean.getFocus())){
				imageUrl = bean.getFocus();
			}else{
				imageUrl = bean.getCover();
			}
			// The view's id is overwritten with the item's aid on every bind, so
			// R.id.head_image_id no longer finds this view after the first bind.
			viewHold.imageView.setId(bean.getAid());

			imageWorkold.loadImage(imageUrl, viewHold.imageView);
		}

		return convertView;
	}

	static class ViewHold {
		ImageView imageView;
	}

	int width = 0;
	int height = 0;
	Gallery.LayoutParams params = null;

	/**
	 * @return the images
	 */
	public List<IndexFocus> getImages() {
		return images;
	}

	/**
	 * @param images
	 * the images to set
	 */
	public void setImages(List<IndexFocus> images) {
		this.images = images;
	}

	private ImageWorkold imageWorkold;

}
