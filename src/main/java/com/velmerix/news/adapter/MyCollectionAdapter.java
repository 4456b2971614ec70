/*
 * An adapter for saved Collection entries. Each row switches between a plain view and an edit view
 * with a delete check box, following that entry's isEdit flag. Check box changes are written back
 * to the entry's checked flag, so the list itself holds the selection for whoever reads it.
 * Tapping a title opens FinalContentActivity with the entry's article id.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.activity.FinalContentActivity;
import com.velmerix.news.bean.Collection;
import com.velmerix.news.config.ConSetting;

import java.util.ArrayList;

public class MyCollectionAdapter extends BaseAdapter {

	Context context;
	ArrayList<Collection> mylist;
	LayoutInflater layoutinflater;
	Collection ct;
	public MyCollectionAdapter(Context context, ArrayList<Collection> mylist) {
		this.context = context;
		this.mylist = mylist;
		layoutinflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0. getItem has no null check of its own and relies on this.
		return (mylist != null && mylist.size() != 0) ? mylist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;

		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = layoutinflater.inflate(R.layout.collection_item, null);
			viewholder.txttitle = (TextView) convertView.findViewById(R.id.collectionitem_tv);
			viewholder.deletebox = (CheckBox) convertView.findViewById(R.id.txtcollection);
			viewholder.wef_collection = (ImageView) convertView.findViewById(R.id.wef_collection);
			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// ct is a shared field overwritten on every call, so the click listener uses the final
		// local item and opens the entry bound to this row.
		ct = (Collection) getItem(position);
		final Collection item = ct;

		if (ct.isEdit()) {
			//显示编辑
			// 复用的视图仍挂着旧行的监听，先移除再设置勾选状态
			viewholder.deletebox.setOnCheckedChangeListener(null);
			viewholder.deletebox.setChecked(ct.isChecked());
			viewholder.wef_collection.setVisibility(View.GONE);
			viewholder.deletebox.setVisibility(View.VISIBLE);
		} else {
			viewholder.deletebox.setVisibility(View.GONE);
			viewholder.wef_collection.setVisibility(View.VISIBLE);
		}

		viewholder.txttitle.setText(ct.getTitle());
		viewholder.txttitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FinalContentActivity.class);
				intent.putExtra(ConSetting.source, "collection");

				intent.putExtra("articleId",item.getArticleid());
				// The articleTopTitle extra carries the entry's getIndeximgurl value.
				intent.putExtra("articleTopTitle",item.getIndeximgurl());

				context.startActivity(intent);
			}
		});
		// The listener captures the final position, so setting it again on each bind makes a
		// reused view write to its current row. It is attached after the setChecked call above, so
		// restoring the checked state does not fire it.
		viewholder.deletebox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					((Collection) getItem(position)).setChecked(true);

				} else {
					((Collection) getItem(position)).setChecked(false);
				}

			}

		});
		return convertView;
	}

	public class ViewHolder {

		TextView txttitle;
		CheckBox deletebox;
		ImageView wef_collection;
	}
}
