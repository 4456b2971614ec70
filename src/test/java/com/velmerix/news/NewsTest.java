/*
 * Robolectric tests drive the news tab, the article screen, its picture dialog, the ad web views,
 * the HTTP client, the list cache and the JSON parsers against the lists and articles served under
 * appservice.example. setUp prepares the device through Device.prepare and opens the database at
 * ConSetting.db_save_fullpath. Several tests use that handle to seed or clear channel, cache and
 * collection rows before they build an activity, so these writes must come first. Loads run
 * asynchronously, so each check that follows a load waits with Device.waitFor before it asserts.
 * The helpers openTab, channel, list, rows, row and text read the tab's views for the tests.
 */
package com.velmerix.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerix.news.activity.AdWebViewActivity;
import com.velmerix.news.adapter.AiGalleryAdapter;
import com.velmerix.news.activity.DialogActivity;
import com.velmerix.news.activity.FinalContentActivity;
import com.velmerix.news.activity.SeaNewsTabActivity;
import com.velmerix.news.bean.Article;
import com.velmerix.news.bean.ChannelInfoBean;
import com.velmerix.news.bean.GalobalBean;
import com.velmerix.news.bean.IndexFocus;
import com.velmerix.news.bean.IndexNews;
import com.velmerix.news.bean.IndexHeadData;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.AdwebViewHander;
import com.velmerix.news.utils.ArticlesParser;
import com.velmerix.news.utils.ChannelInfoUtil;
import com.velmerix.news.utils.GalobalParser;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.SeaNewsParser;
import com.velmerix.news.utils.SimpleCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** News tab, article screen and picture dialog, ads on the news tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * First list page of channel 0. offlineShowsCache caches an edited copy of it, and
	 * failedRepliesReleaseTheirConnection uses it to check that a good reply still arrives.
	 */
	static final String LIST0 = "http://appservice.example/chaoxun/0/list_0.json";
	MainApplication app;
	DbCurDTool db;

	@Before
	public void setUp() {
		// The cast is needed because the tests call setGalobalBean and getFinishExists on the
		// application.
		app = (MainApplication) Device.prepare();
		db = new DbCurDTool(ConSetting.db_save_fullpath);
	}

	/**
	 * Builds the tab and requires its list footer to turn visible within 10000 ms, which the tests
	 * take as the sign that the first page has loaded.
	 */
	SeaNewsTabActivity openTab() {
		SeaNewsTabActivity a = Robolectric.buildActivity(SeaNewsTabActivity.class).setup().get();
		assertTrue(Device.waitFor(() -> a.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE, 10000));
		return a;
	}

	/**
	 * Child 0 of the navigation scroll view is the bar, with one TextView per channel. Returns the
	 * first tab whose text equals name, or null when none matches, so a caller's performClick
	 * would then throw.
	 */
	static View channel(Activity a, String name) {
		ViewGroup bar = (ViewGroup) ((ViewGroup) a.findViewById(R.id.seanews_navigation_scroll)).getChildAt(0);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (name.equals(((TextView) bar.getChildAt(i)).getText().toString())) return bar.getChildAt(i);
		return null;
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.aiListView);
	}

	/**
	 * Counts only data rows. For example, a list with one header, one footer and 10 items in all
	 * gives 8.
	 */
	static int rows(Activity a) {
		ListView l = list(a);
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/**
	 * Position i + 1 skips the one header that sits above the data rows, so row(a, 0) is the first
	 * news item.
	 */
	static IndexHeadData row(Activity a, int i) {
		return (IndexHeadData) list(a).getItemAtPosition(i + 1);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newsTab() {
		ChannelInfoUtil info = new ChannelInfoUtil(db);
		info.createChannelDB();
		info.channelDataIsNull();
		ArrayList<ChannelInfoBean> order = info.getChannelInfoObj();
		// Booleans sort false before true, so 头条 comes first, then 美容, and List.sort is stable, so
		// the other channels keep their stored order.
		order.sort(Comparator.comparing((ChannelInfoBean b) -> !b.getName().equals("头条")).thenComparing(b -> !b.getName().equals("美容")));
		// The order is saved before the tab opens, because the bar is built from it at start-up.
		info.saveSortChannelInfo(order);
		SeaNewsTabActivity a = openTab();
		ViewGroup bar = (ViewGroup) channel(a, "头条").getParent();
		for (int i = 0; i < order.size(); i++)
			assertEquals(order.get(i).getName(), ((TextView) bar.getChildAt(i)).getText());
		assertEquals("美容", ((TextView) bar.getChildAt(1)).getText());

		// The focus gallery starts on the item whose title ends in No.901. The adapter wraps
		// positions (see focusGalleryWithFewPictures), and the test expects position 4 to land on
		// No.902, with dot 1 lit and dot 0 back to normal.
		assertTrue(Device.waitFor(() -> text(a, R.id.ga_title).endsWith("No.901"), 5000));
		assertTrue(text(a, R.id.ga_title).startsWith("头条｜"));
		list(a).<Gallery>findViewById(R.id.head_picturegallery).setSelection(4);
		assertTrue(Device.waitFor(() -> text(a, R.id.ga_title).endsWith("No.902"), 5000));
		assertEquals(R.drawable.dot_focused, shadowOf(a.findViewById(R.id.v_dot1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(a.findViewById(R.id.v_dot0).getBackground()).getCreatedFromResId());

		// The first page holds 8 rows. A footer click appends the next page, so the count must
		// reach 16 with aid 101 at row 8, and the footer then hides because no further page
		// remains.
		assertEquals(8, rows(a));
		assertTrue(row(a, 0).getTitle().startsWith("头条｜"));
		View foot = a.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, foot.getVisibility());
		foot.performClick();
		assertTrue(Device.waitFor(() -> rows(a) == 16, 10000));
		assertEquals(101, row(a, 8).getAid());
		assertEquals(View.GONE, foot.getVisibility());

		// The text is cleared first, so the later check can only pass once the refresh writes a
		// new last-updated time.
		TextView updated = a.findViewById(R.id.head_lastUpdatedTextView);
		updated.setText("");
		ListView l = list(a);
		long t = SystemClock.uptimeMillis();
		// Simulates a pull-down at x 100: down at y 10, moves to 200 and 600, then release at 600.
		// All events share one timestamp, and the header must then show the loading hint.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_UP, 600 } })
			l.onTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		assertEquals(a.getString(R.string.xlistview_header_hint_loading), text(a, R.id.head_tipsTextView));
		assertTrue(Device.waitFor(() -> updated.length() > 0, 5000));

		// Switching to 时装 replaces both the rows and the focus title with that channel's first
		// page of 8.
		channel(a, "时装").performClick();
		assertTrue(Device.waitFor(() -> rows(a) == 8 && row(a, 0).getTitle().startsWith("时装｜"), 10000));
		assertTrue(text(a, R.id.ga_title).startsWith("时装｜"));
		// tapping the shown channel again loads its first page anew
		IndexHeadData shown = row(a, 0);
		channel(a, "时装").performClick();
		// Identity comparison: a reload builds new row objects, so the same object still at row 0
		// would mean no reload happened.
		assertTrue(Device.waitFor(() -> row(a, 0) != shown, 10000));
		assertEquals(8, rows(a));
		// List position 1 is the first data row after the header. The started intent carries the
		// article's content URL under articleId, here channel 1, aid 1001.
		l.performItemClick(l, 1, 1);
		assertEquals("http://appservice.example/chaoxun/1/content/1001.json",
				shadowOf(a).getNextStartedActivity().getStringExtra("articleId"));

		// Back returns true and shows the confirm dialog instead of finishing. Negative must keep
		// the activity, and positive must finish it and set the application's finish flag.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Device.waitFor(() -> a.isFinishing() && app.getFinishExists(), 2000));
	}

	@Test
	public void offlineShowsCache() throws Exception {
		// Fetches page 0, edits its first title and stores the result in the cache under the same
		// URL. Going offline afterwards proves that the tab reads the cached copy, still 8 rows.
		JSONObject page = new JSONObject(AiLiHttpClient.getHttpGet(LIST0, app));
		page.getJSONArray("data").getJSONObject(0).put("title", "缓存里的新闻");
		SimpleCache.saveJsonAndUrl(LIST0, page.toString());
		Device.setOnline(false);
		SeaNewsTabActivity a = openTab();
		assertEquals("缓存里的新闻", row(a, 0).getTitle());
		assertEquals(8, rows(a));

		// Channel 1's cached page is deleted so that it has no copy to fall back on. The switch
		// must then toast the network error and leave the cached channel-0 rows in place.
		db.deleteDBData(ConSetting.cache_news, "url = ?", new String[] { "http://appservice.example/chaoxun/1/list_0.json" });
		channel(a, "时装").performClick();
		assertTrue(Device.waitFor(() -> app.getString(R.string.meitu_network_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("缓存里的新闻", row(a, 0).getTitle());
	}

	@Test
	public void article() {
		// Opens the first row's article, as a tap does, and deletes any collection row for its URL
		// so that the first collect below succeeds.
		SeaNewsTabActivity tab = openTab();
		IndexHeadData first = row(tab, 0);
		ListView l = list(tab);
		l.performItemClick(l, 1, 1);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		String url = intent.getStringExtra("articleId");
		db.deleteDBData(ConSetting.collections, "cacheurl = ?", new String[] { url });
		FinalContentActivity a = Robolectric.buildActivity(FinalContentActivity.class, intent).setup().get();
		assertTrue(Device.waitFor(() -> text(a, R.id.a_title).length() > 0, 10000));
		assertEquals(first.getTitle(), text(a, R.id.a_title));
		assertEquals("美悦头条", text(a, R.id.toptext));
		assertEquals("头条编辑部  " + first.getCreated(), text(a, R.id.sour_time));
		LinearLayout content = a.findViewById(R.id.contentId);
		// Counts pictures, and paragraphs numbered （1）, （2） and so on in order. Any child that is
		// not an ImageView is cast to TextView, and a text out of sequence is not counted.
		int pics = 0, paragraphs = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ImageView) pics++;
			else if (((TextView) content.getChildAt(i)).getText().toString().startsWith("（" + (paragraphs + 1) + "）")) paragraphs++;
		}
		// The served article has 1 + aid % 3 pictures and 2 + aid % 3 paragraphs. For aid 1001,
		// 1001 % 3 = 2, giving 3 pictures and 4 paragraphs.
		assertEquals(1 + first.getAid() % 3, pics);
		assertEquals(2 + first.getAid() % 3, paragraphs);

		// Collecting twice must give the success toast and then the already-collected toast, and
		// leave exactly one row, titled as the article, with modletype "3".
		a.findViewById(R.id.colectionId).performClick();
		assertEquals(a.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.colectionId).performClick();
		assertEquals(a.getString(R.string.chaoxun_has_collect), ShadowToast.getTextOfLatestToast());
		Cursor c = db.queryDBdata("select title, modletype from collections where cacheurl = ?", new String[] { url });
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(first.getTitle(), c.getString(0));
		assertEquals("3", c.getString(1));
		c.close();

		// The first picture's URL follows the server's pattern. The test waits until ImageWork
		// holds the file on the sdcard before tapping child 0, which is that picture.
		String pic = "http://img1.example/a/" + first.getAid() + "_1.jpg";
		assertTrue(Device.waitFor(() -> ImageWork.getSdcardFile(pic) != null, 10000));
		content.getChildAt(0).performClick();
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(pic, show.getStringExtra("img_url"));
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, show).setup().get();
		assertEquals(first.getTitle(), text(d, R.id.final_content_dialog_tv));
		// The download is named by the encoded picture URL. Deleting it first makes the size check
		// reflect this download alone.
		File saved = new File(ConSetting.filepath_down, Uri.encode(pic));
		saved.delete();
		d.findViewById(R.id.final_content_dialog_down).performClick();
		assertTrue(Device.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(saved.length() > 1000);
	}

	@Test
	public void focusGalleryWithFewPictures() {
		// An empty list must give a count of 0. With two items, positions wrap: 2 % 2 = 0 and 4 %
		// 2 = 0 both reach f, whose aid 7 becomes the view's id.
		AiGalleryAdapter g = new AiGalleryAdapter(app, new ImageWork(ImageCache.getInstance(), app), 480);
		g.setImages(new ArrayList<IndexFocus>());
		assertEquals(0, g.getCount());
		IndexFocus f = new IndexFocus();
		f.setAid(7);
		g.setImages(new ArrayList<>(List.of(f, new IndexFocus())));
		assertEquals(7, g.getView(2, null, null).findViewById(7).getId());
		assertSame(f, g.getItem(4));
	}

	/** Robolectric's WebView loads no page, so the test calls the WebViewClient as a finished load and a tapped link would. */
	@Test
	public void ads() throws Exception {
		// The settings say the index ad is shown and opens links inside the app, while other
		// channels open links outside it (isOpenURL "0").
		JSONObject settings = new JSONObject(AiLiHttpClient.getHttpGet(ConSetting.adUrl, app));
		GalobalBean b = new GalobalParser().parse(settings);
		assertEquals("http://appservice.example/ad/chaoxun_index.html", b.getChaoxunIndex().getDataUrl());
		assertEquals("1", b.getChaoxunIndex().getIsShow());
		assertEquals("1", b.getChaoxunIndex().getIsOpenURL());
		assertEquals("0", b.getChaoxunOther().getIsOpenURL());
		assertEquals("http://appservice.example/ad/redian_content.html", b.getRediancontent().getDataUrl());
		// The bean must be set before the tab opens, since the tab picks its ad URL from it.
		app.setGalobalBean(b);
		SeaNewsTabActivity a = openTab();
		WebView web = a.findViewById(R.id.sea_news_web);
		String ad = b.getChaoxunIndex().getDataUrl();
		assertTrue(Device.waitFor(() -> ad.equals(shadowOf(web).getLastLoadedUrl()), 5000));
		// The banner stays hidden until the page reports finished. settle(100) gives the resulting
		// UI change time to run before the visibility check.
		View banner = a.findViewById(R.id.ad_seanews_rootid);
		assertEquals(View.GONE, banner.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, ad);
		Device.settle(100);
		assertEquals(View.VISIBLE, banner.getVisibility());
		String link = "http://appservice.example/ad/chaoxun_index/more.html";
		// With isOpenURL "1", the client claims the link and starts AdWebViewActivity, which must
		// load that same link; ad_back then finishes it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(AdWebViewActivity.class.getName(), open.getComponent().getClassName());
		AdWebViewActivity page = Robolectric.buildActivity(AdWebViewActivity.class, open).setup().get();
		assertTrue(Device.waitFor(() -> link.equals(shadowOf((WebView) page.findViewById(R.id.comm_ad_webview)).getLastLoadedUrl()), 5000));
		page.findViewById(R.id.ad_back).performClick();
		assertTrue(page.isFinishing());

		// After a channel switch the web view loads the other-channel ad. With isOpenURL "0", the
		// same link goes out as an ACTION_VIEW intent instead.
		channel(a, "时装").performClick();
		String other = b.getChaoxunOther().getDataUrl();
		assertTrue(Device.waitFor(() -> other.equals(shadowOf(web).getLastLoadedUrl()), 5000));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(link, open.getDataString());

		// The same settings reparsed with isShow "0": a freshly opened tab must load no ad URL and
		// keep the banner hidden.
		settings.getJSONObject("chaoxun").getJSONObject("index").put("isShow", "0");
		app.setGalobalBean(new GalobalParser().parse(settings));
		SeaNewsTabActivity off = openTab();
		Device.settle(300);
		assertNull(shadowOf((WebView) off.findViewById(R.id.sea_news_web)).getLastLoadedUrl());
		assertEquals(View.GONE, off.findViewById(R.id.ad_seanews_rootid).getVisibility());

		// the page loads on the main thread, as WebView asks
		Thread[] loadedOn = new Thread[1];
		// Records the thread that calls loadUrl, without loading anything.
		WebView own = new WebView(a) {
			@Override
			public void loadUrl(String url) {
				loadedOn[0] = Thread.currentThread();
			}
		};
		// The test requires that loadUrl, reached through AdwebViewHander.execute, runs on the
		// main looper's thread.
		new AdwebViewHander(own, ad, "1", a, new Handler(Looper.getMainLooper()), 480).execute(ad);
		assertTrue(Device.waitFor(() -> loadedOn[0] != null, 5000));
		assertSame(Looper.getMainLooper().getThread(), loadedOn[0]);
	}

	@Test
	public void listPaging() throws Exception {
		String base = "http://appservice.example/chaoxun/1/list_";
		// Channel 1 page 0 has 3 focus items and 8 rows starting at aid 1001, and its nextPage is
		// "1". Page 2 reports "0", marking the last page.
		IndexNews first = new SeaNewsParser().parse(new JSONObject(AiLiHttpClient.getHttpGet(base + "0.json", app)));
		assertEquals("1", first.getNextPage());
		assertEquals(3, first.getFocus().size());
		assertEquals(8, first.getData().size());
		assertEquals(1001, first.getData().get(0).getAid());
		IndexNews last = new SeaNewsParser().parse(new JSONObject(AiLiHttpClient.getHttpGet(base + "2.json", app)));
		assertEquals("0", last.getNextPage());
		assertEquals(0, last.getFocus().size());
		// getHttpGet returns the string "0" for a page the server lacks. A parsed list without
		// nextPage also reports "0".
		assertEquals("0", AiLiHttpClient.getHttpGet(base + "3.json", app));
		assertEquals("0", new SeaNewsParser().parse(new JSONObject("{\"data\":[]}")).getNextPage());
	}

	@Test
	public void cacheAndFallback() {
		// The first URL's host never resolves. The second is on the reachable server but has no
		// page there.
		String url = "http://unknown.invalid/chaoxun/list_0.json", missing = "http://appservice.example/chaoxun/1/list_9.json";
		db.deleteDBData(ConSetting.cache_news, "url = ?", new String[] { url });
		// With neither cache nor server, both calls yield "0".
		assertEquals("0", SimpleCache.getStringByUrl(url));
		assertEquals("0", AiLiHttpClient.getHttpGet(url, app));
		// A cached "0" counts as having no copy.
		SimpleCache.saveJsonAndUrl(url, "0");
		assertFalse(SimpleCache.getStringByUrlBoolean(url));
		// Saving twice for one URL must leave one row holding the later value, and that row then
		// answers for the unreachable host.
		SimpleCache.saveJsonAndUrl(url, "{\"a\":1}");
		SimpleCache.saveJsonAndUrl(url, "{\"a\":2}");
		assertEquals(1, db.getCount("select count(*) from cache_news where url = ?", new String[] { url }));
		assertEquals("{\"a\":2}", AiLiHttpClient.getHttpGet(url, app));
		// For a page the reachable server lacks, the reply is "0" even when a cached copy exists.
		SimpleCache.saveJsonAndUrl(missing, "{\"a\":3}");
		assertEquals("0", AiLiHttpClient.getHttpGet(missing, app));
	}

	/** The client keeps two connections to a server: replies other than 200 must give theirs back. */
	@Test
	public void failedRepliesReleaseTheirConnection() {
		String missing = "http://appservice.example/chaoxun/1/list_9.json";
		String[] got = new String[1];
		// Twelve failed calls run on their own thread, so a call stuck waiting for a connection
		// shows up as waitFor timing out rather than hanging the test. The good fetch that follows
		// must still return JSON.
		new Thread(() -> {
			for (int i = 0; i < 3; i++) {
				AiLiHttpClient.getHttpGet(missing, app);
				AiLiHttpClient.getHttpPost(missing, new HashMap<String, String>(), app);
				AiLiHttpClient.getHttpGetStream(missing, app);
				AiLiHttpClient.getHttpGetCode(missing, app);
			}
			got[0] = AiLiHttpClient.getHttpGet(LIST0, app);
		}).start();
		assertTrue(Device.waitFor(() -> got[0] != null, 10000));
		assertTrue(got[0].startsWith("{"));
	}

	@Test
	public void carrierProxyDroppedOffTheCarrierNetwork() {
		// A connected mobile network whose extra info is "cmwap". With it active, setProxy must
		// put a default proxy host on the client's params.
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		wap.setExtraInfo("cmwap");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wap);
		HttpClient client = AiLiHttpClient.getClient();
		AiLiHttpClient.setProxy(client, app);
		assertEquals("10.0.0.172", ((HttpHost) client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY)).getHostName());
		// After Device.setOnline(true), setProxy on the same client must remove the default proxy.
		Device.setOnline(true);
		AiLiHttpClient.setProxy(client, app);
		assertNull(client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
	}

	@Test
	public void articleParser() throws Exception {
		// aid comes back as a string. The article has 3 paragraphs and two picture URLs, and a
		// nested empty image array gives no pictures.
		Article a = new ArticlesParser().parse(new JSONObject(AiLiHttpClient.getHttpGet("http://appservice.example/chaoxun/2/content/2002.json", app)));
		assertEquals("2002", a.getAid());
		assertEquals("美容编辑部", a.getSource());
		assertTrue(a.getTitle().startsWith("美容｜"));
		assertEquals(3, a.getContent().length);
		assertArrayEquals(new String[] { "http://img1.example/a/2002_1.jpg", "http://img1.example/a/2002_2.jpg" }, a.getImage());
		assertEquals(0, new ArticlesParser().parse(new JSONObject("{\"image\":[[]]}")).getImage().length);
	}
}
