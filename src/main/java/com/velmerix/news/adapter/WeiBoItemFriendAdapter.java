package com.velmerix.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.bean.WeiBoIFriend;

import java.util.List;

/**
 * The followers of the signed-in user, one screen name a row.
 */
public class WeiBoItemFriendAdapter extends AbsAdapter<WeiBoIFriend> {

	private Context context;

	public WeiBoItemFriendAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<WeiBoIFriend> list) {
		setDatas(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.weibo_item_all, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.wei_bo_all_item);
		tv.setText("@" + getDatas().get(position).getScreen_name());
		return convertView;
	}

}
