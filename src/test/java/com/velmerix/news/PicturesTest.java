/*
 * Robolectric tests cover the pictures tab: its grid, slide mode, channel bar and ads, then the
 * picture-set screen (collect, download, share, rotation), the nine-grid screen, and sets opened
 * from the redian branch. The SharedPreferences file "picinfor" drives the tab. Its key
 * ThreePicNetTask holds the fetched index JSON, and filmslide set to "1" starts the tab in slide
 * mode, so tests write these before starting an activity. The helpers tab, openSet and start build
 * activities and wait for their async loads. text, selected and cell read views, and selected
 * returns -1 until the gallery is laid out.
 */
package com.velmerix.news;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmerix.news.activity.MeiTuTabActivity;
import com.velmerix.news.activity.PicDetailActivity;
import com.velmerix.news.activity.PicOfNineActivity;
import com.velmerix.news.activity.ShareCenterActivity;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.FileUtil;
import com.velmerix.news.utils.GalobalParser;
import com.velmerix.news.utils.SimpleCache;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures tab, picture set, nine-grid; the redian branch of the picture set.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
	/**
	 * Covers are served under c/ and set pictures under p/, both below this prefix.
	 */
	static final String IMG = "http://img1.example/";

	@Before
	public void setUp() {
		Device.prepare();
	}

	@Test
	public void picturesTab() {
		// Without filmslide the slides stay hidden. The tab stores the fetched index under
		// ThreePicNetTask, and the grid then shows 7 cells.
		MeiTuTabActivity tab = tab();
		SharedPreferences pic = tab.getSharedPreferences("picinfor", 0);
		assertEquals(View.GONE, tab.findViewById(R.id.meitu_sliling_layout).getVisibility());
		assertTrue(Device.waitFor(() -> pic.getString("ThreePicNetTask", "").contains("data"), 10000));
		GridView grid = tab.findViewById(R.id.meitu_yuelist);
		assertEquals(7, grid.getAdapter().getCount());
		// a cached page 1 older than the server's: only the server's copy is appended
		String page1 = "http://appservice.example/yuetu/0/list_1.json";
		// 图集 is replaced by 旧图集 in the cached copy, so any cell containing 旧 would show that the
		// stale copy was appended.
		SimpleCache.saveJsonAndUrl(page1, AiLiHttpClient.getHttpGet(page1, tab).replace("图集", "旧图集"));
		// A tap on the last cell, position 6, loads page 1 and the grid must grow to 12 cells.
		grid.performItemClick(null, 6, 0);
		assertTrue(Device.waitFor(() -> grid.getAdapter().getCount() == 12, 10000));
		assertFalse(cell(grid, 6).contains("旧"));
		ViewGroup bar = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.meitu_navigation_scroll)).getChildAt(0);
		assertEquals("时装", ((TextView) bar.getChildAt(1)).getText().toString());
		// Tab 1 is 时装. Its grid must reload to 7 cells, and tapping cell 2 must pass that set's
		// aid, cid 1, title and cover URL to the started activity.
		bar.getChildAt(1).performClick();
		assertTrue(Device.waitFor(() -> grid.getAdapter().getCount() == 7 && cell(grid, 2).startsWith("时装图集"), 10000));
		grid.performItemClick(null, 2, 2);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals("100103", open.getStringExtra("aid"));
		assertEquals("1", open.getStringExtra("cid"));
		assertEquals(cell(grid, 2), open.getStringExtra("title"));
		assertEquals(IMG + "c/100103.jpg", open.getStringExtra("indexUrl"));

		// FiveTabActivity stores filmslide from version.json; then the slides show the stored index
		pic.edit().putString("filmslide", "1").commit();
		// A fresh start with filmslide "1" shows the slides. meitu_control then swaps them for the
		// 7-cell grid.
		MeiTuTabActivity slides = start(MeiTuTabActivity.class, new Intent());
		assertEquals(View.VISIBLE, slides.findViewById(R.id.meitu_sliling_layout).getVisibility());
		assertTrue(Device.waitFor(() -> text(slides, R.id.meitu_threetitle).startsWith("时装图集"), 10000));
		slides.findViewById(R.id.meitu_control).performClick();
		GridView grid2 = slides.findViewById(R.id.meitu_yuelist);
		assertTrue(Device.waitFor(() -> grid2.getVisibility() == View.VISIBLE && grid2.getAdapter().getCount() == 7, 10000));
		assertEquals(View.GONE, slides.findViewById(R.id.meitu_sliling_layout).getVisibility());
	}

	@Test
	public void slidesOfOneSet() throws Exception {
		SharedPreferences pic = RuntimeEnvironment.getApplication().getSharedPreferences("picinfor", 0);
		JSONObject index = new JSONObject(AiLiHttpClient.getHttpGet("http://appservice.example/yuetu/index.json", RuntimeEnvironment.getApplication()));
		// Keeps only the first index entry, so the slides have a single set, and the grid must
		// still appear within 15000 ms.
		index.put("data", new JSONArray().put(index.getJSONArray("data").get(0)));
		pic.edit().putString("filmslide", "1").putString("ThreePicNetTask", index.toString()).commit();
		MeiTuTabActivity slides = start(MeiTuTabActivity.class, new Intent());
		assertEquals(View.VISIBLE, slides.findViewById(R.id.meitu_sliling_layout).getVisibility());
		GridView grid = slides.findViewById(R.id.meitu_yuelist);
		assertTrue(Device.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 7, 15000));
	}

	@Test
	public void otherChannelsShowTheirOwnAd() throws Exception {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// The parsed ad settings must be on the application before the tab is built.
		app.setGalobalBean(new GalobalParser().parse(new JSONObject(AiLiHttpClient.getHttpGet(ConSetting.adUrl, app))));
		MeiTuTabActivity tab = tab();
		WebView web = tab.findViewById(R.id.meitu_web);
		((ViewGroup) ((ViewGroup) tab.findViewById(R.id.meitu_navigation_scroll)).getChildAt(0)).getChildAt(1).performClick();
		String other = app.getGalobalBean().getMeituOther().getDataUrl();
		assertTrue(Device.waitFor(() -> other.equals(shadowOf(web).getLastLoadedUrl()), 5000));
	}

	@Test
	public void channelWithoutSetsShowsNoOtherChannel() {
		DbCurDTool db = new DbCurDTool(ConSetting.db_save_fullpath);
		// Dropping both channel tables makes the tab fall back to its built-in channel list.
		db.execmySql("drop table if exists channel");
		db.execmySql("drop table if exists channel_order");
		MeiTuTabActivity tab = tab();
		// the built-in channel list ends with 健康, for which the server has no picture sets
		ViewGroup bar = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.meitu_navigation_scroll)).getChildAt(0);
		TextView last = (TextView) bar.getChildAt(bar.getChildCount() - 1);
		assertEquals("健康", last.getText().toString());
		last.performClick();
		// With no sets for that channel, the tab must toast notconnted and hide the grid.
		assertTrue(Device.waitFor(() -> tab.getString(R.string.notconnted).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(View.GONE, tab.findViewById(R.id.meitu_yuelist).getVisibility());
	}

	@Test
	public void pictureSet() {
		ActivityController<PicDetailActivity> c = openSet();
		PicDetailActivity d = c.get();
		// The set opens on picture 1 of 4. Selecting index 2 must update the counter to 3/4 and
		// the tip to （3）.
		assertTrue(text(d, R.id.title_self_id).startsWith("头条图集"));
		assertTrue(text(d, R.id.tips_self_id).contains("（1）"));
		((Gallery) d.findViewById(R.id.content_gallery)).setSelection(2);
		assertTrue(Device.waitFor(() -> text(d, R.id.pic_pecent).equals("3/4"), 10000));
		assertTrue(text(d, R.id.tips_self_id).contains("（3）"));
		d.findViewById(R.id.title_up).performClick();
		// title_up must shrink the tips layout to a height of 100.
		assertEquals(100, d.findViewById(R.id.tips_layout).getLayoutParams().height);

		String url = IMG + "p/100001_3.jpg";
		DbCurDTool db = new DbCurDTool(ConSetting.db_save_fullpath);
		String[] cover = { IMG + "c/100001.jpg" };
		// Collections are keyed by the cover URL. Clearing that row and the saved file first makes
		// the first collect and the first download succeed.
		db.deleteDBData(ConSetting.collections, "indeximgurl=?", cover);
		File saved = new File(ConSetting.filepath_down, Uri.encode(url));
		saved.delete();
		// Collect and download act on the shown picture, so the test waits until its file is on
		// disk.
		assertTrue(Device.waitFor(() -> FileUtil.getFile(url).exists(), 10000));
		for (String answer : new String[] { "收藏成功", "您已经收藏" }) {
			d.findViewById(R.id.pic_to_collection).performClick();
			assertTrue(Device.waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()), 10000));
		}
		// Two collects must leave one row marked modletype 1, source yuetu, aid 100001.
		assertEquals(1, db.getCount("select count(*) from collections where indeximgurl=? and modletype='1' and source='yuetu'"
				+ " and aid='100001'", cover));
		for (String answer : new String[] { "下载成功", "您已经下载过了" }) {
			d.findViewById(R.id.pic_to_dowm).performClick();
			assertTrue(Device.waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()), 10000));
		}
		// The saved download must match the cached picture byte for byte in length.
		assertEquals(FileUtil.getFile(url).length(), saved.length());

		int[] buttons = { R.id.share_to_sina, R.id.share_to_tencent, R.id.share_to_renren };
		// For flags 1 to 3, button flags - 1 in the popup must close it and start
		// ShareCenterActivity with that flag. Flag 2 carries the picture URL under Firsturl, the
		// others under imageUrl.
		for (int flags = 1; flags <= 3; flags++) {
			d.findViewById(R.id.pic_to_share).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(buttons[flags - 1]).performClick();
			assertFalse(popup.isShowing());
			Intent share = shadowOf(d).getNextStartedActivity();
			assertEquals(ShareCenterActivity.class.getName(), share.getComponent().getClassName());
			assertEquals(flags, share.getIntExtra("flags", 0));
			assertEquals(url, share.getStringExtra(flags == 2 ? "Firsturl" : "imageUrl"));
		}

		for (int ori : new int[] { Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT }) {
			Configuration config = new Configuration(d.getResources().getConfiguration());
			config.orientation = ori;
			// The qualifiers switch the resources, and configurationChange must keep the same
			// activity instance. Only the portrait layout has the nine-grid button, and position
			// 3/4 must survive both turns.
			RuntimeEnvironment.setQualifiers(ori == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
			c.configurationChange(config);
			assertSame(d, c.get());
			assertEquals(ori == Configuration.ORIENTATION_PORTRAIT, d.findViewById(R.id.picdetail_to_nine) != null);
			assertEquals("3/4", text(d, R.id.pic_pecent));
			assertTrue(Device.waitFor(() -> selected(d) == 2, 10000));
		}
	}

	@Test
	public void nineGrid() {
		PicDetailActivity d = openSet().get();
		// Opening the nine-grid finishes the set screen, and the started intent is used to build
		// PicOfNineActivity.
		d.findViewById(R.id.picdetail_to_nine).performClick();
		assertTrue(d.isFinishing());
		PicOfNineActivity nine = start(PicOfNineActivity.class, shadowOf(d).getNextStartedActivity());
		ListView list = nine.findViewById(R.id.meitu_nine_lv);
		// header, two rows of three (the second with one picture), footer
		assertTrue(Device.waitFor(() -> list.getChildCount() == 4, 10000));
		// Child 2 is the second row, which holds the set's fourth picture in its first cell with
		// the second cell hidden. Tapping it must open the set at picture 4 of 4, index 3.
		ViewGroup row = (ViewGroup) list.getChildAt(2);
		assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, row.getChildAt(1).getVisibility());
		row.getChildAt(0).performClick();
		Intent at = shadowOf(nine).getNextStartedActivity();
		assertEquals(IMG + "p/100001_4.jpg", at.getStringExtra("currentUrl"));
		PicDetailActivity d2 = start(PicDetailActivity.class, at);
		assertTrue(Device.waitFor(() -> text(d2, R.id.pic_pecent).equals("4/4") && selected(d2) == 3, 10000));
		assertTrue(text(d2, R.id.tips_self_id).contains("（4）"));
		Gallery g = d2.findViewById(R.id.content_gallery);
		// The pinch widens the pointer gap from 100 to 300, which must start an animation on the
		// selected picture.
		d2.onTouch(g, pinch(MotionEvent.ACTION_POINTER_DOWN, 100));
		d2.onTouch(g, pinch(MotionEvent.ACTION_MOVE, 300));
		assertNotNull(g.getSelectedView().getAnimation());
		d2.findViewById(R.id.picdetail_back).performClick();
		assertTrue(d2.isFinishing());
	}

	/**
	 * Two pointers, with ids 0 and 1. Pointer 0 sits at the origin and pointer 1 at x = gap, so
	 * the gap is their distance; all times, flags and the device are 0.
	 */
	static MotionEvent pinch(int action, float gap) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[1].id = 1;
		MotionEvent.PointerCoords[] xy = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		xy[1].x = gap;
		return MotionEvent.obtain(0, 0, action, 2, p, xy, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void failedDownloadLeavesNoFile() throws Exception {
		String pic = "http://unknown.invalid/p/9_1.jpg";
		// The cached set 9 lists one picture on a host that never resolves. A 2x2 PNG written
		// where FileUtil looks for it gives the gallery something to show.
		SimpleCache.saveJsonAndUrl("http://appservice.example/yuetu/1/content/9.json", "{\"content\":[{\"image\":\"" + pic + "\",\"alt\":\"a\"}]}");
		FileUtil.getFile(pic).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(FileUtil.getFile(pic))) {
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File saved = new File(ConSetting.filepath_down, Uri.encode(pic));
		saved.delete();
		PicDetailActivity d = start(PicDetailActivity.class, new Intent().putExtra("aid", "9").putExtra("cid", "1")
				.putExtra("fromtype", "yuetu").putExtra("hasCollection", "1"));
		assertTrue(Device.waitFor(() -> selected(d) == 0, 10000));
		d.findViewById(R.id.pic_to_dowm).performClick();
		// The download from that host must toast 下载失败, leave no file behind, and leave the
		// activity finishing.
		assertTrue(Device.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(saved.exists());
		assertTrue(d.isFinishing());
	}

	@Test
	public void hotSetTakesFirstPictureAsCover() {
		// as HotsNewsDetailActivity opens a set: no indexUrl
		Intent i = new Intent().putExtra("aid", "1102").putExtra("cid", "11").putExtra("title", "t").putExtra("tip", "")
				.putExtra("fromtype", "redian");
		// This set has 5 pictures. Without indexUrl, the collection must use the first picture's
		// URL as its cover, with source redian.
		PicDetailActivity d = start(PicDetailActivity.class, i);
		assertTrue(Device.waitFor(() -> text(d, R.id.pic_pecent).equals("1/5") && selected(d) == 0, 10000));
		String first = IMG + "p/1102_1.jpg";
		DbCurDTool db = new DbCurDTool(ConSetting.db_save_fullpath);
		db.deleteDBData(ConSetting.collections, "indeximgurl=?", new String[] { first });
		assertTrue(Device.waitFor(() -> FileUtil.getFile(first).exists(), 10000));
		d.findViewById(R.id.pic_to_collection).performClick();
		assertTrue(Device.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(1, db.getCount("select count(*) from collections where indeximgurl=? and source='redian'",
				new String[] { first }));
	}

	/** The pictures tab with its grid filled (channel 头条, page 0). */
	static MeiTuTabActivity tab() {
		// Requires a visible grid with at least one cell within 10000 ms.
		MeiTuTabActivity tab = start(MeiTuTabActivity.class, new Intent());
		GridView grid = tab.findViewById(R.id.meitu_yuelist);
		assertTrue(Device.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() > 0, 10000));
		return tab;
	}

	/** The first set of the grid, opened as a tap opens it. */
	static ActivityController<PicDetailActivity> openSet() {
		MeiTuTabActivity tab = tab();
		((GridView) tab.findViewById(R.id.meitu_yuelist)).performItemClick(null, 0, 0);
		ActivityController<PicDetailActivity> c = Robolectric.buildActivity(PicDetailActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup();
		assertTrue(Device.waitFor(() -> text(c.get(), R.id.pic_pecent).equals("1/4") && selected(c.get()) == 0, 10000));
		return c;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass changes the given intent itself, pointing it at type before the activity is
		// built.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The gallery's selected picture, once it is laid out. */
	static int selected(Activity a) {
		Gallery g = a.findViewById(R.id.content_gallery);
		// Returns -1 until a view is selected, so a wait for position 0 can't pass before layout.
		return g.getSelectedView() == null ? -1 : g.getSelectedItemPosition();
	}

	static String cell(GridView grid, int position) {
		// Builds the cell afresh through the adapter, so positions not currently on screen can be
		// read too.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.meitu_item_tv)).getText().toString();
	}
}
