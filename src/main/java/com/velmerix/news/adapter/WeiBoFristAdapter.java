/*
 * Binds a list of WeiBoDetail posts, set through setList, to rows showing the author's avatar and
 * name, the time, text, source, repost and comment counts, and either a picture or a reposted
 * block. Tapping a picture opens the shared Dialog with the middle-size image. Tapping the text,
 * the repost text or the footer starts WeiBoNextActivity with the post's fields as extras. The
 * token passed to setToken is copied into a row's Intent when that row is bound, so it must be set
 * before binding for rows to carry it. The name, nameUrl and weiBoTime fields are overwritten for
 * each row and serve only as scratch values during getView.
 */
package com.velmerix.news.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.activity.WeiBoNextActivity;
import com.velmerix.news.bean.User;
import com.velmerix.news.bean.WeiBoDetail;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.WeiBoUtils;

import java.util.List;

/**
 * 初始微博页面的信息
 */
public class WeiBoFristAdapter extends BaseAdapter {
	private Context mCtx;
	private List<WeiBoDetail> list;
	/**
	 * One dialog is shared by every row; each picture tap replaces its content view before showing
	 * it.
	 */
	private Dialog mDialog;
	String tag = "WeiBoFristAdapter";
	ImageWork imageload = null;
	private String weiBoTime;
	String access_token = null;
	String name = null;
	String nameUrl = null;
	String mid = null;
	String expires_in = null;

	public WeiBoFristAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * @param ctx 上下文
	 * @param imageload 图片下载工具
	 * @param dialog 弹窗
	 */
	public WeiBoFristAdapter(Context ctx, ImageWork imageload, Dialog dialog) {
		this.mCtx = ctx;
		this.imageload = imageload;
		this.mDialog = dialog;
	}

	/**
	 * Stores the token and its expiry. Only rows bound after this call put them in their Intent.
	 */
	public void setToken(String tokens, String times) {
		access_token = tokens;
		expires_in = times;
	}

	public List<WeiBoDetail> getList() {
		return list;
	}

	public void setList(List<WeiBoDetail> list) {
		this.list = list;
	}

