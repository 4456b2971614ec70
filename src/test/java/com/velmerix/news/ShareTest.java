/*
 * Drives ShareCenterActivity for the three share targets, using the intents the picture detail
 * screen would send. open() starts the screen and waits until PIC has been fetched to a local
 * file. signIn() plays out the sign-in dialog for a target with no stored token: it asks the
 * sign-in page for its redirect and hands it to the dialog's WebViewClient. It then returns the
 * access token taken from that redirect. Each test deletes the stored token for its target first,
 * checks that signIn saved it in weiboinfor, and then finds the post by its unique text in the
 * target's list.
 */
package com.velmerix.news;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velmerix.news.activity.ShareCenterActivity;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.utils.FileUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a picture to Sina, Tencent and Renren (sign-in first), the 140 limit, empty text. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Serves as the imageUrl in each share intent. open() waits for its local copy, and the
	 * Tencent and Renren checks compare uploaded sizes against that copy's length.
	 */
	static final String PIC = "http://img1.example/p/100001_2.jpg";
	DbCurDTool db;

	@Before
	public void setUp() {
		Device.prepare();
		db = new DbCurDTool(ConSetting.db_save_fullpath);
	}

	@Test
	public void sinaSignsInThenUploads() throws Exception {
		// Type 1 is the Sina row. Removing it forces the sign-in path.
		db.deleteDBData(ConSetting.weiboinfor, "type=?", new String[] { "1" });
		// nanoTime makes the text unique, so withText finds this run's status and no earlier one.
		String content = "分享:图集 " + System.nanoTime() + "   " + PIC;
		// as PicDetailActivity's share_to_sina builds it
		ShareCenterActivity s = open(new Intent().putExtra("content", content).putExtra("flags", 1).putExtra("imageUrl", PIC));
		// The counter shows the characters left out of 140. For example, a content of 60
		// characters shows "80".
		assertEquals("" + (140 - content.length()), text(s, R.id.countnum_share));
		String token = signIn(s, R.string.sina_need_token, "&userid=reader&passwd=123456");
		assertEquals(token, storedToken(1));
		// The status must appear in the timeline under the token signIn returned. A thumbnail_pic
		// field shows that the picture was uploaded with the text.
		JSONObject status = withText(new JSONObject(get("https://api.weibo.com/2/statuses/home_timeline.json?access_token="
				+ token)).getJSONArray("statuses"), content);
		assertTrue(status.has("thumbnail_pic"));
		// Sending the same share again right away gives the share_again toast.
		s.findViewById(R.id.btnSend).performClick();
		assertEquals(s.getString(R.string.share_again), ShadowToast.getTextOfLatestToast());

		// the stored token is used; over 140 characters is cut, empty text is refused by Sina
		ShareCenterActivity again = open(new Intent().putExtra("content", "").putExtra("flags", 1).putExtra("imageUrl", PIC));
		// The stored token is found, so the button offers unbinding instead of sign-in.
		assertEquals(s.getString(R.string.unbind), text(again, R.id.bandaccout_share));
		EditText edit = again.findViewById(R.id.editarea_share);
		// The field keeps only 140 of the 150 characters, and the counter drops to 0.
		edit.setText("长".repeat(150));
		assertEquals(140, edit.length());
		assertEquals("0", text(again, R.id.countnum_share));
		edit.setText("");
		assertEquals("140", text(again, R.id.countnum_share));
		again.findViewById(R.id.btnSend).performClick();
		// An empty text is sent with the stored token. The failure toast comes back within 10
		// seconds.
		assertTrue(Device.waitFor(() -> s.getString(R.string.share_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void tencentAndRenrenSignInThenPost() throws Exception {
		String[] lists = { "https://open.t.qq.com/api/t/list", "https://api.renren.com/v2/photo/list" };
		// flags 2 is Tencent and 3 is Renren. lists[flags - 2] picks the matching post list, and
		// the flags value is also the weiboinfor type.
		for (int flags = 2; flags <= 3; flags++) {
			db.deleteDBData(ConSetting.weiboinfor, "type=?", new String[] { "" + flags });
			String text = "分享晴川阅图 " + System.nanoTime();
			// as PicDetailActivity's share_to_tencent / share_to_renren build it
			Intent i = flags == 2 ? new Intent().putExtra("flags", 2).putExtra("localurl", PIC).putExtra("picortxt", "pic")
					.putExtra("Firsturl", PIC).putExtra("Firsttitle", text)
					: new Intent().putExtra("content", text).putExtra("flags", 3).putExtra("imageUrl", PIC);
			ShareCenterActivity s = open(i);
			// Tencent's form sends only a user id. Sina's sends a user id and a password.
			String token = signIn(s, flags == 2 ? R.string.tencent_need_token : R.string.renren_need_token, "&userid=alice");
			assertEquals(token, storedToken(flags));
			JSONObject post = withText(new JSONArray(get(lists[flags - 2])), text);
			// The uploaded picture's pic_size must equal the byte length of the locally downloaded
			// PIC.
			assertEquals(FileUtil.getFile(PIC).length(), post.getLong("pic_size"));
		}
	}

	static ShareCenterActivity open(Intent intent) {
		// Waits up to 10 seconds after start for the screen to save PIC locally, so later size
		// checks have a file.
		ShareCenterActivity s = PicturesTest.start(ShareCenterActivity.class, intent);
		assertTrue(Device.waitFor(() -> FileUtil.getFile(PIC).exists(), 10000));
		return s;
	}

	/** Send without a token: the toast, then the sign-in page answered as its form does; gives the token. */
	static String signIn(ShareCenterActivity s, int needToken, String form) throws Exception {
		// Before sign-in, the button text is the target's need-token message. The click shows the
		// same text as a toast and opens the sign-in dialog.
		assertEquals(s.getString(needToken), text(s, R.id.bandaccout_share));
		s.findViewById(R.id.btnSend).performClick();
		assertEquals(s.getString(needToken), ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = find(dialog.getWindow().getDecorView());
		// Appends action=login and the form fields to the URL the dialog's WebView last loaded.
		// This answers the sign-in page the way its form would.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&action=login" + form).openConnection();
		// Redirects are not followed, so the Location header holds the callback URL with the
		// token.
		c.setInstanceFollowRedirects(false);
		String redirect = c.getHeaderField("Location");
		// The WebViewClient must take over this callback URL, returning true and closing the
		// dialog. After that, the share itself succeeds.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		assertFalse(dialog.isShowing());
		assertTrue(Device.waitFor(() -> s.getString(R.string.share_succeed).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Keeps only the access_token value. For example, "...access_token=abc&expires_in=60"
		// gives "abc", and the value runs to the next & or the end.
		return redirect.replaceAll(".*access_token=([^&]*).*", "$1");
	}

	static JSONObject withText(JSONArray a, String text) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			// optString gives "" for an entry without text, so such entries never match and never
			// throw.
			if (text.equals(a.getJSONObject(i).optString("text"))) {
				return a.getJSONObject(i);
			}
		}
		throw new AssertionError("not posted: " + text);
	}

	/**
	 * Searches depth first and returns the first WebView found, or null when the tree has none.
	 * The loop only runs for ViewGroups.
	 */
	static WebView find(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	String storedToken(int type) {
		// Returns wei1 from the first row of the given type, or null when no token is stored.
		Cursor c = db.queryDBdata("select wei1 from weiboinfor where type=?", new String[] { "" + type });
		String token = c.moveToNext() ? c.getString(0) : null;
		c.close();
		return token;
	}

	static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	static String text(ShareCenterActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}
}
