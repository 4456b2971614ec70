/*
 * An adapter for a list of HotEntity items in which each row shows a cover image and a name.
 * Tapping the image, the name or the check button opens the detail screen, and tapping the collect
 * text saves the item as a favourite. getView needs the two-argument constructor, because only
 * that one sets inflater, imagework and the layout params; their sizes come from the screen width.
 * Saving counts the rows in the collections table with the same tid and type "2", and inserts a
 * new row only when none exist.
 */
package com.velmerix.news.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.activity.HotsNewsDetailActivity;
import com.velmerix.news.bean.HotEntity;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.utils.Adaptive;
import com.velmerix.news.utils.ImageWork;

import java.util.List;

public class HotMyAdapter extends BaseAdapter {

	private Context mCtx;
	private List<HotEntity> list;
	String tag = "MyAdapter";
	private DbCurDTool dbCurTool;
	String currenturl = "";
	String pre = "http://appservice.newsapp.example/redian/";
	int counrt = 0;
	/**
	 * end is built once, while counrt is still 0, so every cache URL ends in "/list_0.json";
	 * changing counrt later does not change end.
	 */
	String end = "/list_" + counrt + ".json";
	ImageWork imagework;

	LayoutInflater inflater;
	int width;
	int height;

	RelativeLayout.LayoutParams layoutParams;
	LinearLayout.LayoutParams layout;

	public HotMyAdapter(Context ctx) {
		mCtx = ctx;

	}

	public HotMyAdapter(Context context, ImageWork imageWork) {
		mCtx = context;
		imagework = imageWork;
		inflater = LayoutInflater.from(context);

		// Example: if Adaptive.getwidth returns 480, width is (480-40)*4/5 = 352 and height is
		// 352*13/44 = 104, and the check button gets a quarter of the width, 88. Integer division
		// truncates at each step.
		width = (Adaptive.getwidth(mCtx) - 40) * 4 / 5;
		height = width * 13 / 44;
		// One params object is shared by every row's image view, so all covers get the same size.
		layoutParams = new RelativeLayout.LayoutParams(width, height);

		layout = new LinearLayout.LayoutParams(width / 4,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public List<HotEntity> getList() {
		return list;
	}

	public void setList(List<HotEntity> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup vg) {

		final ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();

			convertView = inflater.inflate(R.layout.hot_first_style, null);

			viewholder.imamView = (ImageView) convertView
					.findViewById(R.id.image_first);

			viewholder.tittleTv = (TextView) convertView
					.findViewById(R.id.textView);
			viewholder.collectTextView = (TextView) convertView
					.findViewById(R.id.collectTextView);
			viewholder.checkBtn = (Button) convertView
					.findViewById(R.id.buttonCheck);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		/* 初始化数据 */
		if (getCount() > 0) {
			final HotEntity hotEntity = list.get(position);
			// Listeners are set again on every bind, because a reused row view still holds
			// listeners that captured the previous row's entity.
			viewholder.checkBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					openDetail(hotEntity);
				}

			});
			viewholder.tittleTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					openDetail(hotEntity);
				}

			});
			viewholder.imamView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					openDetail(hotEntity);
				}

			});

			viewholder.collectTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A new DbCurDTool is created on each tap, pointing at
					// ConSetting.db_save_fullpath.
					dbCurTool = new DbCurDTool(ConSetting.db_save_fullpath);
					String count_sql = "select " + "count(*)" + " from "
							+ ConSetting.collections + " where " + " tid =? "
							+ "and modletype = ?";
					// Type "2" marks hot items in the collections table. A second tap on an
					// already saved item finds count 1 and shows the toast instead of inserting a
					// duplicate.
					long isCollect = dbCurTool.getCount(count_sql, new String[] {
							hotEntity.getId(), "2" });
					if (isCollect > 0) {
						// 提示您已经收藏
						Toast.makeText(mCtx, "您已经收藏", Toast.LENGTH_SHORT).show();

					} else {

						// 收藏,创建存储单元
						ContentValues cv = new ContentValues();
						if (hotEntity != null) {
							String title = hotEntity.getName();
							String tid = hotEntity.getId();
							String cover = hotEntity.getCover();
							String time = hotEntity.getCreate();
							String desc = hotEntity.getDesc();
							cv.put("title", title);
							cv.put("tid", tid);
							cv.put("cover", cover);
							cv.put("time", time);
							cv.put("desc", desc);
							// For tid "12" this stores pre + "12" + "/list_0.json".
							cv.put("cacheurl", pre + tid + end);
							cv.put("modletype", "2");
							long result = dbCurTool.insertDBdata(
									ConSetting.collections, cv);
							Log.i(tag, "LL==" + result);
							Log.i(tag, "XX==" + cv);
							// Any nonzero result from insertDBdata counts as success.
							if (result != 0) {
								Toast.makeText(mCtx, "收藏成功", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(mCtx, "收藏失败", Toast.LENGTH_LONG).show();
							}
						}
					}

				}

			});

			String cover = hotEntity.getCover();
			// The cover URL is put in the image view's tag before loadImage is called, so the tag
			// names the image that view is meant to show.
			viewholder.imamView.setTag(cover);
			imagework.loadImage(cover, viewholder.imamView);

			viewholder.imamView.setLayoutParams(layoutParams);
			viewholder.imamView.setScaleType(ImageView.ScaleType.FIT_XY);

			viewholder.checkBtn.setLayoutParams(layout);

			viewholder.tittleTv.setText("" + hotEntity.getName());
		}
		return convertView;
	}

	/**
	 * 打开热点详情页
	 * @param hotEntity
	 */
	private void openDetail(HotEntity hotEntity) {

		// The cover, name and id go in as separate extras, and the whole entity goes in under
		// "hot", which only compiles if HotEntity is Parcelable or Serializable. "flag" names this
		// adapter as the caller.
		Intent intent = new Intent(mCtx, HotsNewsDetailActivity.class);
		intent.putExtra("image", hotEntity.getCover());
		intent.putExtra("title", hotEntity.getName());
		intent.putExtra("tid", hotEntity.getId());
		intent.putExtra("hot", hotEntity);

		intent.putExtra("flag", "com.velmerix.news.adapter.HotMyAdapter");

		mCtx.startActivity(intent);

	}
	/**
	 * 加载ListView中使用到的组件
	 */
	static class ViewHolder {
		ImageView imamView;
		TextView tittleTv;
		TextView collectTextView;
		Button checkBtn;
	}

}
