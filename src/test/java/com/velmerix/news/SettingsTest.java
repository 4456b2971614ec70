/*
 * Exercises the settings screen end to end under Robolectric: cache size and clearing, the offline
 * download service and reading its results with the network off, drag-sorting channels, the
 * feedback form and the about page. Each test first calls Device.prepare. Tests that need channel
 * tables call channels() first, which runs DownSerivce and waits until channel_order has rows.
 * Screens are opened either directly with Robolectric.buildActivity or through open(), which
 * clicks a view, checks the started intent's component and builds that activity from it. Checks
 * read toasts, widget texts, the database and files on disk.
 */
package com.velmerix.news;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmerix.news.activity.AboutUsSettingActivity;
import com.velmerix.news.activity.FinalContentActivity;
import com.velmerix.news.activity.SeaNewsTabActivity;
import com.velmerix.news.activity.SettingChannelSortActivity;
import com.velmerix.news.activity.SettingTabActivity;
import com.velmerix.news.activity.YiJianFankuiActivity;
import com.velmerix.news.bean.ChannelInfoBean;
import com.velmerix.news.bean.IndexHeadData;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.service.AsyncService;
import com.velmerix.news.service.DownSerivce;
import com.velmerix.news.utils.FileUtil;
import com.velmerix.news.utils.SimpleCache;
import com.velmerix.news.view.SortListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, offline download, channel sort by dragging, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	Application app;

	@Before
	public void setUp() {
		// Each test gets a freshly prepared application. Tests that start services or read system
		// services use this instance.
		app = Device.prepare();
	}

	/** Clicks view id on from and starts the screen it opens. */
	static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> type) {
		// The click only records the start request, so the next three lines check the recorded
		// intent and then create the target screen from that same intent, extras included.
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails here if the click opened a different screen. A click that opened nothing would
		// leave next null.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The channel tables as the welcome screen has DownSerivce fill them. */
	void channels() {
		// Runs the channel download that the welcome screen would request, with the same
		// "downChannel" extra.
		Device.startService(new Intent(app, DownSerivce.class).putExtra("downChannel", "yes"));
		DbCurDTool db = new DbCurDTool(ConSetting.db_save_fullpath);
		// Waits up to 10 seconds. The table must both exist and hold at least one row before tests
		// start deleting or reordering channels.
		assertTrue(Device.waitFor(() -> db.isTableExits("channel_order")
				&& db.getCount("select count(*) from channel_order", null) > 0, 10000));
	}

	@Test
	public void cacheSizeShownAndCleared() throws Exception {
		// The cache directory is emptied first, so the only cached data is the two files written
		// here.
		File dir = new File(ConSetting.filepath);
		dir.mkdirs();
		SettingTabActivity.deleteDir(dir);
		new File(dir, "sub").mkdir();
		// A 1536-byte file in a subdirectory plus the 512-byte file below make 2048 bytes, which
		// the screen must show as "2.00KB". This also shows that nested files are counted.
		Files.write(new File(dir, "sub/a.jpg").toPath(), new byte[1536]);
		Files.write(new File(dir, "b.jpg").toPath(), new byte[512]);
		SettingTabActivity s = Robolectric.buildActivity(SettingTabActivity.class).setup().get();
		assertEquals("2.00KB", text(s, R.id.cachesize));
		// refused while the offline download is switched on (offline: no service, only a toast)
		Device.setOnline(false);
		// With the device offline, switching the download on starts no service and only shows a
		// toast. The toggle is still on, so the clear below is refused and b.jpg stays.
		s.findViewById(R.id.relativelayout).performClick();
		s.findViewById(R.id.clearcache_layout).performClick();
		assertEquals(s.getString(R.string.setting_wait), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "b.jpg").exists());
		// The second click switches the download off again. The clear then deletes both files, and
		// the toast reports the same 2.00KB total.
		s.findViewById(R.id.relativelayout).performClick();
		s.findViewById(R.id.clearcache_layout).performClick();
		assertEquals("总共删除了2.00KB", ShadowToast.getTextOfLatestToast());
		// Right after a clear the label reads "0kb" in lower case. A freshly created screen reads
		// "0KB", checked at the end.
		assertEquals("0kb", text(s, R.id.cachesize));
		assertFalse(new File(dir, "b.jpg").exists() || new File(dir, "sub/a.jpg").exists());
		// With nothing left to delete, the other clear control only reports that there is nothing
		// to remove.
		s.findViewById(R.id.autoclearcache).performClick();
		assertEquals("没有可删除的文件", ShadowToast.getTextOfLatestToast());
		s = Robolectric.buildActivity(SettingTabActivity.class).setup().get();
		assertEquals("0KB", text(s, R.id.cachesize));
	}

	@Test
	public void offlineDownloadThenReadOffline() {
		channels();
		DbCurDTool db = new DbCurDTool(ConSetting.db_save_fullpath);
		// three channels keep the download short
		db.execSQL("delete from channel where cid > 2", new Object[0]);
		db.execSQL("delete from cache_news", new Object[0]);
		SettingTabActivity s = Robolectric.buildActivity(SettingTabActivity.class).setup().get();
		s.findViewById(R.id.relativelayout).performClick();
		// The toggle click only records the start request. Device.startService then runs that
		// recorded intent, which carries offline "on".
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("on", service.getStringExtra("offline"));
		Device.startService(service);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 15 is up while the download runs, and must be gone once it ends.
		assertNotNull(shadowOf(nm).getNotification(15));
		ToggleButton toggle = s.findViewById(R.id.wifi_tgb);
		// SETTING_BROADCAST switches the toggle off and shows the new cache size
		assertTrue(Device.waitFor(() -> !toggle.isChecked(), 120000));
		assertEquals("您现在可以离线阅读了！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(nm).getNotification(15));
		// The finished download has written files, so the refreshed size is no longer zero.
		assertNotEquals("0KB", text(s, R.id.cachesize));

		// From here on, everything shown must come from what the download stored.
		Device.setOnline(false);
		SeaNewsTabActivity news = Robolectric.buildActivity(SeaNewsTabActivity.class).setup().get();
		ListView list = news.findViewById(R.id.aiListView);
		// The list is wrapped in a HeaderViewListAdapter. Position 1 is used for both getView and
		// getItem, so the title and cover below come from the same row.
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		assertTrue(Device.waitFor(() -> rows.getCount() > 2, 10000));
		View row = rows.getView(1, null, list);
		String title = ((TextView) row.findViewById(R.id.headtitle)).getText().toString();
		String cover = ((IndexHeadData) rows.getItem(1)).getCover();
		// The row's cover image must already be a local file, since there is no network.
		assertTrue(FileUtil.getFile(cover).exists());
		list.performItemClick(row, 1, 1);
		Intent article = shadowOf(news).getNextStartedActivity();
		// The article the row opens must already be in SimpleCache under its articleId.
		assertTrue(SimpleCache.getStringByUrlBoolean(article.getStringExtra("articleId")));
		FinalContentActivity a = Robolectric.buildActivity(FinalContentActivity.class, article).setup().get();
		// The article screen shows the row's title, read from the cache, within 10 seconds.
		assertTrue(Device.waitFor(() -> title.equals(text(a, R.id.a_title)), 10000));
	}

	@Test
	public void offlineDownloadGoesOnWhenScreenCloses() {
		// The controller is kept so the screen can be destroyed while the download it started is
		// still pending.
		ActivityController<SettingTabActivity> c = Robolectric.buildActivity(SettingTabActivity.class).setup();
		c.get().findViewById(R.id.relativelayout).performClick();
		assertEquals("on", shadowOf(app).getNextStartedService().getStringExtra("offline"));
		c.pause().stop().destroy();
		// Destroying the screen starts no further service, for example a stop request.
		assertNull(shadowOf(app).getNextStartedService());
		SettingTabActivity s = Robolectric.buildActivity(SettingTabActivity.class).setup().get();
		// A new settings screen still shows the download as switched on.
		assertTrue(((ToggleButton) s.findViewById(R.id.wifi_tgb)).isChecked());
		Device.setOnline(false);
		// Switches it off again while offline. The first test shows that this path starts no
		// service.
		s.findViewById(R.id.relativelayout).performClick();
	}

	@Test
	public void offlineDownloadEndsAfterAChannelWithNoList() {
		channels();
		DbCurDTool db = new DbCurDTool(ConSetting.db_save_fullpath);
		// the headlines, then a channel the server has no list for
		db.execSQL("delete from channel where cid > ?", new Object[] { 0 });
		// Channel 998 sorts last through ordernum 99, so the download handles it after cid 0. The
		// server has no list for it.
		db.execSQL("insert into channel (cid, name) values (?, ?)", new Object[] { 998, "停刊" });
		db.execSQL("insert into channel_order (cid, ordernum) values (?, ?)", new Object[] { 998, 99 });
		// the next channels() writes the server's channels again
		db.deleteDBData(ConSetting.cache_news, "url = ?", new String[] { ConSetting.channelUrl });
		// AsyncService is started directly, without the settings screen.
		Device.startService(new Intent(app, AsyncService.class).putExtra("offline", "on"));
		// AsyncService.isComplete is a static flag the test polls. The download must finish
		// despite the failed list.
		assertTrue(Device.waitFor(() -> AsyncService.isComplete, 30000));
		assertEquals("您现在可以离线阅读了！", ShadowToast.getTextOfLatestToast());
		// only its list was asked for, not the articles of the channel before it again
		assertEquals(1, ShadowLog.getLogsForTag("AiLiHttpClient").stream().filter(l -> l.msg.contains(" 404 ")).count());
	}

	/**
	 * Every adapter item must be a ChannelInfoBean, or the cast throws.
	 */
	static List<String> names(ListAdapter adapter) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			l.add(((ChannelInfoBean) adapter.getItem(i)).getName());
		}
		return l;
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, and meta state is 0. The event comes from the
		// pool, so it is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void channelSortByDragging() {
		channels();
		// The news tab is created before sorting, so it is alive to redraw its navigation bar when
		// the order changes.
		SeaNewsTabActivity news = Robolectric.buildActivity(SeaNewsTabActivity.class).setup().get();
		SettingTabActivity s = Robolectric.buildActivity(SettingTabActivity.class).setup().get();
		ActivityController<SettingChannelSortActivity> sort = open(s, R.id.systemsetting_edit_channel_rl,
				SettingChannelSortActivity.class);
		// Lets the sort list load and lay out its rows before child views are read.
		Device.settle(300);
		SortListView list = (SortListView) sort.get().getListView();
		List<String> expected = names(list.getAdapter());
		// Builds the expected order by moving row 1 down one place. For example, [A,B,C,D] becomes
		// [A,C,B,D].
		expected.add(2, expected.remove(1));
		View from = list.getChildAt(1), to = list.getChildAt(2);
		View grabber = from.findViewById(R.id.channel_item_iv);
		// x is the horizontal centre of row 1's grabber icon, so the drag starts on the grabber.
		float x = grabber.getLeft() + grabber.getWidth() / 2f;
		// DOWN at the middle of row 1, MOVE to the middle of row 2, and UP there, in that order,
		// form one drag.
		touch(list, MotionEvent.ACTION_DOWN, x, from.getTop() + from.getHeight() / 2f);
		touch(list, MotionEvent.ACTION_MOVE, x, to.getTop() + to.getHeight() / 2f);
		touch(list, MotionEvent.ACTION_UP, x, to.getTop() + to.getHeight() / 2f);
		assertEquals(expected, names(list.getAdapter()));
		// a drag that starts off the grabber moves nothing
		touch(list, MotionEvent.ACTION_DOWN, 5, from.getTop() + 5);
		touch(list, MotionEvent.ACTION_UP, 5, to.getTop() + 5);
		assertEquals(expected, names(list.getAdapter()));

		// Leaving the sort screen is what saves the order and notifies the news tab.
		sort.get().findViewById(R.id.back_channel_sort).performClick();
		sort.pause().stop().destroy();
		ViewGroup bar = (ViewGroup) ((ViewGroup) news.findViewById(R.id.seanews_navigation_scroll)).getChildAt(0);
		// Waits until the bar has one item per channel and its third item is the moved channel,
		// then compares every item in order.
		assertTrue(Device.waitFor(() -> bar.getChildCount() == expected.size()
				&& ((TextView) bar.getChildAt(2)).getText().equals(expected.get(2)), 5000));
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i), ((TextView) bar.getChildAt(i)).getText());
		}
		Cursor c = new DbCurDTool(ConSetting.db_save_fullpath).queryDBdata(
				"select name from channel join channel_order using (cid) order by ordernum", null);
		List<String> stored = new ArrayList<>();
		while (c.moveToNext()) {
			stored.add(c.getString(0));
		}
		c.close();
		assertEquals(expected, stored);
		// A new sort screen loads the same order from the database.
		SortListView again = (SortListView) Robolectric.buildActivity(SettingChannelSortActivity.class).setup().get().getListView();
		assertEquals(expected, names(again.getAdapter()));
	}

	static String sentFeedback() throws Exception {
		// Fetches the feedback endpoint's page as UTF-8 text. The test then checks that this page
		// contains the content and email just sent.
		try (InputStream in = new URL("https://plus.newsapp.example/app/index.php").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void feedbackSentAndInputErrors() throws Exception {
		SettingTabActivity s = Robolectric.buildActivity(SettingTabActivity.class).setup().get();
		YiJianFankuiActivity f = open(s, R.id.setting_yijianfankui, YiJianFankuiActivity.class).get();
		EditText content = f.findViewById(R.id.fankuicontent), email = f.findViewById(R.id.fankuiemail);
		// Only the email is filled, so the form refuses to send. The email field keeps its text.
		email.setText("reader@mail.example");
		f.findViewById(R.id.fankuisend).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("reader@mail.example", email.getText().toString());
		// nanoTime makes the content unique to this run, so matching it in the server page proves
		// this run's request arrived.
		content.setText("频道排序很好用 " + System.nanoTime());
		email.setText("reader@");
		f.findViewById(R.id.fankuisend).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		// nothing sent: a refused request ("2") would clear both fields
		assertEquals("reader@", email.getText().toString());
		assertFalse(f.isFinishing());

		email.setText("reader@mail.example");
		f.findViewById(R.id.fankuisend).performClick();
		// Sending happens in the background, so the test waits up to 10 seconds for the success
		// toast before checking that the screen finishes.
		assertTrue(Device.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(f.isFinishing());
		String sent = sentFeedback();
		assertTrue(sent.contains(content.getText().toString()) && sent.contains("reader@mail.example"));
	}

	@Test
	public void aboutShowsVersion() throws Exception {
		SettingTabActivity s = Robolectric.buildActivity(SettingTabActivity.class).setup().get();
		AboutUsSettingActivity a = open(s, R.id.setting_aboutaili, AboutUsSettingActivity.class).get();
		// The expected label is built from the package's own versionName rather than a fixed
		// string.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals("更新序号: Build " + version, text(a, R.id.button2));
		// Both back controls finish their screens: first the about screen, then settings.
		a.findViewById(R.id.about_back).performClick();
		assertTrue(a.isFinishing());
		s.findViewById(R.id.setting_back).performClick();
		assertTrue(s.isFinishing());
	}
}
