/*
 * Drives the collection screens through real activities on the prepared device. Rows are stored by
 * clicking each screen's collect control, then MyCollectionActivity is opened and its tabs, edit
 * mode and delete controls are clicked. Each result is checked both in the views and with count()
 * on the collections table. The table is emptied before every test, so all counts start from zero.
 * Background loading is awaited with Device.waitFor or with list(), which waits for an exact row
 * count.
 */
package com.velmerix.news;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerix.news.activity.FinalContentActivity;
import com.velmerix.news.activity.HotsNewsDetailActivity;
import com.velmerix.news.activity.MyCollectionActivity;
import com.velmerix.news.activity.PicDetailActivity;
import com.velmerix.news.activity.SeeCollectionActivity;
import com.velmerix.news.adapter.MyHotCollectionAdapter;
import com.velmerix.news.bean.Collection;
import com.velmerix.news.bean.HotEntity;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.utils.ImageWork;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Collections (three kinds stored by the app's collect actions, open, edit, delete) and SeeCollectionActivity. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	Context app;
	DbCurDTool db;

	@Before
	public void setUp() {
		// prepare() must run first, so the app's onCreate sees a mounted card, a network and the
		// stub server.
		app = Device.prepare();
		db = new DbCurDTool(ConSetting.db_save_fullpath);
		db.deleteDBData(ConSetting.collections, null, null);
	}

	/**
	 * The where text is pasted into the SQL as is, so callers quote their own values.
	 */
	long count(String where) {
		return db.getCount("select count(*) from collections where " + where, null);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Collects an article the way its screen does, opened as the news list opens it; returns its title. */
	String collectArticle(int aid) {
		Intent i = new Intent(app, FinalContentActivity.class).putExtra("modelId", 1)
				.putExtra("articleId", "http://appservice.example/chaoxun/1/content/" + aid + ".json").putExtra("articleTopTitle", "美悦时装");
		FinalContentActivity a = start(FinalContentActivity.class, i);
		TextView title = (TextView) a.findViewById(R.id.a_title);
		// A filled title means the article has loaded, and only then is the collect control
		// clicked.
		assertTrue(Device.waitFor(() -> title.length() > 0, 10000));
		a.findViewById(R.id.colectionId).performClick();
		return title.getText().toString();
	}

	void collectHot(String tid, String name) {
		HotEntity hot = new HotEntity(tid, "http://img1.example/h/" + tid + ".jpg", name, "2012-05-15", name);
		Intent i = new Intent(app, HotsNewsDetailActivity.class).putExtra("image", hot.getCover()).putExtra("title", name)
				.putExtra("tid", tid).putExtra("hot", hot).putExtra("flag", "com.velmerix.news.adapter.HotMyAdapter");
		start(HotsNewsDetailActivity.class, i).findViewById(R.id.top_recommend_collect).performClick();
	}

	static AbsListView list(Activity a, int id, int rows) {
		AbsListView l = (AbsListView) a.findViewById(id);
		// This waits for an exact count, so a list still loading or holding extra rows fails after
		// 5 s.
		assertTrue(Device.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows, 5000));
		// A short settle lets the list lay out its child views before tests read getChildAt.
		Device.settle(100);
		return l;
	}

	@Test
	public void threeKindsListedAndOpened() {
		String article = collectArticle(1001);
		Intent i = new Intent(app, PicDetailActivity.class).putExtra("aid", "100101").putExtra("title", "时装图集")
				.putExtra("tip", "说明").putExtra("cid", "1").putExtra("fromtype", "yuetu").putExtra("indexUrl", "http://img1.example/c/100101.jpg");
		PicDetailActivity set = start(PicDetailActivity.class, i);
		// The collect click on the set waits until the first picture of the set is in the SD card
		// cache.
		assertTrue(Device.waitFor(() -> ImageWork.getSdcardFile("http://img1.example/p/100101_1.jpg") != null, 10000));
		set.findViewById(R.id.pic_to_collection).performClick();
		// Picture collections are stored with modletype '1', along with the set's aid, cid and
		// source.
		assertTrue(Device.waitFor(() -> count("modletype = '1' and aid = '100101' and colu = '1' and source = 'yuetu'") == 1, 5000));
		collectHot("11", "春夏时装周");

		MyCollectionActivity c = start(MyCollectionActivity.class, new Intent(app, MyCollectionActivity.class));
		// The article tab lists only the article. The set and the hot topic belong to the other
		// tabs.
		View row = list(c, R.id.listView_collection, 1).getChildAt(0);
		TextView title = (TextView) row.findViewById(R.id.collectionitem_tv);
		assertEquals(article, title.getText().toString());
		title.performClick();
		Intent open = shadowOf(c).getNextStartedActivity();
		// The article opens with its source extra set to "collection".
		assertEquals("collection", open.getStringExtra(ConSetting.source));
		TextView shown = (TextView) start(FinalContentActivity.class, open).findViewById(R.id.a_title);
		assertTrue(Device.waitFor(() -> article.equals(shown.getText().toString()), 5000));

		c.findViewById(R.id.pics_collection).performClick();
		AbsListView grid = list(c, R.id.gv_collection, 1);
		assertEquals("时装图集", ((TextView) grid.getChildAt(0).findViewById(R.id.pic_item_tv)).getText().toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		open = shadowOf(c).getNextStartedActivity();
		assertEquals(PicDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("100101", open.getStringExtra("aid"));
		assertEquals("1", open.getStringExtra("cid"));
		assertEquals("yuetu", open.getStringExtra("fromtype"));
		// The set's indexUrl comes back as the currentUrl extra.
		assertEquals("http://img1.example/c/100101.jpg", open.getStringExtra("currentUrl"));
		c.findViewById(R.id.edit_collection).performClick();
		// In edit mode, the delete icon removes the row from the table at once.
		grid.getChildAt(0).findViewById(R.id.pic_item_del_iv).performClick();
		assertEquals(0, count("modletype = '1'"));

		c.findViewById(R.id.collection_redian).performClick();
		row = list(c, R.id.listView_collection, 1).getChildAt(0);
		assertEquals("春夏时装周", ((TextView) row.findViewById(R.id.rediantv_collection)).getText().toString());
		row.findViewById(R.id.redianimg_collection).performClick();
		open = shadowOf(c).getNextStartedActivity();
		assertEquals("春夏时装周", open.getStringExtra("title"));
		// The hot row's cacheurl is derived from its tid, 11.
		assertEquals("http://appservice.newsapp.example/redian/11/list_0.json", open.getStringExtra("cacheurl"));
		HotsNewsDetailActivity topic = start(HotsNewsDetailActivity.class, open);
		ListView rows = (ListView) topic.findViewById(R.id.mylistview_all);
		assertTrue(Device.waitFor(() -> rows.getAdapter().getCount() == 5, 5000));
	}

	@Test
	public void selectAllThenDeleteOnlyCheckedRows() {
		collectHot("11", "春夏时装周");
		collectHot("12", "护肤新品季");
		collectHot("13", "名表鉴赏");
		collectArticle(1001);
		collectArticle(1002);
		assertEquals(2, count("modletype = '3'"));

		MyCollectionActivity c = start(MyCollectionActivity.class, new Intent(app, MyCollectionActivity.class));
		list(c, R.id.listView_collection, 2);
		// The first click on the edit button enters edit mode. The second click, once all rows are
		// checked, deletes them.
		c.findViewById(R.id.edit_collection).performClick();
		((CheckBox) c.findViewById(R.id.allselectedpic_checked)).setChecked(true);
		c.findViewById(R.id.edit_collection).performClick();
		list(c, R.id.listView_collection, 0);
		assertEquals(0, count("modletype = '3'"));
		// Deleting the article rows leaves the three hot rows (modletype '2') untouched.
		assertEquals(3, count("modletype = '2'"));

		c.findViewById(R.id.collection_redian).performClick();
		AbsListView l = list(c, R.id.listView_collection, 3);
		c.findViewById(R.id.edit_collection).performClick();
		Device.settle(100);
		((CheckBox) l.getChildAt(1).findViewById(R.id.rediancheck_collection)).setChecked(true);
		// The trash control deletes only the checked second row, tid 12, as the count below
		// confirms.
		c.findViewById(R.id.wef_collection).performClick();
		// the trash changes the list on the main thread, where the ListView reads it
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, l.getAdapter().getCount());
		list(c, R.id.listView_collection, 2);
		assertEquals(0, count("modletype = '2' and tid = '12'"));
		assertEquals(2, count("modletype = '2'"));
	}

	@Test
	public void recycledHotRowLeavesTheOtherRowChecked() {
		ArrayList<Collection> rows = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			rows.add(new Collection());
			rows.get(i).setEdit(true);
		}
		rows.get(0).setChecked(true);
		MyHotCollectionAdapter a = new MyHotCollectionAdapter(app, rows);
		// The view built for the checked row 0 is passed as convertView for row 1. Binding row 1
		// must not uncheck row 0's entry.
		a.getView(1, a.getView(0, null, null), null);
		assertTrue(rows.get(0).isChecked());
	}

	@Test
	public void picturesShownAfterDeletesAndTabSwitch() {
		// 25 picture rows are inserted directly, with nothing but modletype and aid.
		for (int i = 1; i <= 25; i++) {
			ContentValues cv = new ContentValues();
			cv.put("modletype", "1");
			cv.put("aid", "" + i);
			db.insertDBdata(ConSetting.collections, cv);
		}
		MyCollectionActivity c = start(MyCollectionActivity.class, new Intent(app, MyCollectionActivity.class));
		c.findViewById(R.id.pics_collection).performClick();
		AbsListView grid = list(c, R.id.gv_collection, 11);
		// A click on position 10, the last of the 11 cells first shown, grows the grid to 21.
		grid.performItemClick(null, 10, 10);
		assertEquals(21, grid.getAdapter().getCount());
		c.findViewById(R.id.edit_collection).performClick();
		// The same delete view is clicked six times, so 25 - 6 = 19 rows remain.
		View del = grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_item_del_iv);
		for (int i = 0; i < 6; i++) {
			del.performClick();
		}
		c.findViewById(R.id.news_collection).performClick();
		c.findViewById(R.id.pics_collection).performClick();
		assertEquals(19, grid.getAdapter().getCount());
		// Binding the last of the 19 cells must not fail after the deletes.
		grid.getAdapter().getView(18, null, grid);
	}

	@Test
	public void seeCollectionStoresAndShowsTheFixedArticle() {
		SeeCollectionActivity s = start(SeeCollectionActivity.class, new Intent(app, SeeCollectionActivity.class));
		assertEquals("我的收藏", ((TextView) s.findViewById(R.id.toptext)).getText().toString());
		s.findViewById(R.id.showbutton).performClick();
		// Before any add, the show button shows empty text.
		assertEquals("", ((TextView) s.findViewById(R.id.showcontent)).getText().toString());
		s.findViewById(R.id.addbutton).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		String url = "http://img1.example/images/201205/15/1337047798_90808600.jpg";
		assertEquals(1, db.getCount("select count(*) from collections where type = '1' and aid = '49888' and indeximgurl = ?", new String[] { url }));
		s.findViewById(R.id.showbutton).performClick();
		// The shown text joins the stored aid and image URL in a fixed format.
		assertEquals("aid:49888imageUrl :" + url, ((TextView) s.findViewById(R.id.showcontent)).getText().toString());
	}
}
