package com.velmerix.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.bean.WeiBoIFriend;

import java.util.List;

/**
 * The followers of the signed-in user, one screen name a row.
 */
public class WeiBoItemFriendAdapter extends BaseAdapter {

	private Context context;
	private List<WeiBoIFriend> list;

	public WeiBoItemFriendAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<WeiBoIFriend> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.weibo_item_all, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.wei_bo_all_item);
		tv.setText("@" + list.get(position).getScreen_name());
		return convertView;
	}

}
