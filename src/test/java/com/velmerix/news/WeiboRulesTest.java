/*
 * Exercises the failure paths of the Weibo client and screens against the same API base that
 * WeiboTest uses. Each test starts from a prepared device with the type "1" rows of the weibo
 * table deleted, so no earlier sign-in carries over. One test sends an unknown token first to the
 * raw client and then to the tab, comment and repost screens, expecting the matching error toasts.
 * Another drives the sign-in dialog through a refused redirect and a failed one. The last sends
 * form and multipart POSTs and a paged GET, and checks what blogErrorCodeHandler returns for
 * success, error JSON and a non-JSON reply.
 */
package com.velmerix.news;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;

import com.velmerix.news.activity.WeiboCommentActivity;
import com.velmerix.news.activity.WeiboTabActivity;
import com.velmerix.news.activity.WeiboZhuanActivity;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.DownPic;
import com.velmerix.news.sina.Token;
import com.velmerix.news.sina.Utility;
import com.velmerix.news.sina.Weibo;
import com.velmerix.news.sina.WeiboException;
import com.velmerix.news.sina.WeiboParameters;
import com.velmerix.news.utils.FileUtil;
import com.velmerix.news.utils.WeiBoUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Rules under the Weibo screens: Weibo error replies, sign-in refusals, the client's GET/POST/multipart, blogErrorCodeHandler. */
@RunWith(RobolectricTestRunner.class)
public class WeiboRulesTest {
	static final String API = WeiboTest.API;
	/**
	 * Opened in setUp on ConSetting.db_save_fullpath; the tests use it to seed the stored sign-in
	 * row and to count it.
	 */
	DbCurDTool db;

	@Before
	public void setUp() {
		Device.prepare();
		db = new DbCurDTool(ConSetting.db_save_fullpath);
		// Removing every type "1" row puts each test in the signed-out state, whatever an earlier
		// test stored.
		db.deleteDBData(ConSetting.weiboinfor, "type=?", new String[] { "1" });
	}

	/**
	 * True only when the latest toast text equals the string resource; with no toast yet,
	 * equals(null) gives false.
	 */
	boolean toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownTokenIsRefused() throws Exception {
		try {
			// The call must throw, and fail() catches the case where it returns normally; the
			// 21332 code and the message come from the server's error reply.
			Utility.openUrl(RuntimeEnvironment.getApplication(), API + "statuses/home_timeline.json", "GET", null,
					new Token("nosuch", "0"));
			fail();
		} catch (WeiboException e) {
			assertEquals(21332, e.getStatusCode());
			assertEquals("invalid_access_token", e.getMessage());
		}
		// Seeding a type "1" row whose wei1 is "nosuch" makes the tab start with the bad token
		// instead of showing sign-in.
		ContentValues cv = new ContentValues();
		cv.put("type", "1");
		cv.put("wei1", "nosuch");
		db.insertDBdata(ConSetting.weiboinfor, cv);
		Robolectric.buildActivity(WeiboTabActivity.class).setup();
		// The timeline load has not finished when setup returns, so the access-error toast is
		// polled for up to 10000 ms.
		assertTrue(Device.waitFor(() -> toast(R.string.weibo_access_error), 10000));
		// The same intent, carrying access_token and mid, feeds both the comment list and the
		// repost screen.
		Intent post = new Intent().putExtra("access_token", "nosuch").putExtra("mid", "3501");
		// The tab already showed the same text, so the toast is cleared first; otherwise the next
		// wait would pass at once.
		ShadowToast.reset();
		Robolectric.buildActivity(WeiboCommentActivity.class, post).setup();
		assertTrue(Device.waitFor(() -> toast(R.string.weibo_access_error), 10000));
		Activity zf = Robolectric.buildActivity(WeiboZhuanActivity.class, post).setup().get();
		((EditText) zf.findViewById(R.id.weibo_zf_edit_content)).setText("转发");
		// The repost text is non-empty, so the failure toast comes from the refused token and not
		// from an input check.
		zf.findViewById(R.id.weib_zhuan).performClick();
		assertTrue(Device.waitFor(() -> toast(R.string.weibo_zhuanfa_failed), 10000));
	}

