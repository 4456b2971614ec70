/*
 * Lets the user reorder news channels by dragging rows in a SortListView, and saves the new order
 * when the screen stops. The channel list is read once from the database through ChannelInfoUtil.
 * The adapter is built over that same ArrayList, so each drop edits the list that onStop later
 * persists. After saving, a broadcast carrying updateChannel=yes is sent so that other screens can
 * reload their channels.
 */
package com.velmerix.news.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.bean.ChannelInfoBean;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.utils.ChannelInfoUtil;
import com.velmerix.news.view.SortListView;

import java.util.ArrayList;

public class SettingChannelSortActivity extends ListActivity {

	/**
	 * Shared by the adapter and onStop: ArrayAdapter's remove and insert act on this list, so its
	 * order always matches what the user sees.
	 */
	private ArrayList<ChannelInfoBean> channelInfo;
	private MyAdapter adapter = null;
	private ChannelInfoUtil ciu;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.setting_channel_sort);
		DbCurDTool db = new DbCurDTool(ConSetting.db_save_fullpath);
		ciu = new ChannelInfoUtil(db);
		// Must be loaded before the adapter is created, because MyAdapter passes this list to its
		// superclass constructor.
		channelInfo = ciu.getChannelInfoObj();
		adapter = new MyAdapter();
		setListAdapter(adapter);

		SortListView tlv = (SortListView) getListView();
		// Without this listener, dragging a row would not change the order of the list.
		tlv.setDropListener(onDrop);
		tlv.getAdapter();

		Button back_btn = (Button) findViewById(R.id.back_channel_sort);
		back_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SettingChannelSortActivity.this.finish();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, including when the screen is only covered, so the order is saved
		// even if the activity is never finished.
		ciu.saveSortChannelInfo(this.channelInfo);
		Intent intent = new Intent();
		intent.putExtra("updateChannel", "yes");
		intent.setAction("android.intent.action.ailifashion");
		sendBroadcast(intent);

	}

	class MyAdapter extends ArrayAdapter<ChannelInfoBean> {
		MyAdapter() {
			super(SettingChannelSortActivity.this,
					R.layout.setting_channel_sort_item, channelInfo);

		}

		public ArrayList<ChannelInfoBean> getList() {
			return channelInfo;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.setting_channel_sort_item,
						parent, false);
			}
			TextView channel_tv = (TextView) view
					.findViewById(R.id.channel_item_tv);
			// Reads from channelInfo directly rather than getItem, which works because both refer
			// to the same list.
			channel_tv.setText(channelInfo.get(position).getName());

			// Both branches set the visibility, because a recycled convertView may still carry the
			// other state from a different row.
			if (position == 0) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.channel_item_iv);
				iv.setVisibility(View.GONE);
			} else {
				ImageView iv = (ImageView) view
						.findViewById(R.id.channel_item_iv);
				iv.setVisibility(View.VISIBLE);
			}

			return (view);
		}
	}

	private SortListView.DropListener onDrop = new SortListView.DropListener() {

		public void drop(int from, int to) {
			// Removing first and then inserting at the target index moves the item. For example,
			// from=1 and to=3 on [A,B,C,D] gives [A,C,D] and then [A,C,D,B]. Each call notifies
			// the list to redraw.
			ChannelInfoBean item = adapter.getItem(from);
			adapter.remove(item);
			adapter.insert(item, to);
		}
	};
}
