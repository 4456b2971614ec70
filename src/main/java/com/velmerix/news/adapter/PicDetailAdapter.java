package com.velmerix.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velmerix.news.R;
import com.velmerix.news.utils.ImageZoomWork;

import java.util.List;

/**
 * Pages of the picture set: one picture a page, which MyGallery zooms.
 */
public class PicDetailAdapter extends AbsAdapter<String> {

	private Context context;
	private ImageZoomWork imageWork;

	public PicDetailAdapter(Context context, ImageZoomWork imageWork) {
		this.context = context;
		this.imageWork = imageWork;
	}

	public void setImages(List<String> images) {
		setDatas(images);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ailiimageview, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.gallery_content_id);
		// A recycled page may still be zoomed: it shows the whole picture again.
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageWork.loadImage(getDatas().get(position), iv);
		return convertView;
	}

}
