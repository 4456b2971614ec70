/*
 * Shows a paged news list built from JSON pages, with an optional ad web view above it. When a
 * GalobalBean is present, a background thread checks that the ad page answers below 404 and is
 * flagged to show, then starts an AdwebViewHander on the UI thread. mHandler makes the ad
 * container visible when it receives AD. onInitDate loads page 0, and the scroll listener requests
 * the next page once scrolling stops at the end of the list and the last response set nextPage to
 * "1". Each NetTask appends parsed entries to newlist for the adapter, and reads from SimpleCache
 * instead of the network when there is no connection.
 */
package com.velmerix.news.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.adapter.HotMyAdapter;
import com.velmerix.news.bean.GalobalBean;
import com.velmerix.news.bean.HotEntity;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.AdwebViewHander;
import com.velmerix.news.utils.DigitalBean;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.NewsService;
import com.velmerix.news.utils.SimpleCache;
import com.velmerix.news.utils.SystemInforTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotsNewsTabActivity extends BaseActivity {
	String Tag = "HotsNewsTabActivity";
	HotMyAdapter adapter = null;
	ListView list = null;

	/**
	 * The first request uses page 0; later paths are built from page, which starts at 1, so the
	 * numbers follow on from this one.
	 */
	String firstpath = "http://appservice.news.example/redian/list_0.json";

	List<HotEntity> newlist = new ArrayList<HotEntity>();

	String value = null;
	ImageWork imagework = null;

	String tag = "HotsNewsTabActivity";
	private HotEntity hotEntity = null;

	/**
	 * page holds the number of the next page to request. It advances as soon as a request starts,
	 * not when that request succeeds.
	 */
	private int page = 1;
	/**
	 * hasnext stays false until a response reports nextPage "1", so scrolling loads nothing before
	 * the first page arrives.
	 */
	private boolean hasnext = false;

	private final static int AD = 101;
	ViewGroup viewGroup;
	WebView webView;
	ImageView webView_del;
	MainApplication application;

	private LinearLayout footView;
	private TextView loadtextview;
	private ProgressBar loadprogress;
	private LinearLayout loadLinearLayout;
	AdwebViewHander adViewHandler;
	private DbCurDTool dbCurTool;
	GalobalBean galobalBean;

	TextView collectTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (MainApplication) this.getApplicationContext();
		 galobalBean = application.getGalobalBean();
		setContentView(R.layout.hot_listview);
		
		
		
		// Without a GalobalBean none of the ad views are looked up, and viewGroup and webView
		// remain null.
		if(galobalBean!=null){
			webView = (WebView) findViewById(R.id.hots_news_web);
			viewGroup = (ViewGroup) findViewById(R.id.ad_hots_tab_rootid);
	
			webView_del = (ImageView) findViewById(R.id.hots_news_web_del);
			webView_del.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					viewGroup.setVisibility(View.GONE);
				}
			});
	
			// show the ad only if its page is reachable and enabled
			new Thread() {
				public void run() {
					// The HTTP status check runs on this worker thread. The AdwebViewHander is
					// given the WebView, so it is created and executed through runOnUiThread.
					if(AiLiHttpClient.getHttpGetCode(galobalBean.getRedianIndex()
					.getDataUrl(),HotsNewsTabActivity.this)<404 && DigitalBean.ONE.equals(galobalBean.getRedianIndex()
					.getIsShow())){
						runOnUiThread(new Runnable() {
							public void run() {
								adViewHandler = new AdwebViewHander(webView, galobalBean.getRedianIndex()
										.getDataUrl(), galobalBean.getRedianIndex().getIsOpenURL(),HotsNewsTabActivity.this, mHandler, 0);
								adViewHandler.execute(new String[] { galobalBean.getRedianIndex()
										.getDataUrl() });
							}
						});
					}
				}
			}.start();
		}
		
		
		
		
		
		

		


		list = (ListView) findViewById(R.id.mylistview);
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to be shown.
		initFooterView();
		imagework = new ImageWork(ImageCache.getInstance(), this);
		adapter = new HotMyAdapter(this, imagework);
		list.setAdapter(adapter);
		list.setOnScrollListener(listScroller);
		collectTextView = (TextView) findViewById(R.id.collectTextView);

		onInitDate();
	}

	public void initFooterView() {
		footView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.hot_footer, null);
		list.addFooterView(footView);

		loadprogress = (ProgressBar) footView
				.findViewById(R.id.xlistview_footer_progressbar);
		loadtextview = (TextView) footView
				.findViewById(R.id.xlistview_footer_hint_textview);
		loadLinearLayout = (LinearLayout) footView.findViewById(R.id.linear);
		loadtextview.setText("正在为你加载数据");
	}

	public void showFootView() {
		footView.setVisibility(View.VISIBLE);
		loadprogress.setVisibility(View.VISIBLE);
		loadtextview.setText("正在加载...");
	}

	public void hideFootView() {
		// The footer stays visible after a load; only the progress bar is hidden and the hint text
		// replaced.
		loadprogress.setVisibility(View.INVISIBLE);
		loadtextview.setText("全部数据已显示");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (application.getFinishExists()) {
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	AbsListView.OnScrollListener listScroller = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				Log.i(Tag, "stop");
				Log.i(Tag, hasnext + "");
				// load the next page once the list stops at its end
				if (isLast == true && hasnext == true) {
					Log.i(Tag, "next");
					String currentpath = "http://appservice.news.example/redian/list_"
							+ page + ".json";
					NetTask netTask = new NetTask();
					netTask.execute(currentpath);
					page++;
				}
			}
		}

		private boolean isLast = false;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// For example, with first visible item 10, 6 visible and 16 in total, 10 + 6 = 16
			// marks the end. The total includes the footer row.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				isLast = true;
			} else {
				isLast = false;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed and handed to the exit confirmation; every other key
			// returns false without calling super.
			SystemInforTool.conFirmExit(application, this);
			return true;
		}
		return false;
	}

	private void onInitDate() {
		hotEntity = (HotEntity) getIntent().getSerializableExtra("hot");
		NetTask netTask = new NetTask();
		// The list is cleared and page reset so a fresh load starts from page 0 again.
		newlist.clear();
		page = 1;
		netTask.execute(firstpath);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// AD shows the ad container, which stays hidden until this message arrives, and what
			// == 1 shows a not-connected toast.
			switch (msg.what) {
			case AD:
				Log.i(tag, "广告刷新");
				viewGroup.setVisibility(View.VISIBLE);
				break;

			case 1:
				Toast.makeText(HotsNewsTabActivity.this, R.string.notconnted, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Returns true only when nextPage is exactly "1". A missing key yields an empty string and
	 * malformed JSON is caught, so both give false.
	 */
	public boolean parseHashNextpage(String json) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String nextPage = jsonObject.optString("nextPage");
			Log.i(Tag, nextPage);
			if (nextPage.equals("1")) {
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	class NetTask extends AsyncTask<String, Void, String> {
		private String path;

		@Override
		protected void onPreExecute() {
			showFootView();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The path is kept so onPostExecute can cache the response under the same URL.
			path = params[0];
			String result = null;
			try {
				if (SystemInforTool.isConnectNet(HotsNewsTabActivity.this)) {
					result = NewsService
							.getJSONLastNews(path,HotsNewsTabActivity.this);
				} else {
					 // When offline, the result is whatever SimpleCache holds for this URL, so a
					 // page never loaded before comes back empty.
					 result = SimpleCache.getStringByUrl(path);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Null or DigitalBean.ZERO counts as failure: the footer shows the not-connected
				// text and hasnext keeps its previous value.
				if (result != null && !DigitalBean.ZERO.equals(result)) {
					hasnext = parseHashNextpage(result);
					SimpleCache.saveJsonAndUrl(path, result);
					// Pages accumulate because entries are appended; only onInitDate clears the
					// list.
					newlist.addAll(NewsService.parseJSON(result));
					adapter.setList(newlist);
					adapter.notifyDataSetChanged();
					hideFootView();
				} else {
					loadprogress.setVisibility(View.INVISIBLE);
					loadtextview.setText(R.string.notconnted);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
