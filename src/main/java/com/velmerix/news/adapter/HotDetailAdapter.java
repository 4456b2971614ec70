/*
 * A list adapter that shows HotDetail entries from a list given through setList. Each row inflates
 * hot_all_news once and is then reused through a ViewHolder stored in the view's tag. Only the
 * title and creation time of each entry are written into the row; the image, the extra text view
 * and the four relative layouts are looked up but keep their inflated state. With no list set the
 * count is 0, so no rows are shown.
 */
package com.velmerix.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.bean.HotDetail;

import java.util.List;

public class HotDetailAdapter extends BaseAdapter {

	private Context mCtx;
	private List<HotDetail> list;
	String tag = "HotDetailAdapter";


	public HotDetailAdapter(Context ctx) {
		mCtx = ctx;
	}

	public List<HotDetail> getList() {
		return list;
	}

	/**
	 * Stores the caller's list reference without notifying the view, so the caller must call
	 * notifyDataSetChanged after setting it.
	 */
	public void setList(List<HotDetail> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, which also guards the list access in getView below.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取itemview
	 * @param position
	 * @param convertView
	 * @param vg
	 * @return
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup vg) {

		ViewHolder viewholder = null;
		// A null convertView means there is no row to reuse, so the row is inflated and its child
		// lookups are cached in the tag. Otherwise the holder is reused, so findViewById runs only
		// once per row view.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LinearLayout.inflate(mCtx, R.layout.hot_all_news, null);
			viewholder.titleText = (TextView)convertView.findViewById(R.id.top_recommend_all);
			viewholder.titleTime =(TextView)convertView.findViewById(R.id.top_recommend_all_time);
			viewholder.imageView = (ImageView)convertView.findViewById(R.id.image_second);
			viewholder.textView =(TextView)convertView.findViewById(R.id.textView);
			viewholder.linearlayout1 =(RelativeLayout)convertView.findViewById(R.id.top_recommend1_linear);
			viewholder.linearlayout2 =(RelativeLayout)convertView.findViewById(R.id.top_recommend2_linear);
			viewholder.linearlayout3 =(RelativeLayout)convertView.findViewById(R.id.top_recommend3_linear);
			viewholder.linearlayout4 =(RelativeLayout)convertView.findViewById(R.id.top_recommend4_linear);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		/* 初始化数据 */
		if (getCount() > 0) {
			// This holds whenever a list is set, because ListView only asks for positions below
			// getCount.
			HotDetail hotDetail = list.get(position);
			String title = hotDetail.getTitle();
			String created = hotDetail.getCreated();
			viewholder.titleText.setText(title);
			viewholder.titleTime.setText(created);
		}
		return convertView;
	}
	/**
	 * 加载ListView中使用到的组件
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView titleText;
		TextView titleTime;
		TextView textView;
		RelativeLayout linearlayout1;
		RelativeLayout linearlayout2;
		RelativeLayout linearlayout3;
		RelativeLayout linearlayout4;
	}

}
