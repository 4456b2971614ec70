/*
 * Shows an image-list tab: an optional ad web view, a channel navigation bar built from the local
 * channel table, an optional three-slide banner and a paged grid of items. After onCreate and
 * init, the banner thread posts FIRST, SECOND, THIRD and then OVER to mhandler. OVER is also
 * posted by the skip button, or directly when there is no banner, and it starts NetTask. NetTask
 * builds the page URL from topnum and numyue and posts cached and network JSON as CHANNEL_CACHE;
 * mhandler parses that into yuedata, and DIALOG then refreshes the grid. Channel taps and
 * channel-update broadcasts go through fillContent, which switches the ad and resets paging.
 */
package com.velmerix.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.bean.ChannelInfoBean;
import com.velmerix.news.bean.GalobalBean;
import com.velmerix.news.bean.MeiTuData;
import com.velmerix.news.bean.MeiTuNews;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.AdwebViewHander;
import com.velmerix.news.utils.ChannelInfoUtil;
import com.velmerix.news.utils.DigitalBean;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.ImageWorkold;
import com.velmerix.news.utils.MeiTuParser;
import com.velmerix.news.utils.SimpleCache;
import com.velmerix.news.utils.SizeAdapterUtil;
import com.velmerix.news.utils.SystemInforTool;
import com.velmerix.news.view.NavigationHorizontalScrollView;
import com.cnzz.mobile.android.sdk.MobileProbe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美图滑动子页
 */
public class MeiTuTabActivity extends FragmentActivity implements Animation.AnimationListener {

	/**
	 * Used only by loopPics for the banner slide images, which it loads at screen size; grid
	 * covers go through imagework.
	 */
	ImageWorkold imageworkold;
	/**
	 * Copied from the "nextPage" key of each parsed page. Only the value "1" makes MyAdapter add a
	 * trailing load-more item, so the starting "0" shows no footer.
	 */
	String nextpage = "0";
	/**
	 * Page index in the list URL. checkedChangeInit resets it to 0, and each load-more tap that
	 * passes the 1000 ms check adds one.
	 */
	int numyue = 0;
	/**
	 * The list URL is headjson + topnum + cidjson + numyue + footerjson. For example, channel 5
	 * page 2 gives headjson followed by "5/list_2.json".
	 */
	String footerjson = ".json";
	String headjson = "http://appservice.example/yuetu/";
	String cidjson = "/list_";

	/**
	 * Backs the grid. A non-loadMore CHANNEL_CACHE message replaces it, a loadMore one appends to
	 * it, and checkedChangeInit clears it.
	 */
	ArrayList<MeiTuData> yuedata = new ArrayList<MeiTuData>();

	/**
	 * Current channel id, set by checkedChangeInit. It goes into the list URL and is passed to
	 * PicDetailActivity as the "cid" extra.
	 */
	int topnum = 0;
	/**
	 * Static because parser is static; only parser writes it, and it resets it on each call.
	 */
	private static MeiTuNews yueNews;
	
	private MyReceiver receiver;

	/**
	 * FIRST, SECOND and THIRD make mhandler show slide 0, 1 or 2; OVER ends the banner and starts
	 * the first list load.
	 */
	private static final int FIRST = 0;
	private static final int SECOND = 1;
	private static final int THIRD = 2;
	private static final int OVER = 3;
	// handler处理常量
	private final static int DIALOG = 70;// 转圈结束去掉
	private static final int CHANNEL_CACHE = 100;// 频道数据缓存
	private static final int AD = 101;// 广告数据缓存
	private static final int UPDATE_CHANNEL = 110;// 更新频道排序与选择
	/**
	 * Posted when a CHANNEL_CACHE payload cannot be parsed into a page.
	 */
	protected static final int LOSENETWORK = 60;
	
	/**
	 * Loads grid cover images in MyAdapter.getView.
	 */
	ImageWork imagework = null;

