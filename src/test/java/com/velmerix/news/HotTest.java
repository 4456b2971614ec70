/*
 * Runs the hot tab, the topic and picture screens, the download helper, the image store and the
 * loading dialog against the stub server through the prepared device. Lists are read after list()
 * waits until the adapter holds exactly the expected rows, not counting header and footer views.
 * Paging is triggered by scrollToEnd, a real drag at the list's end. Offline runs rely on what
 * earlier loads left in the cache tables, which the tests do not clear except where they say so.
 */
package com.velmerix.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerix.news.activity.HotsNewsDetailActivity;
import com.velmerix.news.activity.HotsNewsTabActivity;
import com.velmerix.news.activity.PicDetailActivity;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.ApkDownLoader;
import com.velmerix.news.utils.DongTaiUtils;
import com.velmerix.news.utils.SimpleImageGet;
import com.velmerix.news.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Hot tab (paging, cache, collect twice), hot topic screen, ApkDownLoader, SimpleImageGet, DongTaiUtils. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotTest {
	Context app;
	DbCurDTool db;

	@Before
	public void setUp() {
		app = Device.prepare();
		db = new DbCurDTool(ConSetting.db_save_fullpath);
	}

	HotsNewsTabActivity hotTab() {
		return Robolectric.buildActivity(HotsNewsTabActivity.class, new Intent(app, HotsNewsTabActivity.class)).setup().get();
	}

	static ListView list(Activity a, int id, int rows) {
		ListView l = (ListView) a.findViewById(id);
		// The count excludes header and footer views, so only data rows are compared.
		assertTrue(Device.waitFor(() -> l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == rows, 10000));
		return l;
	}

	static String footer(Activity a) {
		// The footer's hint text shows the list's loading state.
		return ((TextView) a.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
	}

	/** Jumps to the list's end and lets the finger go, as a user scrolling down does. */
	static void scrollToEnd(ListView l) {
		// Selecting the last position puts the footer on screen before the drag is sent.
		l.setSelection(l.getAdapter().getCount() - 1);
		Device.settle(100);
		long t = SystemClock.uptimeMillis();
		float x = l.getWidth() / 2f, y = l.getHeight() / 2f;
		// The events go down, then up by 100 px over half a second, then up again, all at the
		// centre of the list.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 100, 0));
	}

	static String title(ListView l, int row) {
		// Each title is read from a newly bound view, so rows that are off screen can be checked
		// too.
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(R.id.textView)).getText().toString();
	}

	@Test
	public void hotListPagesAtTheEndAndCachesForOffline() {
		HotsNewsTabActivity tab = hotTab();
		ListView l = list(tab, R.id.mylistview, 5);
		assertEquals("春夏时装周", title(l, 0));
		assertEquals("全部数据已显示", footer(tab));
		scrollToEnd(l);
		// The second page adds five rows, and its first row is at index 5.
		list(tab, R.id.mylistview, 10);
		assertEquals("手机横评", title(l, 5));
		// list_1 said nextPage "0": the end of the list asks for nothing more
		scrollToEnd(l);
		Device.settle(500);
		assertEquals("全部数据已显示", footer(tab));
		// The adapter holds the ten rows plus one more view.
		assertEquals(10, l.getAdapter().getCount() - 1);

		Device.setOnline(false);
		HotsNewsTabActivity offline = hotTab();
		// Offline, the first page comes back from the cache written while online.
		assertEquals("春夏时装周", title(list(offline, R.id.mylistview, 5), 0));
	}

	@Test
	public void hotListOfflineWithoutCacheSaysSo() {
		// Removing the cached first page leaves nothing to show offline.
		db.deleteDBData(ConSetting.cache_news, "url = ?", new String[] { "http://appservice.news.example/redian/list_0.json" });
		Device.setOnline(false);
		HotsNewsTabActivity tab = hotTab();
		assertTrue(Device.waitFor(() -> app.getString(R.string.notconnted).equals(footer(tab)), 10000));
		// With no network the progress bar is hidden and only the hint remains.
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}

	@Test
	public void collectFromHotListTwice() {
		// Hot collections are cleared first, so the counts below start from zero.
		db.deleteDBData(ConSetting.collections, "modletype = '2'", null);
		ListView l = list(hotTab(), R.id.mylistview, 5);
		Device.settle(200);
		// Child 1 is the second row, tid 12.
		TextView collect = (TextView) l.getChildAt(1).findViewById(R.id.collectTextView);
		collect.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		String sql = "select count(*) from collections where modletype = '2' and tid = '12' and title = '护肤新品季'"
				+ " and cover = 'http://img1.example/h/12.jpg' and cacheurl = 'http://appservice.newsapp.example/redian/12/list_0.json'";
		// The stored row carries the tid, title, cover and a cacheurl derived from the tid.
		assertEquals(1, db.getCount(sql, null));
		// A second click stores nothing new and shows a different toast.
		collect.performClick();
		assertEquals("您已经收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.getCount("select count(*) from collections where modletype = '2'", null));
	}

	@Test
	public void hotTopicOpensFromListAndRowOpensRedianSet() {
		HotsNewsTabActivity tab = hotTab();
		ListView l = list(tab, R.id.mylistview, 5);
		Device.settle(200);
		l.getChildAt(0).findViewById(R.id.textView).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(HotsNewsDetailActivity.class.getName(), open.getComponent().getClassName());
		HotsNewsDetailActivity topic = Robolectric.buildActivity(HotsNewsDetailActivity.class, open).setup().get();
		assertEquals("春夏时装周", ((TextView) topic.findViewById(R.id.top_recommend)).getText().toString());
		ListView rows = list(topic, R.id.mylistview_all, 4);
		// Only the first six characters of row 1's text are compared.
		assertEquals("春夏时装周·", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.top_recommend_all))
				.getText().toString().substring(0, 6));
		// Clicking position 1 opens that row's picture set.
		rows.performItemClick(null, 1, 1);
		Intent set = shadowOf(topic).getNextStartedActivity();
		assertEquals(PicDetailActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("redian", set.getStringExtra("fromtype"));
		assertEquals("1101", set.getStringExtra("aid"));
		PicDetailActivity pics = Robolectric.buildActivity(PicDetailActivity.class, set).setup().get();
		TextView counter = (TextView) pics.findViewById(R.id.pic_pecent);
		// The set has four pictures, and the counter starts at the first.
		assertTrue(Device.waitFor(() -> "1/4".equals(counter.getText().toString()), 10000));
	}

	@Test
	public void apkDownLoaderFetchesTheUpgradeApk() {
		SharedPreferences prefs = app.getSharedPreferences("down", Context.MODE_PRIVATE);
		int[] got = new int[2];
		// Each message overwrites got, so got ends up holding the latest total and the latest
		// received size.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.getData().getInt("totalSize");
				got[1] = msg.getData().getInt("hassize");
			}
		};
		File apk = new File(ConSetting.filepath_down, "android_v9.0.apk");
		// the first download: no download folder yet
		for (File f : apk.getParentFile().listFiles()) {
			f.delete();
		}
		assertTrue(apk.getParentFile().delete());
		new ApkDownLoader(1, "http://downloads.example/download/android_v9.0.apk", prefs, h).downFile();
		// The download is complete when the received size equals a positive total.
		assertTrue(Device.waitFor(() -> got[0] > 0 && got[1] == got[0], 20000));
		// The total is stored under the file name in the "down" preferences.
		assertEquals(got[0], prefs.getLong("android_v9.0.apk", 0));
		assertEquals(got[0], apk.length());
		// The stored file parses as this app's package archive.
		assertEquals("com.velmerix.news", app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);

		new ApkDownLoader(2, "http://downloads.example/download/missing.txt", prefs, h).downFile();
		// A failed download leaves neither a preferences entry nor a file.
		assertFalse(prefs.contains("missing.txt"));
		assertFalse(new File(ConSetting.filepath_down, "missing.txt").exists());
	}

	@Test
	public void localBitmapIsDownloadedOnceIntoPhotosave() {
		// Rows in photosave are keyed by StringUtils.getDataKey of the URL.
		String url = "http://img1.example/h/13.jpg", key = StringUtils.getDataKey(url);
		db.deleteDBData(ConSetting.photosave, "key = ?", new String[] { key });
		// Nothing is stored under the key yet, so the first call downloads the picture.
		assertEquals(320, BitmapFactory.decodeStream(SimpleImageGet.getLocalBitmap(db, url)).getWidth());
		byte[] stored = SimpleImageGet.getImageByte(db, key);
		assertEquals(320, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
		// a stored blob that is no image counts as missing and is fetched again
		SimpleImageGet.updateDb(new ByteArrayInputStream("broken".getBytes()), db, key);
		SimpleImageGet.getLocalBitmap(db, url);
		stored = SimpleImageGet.getImageByte(db, key);
		assertNotNull(BitmapFactory.decodeByteArray(stored, 0, stored.length));
		// Fetching again keeps a single row under the key.
		assertEquals(1, db.getCount("select count(*) from photosave where key = ?", new String[] { key }));
		// stored: the same picture from the table
		assertEquals(320, BitmapFactory.decodeStream(SimpleImageGet.getLocalBitmap(db, url)).getWidth());
	}

	@Test
	public void loadingDialogShowsAndHides() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DongTaiUtils.showDialogLoading(a);
		// showDialogLoading shows a ProgressDialog, and it is the latest dialog.
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("载入中，请稍候...", shadowOf(d).getMessage().toString());
		DongTaiUtils.hideDialogLoading(a);
		assertFalse(d.isShowing());
		// the next screen gets a dialog of its own
		a.finish();
		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		DongTaiUtils.showDialogLoading(b);
		// The second activity gets a new dialog, not the one shown for the first.
		assertNotSame(d, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		DongTaiUtils.hideDialogLoading(b);
	}
}
