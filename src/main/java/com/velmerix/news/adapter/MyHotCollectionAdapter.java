/*
 * Lists the user's saved hot-news items in a ListView, one row per Collection with a cover
 * picture, a title and a checkbox. Each item's isEdit flag decides whether the checkbox shows, and
 * the checkbox writes its state back into the item, so the selection is kept in the list items
 * rather than in the views. Tapping the picture opens HotsNewsDetailActivity with the item's
 * details. Covers load through an ImageWork backed by the shared ImageCache.
 */
package com.velmerix.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.activity.HotsNewsDetailActivity;
import com.velmerix.news.bean.Collection;
import com.velmerix.news.bean.HotEntity;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.utils.Adaptive;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;

import java.util.ArrayList;

public class MyHotCollectionAdapter extends BaseAdapter {
	LayoutInflater layoutinflater;
	Context context;

	ArrayList<Collection> mylist;
	MainApplication application;
	ImageWork imagework;

	int width;
	int height;

	/**
	 * One LayoutParams instance is shared by every row's picture. It is built in the constructor
	 * while width and height are still 0, and getView resizes it before each use.
	 */
	FrameLayout.LayoutParams layoutParams;

	public MyHotCollectionAdapter(Context c, ArrayList<Collection> list) {

		this.context = c;
		this.mylist = list;
		layoutinflater = LayoutInflater.from(this.context);
		application = (MainApplication) this.context.getApplicationContext();
		imagework = new ImageWork(ImageCache.getInstance(), c);
		layoutParams = new FrameLayout.LayoutParams(width, height);

	}

	/**
	 * 返回listView列表的长度
	 */
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return (mylist == null || mylist.isEmpty()) ? 0 : mylist.size();
	}

	/**
	 * 根据所以获得列表中的项
	 */
	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	/**
	 * 获得当前列表项的id
	 */
	@Override
	public long getItemId(int position) {
		// Ids follow positions, not items, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	/**
	 * 获得列表的视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is none to reuse. Its child views are looked up once
		// and kept in a ViewHolder stored as the row's tag.
		ViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = layoutinflater.inflate(R.layout.redian_collection,
					null);
			viewholder.imgview = (ImageView) convertView
					.findViewById(R.id.redianimg_collection);
			viewholder.text = (TextView) convertView
					.findViewById(R.id.rediantv_collection);
			viewholder.check = (CheckBox) convertView
					.findViewById(R.id.rediancheck_collection);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final Collection ct = mylist.get(position);
		if (ct.isEdit()) {
			viewholder.check.setVisibility(View.VISIBLE);
			// The old listener is removed first because a recycled checkbox may still carry the
			// listener of another position. Without this, setChecked would fire that listener and
			// write this item's state into the other item.
			viewholder.check.setOnCheckedChangeListener(null);
			viewholder.check.setChecked(ct.isChecked());
		} else {
			viewholder.check.setVisibility(View.GONE);
		}
		// Set in both modes. It looks the item up again by position and copies the checked state
		// into it.
		viewholder.check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							((Collection) getItem(position)).setChecked(true);
						} else {
							((Collection) getItem(position)).setChecked(false);
						}

					}
				});

		viewholder.imgview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Collection collection = (Collection) getItem(position);
				String cover = collection.getCover();
				String tid = collection.getTid();
				String cacheurl = collection.getCacheurl();
				String title = collection.getTitle();
				Intent intent = new Intent(context,
						HotsNewsDetailActivity.class);
				intent.putExtra("cacheurl", cacheurl);
				intent.putExtra("modletype", "2");
				intent.putExtra("image", cover);
				intent.putExtra("collect", "collect");
				// Built from the item's tid, cover, title and time with an empty last argument,
				// kept in the shared hotentity field and sent as the "hot" extra.
				hotentity = new HotEntity(tid, cover, title,
						collection.getTime(), "");
				intent.putExtra("hot", hotentity);
				intent.putExtra("flag",
						"com.velmerix.news.adapter.Rediancollectionadapter");
				intent.putExtra("title", title);
				context.startActivity(intent);
			}
		});
		width = Adaptive.getwidth(context);
		// Keeps a 44:13 width-to-height ratio with integer division; for a width of 1080 the
		// height is 14040 / 44 = 319.
		height = width * 13 / 44;
		layoutParams.width = width;
		layoutParams.height = height;
		viewholder.imgview.setLayoutParams(layoutParams);
		viewholder.imgview.setScaleType(ImageView.ScaleType.FIT_XY);
		imagework.loadImage(ct.getCover(), viewholder.imgview);
		viewholder.text.setText(ct.getTitle());
		return convertView;
	}

	public class ViewHolder {
		ImageView imgview;
		TextView text;
		CheckBox check;
	}

	HotEntity hotentity;
}