	private RelativeLayout meitu_sliling_layout; // 三图轮播区域
	LinearLayout yuepictxtarea; // 三图轮播文字框
	TextView threetitletv; // 三图轮播title
	TextView threecontenttv; // 三图轮播内容
	private ImageView img_yue; // 三图轮播图片
	Button mSlidingButton;
	private Animation alphaAnimation = null;
	private Animation translateAnimation = null;
	private ProgressBar yue_pics_pb;
	DisplayMetrics displayMetrics;

	/**
	 * Only AnimThread clears this, right after posting OVER, so the loop passes once through the
	 * three slides.
	 */
	boolean flag = true; // 三图轮播线程标记。true表示继续滚动
	/**
	 * Milliseconds between banner messages. With 2500 the run is FIRST at 0, SECOND at 2500, THIRD
	 * at 5000 and OVER at 7500.
	 */
	int loopTime = 2500; // 循环滚动间隔

	private MeiTuNews threePicNews; // 三图对象
	/**
	 * Read from the "picinfor" preferences in init; ThreeNetTask saves a fresh download under the
	 * same key and also assigns it here.
	 */
	private String picJson; // 三图JSON
	Display display; // 屏幕信息

	/**
	 * Paired with nowClickTime for the 1000 ms load-more check in onItemClickListener.
	 */
	private long lastClickTime = 0;
	private long nowClickTime = 0;

	/**
	 * Set once the index-ad check thread has started, so later index visits only re-show the ad
	 * container.
	 */
	boolean hasLoadIndex = false;
	boolean hasLoadOther = false;

	// 顶部ScrollView
	private NavigationHorizontalScrollView mNavigationScrollView;

	/**
	 * Channel names in channelMap order, so a navigation position is also a channelMap index.
	 */
	private List<String> navs;
	private ArrayList<ChannelInfoBean> channelMap;
	private ChannelInfoUtil info;

	HandlerThread handlerThread;
	Handler listenHandler;
	/**
	 * Ad container. The delete button hides it; a later index visit or an AD message shows it
	 * again.
	 */
	ViewGroup viewGroup;
	WebView webView, webView_other;
	ImageView webView_del;
	GridView img_gv;
	MyAdapter adapter;
	Handler mHandler;
	/**
	 * True only after a load-more tap. checkedChangeInit sets it back to false, and NetTask and
	 * CHANNEL_CACHE read it to choose between appending and replacing.
	 */
	boolean loadMore;
	MainApplication application;
	GalobalBean galobalBean;
	/**
	 * An AsyncTask, so each instance executes at most once; loadWebView builds a new one for the
	 * other-channel ad.
	 */
	AdwebViewHander adViewHandler;
	
	/**
	 * Set in onCreate to half of SizeAdapterUtil.getPicOfNineSize for 26 and 42; they size each
	 * grid cell's image and caption.
	 */
	private int wh, wh_tv;
	private int subViewweight;
	int showx;
	private HorizontalScrollView horizontalScrollView;
	RadioGroup radioGroup = null;

	private int eachWeight;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private int nowChannelPosition;
	private static final String tag="MeiTuTabActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.meitu_pics);

		 // The ad setup below needs the global config held by the application object.
		 application=(MainApplication) getApplication();
		 galobalBean=application.getGalobalBean();
		 viewGroup=(ViewGroup) findViewById(R.id.meitu_ad_rootid);
		 webView=(WebView) findViewById(R.id.meitu_web);
		 webView_del=(ImageView) findViewById(R.id.meitu_web_del);


