package com.velmerix.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velmerix.news.R;
import com.velmerix.news.utils.ImageZoomWork;

import java.util.List;

/**
 * Pages of the picture set: one picture a page, which MyGallery zooms.
 */
public class PicDetailAdapter extends BaseAdapter {

	private Context context;
	private ImageZoomWork imageWork;
	private List<String> images;

	public PicDetailAdapter(Context context, ImageZoomWork imageWork) {
		this.context = context;
		this.imageWork = imageWork;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images != null ? images.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ailiimageview, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.gallery_content_id);
		// A recycled page may still be zoomed: it shows the whole picture again.
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageWork.loadImage(images.get(position), iv);
		return convertView;
	}

}
