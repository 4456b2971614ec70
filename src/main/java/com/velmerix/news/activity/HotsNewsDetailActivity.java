/*
 * Shows one hot topic: a header with the cover image and title, above a list of entries loaded
 * from JSON at cacheurl. When the caller passes no cacheurl, the address is built from tid.
 * Tapping an entry opens PicDetailActivity with fromtype "redian". The ad check follows the same
 * probe-then-AdwebViewHander pattern as the article screen, using the rediancontent ad settings.
 * collect saves the HotEntity passed in the intent with modletype "2".
 */
package com.velmerix.news.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.adapter.HotDetailAdapter;
import com.velmerix.news.bean.GalobalBean;
import com.velmerix.news.bean.HotDetail;
import com.velmerix.news.bean.HotEntity;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.Adaptive;
import com.velmerix.news.utils.AdwebViewHander;
import com.velmerix.news.utils.DigitalBean;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.NewsService;
import com.velmerix.news.utils.SimpleCache;
import com.velmerix.news.utils.StringUtils;
import com.velmerix.news.utils.SystemInforTool;
import com.cnzz.mobile.android.sdk.MobileProbe;

/**
 * 热点详情
 */
public class HotsNewsDetailActivity extends BaseActivity {
	private static final int AD = 101;
	String tag = "HotsNewsDetailActivity";
	/**
	 * Together with end this builds the list address from tid; for example, tid "42" gives pre +
	 * "42/list_0.json".
	 */
	String pre = "http://appservice.newsapp.example/redian/";
	String end = "/list_0.json";
	MainApplication application;
	HotDetailAdapter adapter;
	ListView listView;
	ImageWork imagework;
	/**
	 * Null when the screen was opened without a "hot" extra; collect treats that as already
	 * collected.
	 */
	HotEntity hotEntity;
	String image, title, tid, cacheurl;
	ViewGroup viewGroup;
	WebView webView;
	ImageView webView_del;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_second_page);
		application = (MainApplication) getApplication();
		Intent intent = getIntent();
		image = intent.getStringExtra("image");
		title = intent.getStringExtra("title");
		tid = intent.getStringExtra("tid");
		cacheurl = intent.getStringExtra("cacheurl");
		hotEntity = (HotEntity) intent.getSerializableExtra("hot");
		// A missing or empty cacheurl falls back to the address built from tid; a caller that
		// passes cacheurl bypasses tid entirely.
		if (!StringUtils.isNotEmpty(cacheurl)) {
			cacheurl = pre + tid + end;
		}
		imagework = new ImageWork(ImageCache.getInstance(), this);

		listView = (ListView) findViewById(R.id.mylistview_all);
		View head = LayoutInflater.from(this).inflate(R.layout.hot_top_news, null);
		ImageView cover = (ImageView) head.findViewById(R.id.image_second);
		ViewGroup.LayoutParams lp = cover.getLayoutParams();
		lp.width = Adaptive.getwidth(this);
		// Fixes the cover to a 44:13 ratio of the screen width, multiplying before dividing to
		// keep integer precision; a width of 440 gives a height of 130.
		lp.height = lp.width * 13 / 44;
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		imagework.loadImage(image, cover);
		((TextView) head.findViewById(R.id.top_recommend)).setText(title);
		head.findViewById(R.id.come_back_yue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The header is not selectable, but it still occupies list position 0, which is why the
		// click handler subtracts the header count.
		listView.addHeaderView(head, null, false);
		adapter = new HotDetailAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions include the header, so position 1 maps to adapter index 0.
				HotDetail detail = (HotDetail) adapter.getItem(position - listView.getHeaderViewsCount());
				Intent picIntent = new Intent(HotsNewsDetailActivity.this, PicDetailActivity.class);
				picIntent.putExtra("aid", detail.getAid());
				picIntent.putExtra("cid", detail.getCid());
				picIntent.putExtra("title", detail.getTitle());
				picIntent.putExtra("tip", detail.getTip());
				// The picture screens use fromtype as a path segment of the gallery address, so it
				// must match the server folder for this source.
				picIntent.putExtra("fromtype", "redian");
				startActivity(picIntent);
			}
		});
		findViewById(R.id.top_recommend_collect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collect();
			}
		});
		loadAd();
		new NetTask().execute(cacheurl);
		MobileProbe.onCreate(this);
	}

	/** 热点内容页广告 */
	private void loadAd() {
		final GalobalBean galobalBean = application.getGalobalBean();
		if (galobalBean == null)
			return;
		viewGroup = (ViewGroup) findViewById(R.id.ad_second_rootid);
		webView = (WebView) findViewById(R.id.hots_news_detail_web);
		webView_del = (ImageView) findViewById(R.id.hots_news_detail_web_del);
		webView_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewGroup.setVisibility(View.GONE);
			}
		});
		final String url = galobalBean.getRediancontent().getDataUrl();
		new Thread() {
			public void run() {
				if (AiLiHttpClient.getHttpGetCode(url, HotsNewsDetailActivity.this) < 400
						&& DigitalBean.ONE.equals(galobalBean.getRediancontent().getIsShow())) {
					runOnUiThread(new Runnable() {
						public void run() {
							new AdwebViewHander(webView, url, galobalBean.getRediancontent().getIsOpenURL(),
									HotsNewsDetailActivity.this, mHandler, 0).execute(url);
						}
					});
				}
			}
		}.start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AD) {
				viewGroup.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	};

	/** 收藏热点，与列表页相同，modletype为2 */
	private void collect() {
		// 从收藏列表打开时没有hot，已在收藏中
		if (hotEntity == null) {
			Toast.makeText(this, "您已经收藏", Toast.LENGTH_SHORT).show();
			return;
		}
		DbCurDTool dbCurTool = new DbCurDTool(ConSetting.db_save_fullpath);
		String sql = "select count(*) from " + ConSetting.collections + " where tid =? and modletype = ?";
		// Duplicates are keyed by topic id with modletype "2", so the same topic collected from
		// the list page is also detected here.
		if (dbCurTool.getCount(sql, new String[] { hotEntity.getId(), "2" }) > 0) {
			Toast.makeText(this, "您已经收藏", Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("title", hotEntity.getName());
		cv.put("tid", hotEntity.getId());
		cv.put("cover", hotEntity.getCover());
		cv.put("time", hotEntity.getCreate());
		cv.put("desc", hotEntity.getDesc());
		// The address used for loading is stored so that reopening from the collection list can
		// pass it back as the cacheurl extra.
		cv.put("cacheurl", cacheurl);
		cv.put("modletype", "2");
		if (dbCurTool.insertDBdata(ConSetting.collections, cv) > 0) {
			Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Unlike the article screen there is no collection-source check. The network is always
	 * preferred, with the cache used only when offline.
	 */
	class NetTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result;
			if (SystemInforTool.isConnectNet(HotsNewsDetailActivity.this)) {
				result = AiLiHttpClient.getHttpGet(params[0], HotsNewsDetailActivity.this);
				SimpleCache.saveJsonAndUrl(params[0], result);
			} else {
				result = SimpleCache.getStringByUrl(params[0]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// DigitalBean.ZERO marks a failed load; otherwise the parsed entries replace the
				// adapter's list before the refresh. Any parse error is printed and the list stays
				// as it was.
				if (!DigitalBean.ZERO.equals(result)) {
					adapter.setList(NewsService.parseDetailJSON(result));
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(HotsNewsDetailActivity.this, R.string.notconnted, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (application.getFinishExists()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}
}
