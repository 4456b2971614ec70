/*
 * Shows the pictures of one article in a swipeable gallery. onCreate reads the article identifiers
 * from the launching Intent, picks the portrait or landscape layout, and starts NetTask, which
 * fetches the picture list JSON (or reads it from SimpleCache) and fills imageUrls and tipList
 * side by side for PicDetailAdapter. The gallery's selection listener keeps picIndex,
 * currentPicUrl and currentTip in step with the visible picture, and CommClick reads those fields
 * to share, collect or download that picture. Collecting and downloading run in CTask off the main
 * thread and report back through toasts. On rotation the views are looked up again and toSelected
 * restores the adapter and the saved picIndex.
 */
package com.velmerix.news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.adapter.PicDetailAdapter;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.DigitalBean;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.ImageZoomWork;
import com.velmerix.news.utils.SimpleCache;
import com.velmerix.news.utils.StringUtils;
import com.velmerix.news.utils.SystemInforTool;
import com.velmerix.news.view.MyGallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片详情
 */
@SuppressLint("NewApi")
public class PicDetailActivity extends Activity implements OnTouchListener {
	// 收藏的数据库
	DbCurDTool dbCurTool;
	private static final String PICORTXT = "pic";
	/**
	 * Sent as the "flags" extra so ShareCenterActivity can tell which of the three share buttons
	 * was pressed.
	 */
	private static final int RENREN = 3;
	private static final int TENCENT = 2;
	private static final int SINA = 1;
	/**
	 * Set in onCreate from the display metrics; onTouch divides the finger distance change by
	 * screenHeight to get the scale step.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Layout kind passed to findView and setLayoutOnclick; only the toport path looks up and wires
	 * the footer buttons.
	 */
	static int toport = 2;
	static int toLand = 1;
	PopupWindow mOptionsMenu;
	View contentView;
	MainApplication application;
	TextView pecentText, tipView;
	/**
	 * Parsed from the "cid" extra and left at 0 when that extra is empty; used in the request URL
	 * and stored with a collection row.
	 */
	int cid = 0;
	// 图片组描述
	String tips = "";
	// 标题
	String title = "";
	String aid = "";
	// 标题栏
	TextView titleView = null;
	// 图片地址集合
	ArrayList<String> imageUrls = new ArrayList<String>();
	// 标题集合
	ArrayList<String> tipList = new ArrayList<String>();
	String tag = "PicDetailActivity";
	// gallery控件
	MyGallery gallery = null;
	PicDetailAdapter adapter = null;
	ImageView imageView = null;
	ViewGroup tipLayput = null;
	LinearLayout linelayout = null;
	LinearLayout headLayput = null, footLayout = null;
	/**
	 * Flipped on each gallery item click to hide or show the header and footer together.
	 */
	boolean showheadAndFoot = true;
	CommClick commClick = null;
	RelativeLayout totalLayout = null;
	/**
	 * Fade-in reused each time the share popup opens; its duration is set just before the popup is
	 * shown.
	 */
	Animation animation = new AlphaAnimation(0.3f, 1.0f);
	ImageWork imageWork;
	/**
	 * Both set by the gallery selection listener; an empty currentTip means the group description
	 * in tips is shown instead.
	 */
	String currentPicUrl = "";
	String currentTip = "";
	/**
	 * Index of the visible picture, kept across rotation so toSelected can reselect it.
	 */
	private int picIndex = 0;
	/**
	 * Pinch state: beforeLenght is the finger distance at the last applied scale step, and all
	 * four are reset when another picture is selected.
	 */
	float beforeLenght = 0.0f;
	float afterLenght = 0;
	boolean isScale = false;
	float currentScale = 1.0f;
	// 描述是否显示
	boolean isShow;
	ImageView picToback;
	ImageView picTonine;
	ImageView picToshare;
	ImageView picTocollection;
	ImageView picTodown;
	LinearLayout totalFoot;
	int oldheadHeight;
	RelativeLayout function;
	ImageZoomWork zoomImageWork;
	// 请求网络的地址
	String currentUrl = "";
	// 是否收藏请求
	String hasCollection = "0";
	// 是否有重新加载
	boolean changeScreen = false;
	// 栏目来源（是首页还是原来就存在  yuetu  resdian）
	String fromtype = "yuetu";
	// 该图集的缩略图地址
	String indexUrl = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获得屏幕方向
		Configuration mConfiguration = this.getResources()
				.getConfiguration();
		int ori = mConfiguration.orientation;
		// Overwritten by the extra just below; if that extra is absent it becomes null, which the
		// DigitalBean.ONE.equals checks treat as not collected.
		hasCollection = "0";
		zoomImageWork = new ImageZoomWork(ImageCache.getInstance(), this);
		// NetTask appends to these lists, so they start empty to keep each index equal to its
		// position in the JSON array.
		imageUrls.clear();
		tipList.clear();
		application = (MainApplication) this.getApplication();
		Intent intent = getIntent();
		// 文章id
		aid = intent.getStringExtra("aid");
		// 判断个好熟悉栏目阅图和热点的图组
		fromtype = intent.getStringExtra("fromtype");
		// 描述
		tips = intent.getStringExtra("tip");
		// 是否收藏
		hasCollection = intent.getStringExtra("hasCollection");
		// 当前被点击图片的url
		currentUrl = intent.getStringExtra("currentUrl");
		Log.i(tag, "picIndex:" + picIndex);
		String cid_s = intent.getExtras().getString("cid");
		indexUrl = intent.getExtras().getString("indexUrl");
		// 标题
		title = intent.getStringExtra("title");
		// The adapter gets no images until NetTask finishes; before that the gallery is empty.
		adapter = new PicDetailAdapter(this, zoomImageWork);
		DisplayMetrics dispaly = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dispaly);
		screenWidth = dispaly.widthPixels;
		screenHeight = dispaly.heightPixels;
		// 收藏数据库
		dbCurTool = new DbCurDTool(ConSetting.db_save_fullpath);
		// Portrait and landscape load different layouts, and the type tells findView and
		// setLayoutOnclick which views to expect.
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.pic_detail);
			Log.i(tag, "oncreat   port");
			findView(toport);
			setLayoutOnclick(toport);
		} else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.pic_detail_land);
			findView(toLand);
			setLayoutOnclick(toLand);
		}
		// Must follow setLayoutOnclick, because the popup buttons take the commClick instance that
		// setLayoutOnclick creates.
		initPopWindow();
		gallery.setAdapter(adapter);
		if (StringUtils.isNotEmpty(cid_s)) {
			cid = Integer.parseInt(cid_s);
		}
		// Example: cid 5, aid "12" and fromtype "yuetu" give a URL ending in
		// "/yuetu/5/content/12.json".
		String url = getAllUrl(cid, aid, fromtype);
		new NetTask().execute(url);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The activity rebuilds its layout here instead of being recreated, so imageUrls, tipList
		// and picIndex keep their values.
		int ori = this.getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.pic_detail);
			findView(toport);
			setLayoutOnclick(toport);
			toSelected();
		} else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.pic_detail_land);
			findView(toLand);
			setLayoutOnclick(toLand);
			toSelected();
		}
	}

	/**
	 * Binds the already loaded list to the newly found gallery; with picIndex 2 of 8 pictures the
	 * counter reads "3/8".
	 */
	private void toSelected() {
		adapter.setImages(imageUrls);
		gallery.setAdapter(adapter);
		pecentText.setText((picIndex + 1) + "/" + imageUrls.size());
		adapter.notifyDataSetChanged();
		gallery.setSelection(picIndex);
	}

	/**
	 * 初始化界面控件
	 * 
	 * @param type
	 */
	private void findView(int type) {
		titleView = (TextView) findViewById(R.id.title_self_id);
		tipView = (TextView) findViewById(R.id.tips_self_id);
		imageView = (ImageView) findViewById(R.id.pic_text_show);
		tipLayput = (ViewGroup) findViewById(R.id.tips_layout);
		linelayout = (LinearLayout) findViewById(R.id.title_up);
		headLayput = (LinearLayout) findViewById(R.id.picdetail_head);
		footLayout = (LinearLayout) findViewById(R.id.picdetail_foot);
		gallery = (MyGallery) findViewById(R.id.content_gallery);
		totalLayout = (RelativeLayout) findViewById(R.id.pic_alllayout);
		picToback = (ImageView) findViewById(R.id.picdetail_back);
		if (type == toport) {
			picTonine = (ImageView) findViewById(R.id.picdetail_to_nine);
			picToshare = (ImageView) findViewById(R.id.pic_to_share);
			picTocollection = (ImageView) findViewById(R.id.pic_to_collection);
			picTodown = (ImageView) findViewById(R.id.pic_to_dowm);
			totalFoot = (LinearLayout) findViewById(R.id.total_foot);
		}
		// 图片百分比
		pecentText = (TextView) findViewById(R.id.pic_pecent);
	}

	/**
	 * 给加载的控件添加点击,或者触摸事件
	 */
	private void setLayoutOnclick(int type) {
		commClick = new CommClick();
		picToback.setOnClickListener(commClick);
		if (type == toport) {
			picTonine.setOnClickListener(commClick);
			picToshare.setOnClickListener(commClick);
			picTocollection.setOnClickListener(commClick);
			picTodown.setOnClickListener(commClick);
			totalFoot.setOnClickListener(commClick);
		}
		headLayput.setOnClickListener(commClick);
		titleView.setText(title);
		// 给gallery图片列表添加选中的监听事件
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Relies on tipList having one entry for each image, as NetTask adds both in the same
			// loop.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 收缩图片回归原状
				currentScale = 1.0f;
				isScale = false;
				beforeLenght = 0.0f;
				afterLenght = 0f;
				picIndex = position;
				pecentText.setText((position + 1) + "/" + imageUrls.size());
				currentPicUrl = (String) adapter.getItem(position);
				currentTip = tipList.get(position);
				if (StringUtils.isNotEmpty(currentTip)) {
					tipView.setText(currentTip);
				} else {
					tipView.setText(tips);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(tag, "position:" + position);
				// 当屏幕被点击的时候/隐藏下面的布局
				if (showheadAndFoot) {
					// INVISIBLE keeps the space of both bars, so the gallery does not move when
					// they hide.
					headLayput.setVisibility(View.INVISIBLE);
					footLayout.setVisibility(View.INVISIBLE);
					showheadAndFoot = false;
				} else {
					headLayput.setVisibility(View.VISIBLE);
					footLayout.setVisibility(View.VISIBLE);
					showheadAndFoot = true;
				}
			}
		});
		// 控制图片描述的显示和隐藏
		linelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShow starts false, so the first click opens the description panel at 100
				// pixels and the next click collapses it to height 0.
				if (isShow) {
					LayoutParams lp = tipLayput.getLayoutParams();
					lp.height = 0;
					tipLayput.setLayoutParams(lp);
					imageView.setImageDrawable(getResources().getDrawable(
							R.drawable.yue_to_up));
					isShow = false;
				} else {
					LayoutParams lp = tipLayput.getLayoutParams();
					lp.height = 100;
					if (StringUtils.isNotEmpty(currentTip)) {
						tipView.setText(currentTip);
					} else {
						tipView.setText(tips);
					}
					tipLayput.setLayoutParams(lp);
					imageView.setImageDrawable(getResources().getDrawable(
							R.drawable.yue_to_down));
					isShow = true;
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Closes this page on each start while the application's finish flag is set.
		if (application.getFinishExists()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The popup is created non-focusable, so the back key goes to onKeyDown, which dismisses it by
	 * hand.
	 */
	private void initPopWindow() {
		// PopupWindow浮动下拉框布局
		contentView = getLayoutInflater().inflate(
				R.layout.optionsmenu_share, null);
		function = (RelativeLayout) contentView.findViewById(R.id.function);
		// An alpha of 65 out of 255 leaves the popup background mostly see-through.
		function.getBackground().setAlpha(65);// 注意这里不是调用view对象的方法,而是调用背景图片的方法。
		contentView.findViewById(R.id.share_to_sina).setOnClickListener(
				commClick);
		contentView.findViewById(R.id.share_to_tencent).setOnClickListener(
				commClick);
		contentView.findViewById(R.id.share_info_cancel).setOnClickListener(
				commClick);
		contentView.findViewById(R.id.share_to_renren).setOnClickListener(
				commClick);
		mOptionsMenu = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed only to close an open popup; otherwise it takes the normal path and
		// leaves the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 菜单弹出处理
			if (mOptionsMenu.isShowing()) {
				mOptionsMenu.dismiss();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onRestart() {
		Log.i(tag, "onRestart-----" + picIndex);
		super.onRestart();
	}

	/**
	 * 处理点击事件的类
	 */
	class CommClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 头文件的返回键
			case R.id.picdetail_back:
				// The header back button closes an open popup before leaving the page, as the back
				// key does in onKeyDown.
				if (mOptionsMenu.isShowing()) {
					mOptionsMenu.dismiss();
				} else {
					onBackPressed();
				}
				break;
			case R.id.picdetail_to_nine:
				// Opens PicOfNineActivity with this article's extras and closes this page, but
				// only while a network connection is reported.
				boolean isnet = SystemInforTool.isConnectNet(PicDetailActivity.this);
				if (isnet) {
					Intent intent = new Intent(PicDetailActivity.this,
							PicOfNineActivity.class);
					intent.putExtra("aid", "" + aid);
					intent.putExtra("where", "me");
					intent.putExtra("title", "" + title);
					intent.putExtra("tip", "" + tips);
					intent.putExtra("fromtype", fromtype);
					intent.putExtra("cid", String.valueOf(cid));
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(PicDetailActivity.this, "网络连接不可用", Toast.LENGTH_SHORT).show();
				}
				
				break;
			// The share text joins the title and the current picture URL, so it follows whichever
			// picture is selected.
			case R.id.share_to_sina:
				Intent intent = new Intent(PicDetailActivity.this,
						ShareCenterActivity.class);
				intent.putExtra("content", "分享:" + title + "   "
						+ currentPicUrl);
				intent.putExtra("flags", SINA);
				intent.putExtra("imageUrl", currentPicUrl);
				mOptionsMenu.dismiss();
				startActivity(intent);
				break;
			case R.id.share_to_renren:
				Intent renIntent = new Intent(PicDetailActivity.this,
						ShareCenterActivity.class);
				renIntent.putExtra("content", "分享:" + title + "   "
						+ currentPicUrl);
				renIntent.putExtra("flags", RENREN);
				renIntent.putExtra("imageUrl", currentPicUrl);
				mOptionsMenu.dismiss();
				startActivity(renIntent);
				break;
			case R.id.share_to_tencent:
				Intent tencentIntent = new Intent(PicDetailActivity.this,
						ShareCenterActivity.class);
				tencentIntent.putExtra("flags", TENCENT);
				tencentIntent.putExtra("localurl", currentPicUrl);
				tencentIntent.putExtra("weibo", TENCENT);
				tencentIntent.putExtra("picortxt", PICORTXT);
				// 第一条信息的image地址
				tencentIntent.putExtra("Firsturl", currentPicUrl);
				// 发送微博的微博内容
				tencentIntent
						.putExtra("Firsttitle", "//分享晴川阅图:[" + title + "]");
				mOptionsMenu.dismiss();
				startActivity(tencentIntent);
				break;
			case R.id.share_info_cancel:
				mOptionsMenu.dismiss();
				break;
			case R.id.pic_to_collection:
				// The cached bitmap is only a check that the picture finished loading; it is
				// recycled at once, and nothing is saved until it exists.
				Bitmap bitmap = ImageWork.getSdcardFile(currentPicUrl);
				if (bitmap == null) {
					Toast.makeText(PicDetailActivity.this, "图片尚未加载完,请稍后分享...",
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					bitmap.recycle();
					Toast.makeText(PicDetailActivity.this, "正在收藏...", Toast.LENGTH_SHORT)
					.show();
				}
				ContentValues cv = new ContentValues();
				cv.put("type", "1");
				// CTask treats an existing row with the same indeximgurl and modletype 1 as
				// already collected, so the thumbnail URL acts as the key.
				cv.put("indeximgurl", indexUrl);
				cv.put("modletype", "1");
				cv.put("content", "1");
				// 来源
				cv.put("source", fromtype);
				cv.put("title", title);
				cv.put("aid", aid);
				cv.put("colu", cid);
				if (StringUtils.isNotEmpty(currentTip)) {
					cv.put("tip", currentTip);
				} else {
					cv.put("tip", tips);
				}
				
				new CTask(0).execute(cv);
				break;
				
			case R.id.pic_to_dowm:
				Bitmap bitmap3 = ImageWork.getSdcardFile(currentPicUrl);
				if (bitmap3 == null) {
					Toast.makeText(PicDetailActivity.this, "图片尚未加载完,请稍后分享...",
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					Toast.makeText(PicDetailActivity.this, "正在下载...", Toast.LENGTH_SHORT)
					.show();
				}
				// The download task receives no values; it reads currentPicUrl itself in the
				// background.
				new CTask(1).execute((ContentValues[]) null);
				break;
			case R.id.pic_to_share:
				Bitmap bitmap2 = ImageWork.getSdcardFile(currentPicUrl);
				if (bitmap2 == null) {
					Toast.makeText(PicDetailActivity.this, "图片尚未加载完,请稍后分享...",
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					bitmap2.recycle();
				}
				// The same button toggles the popup, fading the page out on close and in on open.
				if (mOptionsMenu.isShowing()) {
					Animation animations = new AlphaAnimation(1.0f, 0.1f);
					animations.setDuration(2000);
					totalLayout.startAnimation(animations);
					mOptionsMenu.dismiss();
				} else {
					totalLayout.startAnimation(animation);
					animation.setDuration(2500);
					mOptionsMenu.showAtLocation(totalLayout, Gravity.BOTTOM, 0,
							80);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 请求网络的类
	 */
	private class NetTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Order of sources: a collected group reads only the cache, otherwise the network is
			// used and its reply cached, and with no network the cache is the fallback.
			boolean isnet = SystemInforTool.isConnectNet(PicDetailActivity.this);
			String result = "";
			// 已收藏的图集或无网络时从缓存读取
			if (DigitalBean.ONE.equals(hasCollection)) {
				result = SimpleCache.getStringByUrl(params[0]);
			} else if (isnet) {
				result = AiLiHttpClient.getHttpGet(params[0], PicDetailActivity.this);
				SimpleCache.saveJsonAndUrl(params[0], result);
			} else {
				result = SimpleCache.getStringByUrl(params[0]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A result equal to DigitalBean.ZERO is taken as a failed load; a body that is not
			// valid JSON is only logged, so the gallery stays empty.
			try {
				if (!DigitalBean.ZERO.equals(result)) {
					JSONObject json = new JSONObject(result);
					// 数据集合
					JSONArray jsonArray = json.getJSONArray("content");
					String redianUrl = "";
					// 遍历集合
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						String picUrl = object.getString("image");
						String picTip = object.getString("alt");
						if (i == 0) {
							redianUrl = picUrl;
						}
						//第一次加载时，设置当前被点击的View
						if (picUrl.equals(currentUrl)) {
							picIndex = i;
							currentTip = picTip;
							gallery.setSelection(i);
						}
						tipList.add(picTip);
						imageUrls.add(picUrl);
					}

					//新闻详情转过来的没有indexurl，需要加载完成从字符串中获取
					if (fromtype.equals("redian")) {
						indexUrl = redianUrl;
					}
					if (StringUtils.isNotEmpty(currentTip)) {
						tipView.setText(currentTip);
					} else {
						tipView.setText(tips);
					}
					pecentText.setText((picIndex + 1) + "/" + imageUrls.size());
					adapter.setImages(imageUrls);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(PicDetailActivity.this, "网络连接延迟",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 请求栏目页的url地址
	private String getAllUrl(int cid, String aid, String fromTypes) {
		String detailUrl = "http://appservice.example/" + fromTypes + "/";
		String allUrl = detailUrl + cid + "/content/" + aid + ".json";
		return allUrl;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The mask strips the pointer index from the action, so second finger down and up events
		// match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP:
			isScale = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);
			// Pinching starts only when the two fingers are more than 5 pixels apart.
			if (beforeLenght > 5.0f) {
				isScale = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isScale) {
				afterLenght = spacing(event);
				if (afterLenght < 5f) {
					return false;
				}
				// Example: with screenHeight 800 and fingers going from 200 to 280 pixels apart,
				// the gap is 80 and scaleRate 0.1, so the view animates from 1.0 to 1.1 and
				// beforeLenght becomes 280.
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght == 0) {
					return false;
				}
				// Changes of 5 pixels or less are skipped without moving beforeLenght, so small
				// movements add up until they cross the threshold.
				if (Math.abs(gapLenght) > 5f) {
					float scaleRate = gapLenght / screenHeight;
					Animation myAnimation_Scale = new ScaleAnimation(
							currentScale, currentScale + scaleRate,
							currentScale, currentScale + scaleRate,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					myAnimation_Scale.setDuration(100);
					// Fill-after keeps the scaled size once the 100 ms animation ends, and the
					// next step starts from currentScale.
					myAnimation_Scale.setFillAfter(true);
					myAnimation_Scale.setFillEnabled(true);
					currentScale = currentScale + scaleRate;
					gallery.getSelectedView().setLayoutParams(
							new Gallery.LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					gallery.getSelectedView().startAnimation(myAnimation_Scale);
					beforeLenght = afterLenght;
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Straight-line distance between the first two pointers; called only while a second finger is
	 * down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 下载图片
	 * 
	 * @param incurTuurl
	 */
	private void downImg(String incurTuurl) {
		// 获得文件
		File file = new File(ConSetting.filepath_down,
				Uri.encode(incurTuurl));
		InputStream inputStream = AiLiHttpClient.getHttpGetStream(incurTuurl,
				this);
		OutputStream os = null;

		try {
			os = new FileOutputStream(file);
			byte b[] = new byte[4096];
			int count = inputStream.read(b);
			// Copies 4096-byte chunks until read returns 0 or -1 at the end of the stream.
			while (count > 0) {
				os.write(b, 0, count);
				count = inputStream.read(b);
			}
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// This runs in CTask's background step, which shows the failure: the partial file goes,
			// so a later try downloads again, and the page closes on the main thread.
			file.delete();
			runOnUiThread(new Runnable() {
				public void run() {
					finish();
				}
			});
			throw new RuntimeException(e);
		} finally {
			// Both streams are closed on every path, and a failure while closing is only logged.
			try {
				if (os != null)
					os.close();
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理收藏和下载的类
	 */
	class CTask extends AsyncTask<ContentValues, Void, String> {
		String text = "收藏中,请稍候....";
		int id = 0;

		/**
		 * id 0 collects into the database and id 1 downloads the current picture; the choice
		 * drives both doInBackground and onPostExecute.
		 */
		CTask(int id) {
			this.id = id;
			if (id == 1) {
				text = "下载中,请稍候....";
			}
		}

		@Override
		protected String doInBackground(ContentValues... params) {
			// Any path that sets nothing else reports ZERO, which onPostExecute shows as a
			// failure.
			String result = DigitalBean.ZERO;
			if (id == 0) {
				String sql = "select count(*) from "
						+ ConSetting.collections
						+ " where modletype =1 and indeximgurl =? ";
				// Already collected on entry, or a matching row found, gives ONE; TWO needs a new
				// row to be inserted.
				if (DigitalBean.ONE.equals(hasCollection)) {
					result = DigitalBean.ONE;
				} else if (dbCurTool.getCount(sql,
						new String[] { params[0].getAsString("indeximgurl") }) <= 0) {
					if (dbCurTool.insertDBdata(ConSetting.collections,
							params[0]) > 0) {
						result = DigitalBean.TWO;
					}
				} else {
					result = DigitalBean.ONE;
				}
			} else {
				Log.i(tag, "currentPicUrl:"+currentPicUrl);
				File file = new File(ConSetting.filepath_down,
						Uri.encode(currentPicUrl));
				// A file of the same encoded name means the picture was downloaded before, so
				// nothing is fetched again.
				if (file.exists()) {
					result = DigitalBean.ONE;
				} else {
					Bitmap bitmap = ImageWork
							.getSdcardFile(currentPicUrl);
					// The download starts only once the cached copy shows the picture finished
					// loading; a missing copy leaves the result at ZERO.
					if (bitmap != null) {
						bitmap.recycle();
						try {
							downImg(currentPicUrl);
							// 发送广播通知刷新
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.fromFile(file)));
							result = DigitalBean.TWO;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Each result maps to one toast: TWO success, ONE already done, ZERO failure, with
			// wording for collecting or downloading.
			if (id == 0) {
				if (DigitalBean.TWO.equals(result)) {
					Toast.makeText(PicDetailActivity.this, "收藏成功",
							Toast.LENGTH_LONG).show();
				} else if (DigitalBean.ONE.equals(result)) {
					Toast.makeText(PicDetailActivity.this, "您已经收藏",
							Toast.LENGTH_LONG).show();
				} else if (DigitalBean.ZERO.equals(result)) {
					Toast.makeText(PicDetailActivity.this, "收藏失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (DigitalBean.TWO.equals(result)) {
					Toast.makeText(PicDetailActivity.this, "下载成功",
							Toast.LENGTH_LONG).show();
				} else if (DigitalBean.ONE.equals(result)) {
					Toast.makeText(PicDetailActivity.this, "您已经下载过了",
							Toast.LENGTH_LONG).show();
				} else if (DigitalBean.ZERO.equals(result)) {
					Toast.makeText(PicDetailActivity.this, "下载失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