	@Test
	public void signInRefusedOrFailed() throws Exception {
		Activity tab = Robolectric.buildActivity(WeiboTabActivity.class).setup().get();
		tab.findViewById(R.id.weibomain).performClick();
		// Clicking weibomain opened this AuthDialog; handleUrl is then driven directly with URLs.
		Weibo.AuthDialog d = (Weibo.AuthDialog) ShadowDialog.getLatestDialog();
		// A URL that is not the redirect is not handled (false); a redirect URL is handled (true).
		assertFalse(d.handleUrl(Weibo.URL_OAUTH2_AUTHORIZE + "?action=login"));
		assertTrue(d.handleUrl(Weibo.REDIRECT_URL + "#error=access_denied&error_code=21330"));
		// access_denied in the fragment closes the dialog without any toast, so a cancelled
		// sign-in stays silent.
		assertFalse(d.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.weibomain).performClick();
		((Weibo.AuthDialog) ShadowDialog.getLatestDialog()).handleUrl(Weibo.REDIRECT_URL + "?error=invalid_client&error_code=21323");
		// An invalid_client error in the query, unlike access_denied, does raise the access-error
		// toast.
		assertTrue(toast(R.string.weibo_access_error));
		// Neither refusal stored a sign-in row, and the sign-in button is still there.
		assertEquals(0, db.getCount("select count(*) from " + ConSetting.weiboinfor + " where type=?", new String[] { "1" }));
		assertNotNull(tab.findViewById(R.id.weibomain));
	}

	@Test
	public void clientPathsAndErrorCodes() throws Exception {
		Token token = new Token(WeiboTest.redirect("news"));
		// Ampersand, spaces and non-ASCII text, made unique by the time, must come back unchanged,
		// which shows the form encoding survives the round trip.
		String text = "表单 & 编码 " + System.currentTimeMillis();
		WeiboParameters p = new WeiboParameters();
		p.add("status", text);
		String reply = Utility.openUrl(RuntimeEnvironment.getApplication(), API + "statuses/update.json", "POST", p, token);
		// blogErrorCodeHandler returns the empty string for a successful reply.
		assertEquals("", WeiBoUtils.blogErrorCodeHandler(reply));
		assertEquals(text, new JSONObject(reply).getString("text"));
		String pic = "http://ww1.sinaimg.cn/50/1003.jpg";
		// The picture is downloaded to the local file for its URL; those bytes are read before the
		// multipart upload.
		new DownPic(pic).downLoadPic();
		byte[] bytes = Files.readAllBytes(FileUtil.getFile(pic).toPath());
		reply = Utility.openUrl(RuntimeEnvironment.getApplication(), API + "statuses/upload.json", "POST", p,
				FileUtil.getFile(pic).getPath(), token);
		assertEquals("", WeiBoUtils.blogErrorCodeHandler(reply));
		// The server's original_pic must serve exactly the bytes that were uploaded.
		try (InputStream in = new URL(new JSONObject(reply).getString("original_pic")).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
		WeiboParameters q = new WeiboParameters();
		q.add("count", "1");
		q.add("page", "1");
		reply = Weibo.getInstance().request(RuntimeEnvironment.getApplication(), API + "statuses/home_timeline.json", q, "GET", token);
		// count=1 and page=1 yield exactly one status, which shows the GET parameters reach the
		// server.
		assertEquals(1, new JSONObject(reply).getJSONArray("statuses").length());
		String error = WeiBoUtils.blogErrorCodeHandler("{\"error\":\"target weibo does not exist!\",\"error_code\":20101}");
		// For error JSON the returned message carries both the code and the error text.
		assertTrue(error, error.contains("20101") && error.contains("target weibo does not exist!"));
		// A reply that is not JSON still gives a non-empty message.
		assertFalse(WeiBoUtils.blogErrorCodeHandler("0").isEmpty());
	}
}
