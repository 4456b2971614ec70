/*
 * Shows one article: it fetches the article JSON, parses it and lays out its images and
 * paragraphs, and it can save the article to the local collection table. onCreate reads the
 * article address, top title and source from the intent, then starts the ad check and NetTask. The
 * two run side by side and neither waits for the other. NetTask either reads SimpleCache or
 * downloads and caches the JSON, then parses it into the shared field article and calls
 * showArticle. collect and showPicture rely on article having been set by that parse. The ad
 * container appears only when mHandler receives the AD message.
 */
package com.velmerix.news.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.bean.Article;
import com.velmerix.news.bean.GalobalBean;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.AdwebViewHander;
import com.velmerix.news.utils.ArticlesParser;
import com.velmerix.news.utils.DigitalBean;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.SimpleCache;
import com.velmerix.news.utils.SystemInforTool;
import com.cnzz.mobile.android.sdk.MobileProbe;

import org.json.JSONObject;

/**
 * 文章详情
 */
public class FinalContentActivity extends BaseActivity {
	/**
	 * Message code on mHandler; mHandler is handed to AdwebViewHander, and a message with this
	 * what value makes the ad container visible.
	 */
	private static final int AD = 101;
	String tag = "FinalContentActivity";
	MainApplication application;
	// 文章json地址
	String articleId = "";
	String articleTopTitle = "";
	// 来源（collection表示从收藏打开）
	String source = "";
	/**
	 * Stays null until NetTask parses the JSON successfully, and stays null if loading or parsing
	 * fails; collect treats null as "nothing to save".
	 */
	Article article;
	ImageWork imageWork;
	/**
	 * Opened on the shared database path and used by collect for both the duplicate check and the
	 * insert.
	 */
	DbCurDTool dbCurTool;
	TextView titleView, sourTimeView, topText;
	LinearLayout contentLayout;
	ProgressBar progressBar;
	ViewGroup viewGroup;
	WebView webView;
	ImageView webView_del;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail);
		application = (MainApplication) getApplication();
		Intent intent = getIntent();
		articleId = intent.getStringExtra("articleId");
		articleTopTitle = intent.getStringExtra("articleTopTitle");
		source = intent.getStringExtra(ConSetting.source);
		imageWork = new ImageWork(ImageCache.getInstance(), this);
		dbCurTool = new DbCurDTool(ConSetting.db_save_fullpath);

		topText = (TextView) findViewById(R.id.toptext);
		titleView = (TextView) findViewById(R.id.a_title);
		sourTimeView = (TextView) findViewById(R.id.sour_time);
		contentLayout = (LinearLayout) findViewById(R.id.contentId);
		progressBar = (ProgressBar) findViewById(R.id.aritcle_detail_pb);
		topText.setText(articleTopTitle);
		findViewById(R.id.d_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.colectionId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collect();
			}
		});
		// Started before the article download; both work asynchronously, so the ad may show before
		// or after the article text.
		loadAd();
		new NetTask().execute(articleId);
		MobileProbe.onCreate(this);
	}

	/** 文章广告 */
	private void loadAd() {
		// Without global config, no ad views are looked up and no ad thread starts, so viewGroup
		// stays null; mHandler is only given to AdwebViewHander further down, after viewGroup is
		// set.
		final GalobalBean galobalBean = application.getGalobalBean();
		if (galobalBean == null)
			return;
		viewGroup = (ViewGroup) findViewById(R.id.ad_detail_rootid);
		webView = (WebView) findViewById(R.id.article_detail_web);
		webView_del = (ImageView) findViewById(R.id.article_detail_web_del);
		webView_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewGroup.setVisibility(View.GONE);
			}
		});
		final String url = galobalBean.getArticleBean().getDataUrl();
		// The status probe is a network call, so it runs on its own thread. Any code below 400
		// counts as reachable, and the ad is also gated on isShow equalling DigitalBean.ONE.
		// AdwebViewHander drives a WebView, so it is started back on the UI thread.
		new Thread() {
			public void run() {
				if (AiLiHttpClient.getHttpGetCode(url, FinalContentActivity.this) < 400
						&& DigitalBean.ONE.equals(galobalBean.getArticleBean().getIsShow())) {
					runOnUiThread(new Runnable() {
						public void run() {
							new AdwebViewHander(webView, url, galobalBean.getArticleBean().getIsOpenURL(),
									FinalContentActivity.this, mHandler, 0).execute(url);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs where view
	 * visibility may be changed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AD) {
				viewGroup.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	};

	/** 收藏文章 */
	private void collect() {
		// A missing article (still loading or failed to parse) is reported as a failed collect
		// rather than saving an empty row.
		if (article == null) {
			Toast.makeText(this, R.string.chaoxun_collect_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		String sql = "select count(*) from " + ConSetting.collections
				+ " where modletype = ? and cacheurl = ?";
		// Duplicates are keyed by modletype "3" plus the article address. Tapping collect twice on
		// the same article inserts once and then shows the already-collected toast.
		if (dbCurTool.getCount(sql, new String[] { "3", articleId }) > 0) {
			Toast.makeText(this, R.string.chaoxun_has_collect, Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("title", article.getTitle());
		cv.put("time", article.getCreated());
		String[] images = article.getImage();
		// The first image becomes the cover. An article with no images, or a null image array,
		// stores an empty string instead.
		cv.put("cover", images != null && images.length > 0 ? images[0] : "");
		cv.put("aid", article.getAid());
		cv.put("cacheurl", articleId);
		// The content column holds the top title passed in by the caller, not the article body.
		cv.put("content", articleTopTitle);
		cv.put("modletype", "3");
		// insertDBdata returning a positive value is taken as success; zero or a negative value
		// shows the failure toast.
		if (dbCurTool.insertDBdata(ConSetting.collections, cv) > 0) {
			Toast.makeText(this, R.string.collect_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.chaoxun_collect_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called only after article is parsed. Image i goes above paragraph i, and the loop runs to
	 * the longer array so the leftovers of either are appended. Example: 3 paragraphs and 1 image
	 * give image, text, text, text.
	 */
	private void showArticle() {
		titleView.setText(article.getTitle());
		sourTimeView.setText(article.getSource() + "  " + article.getCreated());
		String[] content = article.getContent();
		String[] images = article.getImage();
		int textCount = content != null ? content.length : 0;
		int picCount = images != null ? images.length : 0;
		// 图片与段落交替排列
		for (int i = 0; i < Math.max(textCount, picCount); i++) {
			if (i < picCount) {
				ImageView imageView = new ImageView(this);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setPadding(0, 10, 0, 10);
				contentLayout.addView(imageView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				imageWork.loadImage(images[i], imageView);
				// Copied into a final local so each click listener opens its own image rather than
				// the last one in the loop.
				final String url = images[i];
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPicture(url);
					}
				});
			}
			if (i < textCount) {
				TextView textView = new TextView(this);
				textView.setText(content[i]);
				textView.setTextSize(17);
				textView.setTextColor(getResources().getColor(R.color.txtcolor));
				textView.setPadding(0, 8, 0, 8);
				contentLayout.addView(textView);
			}
		}
	}

	/** 查看图片，已加载完的可下载 */
	private void showPicture(String url) {
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("img_url", url);
		Bitmap bitmap = ImageWork.getSdcardFile(url);
		if (bitmap != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("img_bitmap", bitmap);
			intent.putExtra("down_bundle", bundle);
			intent.putExtra("dialog_text", article.getTitle());
		}
		startActivity(intent);
	}

	class NetTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result;
			// 从收藏打开或无网络时读缓存
			if ("collection".equals(source) || !SystemInforTool.isConnectNet(FinalContentActivity.this)) {
				result = SimpleCache.getStringByUrl(params[0]);
			} else {
				result = AiLiHttpClient.getHttpGet(params[0], FinalContentActivity.this);
				// Every online fetch overwrites the cache entry for this address, so a later
				// offline or collection open sees the latest download.
				SimpleCache.saveJsonAndUrl(params[0], result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Hidden before parsing so the spinner disappears on success and on failure alike.
			progressBar.setVisibility(View.GONE);
			try {
				// DigitalBean.ZERO is the result treated as "no connection"; anything else is
				// parsed as a JSON object.
				if (!DigitalBean.ZERO.equals(result)) {
					article = new ArticlesParser().parse(new JSONObject(result));
					showArticle();
				} else {
					Toast.makeText(FinalContentActivity.this, R.string.notconnted, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start, so this screen closes itself whenever the application's finish
		// flag is set, including when returning to it later.
		if (application.getFinishExists()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MobileProbe resume and pause calls are paired with the activity lifecycle, after
		// onCreate registered the screen.
		MobileProbe.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}
}
