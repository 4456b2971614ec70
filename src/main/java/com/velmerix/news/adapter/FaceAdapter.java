package com.velmerix.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velmerix.news.R;
import com.velmerix.news.utils.Face;

import java.util.HashMap;

/**
 * Grid of the Weibo faces: one picture a cell, in the order of the names given.
 */
public class FaceAdapter extends BaseAdapter {

	private Context context;
	private String[] faceNames;
	private HashMap<String, Integer> faces;

	public FaceAdapter(Context context, String[] faceNames) {
		this.context = context;
		this.faceNames = faceNames;
		faces = Face.getfaces(context);
	}

	@Override
	public int getCount() {
		return faceNames.length;
	}

	@Override
	public Object getItem(int position) {
		return faceNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imageview, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.imageview_iv);
		iv.setImageResource(faces.get(faceNames[position]));
		return convertView;
	}

}
