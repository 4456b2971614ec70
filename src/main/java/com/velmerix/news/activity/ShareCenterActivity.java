/*
 * Composes and posts a share to one of three services, selected by the "flags" extra, which
 * defaults to SINA. onCreate reads the text and image from the intent, using different extra names
 * for TENCENT, and loads any token stored for that type in the weiboinfor table. Send needs a
 * token; without one it starts login. Every successful login goes through saveToken, which stores
 * the token and starts ShareTask at once. ShareTask posts through Utility.openUrl, and a
 * successful post sets shared, which blocks further sends on this screen.
 */
package com.velmerix.news.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.sina.DialogError;
import com.velmerix.news.sina.Token;
import com.velmerix.news.sina.Utility;
import com.velmerix.news.sina.Weibo;
import com.velmerix.news.sina.WeiboDialogListener;
import com.velmerix.news.sina.WeiboException;
import com.velmerix.news.sina.WeiboParameters;
import com.velmerix.news.utils.FileUtil;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;

import java.io.File;
import java.net.URLEncoder;

/**
 * 分享到新浪微博(1)、腾讯微博(2)、人人网(3); token 存在 weiboinfor 表中, type 为对应的数字
 */
public class ShareCenterActivity extends Activity implements View.OnClickListener {
	public static final String SINA_UPDATE_URL = "https://api.weibo.com/2/statuses/update.json";
	public static final String SINA_UPLOAD_URL = "https://api.weibo.com/2/statuses/upload.json";
	public static final String TENCENT_APP_KEY = "801102571";
	public static final String TENCENT_AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
	public static final String TENCENT_REDIRECT_URL = "https://open.t.qq.com/cgi-bin/oauth2/success.html";
	public static final String TENCENT_ADD_PIC_URL = "https://open.t.qq.com/api/t/add_pic";
	public static final String RENREN_APP_KEY = "189203";
	public static final String RENREN_AUTHORIZE_URL = "https://graph.renren.com/oauth/authorize";
	public static final String RENREN_REDIRECT_URL = "https://graph.renren.com/oauth/login_success.html";
	public static final String RENREN_UPLOAD_URL = "https://api.renren.com/v2/photo/upload";
	/**
	 * These values double as the type column in weiboinfor, so SINA's row is the same type "1" row
	 * that the timeline screen reads and writes.
	 */
	private static final int SINA = 1;
	private static final int TENCENT = 2;
	private static final int MAX_LENGTH = 140;
	/**
	 * Any flags value other than SINA or TENCENT takes the third branch everywhere: label, title,
	 * login URL and share URL. For example, 3 selects renren.
	 */
	int flags, needToken;
	String imageUrl, localurl, picortxt;
	/**
	 * A null access_token means unbound; it decides the bind label, whether send is allowed and
	 * what the bind button does.
	 */
	String access_token = null, expires_in = null;
	/**
	 * Set from ShareTask's result. A failed post leaves it false so the user can try again; a
	 * success blocks repeat sends.
	 */
	boolean shared = false;
	DbCurDTool dbCurTool;
	EditText editarea;
	TextView countnum, bandaccout;
	Dialog loginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharetoothers);
		dbCurTool = new DbCurDTool(ConSetting.db_save_fullpath);
		Intent intent = getIntent();
		flags = intent.getIntExtra("flags", SINA);
		needToken = flags == SINA ? R.string.sina_need_token
				: flags == TENCENT ? R.string.tencent_need_token : R.string.renren_need_token;
		String content;
		// 腾讯分享传的是 Firsttitle、Firsturl、localurl、picortxt
		if (flags == TENCENT) {
			content = intent.getStringExtra("Firsttitle");
			imageUrl = intent.getStringExtra("Firsturl");
			localurl = intent.getStringExtra("localurl");
			picortxt = intent.getStringExtra("picortxt");
		} else {
			content = intent.getStringExtra("content");
			// Outside TENCENT the same address serves for the preview image and for the local file
			// lookup in ShareTask, and the share is always treated as a picture.
			imageUrl = localurl = intent.getStringExtra("imageUrl");
			picortxt = "pic";
		}

		((TextView) findViewById(R.id.toptext_sharetother)).setText(flags == SINA ? R.string.share_to_sina
				: flags == TENCENT ? R.string.share_to_tencent : R.string.share_to_renren);
		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);
		bandaccout = (TextView) findViewById(R.id.bandaccout_share);
		bandaccout.setOnClickListener(this);
		countnum = (TextView) findViewById(R.id.countnum_share);
		editarea = (EditText) findViewById(R.id.editarea_share);
		editarea.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
		// Registered before the initial setText so the remaining-count label is updated for the
		// prefilled text too; 30 characters show 110.
		editarea.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				countnum.setText("" + (MAX_LENGTH - s.length()));
			}
		});
		editarea.setText(content);
		if ("pic".equals(picortxt) && imageUrl != null) {
			new ImageWork(ImageCache.getInstance(), this).loadImage(imageUrl, (ImageView) findViewById(R.id.img));
		}

		// Only the first matching row is read; saveToken deletes before inserting, so this code
		// keeps at most one row per type.
		Cursor cursor = dbCurTool.queryDBdata("select * from " + ConSetting.weiboinfor + " where type=?",
				new String[] { "" + flags });
		if (cursor.moveToNext()) {
			access_token = cursor.getString(cursor.getColumnIndex("wei1"));
			expires_in = cursor.getString(cursor.getColumnIndex("wei2"));
		}
		cursor.close();
		showBand();
	}

	/** 已绑定时显示"解除绑定", 未绑定时提示先登录 */
	private void showBand() {
		bandaccout.setText(access_token != null ? R.string.unbind : needToken);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClose:
			finish();
			break;
		case R.id.bandaccout_share:
			if (access_token != null) {
				// Unbinding removes the stored row and clears the in-memory token, so the next
				// send goes through login again.
				dbCurTool.deleteDBData(ConSetting.weiboinfor, "type=?", new String[] { "" + flags });
				access_token = null;
				showBand();
			} else {
				login();
			}
			break;
		case R.id.btnSend:
			if (shared) {
				Toast.makeText(this, R.string.share_again, Toast.LENGTH_SHORT).show();
			} else if (access_token == null) {
				Toast.makeText(this, needToken, Toast.LENGTH_SHORT).show();
				login();
			} else {
				new ShareTask().execute();
			}
			break;
		// This view lives in the login dialog, and its listener is only attached inside login, so
		// this case fires only after loginDialog exists.
		case R.id.tencentshouquan_back:
			loginDialog.dismiss();
			break;
		}
	}

	/** 登录: 新浪用 Weibo.authorize, 腾讯和人人用 tencentshouquan 页面的 WebView; 成功后保存 token 并分享 */
	private void login() {
		if (flags == SINA) {
			Weibo.getInstance().authorize(this, new WeiboDialogListener() {
				public void onComplete(Bundle values) {
					saveToken(values.getString("access_token"), values.getString("expires_in"),
							values.getString("uid"));
				}

				public void onError(DialogError e) {
					Toast.makeText(ShareCenterActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
				}

				public void onCancel() {
				}

				public void onWeiboException(WeiboException e) {
					Toast.makeText(ShareCenterActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// Non-SINA services sign in in a full-screen dialog WebView, using an authorize URL with
		// response_type=token. The token therefore arrives in the redirect address rather than
		// through a separate request.
		final String redirect = flags == TENCENT ? TENCENT_REDIRECT_URL : RENREN_REDIRECT_URL;
		loginDialog = new Dialog(this, R.style.fullscreen_dialog);
		loginDialog.setContentView(R.layout.tencentshouquan);
		loginDialog.findViewById(R.id.tencentshouquan_back).setOnClickListener(this);
		WebView webView = (WebView) loginDialog.findViewById(R.id.sharetencent_webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both callbacks check for the redirect. Whichever sees it first dismisses the
				// dialog, and the isShowing test then makes the other return false, so the token
				// is saved once.
				return handleRedirect(url, redirect);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!handleRedirect(url, redirect)) {
					super.onPageStarted(view, url, favicon);
				}
			}
		});
		webView.loadUrl((flags == TENCENT ? TENCENT_AUTHORIZE_URL + "?client_id=" + TENCENT_APP_KEY
				: RENREN_AUTHORIZE_URL + "?client_id=" + RENREN_APP_KEY)
				+ "&response_type=token&redirect_uri=" + URLEncoder.encode(redirect));
		loginDialog.show();
	}

	/** 跳转到回调地址时从 #access_token=..&expires_in=..&openid=.. 取出 token */
	private boolean handleRedirect(String url, String redirect) {
		// Pages other than the redirect, or a dialog already closed, are left to the WebView to
		// load normally.
		if (!url.startsWith(redirect) || !loginDialog.isShowing()) {
			return false;
		}
		loginDialog.dismiss();
		Token token = new Token(url);
		// Token parses the redirect address; a missing token shows the failure toast and nothing
		// is stored.
		if (token.getToken() == null) {
			Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
		} else {
			saveToken(token.getToken(), token.getExpiresIn(), null);
		}
		// Returning true consumes the redirect, so the WebView never tries to load the callback
		// page itself.
		return true;
	}

	/**
	 * Replaces any stored row for this type (the uid is null for non-SINA logins) and then starts
	 * a share at once. A login started from the bind button therefore also posts the current text.
	 */
	private void saveToken(String token, String expires, String uid) {
		access_token = token;
		expires_in = expires;
		dbCurTool.deleteDBData(ConSetting.weiboinfor, "type=?", new String[] { "" + flags });
		ContentValues cv = new ContentValues();
		cv.put("type", "" + flags);
		cv.put("wei1", token);
		cv.put("wei2", expires);
		cv.put("wei3", uid);
		dbCurTool.insertDBdata(ConSetting.weiboinfor, cv);
		showBand();
		new ShareTask().execute();
	}

	/** 发送文字和图片(缓存文件存在时) */
	class ShareTask extends AsyncTask<Void, Void, Boolean> {
		String text;

		@Override
		protected void onPreExecute() {
			// The text is read here on the UI thread, because doInBackground must not touch the
			// EditText.
			text = editarea.getText().toString();
			Toast.makeText(ShareCenterActivity.this, R.string.wait, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			// A picture is attached only for picture shares whose local file exists; otherwise pic
			// stays null.
			File file = "pic".equals(picortxt) && localurl != null ? FileUtil.getFile(localurl) : null;
			String pic = file != null && file.exists() ? file.getPath() : null;
			String url;
			WeiboParameters params = new WeiboParameters();
			params.add("access_token", access_token);
			if (flags == SINA) {
				params.add("status", text);
				// SINA switches to the upload endpoint only when a picture file is present; the
				// other two services always use their picture endpoints, even when pic is null.
				url = pic == null ? SINA_UPDATE_URL : SINA_UPLOAD_URL;
			} else if (flags == TENCENT) {
				params.add("content", text);
				url = TENCENT_ADD_PIC_URL;
			} else {
				params.add("description", text);
				url = RENREN_UPLOAD_URL;
			}
			try {
				// Any WeiboException from the request counts as a failed share; returning normally
				// counts as success.
				Utility.openUrl(ShareCenterActivity.this, url, "POST", params, pic,
						new Token(access_token, expires_in));
				return true;
			} catch (WeiboException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			shared = result;
			Toast.makeText(ShareCenterActivity.this, result ? R.string.share_succeed : R.string.share_failed,
					Toast.LENGTH_SHORT).show();
		}
	}
}
