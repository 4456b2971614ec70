/*
 * Lists the comments on one post, fetched from the Weibo comments API, and leads on to writing a
 * comment. onCreate posts IS_LOADING to show the progress bar, copies the post details and token
 * from the intent, and starts NetWork, which requests page 1 of 20 items off the main thread.
 * onPostExecute parses the JSON, hands the new list to CommentListAdapter and posts IS_NORMAL to
 * reveal the list. The comment button and each row's icon both forward the same extras to
 * WeiboPinglunActivity and close this screen.
 */
package com.velmerix.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.bean.WeiboComment;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.sina.Token;
import com.velmerix.news.sina.Utility;
import com.velmerix.news.sina.Weibo;
import com.velmerix.news.sina.WeiboException;
import com.velmerix.news.sina.WeiboParameters;
import com.velmerix.news.utils.Face;
import com.velmerix.news.utils.WeiBoUtils;
import com.velmerix.news.utils.WeiCommentJson;
import com.cnzz.mobile.android.sdk.MobileProbe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboCommentActivity extends Activity implements View.OnClickListener {
	private ListView weibo_pl_list_context;
	private Button back_bt, pl_btn;
	private Intent intent;
	private CommentListAdapter clAdapter;
	/**
	 * getCount and getItem read this field while getView reads wb_list. The two stay in step only
	 * because onPostExecute assigns the same new list to both.
	 */
	private List<WeiboComment> weibo_commentDate = new ArrayList<WeiboComment>();

	private String url = "https://api.weibo.com/2/comments/show.json";
	private String access_token, expires_in;
	public String mid;
	private ProgressBar pb_loading;
	private LinearLayout list_show;
	/**
	 * This is sent as the page parameter, and nothing in this class changes it, so only the first
	 * COUNT comments are requested.
	 */
	private int page = 1;
	private String text, name, nameUrl, weiCome, contentUrl2, intentWeiCome, intentweiBoTime;
	private int weiBoZhuan, weiBoPing, weiBoId;

	/**
	 * COUNT is a page size, while the other constants are message codes for myHandler. The codes
	 * only need to differ from each other, so IS_LOADING sharing 20 with COUNT has no effect.
	 */
	private static final int COUNT = 20;
	private static final int IS_LOADING = 20;
	private static final int IS_NORMAL = 30;
	private static final int REQUEST_IS_NULL = 10;
	private static final int ACCESS_FAIL = 40;
	// 调试log
	public String TAG = "WeiboCommentActivity";

	/**
	 * Each message switches between the progress bar and the list, or shows a toast for an empty
	 * or failed request. Posting here lets the background task report failure without touching
	 * views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_IS_NULL:
				Toast.makeText(getApplicationContext(), R.string.weibo_comment_is_null, 2).show();
				break;

			case IS_LOADING:
				pb_loading.setVisibility(View.VISIBLE);
				list_show.setVisibility(View.GONE);
				break;
			case IS_NORMAL:
				pb_loading.setVisibility(View.GONE);
				list_show.setVisibility(View.VISIBLE);
				break;
			case ACCESS_FAIL:
				Toast.makeText(getApplicationContext(), R.string.weibo_access_error, 2).show();
				break;

			}
			super.handleMessage(msg);
		}
	};
	MainApplication application;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_pl_list);

		back_bt = (Button) findViewById(R.id.weibo_pl_list_back);
		weibo_pl_list_context = (ListView) findViewById(R.id.weibo_pl_list_context);

		pl_btn = (Button) findViewById(R.id.weibo_pl_list_pl_btn);
		pb_loading = (ProgressBar) findViewById(R.id.weibo_pl_list_loading);
		list_show = (LinearLayout) findViewById(R.id.weibo_pl_list_show);
		application = (MainApplication) getApplication();

		Message msg = Message.obtain();
		msg.what = IS_LOADING;
		myHandler.sendMessage(msg);

		intent = getIntent();

		text = intent.getStringExtra("content");
		name = intent.getStringExtra("name");
		nameUrl = intent.getStringExtra("nameUrl");
		weiCome = intent.getStringExtra("weiCome");
		contentUrl2 = intent.getStringExtra("contentUrl2");
		weiBoZhuan = intent.getIntExtra("weiBoZhuan", 0);
		weiBoPing = intent.getIntExtra("weiBoPing", 0);
		weiBoId = intent.getIntExtra("weiBoId", 0);
		access_token = intent.getStringExtra("access_token");
		expires_in = intent.getStringExtra("expires_in");
		mid = intent.getStringExtra("mid");
		intentWeiCome = intent.getStringExtra("weiCome");
		intentweiBoTime = intent.getStringExtra("weiBoTime");

		// The adapter is set up after execute. This works because onPostExecute runs later on the
		// main thread, after onCreate has returned.
		new NetWork().execute("");

		back_bt.setOnClickListener(this);
		pl_btn.setOnClickListener(this);

		clAdapter = new CommentListAdapter(this, weibo_commentDate);
		weibo_pl_list_context.setAdapter(clAdapter);

		MobileProbe.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (application.getFinishExists()) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibo_pl_list_back:
			finish();
			break;

		case R.id.weibo_pl_list_pl_btn:
			// Copies every post detail this screen received, so the comment screen shows the same
			// post; finish drops this list from the back stack.
			Intent commentIntent = new Intent(WeiboCommentActivity.this, WeiboPinglunActivity.class);

			commentIntent.putExtra("content", text);
			commentIntent.putExtra("name", name);
			commentIntent.putExtra("nameUrl", nameUrl);
			commentIntent.putExtra("weiCome", weiCome);
			commentIntent.putExtra("contentUrl2", contentUrl2);
			commentIntent.putExtra("weiBoZhuan", weiBoZhuan);
			commentIntent.putExtra("weiBoPing", weiBoPing);
			commentIntent.putExtra("weiBoId", weiBoId);
			commentIntent.putExtra("access_token", access_token);
			commentIntent.putExtra("expires_in", expires_in);
			commentIntent.putExtra("mid", mid);
			commentIntent.putExtra("weiBoTime", intentweiBoTime);

			startActivity(commentIntent);
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		MobileProbe.onExit(this);
	}

	class CommentListAdapter extends BaseAdapter {

		// 获取表情的各种数据。
		private String[] mSmileyTexts = Face.faceNames;
		/**
		 * getView unboxes each lookup, so every name in mSmileyTexts must be a key here or binding
		 * that row throws.
		 */
		HashMap<String, Integer> mSmileyToRes = Face.getfaces(WeiboCommentActivity.this);

		private Context context;

		private List<WeiboComment> wb_list;

		public List<WeiboComment> getWb_list() {
			return wb_list;
		}

		public void setWb_list(List<WeiboComment> wb_list) {
			this.wb_list = wb_list;
		}

		public CommentListAdapter(Context context, List<WeiboComment> wb_list) {
			this.context = context;
			this.wb_list = wb_list;
		}

		// 生成一个正则表达式，用于对匹配内容进行解析
		private Pattern buildPattern() {
			// Joins every face name into one alternation, quoted so that brackets match literally,
			// then swaps the trailing bar for the closing parenthesis. With names [a] and [b] the
			// result is (\Q[a]\E|\Q[b]\E). An empty array turns the lone opening parenthesis into
			// ), and compiling that throws.
			StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);

			patternString.append('(');
			for (String s : mSmileyTexts) {
				patternString.append(Pattern.quote(s));
				patternString.append('|');
			}
			patternString.replace(patternString.length() - 1, patternString.length(), ")");

			return Pattern.compile(patternString.toString());
		}

		@Override
		public int getCount() {
			return weibo_commentDate.size();
		}

		@Override
		public Object getItem(int position) {
			return weibo_commentDate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused; the holder kept in the tag spares
			// findViewById calls on recycled views.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(getApplicationContext(), R.layout.weibo_pl_item, null);

				holder.uname = (TextView) convertView.findViewById(R.id.weibo_pl_item_username);
				holder.pl_time = (TextView) convertView.findViewById(R.id.weibo_pl_item_time);
				holder.pl_content = (TextView) convertView.findViewById(R.id.weibo_pl_item_content);
				holder.pl_pic = (ImageView) convertView.findViewById(R.id.weibo_pl_item_pl);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.uname.setText(wb_list.get(position).getUser());

			holder.pl_time.setText(WeiBoUtils.formatTime(wb_list.get(position).getCreated_at()));
			SpannableStringBuilder builder = new SpannableStringBuilder(wb_list.get(position).getText());

			// The pattern is rebuilt on every bind. Matching runs over the same text the builder
			// holds, so match offsets index the builder directly.
			Pattern mPattern = buildPattern();
			Matcher matcher = mPattern.matcher(wb_list.get(position).getText());
			// 因为检测是否有表情，所以哪个位置有表情就需把表情插入到哪里
			while (matcher.find()) {
				// Each span covers exactly the matched name, so the image takes its place. Where
				// names overlap at one position, the one listed first in faceNames wins.
				int resId = mSmileyToRes.get(matcher.group());

				// 用表情图片替换对应的文字
				builder.setSpan(new ImageSpan(getApplicationContext(), resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.pl_content.setText(builder);

			// The click ignores position and opens the composer for the post itself, just like the
			// top button.
			holder.pl_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent commentIntent = new Intent(WeiboCommentActivity.this, WeiboPinglunActivity.class);

					commentIntent.putExtra("content", text);
					commentIntent.putExtra("name", name);
					commentIntent.putExtra("nameUrl", nameUrl);
					commentIntent.putExtra("weiCome", weiCome);
					commentIntent.putExtra("contentUrl2", contentUrl2);
					commentIntent.putExtra("weiBoZhuan", weiBoZhuan);
					commentIntent.putExtra("weiBoPing", weiBoPing);
					commentIntent.putExtra("weiBoId", weiBoId);
					commentIntent.putExtra("access_token", access_token);
					commentIntent.putExtra("expires_in", expires_in);
					commentIntent.putExtra("mid", mid);
					commentIntent.putExtra("weiBoTime", intentweiBoTime);

					startActivity(commentIntent);
					finish();
				}
			});

			return convertView;
		}
	}

	static class ViewHolder {
		TextView uname, pl_time, pl_content;
		ImageView pl_pic;
	}

	/**
	 * Fetches the comments for mid. On WeiboException it posts ACCESS_FAIL and returns the default
	 * "0", which onPostExecute still passes to the parser.
	 */
	class NetWork extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String allItemContent = "0";

			WeiboParameters params1 = new WeiboParameters();
			params1.add("access_token", access_token);
			params1.add("id", mid);
			params1.add("count", String.valueOf(COUNT));
			params1.add("page", String.valueOf(page));

			Weibo.getInstance().setupConsumerConfig(access_token, expires_in);

			Token accessToken = new Token(access_token, expires_in);
			try {
				allItemContent = Utility.openUrl(WeiboCommentActivity.this, url, "GET", params1,
						accessToken);
			} catch (final WeiboException e) {
				Message msg = Message.obtain();
				msg.what = ACCESS_FAIL;
				myHandler.sendMessage(msg);
				MobileProbe.onError(WeiboCommentActivity.this, e.toString());
			}
			return allItemContent;
		}

		@Override
		protected void onPostExecute(String allItemContent) {
			super.onPostExecute(allItemContent);
			try {
				// The new list replaces the field and goes to the adapter; an empty list shows a
				// toast but still reveals the list. If parsing or the update throws, the error
				// goes to MobileProbe and IS_NORMAL is never posted, so the progress bar stays up.
				weibo_commentDate = WeiCommentJson.parseJSON(allItemContent);
				if (weibo_commentDate.size() == 0) {
					Message msg = Message.obtain();
					msg.what = REQUEST_IS_NULL;
					myHandler.sendMessage(msg);
				}
				clAdapter.setWb_list(weibo_commentDate);
				Message msg = Message.obtain();
				msg.what = IS_NORMAL;
				myHandler.sendMessage(msg);

				clAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				MobileProbe.onError(WeiboCommentActivity.this, e.toString());
			}
		}
	}
}