		// Without a global config no ad handler is built and loadWebView does nothing but show the
		// container.
		if (galobalBean != null) {
	
			// Built now but executed only after loadWebView's background status check passes.
			adViewHandler = new AdwebViewHander(webView, galobalBean.getMeituIndex().getDataUrl(), galobalBean
					.getMeituIndex().getIsOpenURL(), this, mhandler,0);
	
			loadWebView(0);
			// Closing only hides the container; the web view and its handler stay as they are.
			webView_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					viewGroup.setVisibility(View.GONE);
				}
			});

			Log.i(tag, "美图首页"
					+ galobalBean.getMeituIndex().getDataUrl());

		}

		// findView has to run before setListener and init, because both use the views it looks up.
		findView();
		
		// The channel list comes from the local database file at ConSetting.db_save_fullpath.
		DbCurDTool db=new DbCurDTool(ConSetting.db_save_fullpath);
		info=new ChannelInfoUtil(db);
		channelMap=info.getChannelInfoObj();
		
		// 添加频道更新广播
		receiver = new MyReceiver();
		// Registered here and unregistered in onDestroy; MyReceiver acts only on an
		// "updateChannel" extra equal to "yes".
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.ailifashion");
		registerReceiver(receiver, filter);
		
		// navs has to be filled before the adapter is set, because NavigationAdapter reads its
		// size and items.
		navs=buildNavigation(channelMap);
		mNavigationScrollView=(NavigationHorizontalScrollView) findViewById(R.id.meitu_navigation_scroll);
		mNavigationScrollView.setAdapter(new NavigationAdapter());
		mNavigationScrollView.setOnNavigationItemClickListener(onNavigationItemClickListener);
		mNavigationScrollView.setImageView((ImageView)findViewById(R.id.iv_pre), (ImageView)findViewById(R.id.iv_next));
		
		displayMetrics = this.getResources().getDisplayMetrics();
		display = this.getWindowManager().getDefaultDisplay();
		// Grid image side and caption width used by every MyAdapter row.
		wh = SizeAdapterUtil.getPicOfNineSize(this, 26)/2;
		wh_tv = SizeAdapterUtil.getPicOfNineSize(this, 42)/2;

		// init may post OVER at once, which starts NetTask, so the views and listeners must
		// already be set up.
		setListener();
		init();

		MobileProbe.onCreate(this);
	}

	/**
	 * A type of 0 is the index channel and any other value is another channel. The HTTP status is
	 * fetched on a new thread, and the ad task is started from the UI thread.
	 */
	private void loadWebView(int type){
			
		if (type==0) {
			// The index check runs once per activity; later calls, or a missing config, fall to
			// the else branch.
			if (galobalBean != null && !hasLoadIndex) { 
				new Thread() {
					public void run() {
						// type==0 为首页，否则为其它频道
						int code = AiLiHttpClient.getHttpGetCode(galobalBean.getMeituIndex().getDataUrl(), MeiTuTabActivity.this);
						// A status of 404 or above, or an isShow value other than DigitalBean.ONE,
						// leaves the ad unloaded.
						if (code < 404&&DigitalBean.ONE.equals(galobalBean.getMeituIndex().getIsShow())) { 
							runOnUiThread(new Runnable() {
								public void run() {
									// A channel tap during the check may have put an other-channel
									// handler, already run, in its place.
									if (adViewHandler.getStatus() == AsyncTask.Status.PENDING) {
										adViewHandler.execute(galobalBean.getMeituIndex().getDataUrl());
									}
								}
							});
						}
					}
				}.start();
				// Set as soon as the thread starts, before its result, so a quick second index
				// visit does not start another check.
				hasLoadIndex = true;
			}else{
				// Reached on later index visits or without a config; the container is shown again
				// with whatever it last held.
				viewGroup.setVisibility(View.VISIBLE);
						
			}
			
			
		}else{
		
			// Runs on every non-index channel tap; there is no once-only flag as there is for the
			// index.
			if (galobalBean != null) {
				new Thread() {
					public void run() {
						int code = AiLiHttpClient.getHttpGetCode(galobalBean.getMeituOther()
								.getDataUrl(), MeiTuTabActivity.this);
						// Skips reloading when the current handler already targets the
						// other-channel URL, so switching between non-index channels keeps that
						// ad.
						if (code < 404&&DigitalBean.ONE.equals(galobalBean.getMeituOther()
								.getIsShow())&&!galobalBean.getMeituOther().getDataUrl().equals(adViewHandler.getHttpUrl())) { 
							runOnUiThread(new Runnable() {
								public void run() {
									// A fresh handler is needed because the old AsyncTask cannot
									// be executed again.
									adViewHandler = new AdwebViewHander(webView, galobalBean.getMeituOther()
											.getDataUrl(), galobalBean.getMeituOther()
											.getIsOpenURL(), MeiTuTabActivity.this, mhandler,0);
									adViewHandler.execute(galobalBean.getMeituOther()
											.getDataUrl());
									Log.i(tag, "load  other-----------" );
								}
							});
						}
					}
				}.start();
			}
		}
	}
	
	/**
	 * A cid of 0 counts as the index channel for the ad. For example, position 0 with cid 0 loads
	 * the index ad and page 0 of channel 0.
	 */
	private void fillContent(int position){
		int cid=channelMap.get(position).getCid();
		if (cid==0) {
			loadWebView(0);
		}else{
			loadWebView(1);
		}
		// 填充内容
		checkedChangeInit(channelMap.get(position).getCid());
	}
	
	/**
	 * Keeps channelMap order; an empty map gives an empty list and an empty navigation bar.
	 */
	private List<String> buildNavigation(ArrayList<ChannelInfoBean> map){
		List<String> navigations=new ArrayList<String>();
		for(ChannelInfoBean bean:map){
			navigations.add(bean.getName());
		}
		return navigations;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (application.getFinishExists()) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyResult=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SystemInforTool.conFirmExit(application,this);
			keyResult=true;
		}
		return keyResult;
	}

	private void findView() {

		yuepictxtarea = (LinearLayout) this.findViewById(R.id.meitu_yuepictxtarea);
		threetitletv = (TextView) this.findViewById(R.id.meitu_threetitle);
		threecontenttv = (TextView) this.findViewById(R.id.meitu_threecontent);
		img_yue = (ImageView) this.findViewById(R.id.meitu_img_frame_anim);
		yue_pics_pb = (ProgressBar) this.findViewById(R.id.meitu_yue_pics_pb);
		img_gv = (GridView) this.findViewById(R.id.meitu_yuelist);
		mSlidingButton = (Button) this.findViewById(R.id.meitu_control);
		meitu_sliling_layout = (RelativeLayout) this.findViewById(R.id.meitu_sliling_layout);
		radioGroup = (RadioGroup) this.findViewById(R.id.radio_gr);
	
	}

	/**
	 * onTouch returns false, so the click listener still runs after ACTION_UP, and each of them
	 * posts OVER.
	 */
	private void setListener() {
		mSlidingButton.setOnClickListener(onClickListener);
		mSlidingButton.setOnTouchListener(onTouchListener);
	}

	/**
	 * 初始化变量
	 */
	private void init() {
		findViewById(R.id.meitu_layout).setVisibility(View.VISIBLE);
		
		// Alpha 60 of 255 keeps the banner caption background mostly transparent.
		yuepictxtarea.getBackground().setAlpha(60);
		adapter = new MyAdapter();
		img_gv.setAdapter(adapter);
		img_gv.setOnItemClickListener(onItemClickListener);

		// 异步加载图片
		imagework = new ImageWork(ImageCache.getInstance(), this);
		imageworkold = new ImageWorkold(ImageCache.getInstance(), this);

		SharedPreferences preferences = this.getSharedPreferences("picinfor", Context.MODE_PRIVATE);
		picJson = preferences.getString("ThreePicNetTask", "");
		// The banner JSON is downloaded only when nothing is saved and SimpleCache reports "0" for
		// the index URL. The task is asynchronous, so the parse below still sees an empty picJson
		// and returns null on this run; the saved download serves the next init.
		if (("".equals(picJson))&&"0".equals(SimpleCache.getStringByUrl("http://appservice.example/yuetu/index.json"))) {
			new ThreeNetTask().execute();
			threePicNews = parserThreePic(picJson);
		} else {
			threePicNews = parserThreePic(picJson);
		}

		// 如果内容为0则不显示轮播图数据
		if ((threePicNews != null)
				&& (threePicNews.getData().size() > 0)
				&& "1".equals(getSharedPreferences("picinfor", Context.MODE_PRIVATE)
						.getString("filmslide", "0"))) {
			meitu_sliling_layout.setVisibility(View.VISIBLE);
			new AnimThread().start();
		} else {
			meitu_sliling_layout.setVisibility(View.GONE);
			// Without a banner, OVER is what starts the first list load.
			mhandler.sendEmptyMessage(OVER);
		}
	}

	
	@Override
	protected void onPause() {
		// Hides the spinner so a load still in progress does not leave it showing when the tab
		// returns.
		super.onPause();
		yue_pics_pb.setVisibility(View.GONE);
		MobileProbe.onPause(this);

	}


	// 页面控件响应事件
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = Message.obtain();
			msg.what = OVER;
			mhandler.sendMessage(msg);
		}
	};
	boolean alearyTouch = false;

	// 页面控件响应事件
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				alearyTouch = true;
				Message msg = Message.obtain();
				msg.what = OVER;
				mhandler.sendMessage(msg);
				break;
			}
			return false;
		}
	};

	// 页面控件响应事件
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position yuedata.size() exists only when nextpage is "1" and is the load-more
			// footer.
			if (position != yuedata.size()) {
				MeiTuData yd = yuedata.get(position);
				Intent intent = new Intent(MeiTuTabActivity.this, PicDetailActivity.class);

				intent.putExtra("aid", yd.getAid());
				intent.putExtra("title", yd.getTitle());
				intent.putExtra("tip", yd.getTip());
				// topnum is sent as a string, so the detail screen receives, for example, "5" for
				// channel 5.
				intent.putExtra("cid", topnum + "");
				intent.putExtra("fromtype", "yuetu");
				intent.putExtra("indexUrl", yuedata.get(position).getCover());
				MeiTuTabActivity.this.startActivity(intent);
			} else {
				// Requests the next page number; taps within 1000 ms of the previous tap start no
				// task and keep the page, and every tap resets the window.
				nowClickTime = System.currentTimeMillis();
				if (nowClickTime - lastClickTime >= 1000) {
					numyue++;
					yue_pics_pb.setVisibility(View.VISIBLE);
					img_gv.setVisibility(View.GONE);
					loadMore = true;
					new NetTask().execute();
				}
				lastClickTime = nowClickTime;
			}
		}
	};

	// 在动画开始的时候回调
	@Override
	public void onAnimationStart(Animation animation) {
	}

	// 在动画结束的时候回调
	@Override
	public void onAnimationEnd(Animation animation) {
		yuepictxtarea.setVisibility(View.GONE);
		img_yue.setVisibility(View.GONE);
		mSlidingButton.setVisibility(View.GONE);
		new NetTask().execute();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	// 多线程，设置循环滚动三图
	public class AnimThread extends Thread {
		int step = 1;

		@Override
		public void run() {
			super.run();
			while (flag) {
				if (step == 1) {
					try {
						// 发送信息给handler 切换图片，第一轮
						mhandler.sendEmptyMessage(FIRST);
						sleep(loopTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					step++;
				} else if (step == 2) {
					// 发送信息给handler 切换图片，第二轮

					mhandler.sendEmptyMessage(SECOND);
					try {
						sleep(loopTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					step++;
				} else if (step == 3) {
					mhandler.sendEmptyMessage(THIRD);
					// 停顿
					try {
						sleep(loopTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					step++;
				} else {
					// 发送信息给handler 三图结束
					mhandler.sendEmptyMessage(OVER);
					// 停止线程
					flag = false;
				}
			}
		}
	}

	// 多轮循环滚动Handler 通过切换图片及文字实现轮播效果
	private Handler mhandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIRST:
				loopPics(0);
				break;
			case SECOND:
				loopPics(1);
				break;
			case THIRD:
				loopPics(2);
				break;
			// NetTask here uses the current loadMore, which is false at start, so it loads page
			// numyue of channel topnum.
			case OVER:
				meitu_sliling_layout.setVisibility(View.GONE);
				yuepictxtarea.setVisibility(View.GONE);
				threetitletv.setVisibility(View.GONE);
				threecontenttv.setVisibility(View.GONE);
				yue_pics_pb.setVisibility(View.VISIBLE);
				img_yue.setVisibility(View.GONE);
				mSlidingButton.setVisibility(View.GONE);
				new NetTask().execute();
				break;
			// Ends a load: it refreshes the grid from yuedata, hides the spinner and shows the
			// grid.
			case DIALOG:
				adapter.notifyDataSetChanged();
				yue_pics_pb.setVisibility(View.GONE);
				img_gv.setVisibility(View.VISIBLE);
				break;
				
			case LOSENETWORK:
				Toast.makeText(MeiTuTabActivity.this, R.string.notconnted, Toast.LENGTH_SHORT).show();
				break;
			case CHANNEL_CACHE:
				// Without loadMore each message starts a new list, so a later network result
				// replaces the cached one; with loadMore the page, sent once, is appended.
				if (!loadMore) {
					yuedata = new ArrayList<MeiTuData>();
				}
				ArrayList<MeiTuData> temp = null;
				MeiTuNews yn = parser(String.valueOf(msg.obj));
				if (yn != null) {
					temp = (ArrayList<MeiTuData>) yn.getData();
					nextpage = yn.getNextPage();
				}
				// A null parse shows the no-network toast; a parsed page, even an empty one, ends
				// the progress bar.
				if (temp != null) {
					if (temp.size() > 0) {
						yuedata.addAll(temp);
					}
					mhandler.sendEmptyMessage(DIALOG);
				} else {
					mhandler.sendEmptyMessage(LOSENETWORK);
				}
				break;
				
			// Sent when the ad view should be shown.
			case AD:
				Log.i(tag, "广告刷新");
				viewGroup.setVisibility(View.VISIBLE);
				break;
			// Reloads the channel table and rebuilds the navigation bar in place, then selects the
			// first channel.
			case UPDATE_CHANNEL:// 更新频道排序和选择
				channelMap = info.getChannelInfoObj();
				navs=buildNavigation(channelMap);
				mNavigationScrollView.notifyFrameLayout();
				mNavigationScrollView.setAdapter(new NavigationAdapter());
				mNavigationScrollView.setOnNavigationItemClickListener(onNavigationItemClickListener);
				mNavigationScrollView.setImageView((ImageView)findViewById(R.id.iv_pre), (ImageView)findViewById(R.id.iv_next));
				
				// Position 0 resets the ad and list to the first channel of the new order.
				fillContent(0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * number is 0, 1 or 2 from the handler; with fewer slides it wraps round to the first ones.
	 */
	private void loopPics(int number) {
		// 改变图片和文字
		MeiTuData mtd = threePicNews.getData().get(number % threePicNews.getData().size());
		threetitletv.setText(mtd.getTitle());
		threecontenttv.setText(mtd.getTip());
		threetitletv.setVisibility(View.VISIBLE);
		threecontenttv.setVisibility(View.VISIBLE);
		// The banner image is requested at the full display width and height.
		imageworkold.loadImage(mtd.getFocus(), img_yue, display.getWidth(), display.getHeight());
	}

	// 美图列表Adapter，有下一页时末尾多一个加载更多项
	class MyAdapter extends BaseAdapter {
		String conts = "http://appservice.example/yuetu/";
		String content = "/content/";

		/**
		 * With ten items and nextpage "1" this returns 11, and the footer sits at position 10.
		 */
		public int getCount() {
			if ("1".equals(nextpage)) {
				return yuedata.size() + 1;
			} else {
				return yuedata.size();
			}
		}

		public Object getItem(int position) {
			if ("1".equals(nextpage)) {
				if (position == yuedata.size()) {
					// The footer has no item of its own, so the first item stands in for it.
					return yuedata.get(0);
				} else {
					return yuedata.get(position);
				}
			} else {
				return yuedata.get(position);
			}
		}

		public long getItemId(int position) {
			if ("1".equals(nextpage)) {
				// The footer always reports id 0, which is also the first item's id.
				if (position == yuedata.size()) {
					return 0;
				}
			}
			return position;
		}

		/**
		 * Layout params are set again on every bind because a recycled row may have last been the
		 * footer or a normal item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = View.inflate(MeiTuTabActivity.this, R.layout.meitu_item, null);
				holder.meitu_item_iv = (ImageView) convertView.findViewById(R.id.meitu_item_iv);
				holder.meitu_item_tv = (TextView) convertView.findViewById(R.id.meitu_item_tv);
				holder.meitu_footerlayout = (RelativeLayout) convertView.findViewById(R.id.meitu_footerlayout);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			// 动态调整图片
			if ("1".equals(nextpage)) {
				if (position == yuedata.size()) {
					RelativeLayout.LayoutParams rl_layoutParams = new RelativeLayout.LayoutParams(wh, wh);
					holder.meitu_footerlayout.setLayoutParams(rl_layoutParams);
					holder.meitu_footerlayout.setVisibility(View.VISIBLE);
				} else {
					RelativeLayout.LayoutParams iv_layoutParams = new RelativeLayout.LayoutParams(wh, wh);
					RelativeLayout.LayoutParams tv_layoutParams = new RelativeLayout.LayoutParams(wh_tv,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					tv_layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.meitu_item_iv);
					// A 4 dp margin on every side of the caption, converted with dip2px.
					int margin = dip2px(MeiTuTabActivity.this, 4);
					tv_layoutParams.setMargins(margin, margin, margin, margin);

					holder.meitu_item_iv.setLayoutParams(iv_layoutParams);
					holder.meitu_item_tv.setLayoutParams(tv_layoutParams);

					// 异步加载图片
					imagework.loadImage(yuedata.get(position).getCover(), holder.meitu_item_iv);
					holder.meitu_item_tv.setText(yuedata.get(position).getTitle());
					holder.meitu_item_tv.setVisibility(View.VISIBLE);
					holder.meitu_footerlayout.setVisibility(View.GONE);
				}
			} else {
				RelativeLayout.LayoutParams iv_layoutParams = new RelativeLayout.LayoutParams(wh, wh);
				RelativeLayout.LayoutParams tv_layoutParams = new RelativeLayout.LayoutParams(wh_tv,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				tv_layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.meitu_item_iv);
				int margin = dip2px(MeiTuTabActivity.this, 4);
				tv_layoutParams.setMargins(margin, margin, margin, margin);

				holder.meitu_item_iv.setLayoutParams(iv_layoutParams);
				holder.meitu_item_tv.setLayoutParams(tv_layoutParams);

				imagework.loadImage(yuedata.get(position).getCover(), holder.meitu_item_iv);
				holder.meitu_item_tv.setText(yuedata.get(position).getTitle());
				holder.meitu_item_tv.setVisibility(View.VISIBLE);
				holder.meitu_footerlayout.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	static class viewHolder {
		ImageView meitu_item_iv;
		TextView meitu_item_tv;
		RelativeLayout meitu_footerlayout; // 加载更多项
	}

	/**
	 * Resets the paging state before starting NetTask, because NetTask reads topnum, numyue and
	 * loadMore when it runs. The grid stays hidden until DIALOG.
	 */
	private void checkedChangeInit(int cid) {
		loadMore = false;
		yue_pics_pb.setVisibility(View.VISIBLE);
		img_gv.setVisibility(View.GONE);
		topnum = cid;
		numyue = 0;
		yuedata.clear();
		new NetTask().execute();
	}

	// 加载当前频道当前页的列表数据
	class NetTask extends AsyncTask<String, Void, String> {
		String currentUrl = headjson + topnum + cidjson + numyue + footerjson;

		@Override
		protected String doInBackground(String... params) {
			// Built on the background thread from the fields as they are when the task runs.
			String url = headjson + topnum + cidjson + numyue + footerjson;
			String cached = SimpleCache.getStringByUrl(url);
			// SimpleCache gives "0" when nothing is stored. A cached copy is posted first so the
			// grid fills before the network answers; a load-more appends, so it waits for the network.
			if (!loadMore && !"0".equals(cached)) { // 先用本地缓存数据
				Message msg = Message.obtain();
				msg.what = CHANNEL_CACHE;
				msg.obj = cached;
				mhandler.sendMessage(msg);
			}
			String resultStr = AiLiHttpClient.getHttpGet(url, MeiTuTabActivity.this);
			// The network result is posted and saved on a load-more, when nothing was cached or when
			// it differs from the cache, so a first page can get one or two CHANNEL_CACHE messages.
			if (loadMore || "0".equals(cached) || !resultStr.equals(cached)) { // 本地没有或者本地和网络不一致则以网络数据为准并刷新
				Message msg = Message.obtain();
				msg.what = CHANNEL_CACHE;
				msg.obj = resultStr;
				mhandler.sendMessage(msg);
				// Saved so that the next load of this URL can post the cached copy first.
				SimpleCache.saveJsonAndUrl(url, resultStr);
			}
			// The result is unused; all output goes to mhandler as messages.
			return "";
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Downloads the banner JSON only when a connection is reported. It stores the result with a
	 * blocking commit on the background thread; with no connection it returns "" and saves
	 * nothing.
	 */
	class ThreeNetTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = "";

			boolean isnet = SystemInforTool.isConnectNet(MeiTuTabActivity.this);
			if (isnet) {
				result = AiLiHttpClient.getHttpGet("http://appservice.example/yuetu/index.json", MeiTuTabActivity.this);

				// 取得SharedPreferences 基于文件
				SharedPreferences newPreferences = MeiTuTabActivity.this.getSharedPreferences("picinfor",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = newPreferences.edit();
				editor.putString("ThreePicNetTask", result);
				editor.commit();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			picJson = result;
		}

	}

	/**
	 * Empty input or "0" gives null. Building a JSONObject first makes invalid JSON throw and also
	 * return null before MeiTuParser runs.
	 */
	private static MeiTuNews parserThreePic(String json) {
		MeiTuNews threePicNews = null;
		try {
			if (!TextUtils.isEmpty(json)&&!"0".equals(json)) {
				// 校验是否为合法JSON
				new JSONObject(json);
				List<MeiTuData> dataArray = MeiTuParser.parser(json);
				threePicNews = new MeiTuNews();
				threePicNews.setData(dataArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return threePicNews;
	}

	/**
	 * Parses one list page. yueNews is static and cleared first, so empty input, "0", a missing
	 * "nextPage" key or bad JSON all return null.
	 */
	private static MeiTuNews parser(String json) {
		try {
			yueNews = null;
			if (!TextUtils.isEmpty(json)&&!"0".equals(json)) {
				JSONObject jsonObject = new JSONObject(json);

				// getString throws JSONException when the key is missing, which lands in the catch
				// below.
				String nextPageJSON = jsonObject.getString("nextPage");

				List<MeiTuData> dataArray = MeiTuParser.parser(json);

				yueNews = new MeiTuNews(dataArray, nextPageJSON);
			}

			return yueNews;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return yueNews;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
	
	/**
	 * Rounds to the nearest pixel. For example, 4 dp at density 1.5 gives 4 * 1.5 + 0.5 = 6.5,
	 * which becomes 6.
	 */
	private static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 更新频道的广播接收者
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The rebuild is queued as UPDATE_CHANNEL on mhandler rather than done here.
			String updateOk = intent.getStringExtra("updateChannel");
			if ("yes".equals(updateOk)) {
				Message msg = Message.obtain();
				msg.what = UPDATE_CHANNEL;
				mhandler.sendMessage(msg);
			}

		}

	}
	
	class NavigationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null navs gives an empty bar instead of a failure.
			return navs!=null?navs.size():0;
		}

		@Override
		public Object getItem(int position) {
			return navs!=null?navs.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView=LayoutInflater.from(MeiTuTabActivity.this).inflate(R.layout.navigation_item,null);
			}
			// The navigation_item layout's root has to be a TextView for this cast.
			TextView tv=(TextView) convertView;
			tv.setText(navs.get(position));
			return convertView;
		}
		
	}
	
	NavigationHorizontalScrollView.OnNavigationItemClickListener onNavigationItemClickListener =new NavigationHorizontalScrollView.OnNavigationItemClickListener() 
	{
		
		@Override
		public void click(int position) {
			// The position indexes channelMap, because navs was built from it in the same order.
			nowChannelPosition=position;
			fillContent(position);			
		}
	};
	
}