	@Override
	public int getCount() {

		// A list that was never set counts as empty, and getItem then returns null.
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

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when there is none to reuse. Its child views are looked up once
		// and kept in a ViewHolder stored as the row's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.weibo_first_style, null);
			viewHolder.weiBoNamePic = (ImageView) convertView
					.findViewById(R.id.weibo_nane_pic);
			viewHolder.weiBoContentPic = (ImageView) convertView
					.findViewById(R.id.weibo_content_pic);
			viewHolder.ailiName = (TextView) convertView
					.findViewById(R.id.weibo_name_title);
			viewHolder.weiBoTime = (TextView) convertView
					.findViewById(R.id.weibo_time);
			viewHolder.weiBoContent = (TextView) convertView
					.findViewById(R.id.weibo_content_first);
			viewHolder.weiBoComFrom = (TextView) convertView
					.findViewById(R.id.wei_bo_comfrom);
			viewHolder.weiBoZhuan = (TextView) convertView
					.findViewById(R.id.weibo_zhuanfua_num);
			viewHolder.weiBoPing = (TextView) convertView
					.findViewById(R.id.weibo_ping_lun);

			viewHolder.foot_pic = (RelativeLayout) convertView
					.findViewById(R.id.weibo_foot_detail_pic);
			viewHolder.weiBoContentSecond = (TextView) convertView
					.findViewById(R.id.weibo_content_second);
			viewHolder.weiBoPicSecond = (ImageView) convertView
					.findViewById(R.id.weibo_content_pic_second);

			viewHolder.weiBoSecond = (LinearLayout) convertView
					.findViewById(R.id.weibo_second);
			convertView.setTag(viewHolder);

		} else
			viewHolder = (ViewHolder) convertView.getTag();
		// Binds nothing while the list is null or empty.
		if (getCount() > 0) {
			final WeiBoDetail weiBoDetail = list.get(position);
			final User user = weiBoDetail.getUser();
			// Cleared so that a post without a user passes a null name and avatar URL in its
			// Intent, rather than those of the last row bound.
			name = null;
			nameUrl = null;
			if (user != null) {
				name = user.getName();

				viewHolder.ailiName.setText(name);
				nameUrl = user.getProImageUrl();
				viewHolder.weiBoNamePic.setTag(nameUrl);
				imageload.loadImage(nameUrl, viewHolder.weiBoNamePic, 0, 0);
			}
			weiBoTime = weiBoDetail.getCreated_at();
			String currentMinute = WeiBoUtils.getTime(weiBoTime);
			// 微博内容
			final String weiBoContent = weiBoDetail.getText();
			// WeiBo mid
			final String mid = weiBoDetail.getMid();
			// WeiBo id
			final int weiBoId = weiBoDetail.getId();
			// WeiBo 发布微博来源
			String weiBoComFrom = weiBoDetail.getSource();
			// Takes the text between the first ">" and the first "</". For example, "<a
			// href=\"u\">Client</a>" gives "Client". A source without "</" is shown as it is, and
			// a null source makes this throw.
			String weiCome = weiBoComFrom.indexOf("</") < 0 ? weiBoComFrom : weiBoComFrom.substring(
					weiBoComFrom.indexOf(">") + 1, weiBoComFrom.indexOf("</"));
			// 加载微博的图片;
			final String contentUrl3 = weiBoDetail.getOriginal_pic();
			// These are three sizes of the same picture. The thumbnail is shown in the row, the
			// middle size in the dialog, and the original is only passed on to the detail screen.
			final String contentUrl2 = weiBoDetail.getBmiddle_pic();
			final String contentUrl1 = weiBoDetail.getThumbnail_pic();
			// WeiBo 转发数
			final int weiBoZhuan = weiBoDetail.getReposts_count();
			// WeiBo 评论数
			final int weiBoPing = weiBoDetail.getComments_count();

			viewHolder.weiBoTime.setText(currentMinute + "");
			viewHolder.weiBoContent.setText(weiBoContent);
			viewHolder.weiBoComFrom.setText(weiCome);
			viewHolder.weiBoZhuan.setText(weiBoZhuan + "");
			viewHolder.weiBoPing.setText(weiBoPing + "");
			// Both picture views open the same dialog. A fresh layout is inflated on each tap, the
			// middle-size picture is loaded into it, and tapping that picture closes the dialog.
			viewHolder.weiBoPicSecond.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					View layout = View.inflate(mCtx,
							R.layout.weibo_dialog_page, null);
					ImageView image = (ImageView) layout
							.findViewById(R.id.weibo_page_middle);
					imageload.loadImage(contentUrl2, image, 0, 0);
					mDialog.setContentView(layout);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					mDialog.show();
				}
			});
			viewHolder.weiBoContentPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					View layout = View.inflate(mCtx,
							R.layout.weibo_dialog_page, null);
					ImageView image = (ImageView) layout
							.findViewById(R.id.weibo_page_middle);
					imageload.loadImage(contentUrl2, image, 0, 0);
					mDialog.setContentView(layout);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					mDialog.show();
				}
			});

			final String zhuan_content = weiBoDetail.getZhuan_content();
			// An empty or missing repost text means an original post: the thumbnail goes in the
			// row's own picture and the repost block is hidden. Otherwise the row's picture is
			// hidden and the thumbnail goes in the repost block beside the repost text.
			if (zhuan_content == null || "".equals(zhuan_content)) {
				viewHolder.weiBoContentPic.setVisibility(View.VISIBLE);
				viewHolder.weiBoSecond.setVisibility(View.GONE);
				imageload.loadImage(contentUrl1, viewHolder.weiBoContentPic, 0, 0);

			} else {
				viewHolder.weiBoContentPic.setVisibility(View.GONE);
				viewHolder.weiBoSecond.setVisibility(View.VISIBLE);
				viewHolder.weiBoContentSecond.setText(weiBoDetail
						.getZhuan_content());
				imageload.loadImage(contentUrl1, viewHolder.weiBoPicSecond, 0, 0);
			}
			// One Intent is built per bind and shared by the three click targets. Its extras hold
			// the values read now, so later changes to the token or the list reach it only when
			// the row is bound again.
			final Intent intent = new Intent(mCtx, WeiBoNextActivity.class);
			intent.putExtra("content", weiBoContent);
			intent.putExtra("zhuan_content", weiBoDetail.getZhuan_content());
			intent.putExtra("name", name);
			intent.putExtra("nameUrl", nameUrl);
			intent.putExtra("weiCome", weiCome);
			intent.putExtra("contentUrl2", contentUrl2);
			intent.putExtra("contentUrl3", contentUrl3);
			// The counts and the id go in as int extras; the other values go in as strings.
			intent.putExtra("weiBoZhuan", weiBoZhuan);

			intent.putExtra("weiBoPing", weiBoPing);
			intent.putExtra("weiBoId", weiBoId);
			intent.putExtra("access_token", access_token);
			intent.putExtra("expires_in", expires_in);
			intent.putExtra("mid", mid);
			intent.putExtra("weiBoTime", weiBoTime);
			viewHolder.foot_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCtx.startActivity(intent);
				}
			});
			viewHolder.weiBoContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCtx.startActivity(intent);
				}
			});
			viewHolder.weiBoContentSecond.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCtx.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	/**
	 * Holds the child views of one row, found once on inflation and kept as the row's tag.
	 */
	static class ViewHolder {
		RelativeLayout foot_pic;
		ListView listView;
		ImageView weiBoNamePic;
		ImageView weiBoContentPic;
		TextView ailiName;
		TextView weiBoTime;
		TextView weiBoContent;
		TextView weiBoComFrom;

		ImageView weiBoZFPic;
		TextView weiBoZhuan;

		ImageView weiBoPLPic;
		TextView weiBoPing;

		LinearLayout weiBoSecond;
		TextView weiBoContentSecond;
		ImageView weiBoPicSecond;
	}
}
