/*
 * Covers startup and the main shell: application setup and the one-time database copy, the welcome
 * screen's hand-off, the five tabs, the version check and upgrade download, the channel download
 * and its order handling, and the crash handler. The Notifications shadow replaces Robolectric's
 * NotificationManager shadow for this class, so every view posted with id 13 lands in a static
 * list. That list is cleared before each test. Work that runs in AsyncTasks is awaited with
 * drainTasks, and screens use Device.waitFor. Counting channel-update broadcasts before and after
 * a download shows whether the download notified the screens.
 */
package com.velmerix.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.velmerix.news.activity.FiveTabActivity;
import com.velmerix.news.activity.HotsNewsTabActivity;
import com.velmerix.news.activity.MeiTuTabActivity;
import com.velmerix.news.activity.SeaNewsTabActivity;
import com.velmerix.news.activity.SettingTabActivity;
import com.velmerix.news.activity.WeiboTabActivity;
import com.velmerix.news.activity.WelcomeActivity;
import com.velmerix.news.bean.ChannelInfoBean;
import com.velmerix.news.bean.GalobalBean;
import com.velmerix.news.bean.HotEntity;
import com.velmerix.news.config.CommErrorLog;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.service.AppUpgradeService;
import com.velmerix.news.service.DownSerivce;
import com.velmerix.news.utils.ChannelInfoUtil;
import com.velmerix.news.utils.HttpUtils;
import com.velmerix.news.utils.SimpleCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, tabs, version check, upgrade download and install, channel list, crash report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.Notifications.class)
public class StartTest {
	/**
	 * Action of the broadcast that DownSerivce sends when the channel list changes. broadcasts()
	 * counts these.
	 */
	static final String CHANNELS = "android.intent.action.ailifashion";
	Application app;
	DbCurDTool db;

	@Before
	public void setUp() {
		app = Device.prepare();
		db = new DbCurDTool(ConSetting.db_save_fullpath);
		// The list is static and shared across tests, so one test's notifications must not leak
		// into the next.
		Notifications.views.clear();
	}

