/*
 * Fills each list row with one IndexHeadData: its time, trimmed title, a tip rendered from HTML
 * and a cover picture. The row data comes from the AbsAdapter base class through getDatas() and
 * getCount(). Pictures load through the ImageWork passed to the four-argument constructor; getView
 * uses tools for every row, so the adapter must be built with that constructor.
 */
package com.velmerix.news.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.bean.IndexHeadData;
import com.velmerix.news.utils.ImageWork;

public class SeaNewsAdapter extends AbsAdapter<IndexHeadData> {
	/** 上下文 */
	private Context context;
	private String tag = "SeaNewsAdapter";
	ImageWork tools = null;

	public SeaNewsAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 用于图片下载
	 * @param context 上下文
	 * @param width 图片宽度
	 * @param height 图片高度
	 * @param tools 下载工具
	 */
	public SeaNewsAdapter(Context context, int width, int height,
			ImageWork tools) {
		this.context = context;
		this.tools = tools;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		ViewHolder viewHolder = null;
		// A row is inflated only when none is given for reuse. Its child views are looked up once
		// and kept in the row's tag.
		if (rowView == null) {
			viewHolder = new ViewHolder();
			rowView = LinearLayout.inflate(context, R.layout.indexitem, null);
			viewHolder.viewTime = (TextView) rowView.findViewById(R.id.headtime);
			viewHolder.viewTitle = (TextView) rowView
					.findViewById(R.id.headtitle);
			viewHolder.viewTip = (TextView) rowView.findViewById(R.id.headtip);
			viewHolder.viewPic = (ImageView) rowView.findViewById(R.id.headimg);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		if (getCount()>0) {
			IndexHeadData bean = getDatas().get(position);
			// The picture view is tagged with the cover URL it is meant to show before the load
			// starts.
			viewHolder.viewPic.setTag(bean.getCover());
			viewHolder.viewTime.setText(bean.getCreated());
			viewHolder.viewTitle.setText(bean.getTitle().trim());
			// Trimmed before "&nbsp;" is removed, so " a&nbsp;b " becomes "ab" before HTML
			// parsing.
			String tips = bean.getTip().trim().replace("&nbsp;", "");
			viewHolder.viewTip.setText(Html.fromHtml(tips));

			tools.loadImage(bean.getCover(), viewHolder.viewPic, 140, 110);
		}

		return rowView;

	}

	static class ViewHolder {
		TextView viewTitle, viewTip, viewTime;
		ImageView viewPic;
	}

}
