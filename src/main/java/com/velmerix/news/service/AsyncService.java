/*
 * Fetches channel content for offline reading and reports progress in a notification. An offline
 * value of on resets the counters, records a TrafficStats baseline and starts DownThread. That
 * thread builds one list URL per channel, queues them on its own Looper, and ThreadHandler handles
 * them one at a time: it caches the list and each article, then downloads covers and article
 * images. Each URL adds exactly callbacknum units to completenum, and tonotify posts the traffic
 * used to MyMainHandler on the main thread. At urls.length times callbacknum units the main
 * handler broadcasts and stops the service; an offline value of off quits the looper instead.
 */
package com.velmerix.news.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.bean.Article;
import com.velmerix.news.bean.ChannelInfoBean;
import com.velmerix.news.bean.IndexFocus;
import com.velmerix.news.bean.IndexHeadData;
import com.velmerix.news.bean.IndexNews;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.net.DownPic;
import com.velmerix.news.utils.ArticlesParser;
import com.velmerix.news.utils.ChannelInfoUtil;
import com.velmerix.news.utils.SeaNewsParser;
import com.velmerix.news.utils.SimpleCache;
import com.velmerix.news.utils.SystemInforTool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncService extends Service {
	private static String tag = "AsyncService";
	private String[] urls;
	private String appName = "离线下载";
	private Notification notification;
	private NotificationManager mNotificationManager;
	RemoteViews contentView;
	private int notifiId = 15;
	private Looper mServiceLooper;
	private Handler handler;
	private Handler mainhandler;
	/**
	 * Units done so far; reset in onStart, raised only through append, and compared by
	 * MyMainHandler against urls.length * callbacknum.
	 */
	private int completenum = 0;
	/**
	 * completeSize is growth of the device-wide received plus sent byte total since initcomplete
	 * was taken, so it includes traffic from other apps.
	 */
	private double completeSize = 0;
	private double initcomplete = 0;
	private static int THREADCOMPLETE = 1;
	/**
	 * Units each URL contributes to completenum, however many intermediate updates it made.
	 */
	private int callbacknum = 10;
	private int baseKB = 1024;
	private double baseMB = 1024 * 1024;
	private String showName = "";
	/**
	 * Static and public; true after completion or after off, and while true MyMainHandler cancels
	 * the notification instead of redrawing it.
	 */
	public static boolean isComplete = false;
	DbCurDTool dbtool;
	boolean isnet;
	/**
	 * List URLs are head + cid + tail, e.g. cid 5 gives .../5/list_0.json.
	 */
	private String head = "http://appservice.example/chaoxun/";
	/** 目的是重组真实的url */
	private String tail = "/list_0.json";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		dbtool = new DbCurDTool(ConSetting.db_save_fullpath);
		completeSize = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Quitting the looper lets Looper.loop in DownThread return so the thread can end.
		if (mServiceLooper != null) {
			mServiceLooper.quit();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Counting restarts from zero on every start command, even one with neither on nor off.
		completenum = 0;
		if (intent != null) {
			Log.i("MainActivity", intent.getStringExtra("offline"));
			if ("on".equals(intent.getStringExtra("offline"))) {
				initNotofi();
				isComplete = false;
				initcomplete = TrafficStats.getTotalRxBytes()
						+ TrafficStats.getTotalTxBytes();
				asynThreadDown();
			} else if ("off".equals(intent.getStringExtra("offline"))) {
				// Looper.quit drops the channel URLs still queued; a URL being handled runs to the
				// end of handleMessage.
				if (mServiceLooper != null) {
					mServiceLooper.quit();
				}
				mNotificationManager.cancel(notifiId);
				isComplete = true;
			}
		}
	}

	public void initUrl() {
		// One URL per channel row; with no channels no message is queued and no progress is ever
		// reported.
		ChannelInfoUtil util = new ChannelInfoUtil(dbtool);
		channelInfoBeans = util.getChannelInfoObj();
		urls = new String[channelInfoBeans.size()];
		for (int i = 0; i < channelInfoBeans.size(); i++) {
			Log.i(tag, "CID:" + channelInfoBeans.get(i).getCid());
			urls[i] = head + channelInfoBeans.get(i).getCid() + tail;
		}
	}

	public Notification initNotofi() {
		int icon = R.drawable.log_48;
		long when = System.currentTimeMillis();
		String name = this.appName;
		notification = new Notification(icon, null, when);
		contentView = new RemoteViews(getPackageName(),
				R.layout.app_down_notify);
		contentView.setProgressBar(R.id.download_notify_pb, 100, 0, false);
		contentView.setTextViewText(R.id.download_notify_title, name);
		notification.contentView = contentView;
		Intent openintent = new Intent(this, DownSerivce.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				openintent, 0);
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(notifiId, notification);
		return notification;
	}

	Thread downthread;

	/* 去除List<String>集合中的重复元素 */
	public List<String> remove(List<String> piclist) {
		// Duplicates go through a HashSet, so list order is not kept; the same list object is
		// cleared, refilled and returned.
		HashSet<String> h = new HashSet<String>(piclist);
		piclist.clear();
		piclist.addAll(h);
		return piclist;
	}

	/***
	 * 异步下载具体操作
	 */
	public void asynThreadDown() {
		downthread = new DownThread();
		downthread.start();
	}

	class DownThread extends Thread {
		private IndexNews indexNews;

		private List<String> finalpiclist = new ArrayList<String>();
		private List<String> piclist = new ArrayList<String>();
		private List<String> txtlist = new ArrayList<String>();
		String[] images;
		private String content = "content/";
		private String end = ".json";
		private SeaNewsParser seaParser = new SeaNewsParser();
		private ArticlesParser parser = new ArticlesParser();

		public DownThread() {

		}

		/**
		 * initUrl runs on this thread; Looper.prepare must come before ThreadHandler is built on
		 * this looper, and every URL is queued before Looper.loop hands them out one at a time.
		 */
		public void run() {
			initUrl();
			Looper.prepare();
			mServiceLooper = Looper.myLooper();
			handler = new ThreadHandler(mServiceLooper);
			for (int i = 0; i < urls.length; i++) {
				Message msg = handler.obtainMessage(1, 1, 1, urls[i]);
				handler.sendMessage(msg);
			}
			Looper.loop();
		}

		class ThreadHandler extends Handler {

			public ThreadHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String url = msg.obj + "";
					Log.i("url", url);
					// Count before this URL, used at the end to top the total up to exactly
					// startnum + callbacknum.
					int startnum = completenum;
					piclist.clear();
					txtlist.clear();
					finalpiclist.clear();
					// Made before the first tonotify, which posts to it; bound to the main looper
					// so the notification and toast code runs on the main thread.
					mainhandler = new MyMainHandler(
							Looper.getMainLooper());
					String result = "";
					// Without a connection nothing is fetched or cached, and a result that does
					// not parse leaves indexNews null.
					isnet = SystemInforTool.isConnectNet(AsyncService.this);
					if (isnet) {
						// 获取数据
						result = AiLiHttpClient.getHttpGet(url, AsyncService.this);
						// 保存缓存数据
						SimpleCache.saveJsonAndUrl(url, result);
					}
					tonotify();
					try {
						// 获取JSONObject
						JSONObject jsonobj = new JSONObject(result);
						// 解析数据
						indexNews = seaParser.parse(jsonobj);
					} catch (JSONException e) {
						indexNews = null;
						e.printStackTrace();
					}
					if (indexNews != null) {
						for (int j = 0; j < indexNews.getData().size(); j++) {
							piclist.add(indexNews.getData().get(j).getCover());
							// Swaps the list file name for content/<aid>.json, e.g.
							// .../5/list_0.json with aid 123 gives .../5/content/123.json.
							txtlist.add(url.substring(0,
									url.lastIndexOf("/") + 1)
									+ content
									+ indexNews.getData().get(j).getAid()
									+ end);
						}
						for (int j = 0; j < indexNews.getFocus().size(); j++) {
							txtlist.add(url.substring(0,
									url.lastIndexOf("/") + 1)
									+ content
									+ indexNews.getFocus().get(j).getAid() + end);
						}
						for (int j = 0; j < txtlist.size(); j++) {
							if (isnet) {
								String result1 = AiLiHttpClient.getHttpGet(txtlist.get(j), AsyncService.this);
								// 保存缓存数据
								SimpleCache.saveJsonAndUrl(txtlist.get(j), result1);
								try {
									// An article that fails to parse is skipped, so its images
									// never reach finalpiclist.
									Article bean = parser
											.parse(new JSONObject(
													String.valueOf(result1)));
									images = bean.getImage();
									for (int i = 0; i < images.length; i++) {
										finalpiclist.add(images[i]);

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
						 for (int j = 0; j < indexNews.getFocus().size(); j++) {
							 	piclist.add(indexNews.getFocus().get(j).getFocus());
						 }
						// Covers and focus images are deduplicated before download; article images
						// in finalpiclist are not.
						piclist = remove(piclist);
						tonotify();
						for (int j = 0; j < piclist.size(); j++) {
							DownPic down = new DownPic(piclist.get(j));
							down.downLoadPic();
							// Extra updates come at one and two thirds of the list; with one
							// picture, j=0 equals size/3, so only one fires.
							if (j == piclist.size() / 3) {
								tonotify();
							} else if (j == piclist.size() * 2 / 3) {
								tonotify();
							}
						}
						tonotify();
						for (int j = 0; j < finalpiclist.size(); j++) {
							DownPic down = new DownPic(finalpiclist.get(j), dbtool);
							down.downLoadtoSql();
							// Up to four extra updates at each fifth; with short lists several
							// fractions round to the same j and fewer fire.
							if (j == finalpiclist.size() / 5) {
								tonotify();
							} else if (j == finalpiclist.size() * 2 / 5) {
								tonotify();
							} else if (j == finalpiclist.size() * 3 / 5) {
								tonotify();
							} else if (j == finalpiclist.size() * 4 / 5) {
								tonotify();
							}
						}
						// Tops this URL up to callbacknum units: startnum 20 with seven updates
						// gives 27, append(20+10-1-27) adds 2, and the next tonotify adds 1,
						// reaching 30. The success path makes at most nine updates before this, so
						// the amount is never negative.
						append(startnum + callbacknum - 1 - completenum);
						tonotify();
					} else {
						// One update has run, so append adds callbacknum - 2 and the next tonotify
						// completes this URL's share.
						append(startnum + callbacknum - 1 - completenum);
						tonotify();
					}
				}
			}
		}
	}

	/**
	 * Adds one unit and posts the traffic text; MyMainHandler reads completenum when it handles
	 * the message, not when it was sent.
	 */
	private void tonotify() {
		append(1);
		this.completeSize = TrafficStats.getTotalRxBytes()
				+ TrafficStats.getTotalTxBytes() - initcomplete;
		String showSize = changeSize(completeSize);
		Message mainMsg = mainhandler.obtainMessage(THREADCOMPLETE, 1, 1, showSize);
		mainhandler.sendMessage(mainMsg);
	}

	/**
	 * synchronized makes the read and add atomic among callers of append.
	 */
	protected synchronized void append(int size) {
		int temp = this.completenum;
		this.completenum = temp + size;
	}

	/**
	 * Two decimals via string cutting: 1536 bytes gives 1.5, padded to 1.5000 and cut to 1.50 kb;
	 * below 1024 the raw double is shown, e.g. 500.0 b.
	 */
	public String changeSize(double size) {
		String show = "";
		if (size < baseKB) {
			show = size + " b";
		}
		if (size >= baseKB && size < baseMB) {
			show = size / baseKB + "";
			if (show.contains(".")) {
				show = (show + "000").substring(0, show.lastIndexOf(".") + 3)
						+ " kb";
			}
		}
		if (size >= baseMB) {
			show = size / baseMB + "";
			if (show.contains(".")) {
				show = (show + "000").substring(0, show.lastIndexOf(".") + 3)
						+ " M";
			}
		}
		return show;
	}

	ArrayList<ChannelInfoBean> channelInfoBeans;

	class MyMainHandler extends Handler {
		public MyMainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(tag, msg.obj + "");
			if (msg.what == THREADCOMPLETE) {
				// Finishes only when every URL has added its callbacknum units, e.g. exactly 40
				// for 4 channels.
				if (completenum == urls.length * callbacknum) {
					Toast.makeText(AsyncService.this, "您现在可以离线阅读了！",
							Toast.LENGTH_LONG).show();
					mNotificationManager.cancel(notifiId);
					isComplete = true;
					Intent intent = new Intent();
					intent.setAction("com.velmerix.new.SETTING_BROADCAST");
					sendBroadcast(intent);
					stopSelf();
				} else if (completenum < urls.length * callbacknum) {
					// After off, late messages from the ending thread remove the notification
					// instead of showing it again.
					if (isComplete) {
						mNotificationManager.cancel(notifiId);
					} else {
						isComplete = false;
						notification.contentView = new RemoteViews(
								getPackageName(), R.layout.app_down_notify);
						// The bar's max is the total unit count and the percent uses integer
						// division, e.g. 17 of 40 shows 42%; the title adds changeSize's traffic
						// text.
						notification.contentView.setProgressBar(
								R.id.download_notify_pb, urls.length
										* callbacknum, completenum, false);
						notification.contentView.setTextViewText(
								R.id.download_notify_percenttext, completenum
										* 100 / (urls.length * callbacknum)
										+ "%");
						notification.contentView.setTextViewText(
								R.id.download_notify_title, appName + " "
										+ msg.obj);
						mNotificationManager.notify(notifiId, notification);
					}
				}
			}
		}
	}
}