	@Test
	public void start() throws Exception {
		// Device.prepare has already run the application's setup. These lines check what it left
		// behind: both directories, the copy flag and the tables.
		assertTrue(new File(ConSetting.filepath).isDirectory() && new File(ConSetting.filepath_down).isDirectory());
		assertTrue(app.getSharedPreferences("firstinfor", 0).getBoolean("hascopy", false));
		assertTrue(db.isTableExits(ConSetting.collections) && db.isTableExits(ConSetting.cache_news));
		Intent launch = Device.launchIntent();
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		// Idles the main looper for at most 300 rounds of 50 ms, about 15 seconds, until the
		// welcome screen finishes.
		for (int i = 0; i < 300 && !welcome.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(welcome.isFinishing());
		// The ad settings the welcome screen fetched are kept on the application object.
		GalobalBean ads = ((MainApplication) app).getGalobalBean();
		assertEquals("http://appservice.example/ad/chaoxun_index.html", ads.getChaoxunIndex().getDataUrl());
		assertEquals("1", ads.getChaoxunIndex().getIsOpenURL());
		assertEquals("0", ads.getChaoxunOther().getIsOpenURL());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownSerivce.class.getName(), service.getComponent().getClassName());
		assertEquals("yes", service.getStringExtra("downChannel"));
		assertEquals(FiveTabActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void databaseCopiedOnlyOnce() {
		ContentValues cv = new ContentValues();
		cv.put("url", "mark");
		cv.put("json", "kept");
		db.insertDBdata(ConSetting.cache_news, cv);
		File file = new File(ConSetting.db_save_fullpath);
		// Sets a fixed past modification time. If setup copied the database again, the time would
		// change and the marker row would be lost.
		assertTrue(file.setLastModified(1000000000000L));
		app.onCreate();
		assertEquals(1000000000000L, file.lastModified());
		assertEquals("kept", SimpleCache.getStringByUrl("mark"));
	}

	@Test
	public void databaseOpenedAgainAfterClose() {
		// Closes the shared tool. Another tool is then built for the same path, and the closed one
		// must still answer queries.
		db.closeDB();
		new DbCurDTool(ConSetting.db_save_fullpath);
		assertTrue(db.isTableExits(ConSetting.collections));
	}

	@Test
	public void tabs() {
		FiveTabActivity main = main();
		main.findViewById(R.id.activity_group_radioButton2).performClick();
		// The tab shell hosts each tab as a child activity. The current one belongs to the radio
		// button just clicked.
		Activity hot = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(hot instanceof HotsNewsTabActivity);
		ListView topics = (ListView) hot.findViewById(R.id.mylistview);
		// Waits for at least two topics both loaded and laid out as rows.
		assertTrue(Device.waitFor(() -> topics.getCount() > 1 && topics.getChildCount() > 1, 15000));
		assertEquals("春夏时装周", ((HotEntity) topics.getItemAtPosition(0)).getName());
		assertTrue(topics.isShown());
		// Each radio is paired with the screen type at the same index in screens.
		int[] radios = { R.id.activity_group_radioButton1, R.id.activity_group_radioButton3,
				R.id.activity_group_radioButton4, R.id.activity_group_radioButton0 };
		Class<?>[] screens = { MeiTuTabActivity.class, WeiboTabActivity.class, SettingTabActivity.class, SeaNewsTabActivity.class };
		for (int i = 0; i < radios.length; i++) {
			main.findViewById(radios[i]).performClick();
			assertTrue(screens[i].isInstance(main.getLocalActivityManager().getCurrentActivity()));
		}
		// After switching away, the hot topics list is no longer on screen.
		assertFalse(topics.isShown());
	}

	@Test
	public void upgradePrompt() throws Exception {
		// Fetched directly from the update URL, so the test compares against what the server
		// currently serves.
		JSONObject v = version();
		main();
		AlertDialog dialog = upgradeDialog();
		// The dialog shows appDesc with its HTML markup removed.
		assertEquals(Html.fromHtml(v.getString("appDesc")).toString(),
				((TextView) dialog.findViewById(R.id.content)).getText().toString());
		// Creating the main screen stores filmslide from the version reply in the picinfor
		// preferences.
		assertEquals(v.getString("filmslide"), app.getSharedPreferences("picinfor", 0).getString("filmslide", null));
	}

	@Test
	public void noPromptUnlessNewer() throws Exception {
		JSONObject v = version();
		// An installed versionCode equal to the server's verCode is not newer, so no dialog opens.
		// filmslide is still stored.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = v.getInt("verCode");
		main();
		drainTasks();
		assertEquals(v.getString("filmslide"), app.getSharedPreferences("picinfor", 0).getString("filmslide", null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		app.getSharedPreferences("picinfor", 0).edit().clear().commit();
		String url = ConSetting.updateUrl;
		// Points the check at a missing file, so there is no reply. Then nothing is stored and no
		// dialog opens. The finally block restores the static URL, because other tests read it.
		ConSetting.updateUrl = url.replace("version.json", "none.json");
		try {
			main();
			drainTasks();
		} finally {
			ConSetting.updateUrl = url;
		}
		assertNull(app.getSharedPreferences("picinfor", 0).getString("filmslide", null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void upgradeDownload() throws Exception {
		JSONObject v = version();
		main();
		// Pressing the positive button starts AppUpgradeService with the appUrl as downUrl.
		click(upgradeDialog());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AppUpgradeService.class.getName(), service.getComponent().getClassName());
		assertEquals(v.getString("appUrl"), service.getStringExtra("downUrl"));
		// Clears earlier start requests, so the first activity recorded next is the installer
		// intent.
		shadowOf(app).clearNextStartedActivities();
		Device.startService(service);
		assertTrue(Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The APK is named with HttpUtils.getFileName(appUrl), and the package manager must be
		// able to parse it as an archive.
		assertEquals(HttpUtils.getFileName(v.getString("appUrl")), apk.getName());
		assertNotNull(app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0));
		// The first recorded view carries app_name plus verName as its title, and the last shows
		// 100%. No notification is left active afterwards.
		assertEquals(app.getString(R.string.app_name) + v.getString("verName"), text(Notifications.views.get(0), R.id.download_notify_title));
		assertEquals("100%", text(Notifications.views.get(Notifications.views.size() - 1), R.id.download_notify_percenttext));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE)).size());
		// the apk is there and readable: installed at once, no download, no notification
		Notifications.views.clear();
		// A second start with the same intent finds the complete APK and asks to install it
		// straight away. It posts no notification views.
		Device.startService(service);
		assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
		assertTrue(Notifications.views.isEmpty());
		// restarted by the system with no intent: nothing to download, the service stops
		AppUpgradeService restarted = Robolectric.buildService(AppUpgradeService.class).create().get();
		// A null intent, as when the system restarts the service, makes it stop itself.
		restarted.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void completeDownloadInstalledDirectly() throws Exception {
		String name = HttpUtils.getFileName(version().getString("appUrl"));
		// Both stored sizes are 100, which marks the file as complete. Confirming must then skip
		// the service and install the file from filepath_down.
		app.getSharedPreferences("firstinfor", 0).edit().putLong(name, 100).putLong(name + "has_size", 100).commit();
		main();
		AlertDialog dialog = upgradeDialog();
		shadowOf(app).clearNextStartedActivities();
		click(dialog);
		assertNull(shadowOf(app).getNextStartedService());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(ConSetting.filepath_down + name)), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void channelDownload() throws Exception {
		resetChannels();
		FiveTabActivity main = main();
		View bar = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.seanews_navigation_scroll);
		// After the reset, the bar shows a name from the list used before any download, and not
		// one that only the server's list has.
		assertTrue(shows(bar, "健康") && !shows(bar, "情感"));
		int sent = broadcasts();
		Device.startService(new Intent(app, DownSerivce.class).putExtra("downChannel", "yes"));
		// Once the service runs, the server's name appears, the old one is gone and exactly one
		// update broadcast has been sent.
		assertTrue(Device.waitFor(() -> shows(bar, "情感"), 20000));
		assertFalse(shows(bar, "健康"));
		assertEquals(sent + 1, broadcasts());
		JSONArray server = new JSONArray(AiLiHttpClient.getHttpGet(ConSetting.channelUrl, app));
		// The stored channel list follows the server's list, in the same order.
		assertEquals(names(server), names(new ChannelInfoUtil(db).getChannelInfoObj()));
		// a channel with no order row yet (new on the server) keeps its own cid
		db.deleteDBData(ConSetting.channel_order, "cid = ?", new String[] { "2" });
		// With its order row removed, cid 2 comes first in the list and keeps cid 2.
		ChannelInfoBean added = new ChannelInfoUtil(db).getChannelInfoObj().get(0);
		assertEquals("美容", added.getName());
		assertEquals(2, added.getCid());
	}

	@Test
	public void channelOrderKeptAndSameListSkipped() throws Exception {
		resetChannels();
		ChannelInfoUtil ciu = new ChannelInfoUtil(db);
		downChannels();
		ArrayList<ChannelInfoBean> order = ciu.getChannelInfoObj();
		Collections.reverse(order);
		// Saves the reversed order. The next download must keep this order even though the list is
		// fetched again.
		ciu.saveSortChannelInfo(order);
		// Removing the cached list makes the next download treat the server's list as new.
		// Renaming channel 1 shows that names are rewritten from the server.
		db.deleteDBData(ConSetting.cache_news, "url = ?", new String[] { ConSetting.channelUrl });
		db.execSQL("update channel set name = ? where cid = 1", new Object[] { "改名" });
		int sent = broadcasts();
		downChannels();
		assertEquals(names(order), names(ciu.getChannelInfoObj()));
		assertEquals(sent + 1, broadcasts());
		db.execSQL("update channel set name = ? where cid = 1", new Object[] { "改名" });
		// This time the cached list is left in place. The server sends the same list, so the
		// download skips it: the local rename survives and no broadcast is sent.
		downChannels();
		assertTrue(names(ciu.getChannelInfoObj()).contains("改名"));
		assertEquals(sent + 1, broadcasts());
	}

	@Test
	public void crashReport() throws Exception {
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CommErrorLog);
		// the handler that was the default before (the platform's, which ends the process) still gets the crash
		List<Throwable> passed = new CopyOnWriteArrayList<>();
		// The lambda becomes the default before onCreate runs again. CommErrorLog then takes it as
		// the earlier handler and passes crashes on to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
		app.onCreate();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("crash-check");
		});
		thread.start();
		thread.join();
		// The report is logged under MobileProbe with the exception message and at least one stack
		// frame.
		assertTrue(ShadowLog.getLogsForTag("MobileProbe").stream()
				.anyMatch(l -> l.msg.contains("IllegalStateException: crash-check") && l.msg.contains("\tat ")));
		assertEquals("crash-check", passed.get(0).getMessage());
	}

