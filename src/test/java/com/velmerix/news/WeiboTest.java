/*
 * Drives the Weibo screens end to end against the API base. redirect asks the authorize page for a
 * sign-in without following redirects and returns the 302 Location. signIn feeds that Location to
 * the tab's AuthDialog, and stored reads back the saved token row. post uploads a picture status,
 * and openPost chains sign-in, post, one comment, a timeline refresh and a click into the detail
 * screen. open clicks a button, checks which activity the captured intent targets and builds it.
 * The tests then cover the timeline, a row with a plain source, the detail page, the big image
 * screen, the comment list, the comment composer and reposting.
 */
package com.velmerix.news;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerix.news.activity.FiveTabActivity;
import com.velmerix.news.activity.WeiBoNextActivity;
import com.velmerix.news.activity.WeiboBigImageActivity;
import com.velmerix.news.activity.WeiboCommentActivity;
import com.velmerix.news.activity.WeiboPinglunActivity;
import com.velmerix.news.activity.WeiboTabActivity;
import com.velmerix.news.activity.WeiboZhuanActivity;
import com.velmerix.news.adapter.WeiBoFristAdapter;
import com.velmerix.news.bean.WeiBoDetail;
import com.velmerix.news.bean.WeiBoItem;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.DownPic;
import com.velmerix.news.sina.Token;
import com.velmerix.news.sina.Utility;
import com.velmerix.news.sina.Weibo;
import com.velmerix.news.sina.WeiboParameters;
import com.velmerix.news.utils.Face;
import com.velmerix.news.utils.FileUtil;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weibo tab, post, big image, comments, comment, repost. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeiboTest {
	/**
	 * Shared with WeiboRulesTest, so both files talk to the same endpoint.
	 */
	static final String API = "https://api.weibo.com/2/";

	@Before
	public void setUp() {
		Device.prepare();
		// Deleting the type "1" rows makes every test begin signed out.
		new DbCurDTool(ConSetting.db_save_fullpath).deleteDBData(ConSetting.weiboinfor, "type=?", new String[] { "1" });
	}

	/** The redirect the stub's authorize page answers for a sign-in. */
	static String redirect(String user) throws Exception {
		// The user id and a fixed password go into the authorize query, and the server answers
		// with a redirect.
		HttpURLConnection c = (HttpURLConnection) new URL(Weibo.URL_OAUTH2_AUTHORIZE + "?client_id=" + Weibo.APP_KEY
				+ "&redirect_uri=" + Weibo.REDIRECT_URL + "&response_type=token&display=mobile&action=login&userid="
				+ user + "&passwd=123456").openConnection();
		// Following redirects is turned off so the 302 and its Location header can be read instead
		// of being followed.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		// This Location value is what Token's one-argument constructor and AuthDialog.handleUrl
		// both take.
		return c.getHeaderField("Location");
	}

	static void signIn(Activity tab, String user) throws Exception {
		tab.findViewById(R.id.weibomain).performClick();
		((Weibo.AuthDialog) ShadowDialog.getLatestDialog()).handleUrl(redirect(user));
	}

	static String[] stored() {
		Cursor c = new DbCurDTool(ConSetting.db_save_fullpath).queryDBdata(
				"select wei1, wei3 from " + ConSetting.weiboinfor + " where type=?", new String[] { "1" });
		// Only the first type "1" row is read; with none the result is null, so stored()[0] throws
		// if sign-in saved nothing.
		String[] row = c.moveToNext() ? new String[] { c.getString(0), c.getString(1) } : null;
		c.close();
		return row;
	}

	static WeiBoFristAdapter adapter(Activity tab) {
		return (WeiBoFristAdapter) ((ListView) tab.findViewById(R.id.weibo_listview_all)).getAdapter();
	}

	/**
	 * Linear search over the adapter returning the first row whose text matches, or -1; callers
	 * wait until it is at least 0.
	 */
	static int row(Activity tab, String text) {
		WeiBoFristAdapter a = adapter(tab);
		for (int i = 0; i < a.getCount(); i++) {
			if (text.equals(((WeiBoDetail) a.getItem(i)).getText())) {
				return i;
			}
		}
		return -1;
	}

	static View rowView(Activity tab, String text) {
		// Builds a fresh row view; callers wait for row() to find the text first, so -1 never
		// reaches getView.
		return adapter(tab).getView(row(tab, text), null, (ViewGroup) tab.findViewById(R.id.weibo_listview_all));
	}

	static String post(String token, String text) throws Exception {
		// The upload takes a local path, so the fixed picture is downloaded into its FileUtil file
		// first.
		String pic = "http://ww1.sinaimg.cn/50/1002.jpg";
		new DownPic(pic).downLoadPic();
		WeiboParameters p = new WeiboParameters();
		p.add("status", text);
		// Returns the mid of the new status, which the comment call then targets.
		return new JSONObject(Utility.openUrl(RuntimeEnvironment.getApplication(), API + "statuses/upload.json", "POST",
				p, FileUtil.getFile(pic).getPath(), new Token(token, "0"))).getString("mid");
	}

	/** Signs in as city, posts a picture with one comment and opens it from the timeline. */
	static Activity openPost(String text) throws Exception {
		Activity tab = Robolectric.buildActivity(WeiboTabActivity.class).setup().get();
		signIn(tab, "city");
		String token = stored()[0];
		WeiboParameters p = new WeiboParameters();
		// The comment goes to the new post's mid, so that post's comment count becomes 1.
		p.add("id", post(token, text));
		p.add("comment", "c" + text);
		Utility.openUrl(tab, API + "comments/create.json", "POST", p, new Token(token, "0"));
		// The refresh button reloads the timeline so the new post appears.
		tab.findViewById(R.id.login_weiBo_shuaxin).performClick();
		assertTrue(Device.waitFor(() -> row(tab, text) >= 0, 10000));
		View row = rowView(tab, text);
		assertEquals("1", ((TextView) row.findViewById(R.id.weibo_ping_lun)).getText().toString());
		row.findViewById(R.id.weibo_content_first).performClick();
		// Clicking the row's content starts WeiBoNextActivity; the shadow's captured intent is
		// used to build it.
		return Robolectric.buildActivity(WeiBoNextActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
	}

	static <T extends Activity> T open(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checks the target class before building, so a wrong screen fails here and not on a later
		// cast.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tabSignsInAndShowsTimeline() throws Exception {
		String text = "Tab " + System.currentTimeMillis();
		WeiboParameters p = new WeiboParameters();
		p.add("status", text);
		// The status is posted as reader before the tab signs in, so the timeline shown after
		// sign-in must contain it.
		Utility.openUrl(RuntimeEnvironment.getApplication(), API + "statuses/update.json", "POST", p, new Token(redirect("reader")));
		FiveTabActivity five = Robolectric.buildActivity(FiveTabActivity.class).setup().get();
		// radioButton3 switches FiveTabActivity to the Weibo tab, which the local activity manager
		// holds under "weibo".
		five.findViewById(R.id.activity_group_radioButton3).performClick();
		Activity tab = five.getLocalActivityManager().getActivity("weibo");
		assertTrue(tab instanceof WeiboTabActivity);
		signIn(tab, "reader");
		String[] row = stored();
		// After signing in as reader, wei3 holds "1004" and wei1 starts with "2.00".
		assertEquals("1004", row[1]);
		assertTrue(row[0].startsWith("2.00"));
		assertTrue(Device.waitFor(() -> row(tab, text) >= 0, 10000));
		assertEquals("读者小王", ((TextView) rowView(tab, text).findViewById(R.id.weibo_name_title)).getText().toString());
		// signed in already: the tab opens on the timeline
		Activity again = Robolectric.buildActivity(WeiboTabActivity.class).setup().get();
		// The new tab finds the stored row from the sign-in above and loads the timeline without
		// the dialog.
		assertTrue(Device.waitFor(() -> row(again, text) >= 0, 10000));
	}

	@Test
	public void rowWithPlainSource() {
		WeiBoDetail w = new WeiBoDetail();
		w.setSource("网页");
		// The adapter is built with null as its third argument; only getView for one row is
		// exercised.
		WeiBoFristAdapter a = new WeiBoFristAdapter(RuntimeEnvironment.getApplication(),
				new ImageWork(ImageCache.getInstance(), RuntimeEnvironment.getApplication()), null);
		a.setList(Arrays.asList(w));
		// A source given as plain text is shown unchanged in the source field.
		assertEquals("网页", ((TextView) a.getView(0, null, null).findViewById(R.id.wei_bo_comfrom)).getText().toString());
	}

	@Test
	public void postShowsTextCountsPicture() throws Exception {
		String text = "Post " + System.currentTimeMillis();
		Activity next = openPost(text);
		assertEquals(text, text(next, R.id.weibo_content_first));
		assertEquals("城市观察员", text(next, R.id.weibo_name_title));
		assertEquals("1", text(next, R.id.weibo_ping_lun));
		assertEquals("0", text(next, R.id.weibo_zhuanfua_num));
		// The picture view's tag holds the URL it loads, which here is the /bmiddle/ form of the
		// uploaded picture.
		String pic = (String) next.findViewById(R.id.weibo_content_pic).getTag();
		assertTrue(pic, pic.contains("/bmiddle/up"));
		// Loading puts the picture both in the memory ImageCache and in its local file.
		assertTrue(Device.waitFor(() -> ImageCache.getInstance().get(pic) != null, 10000));
		assertTrue(FileUtil.getFile(pic).exists());
	}

	@Test
	public void bigImageZoomsAndSaves() throws Exception {
		Activity next = openPost("Big image " + System.currentTimeMillis());
		String pic = (String) next.findViewById(R.id.weibo_content_pic).getTag();
		assertTrue(Device.waitFor(() -> ImageCache.getInstance().get(pic) != null, 10000));
		next.findViewById(R.id.weibo_content_pic).performClick();
		Activity big = Robolectric.buildActivity(WeiboBigImageActivity.class, shadowOf(next).getNextStartedActivity())
				.setup().get();
		ViewGroup zoom = (ViewGroup) big.findViewById(R.id.weibo_opic_zoomControl);
		// Child 0 zooms out and child 1 zooms in; zoom out starts disabled, and two zoom-ins
		// disable zoom in and enable zoom out.
		View out = zoom.getChildAt(0), in = zoom.getChildAt(1);
		assertFalse(out.isEnabled());
		in.performClick();
		in.performClick();
		assertFalse(in.isEnabled());
		assertTrue(out.isEnabled());
		Bitmap shown = ((BitmapDrawable) ((ImageView) big.findViewById(R.id.weibo_opic_context_iv))
				.getDrawable()).getBitmap();
		// After those two steps the displayed bitmap is 78 pixels wide.
		assertEquals(78, shown.getWidth());
		// The names already in the folder are listed first so that only files written by the save
		// are counted.
		List<String> before = Arrays.asList(new File(ConSetting.filepath).list());
		big.findViewById(R.id.weibo_opic_save_btn).performClick();
		Device.settle(100);
		assertEquals(big.getString(R.string.weibo_save_success), ShadowToast.getTextOfLatestToast());
		// After saving, the screen shows the success toast and finishes itself.
		assertTrue(big.isFinishing());
		int saved = 0;
		for (File f : new File(ConSetting.filepath).listFiles()) {
			Bitmap b = before.contains(f.getName()) ? null : BitmapFactory.decodeFile(f.getPath());
			saved += b != null && b.getWidth() == 78 ? 1 : 0;
		}
		// Exactly one new file decodes to a bitmap 78 pixels wide, so the save writes the zoomed
		// bitmap.
		assertEquals(1, saved);
	}

	@Test
	public void commentsListed() throws Exception {
		String text = "Comments " + System.currentTimeMillis();
		Activity comments = open(openPost(text), R.id.weibo_ping_lun, WeiboCommentActivity.class);
		ListView list = (ListView) comments.findViewById(R.id.weibo_pl_list_context);
		// openPost added exactly one comment, so the list settles at one item.
		assertTrue(Device.waitFor(() -> list.getAdapter().getCount() == 1, 10000));
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("c" + text, ((TextView) item.findViewById(R.id.weibo_pl_item_content)).getText().toString());
		assertEquals("城市观察员", ((TextView) item.findViewById(R.id.weibo_pl_item_username)).getText().toString());
		assertEquals(View.VISIBLE, comments.findViewById(R.id.weibo_pl_list_show).getVisibility());
	}

	@Test
	public void commentPanelsAndSend() throws Exception {
		String text = "Comment " + System.currentTimeMillis();
		Activity comments = open(openPost(text), R.id.weibo_ping_lun, WeiboCommentActivity.class);
		// The comment screen's intent is kept so the list can be rebuilt after sending.
		Intent again = comments.getIntent();
		WeiboPinglunActivity pl = open(comments, R.id.weibo_pl_list_pl_btn, WeiboPinglunActivity.class);
		EditText edit = (EditText) pl.findViewById(R.id.weibo_pl_edit_content);
		// empty text refused
		pl.findViewById(R.id.weib_pinglun).performClick();
		// With empty text the composer shows weibo_input_empty and does not finish.
		Device.settle(100);
		assertEquals(pl.getString(R.string.weibo_input_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(pl.isFinishing());
		// topics from trends/daily
		pl.findViewById(R.id.weibo_pl_bottom_zhuanti).performClick();
		ListView topics = (ListView) pl.findViewById(R.id.weibo_pl_huati);
		assertTrue(Device.waitFor(() -> topics.getAdapter().getCount() > 0, 10000));
		// A topic is inserted wrapped in #, as #name#.
		String topic = "#" + ((WeiBoItem) topics.getAdapter().getItem(0)).getName() + "#";
		topics.performItemClick(null, 0, 0);
		// The first inserted item becomes the whole text of the field.
		assertEquals(topic, edit.getText().toString());
		// @followers of city: reader
		pl.findViewById(R.id.weibo_pl_bottom_aita).performClick();
		ListView fans = (ListView) pl.findViewById(R.id.weibo_pl_aita);
		// city has exactly one follower, reader, who is inserted as @ plus the display name.
		assertTrue(Device.waitFor(() -> fans.getAdapter().getCount() == 1, 10000));
		fans.performItemClick(null, 0, 0);
		assertEquals(topic + "@读者小王", edit.getText().toString());
		// a face
		pl.findViewById(R.id.weibo_pl_bottom_biaoqing).performClick();
		((GridView) pl.findViewById(R.id.weibo_pl_face)).performItemClick(null, 2, 2);
		// The face adds its name to the text and exactly one ImageSpan draws it.
		assertEquals(topic + "@读者小王" + Face.faceNames[2], edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
		// 140 limit
		edit.setText(new String(new char[150]).replace('\0', 'x'));
		assertEquals(140, edit.length());
		assertEquals("0", text(pl, R.id.weibo_num));
		edit.setText("好评 " + text);
		// The label shows 140 minus the length, so a 20-character text would show 120.
		assertEquals(String.valueOf(140 - edit.length()), text(pl, R.id.weibo_num));
		pl.findViewById(R.id.weib_pinglun).performClick();
		assertTrue(Device.waitFor(() -> pl.getString(R.string.weibo_comment_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Rebuilding the comment screen from the saved intent loads the list again from the
		// server.
		Activity shown = Robolectric.buildActivity(WeiboCommentActivity.class, again).setup().get();
		ListView list = (ListView) shown.findViewById(R.id.weibo_pl_list_context);
		// The list now has two comments, with the one just sent at index 0.
		assertTrue(Device.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("好评 " + text, ((TextView) top.findViewById(R.id.weibo_pl_item_content)).getText().toString());
	}

	@Test
	public void repostShowsInTimeline() throws Exception {
		String text = "Repost " + System.currentTimeMillis();
		Activity next = openPost(text);
		// Clicking the repost count opens WeiboZhuanActivity for this post.
		WeiboZhuanActivity zf = open(next, R.id.weibo_zhuanfua_num, WeiboZhuanActivity.class);
		((EditText) zf.findViewById(R.id.weibo_zf_edit_content)).setText("转 " + text);
		zf.findViewById(R.id.weib_zhuan).performClick();
		assertTrue(Device.waitFor(() -> zf.getString(R.string.weibo_zhuanfa_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
		Activity tab = Robolectric.buildActivity(WeiboTabActivity.class).setup().get();
		assertTrue(Device.waitFor(() -> row(tab, "转 " + text) >= 0, 10000));
		View repost = rowView(tab, "转 " + text);
		// A repost row shows the original as "@" plus the author's name, a colon and the original
		// text.
		assertEquals("@城市观察员:" + text, ((TextView) repost.findViewById(R.id.weibo_content_second)).getText().toString());
		// The original post's repost count went from 0 to 1.
		assertEquals("1", ((TextView) rowView(tab, text).findViewById(R.id.weibo_zhuanfua_num)).getText().toString());
	}
}
