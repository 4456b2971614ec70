package com.velmerix.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.bean.WeiBoItem;

import java.util.List;

/**
 * The day's Weibo topics, one name a row.
 */
public class WeiBoItemAdapter extends AbsAdapter<WeiBoItem> {

	private Context context;

	public WeiBoItemAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<WeiBoItem> list) {
		setDatas(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.weibo_item_all, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.wei_bo_all_item);
		tv.setText("#" + getDatas().get(position).getName() + "#");
		return convertView;
	}

}