	FiveTabActivity main() {
		return Robolectric.buildActivity(FiveTabActivity.class, new Intent(app, FiveTabActivity.class)).setup().get();
	}

	JSONObject version() throws Exception {
		return new JSONObject(AiLiHttpClient.getHttpGet(ConSetting.updateUrl, app));
	}

	static AlertDialog upgradeDialog() {
		// The version check runs in the background, so the test waits up to 20 seconds for the
		// dialog.
		assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main thread by the click, such as the start requests the tests
		// read next.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the AsyncTasks queued so far (serial executor) have finished and posted. */
	static void drainTasks() {
		AtomicBoolean done = new AtomicBoolean();
		// The marker task only runs after every task queued before it. Idling the main looper then
		// delivers the results those tasks posted. The assertion fails after 30 seconds.
		AsyncTask.execute(() -> done.set(true));
		assertTrue(Device.waitFor(done::get, 30000));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void resetChannels() {
		// Dropping both tables and the cached channel-list response makes the next download start
		// from nothing and not skip the list as unchanged.
		db.execmySql("drop table if exists channel");
		db.execmySql("drop table if exists channel_order");
		db.deleteDBData(ConSetting.cache_news, "url = ?", new String[] { ConSetting.channelUrl });
	}

	void downChannels() {
		// Runs the channel download and waits for its background tasks. The tests read the tables
		// right after this returns.
		Device.startService(new Intent(app, DownSerivce.class).putExtra("downChannel", "yes"));
		drainTasks();
	}

	int broadcasts() {
		// The count is cumulative over the whole test, so callers compare it with a count taken
		// before the download.
		return (int) shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> CHANNELS.equals(i.getAction()) && "yes".equals(i.getStringExtra("updateChannel"))).count();
	}

	static List<String> names(JSONArray channels) throws Exception {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < channels.length(); i++) {
			names.add(channels.getJSONObject(i).getString("name"));
		}
		return names;
	}

	static List<String> names(List<ChannelInfoBean> channels) {
		List<String> names = new ArrayList<>();
		for (ChannelInfoBean bean : channels) {
			names.add(bean.getName());
		}
		return names;
	}

	String text(RemoteViews views, int id) {
		// Inflates the notification layout with no parent to read one text view.
		return ((TextView) views.apply(app, null).findViewById(id)).getText().toString();
	}

	static boolean shows(View view, String text) {
		// Looks depth first for a visible TextView containing the text. A hidden view hides its
		// whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Keeps every notification view the app posts (the download updates one notification in place). */
	@Implements(NotificationManager.class)
	public static class Notifications extends ShadowNotificationManager {
		/**
		 * Only filled by notify calls with id 13. CopyOnWriteArrayList allows service threads to
		 * add while the test reads.
		 */
		static final List<RemoteViews> views = new CopyOnWriteArrayList<>();

		@Override
		@Implementation
		protected void notify(String tag, int id, Notification notification) {
			// Only id 13 views are recorded. Calling super keeps normal shadow behaviour, so
			// counts of active notifications still work.
			if (id == 13) {
				views.add(notification.contentView);
			}
			super.notify(tag, id, notification);
		}
	}
}
