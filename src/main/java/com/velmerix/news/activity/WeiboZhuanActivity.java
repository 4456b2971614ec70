/*
 * Lets the user repost a Weibo status with added text. onCreate reads the signed-in account's id
 * from the local weiboinfor table and the status details, token and mid from the launching Intent,
 * then caps the editor at 140 characters with a live remaining count. The bottom bar switches
 * among a topic list, an @-follower list and an emoticon grid; the two lists load once through
 * AsyncTasks, and a pick from any panel goes through setEditText, which inserts text at the cursor
 * and draws emoticon codes as images. Sending starts ZhuanFaNetTask and closes the screen, and the
 * background tasks report outcomes by posting codes to myHandler, which turns each code into a
 * Toast.
 */
package com.velmerix.news.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.adapter.FaceAdapter;
import com.velmerix.news.adapter.WeiBoItemAdapter;
import com.velmerix.news.adapter.WeiBoItemFriendAdapter;
import com.velmerix.news.bean.WeiBoIFriend;
import com.velmerix.news.bean.WeiBoItem;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.sina.Token;
import com.velmerix.news.sina.Utility;
import com.velmerix.news.sina.Weibo;
import com.velmerix.news.sina.WeiboException;
import com.velmerix.news.sina.WeiboParameters;
import com.velmerix.news.utils.Face;
import com.velmerix.news.utils.WeiBoDetailFriendJson;
import com.velmerix.news.utils.WeiBoItemJson;
import com.velmerix.news.utils.WeiBoUtils;
import com.cnzz.mobile.android.sdk.MobileProbe;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboZhuanActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message.what codes shared by the tasks and myHandler; handleMessage maps each one to a
	 * single Toast string.
	 */
	private static final int ZHUAN_SUCCESS = 10;
	private static final int ZHUAN_FAIL = 20;
	private static final int CONTEXT_IS_NULL = 30;
	private static final int SERVER_IS_BUSY = 40;
	private static final int NO_FANBOY = 50;
	private Button bckBtn;
	private Button weiBoZhuan;
	private LinearLayout bottom_bars;
	private ImageView bottom_zhuanti;
	private ImageView bottom_aita;
	private RelativeLayout bottom_biaoqing;
	private RelativeLayout bottom_keyboard;
	private DbCurDTool dbCurTool;
	private Cursor cursor;
	private String userId;
	private EditText weiBoTitle;
	private TextView weibo_num;
	private LinearLayout huati_layout;
	private ListView huati_list;
	private LinearLayout aita_layout;
	private ListView aita_list;
	private GridView face_list;
	private WeiBoItemAdapter zhuantiAdapter;
	private WeiBoItemFriendAdapter aitiAdapter;
	/**
	 * Static, so the token, expiry and mid read in onCreate are shared by all instances and read
	 * by the inner tasks; each new launch overwrites them.
	 */
	static String access_token = null;
	static String expires_in = null;
	private TextView textNum;
	private ImageView textDelete;
	private ImageView isComment;
	static String mid = null;
	int weiBoId = 0;
	private String intentTime, intentWeiCome, intentweiBoTime;
	String tag = "WeiboZhuanActivity";

	MainApplication application;

	/**
	 * Limit enforced by the TextWatcher; the send button relies on the counter reading exactly
	 * this value when the editor is empty.
	 */
	private static int MAX_LENGTH = 140;

	/**
	 * Replaced wholesale by ZhuanTiNetTask and FriendNetTask; the item click handlers read from
	 * them by list position.
	 */
	List<WeiBoItem> itemlist = new ArrayList<WeiBoItem>();
	List<WeiBoIFriend> friendlist = new ArrayList<WeiBoIFriend>();
	String name = null;
	String nameUrl = null;
	String weiCome = null;
	String contentUrl2 = null;
	String text = null;
	int intentWeiBoZhuan = 0;
	int weiBoPing = 0;
	/**
	 * The emoticon grid is built from this same array, so a grid position indexes it directly;
	 * mSmileyToRes maps each code to the drawable used for its ImageSpan.
	 */
	private String[] mSmileyTexts=Face.faceNames;
    private HashMap<String, Integer> mSmileyToRes=Face.getfaces(this);
	/**
	 * Only parity matters: even shows blog52x and sends is_comment 0, odd shows blog62x and sends
	 * is_comment 3.
	 */
	private int isCommentCount=0;
	/**
	 * Created on the main thread, so it handles messages there; doInBackground code posts codes
	 * here instead of calling Toast from a worker thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ZHUAN_SUCCESS:
				Toast.makeText(getApplicationContext(), R.string.weibo_zhuanfa_success, Toast.LENGTH_LONG)
						.show();
				break;
			case ZHUAN_FAIL:
				Toast.makeText(getApplicationContext(), R.string.weibo_zhuanfa_failed, Toast.LENGTH_LONG)
						.show();
				break;
			case CONTEXT_IS_NULL:
				Toast.makeText(getApplicationContext(), R.string.weibo_input_empty, Toast.LENGTH_LONG)
						.show();
				break;
			case SERVER_IS_BUSY:
				Toast.makeText(getApplicationContext(), R.string.weibo_access_error, Toast.LENGTH_LONG).show();
				break;
			case NO_FANBOY:
				Toast.makeText(getApplicationContext(), R.string.weibo_no_fans, Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_zhuanfa);
		application = (MainApplication) getApplication();
		// findView must run before setListener and before the TextWatcher is attached below,
		// because both use the views it looks up.
		findView();
		setListener();
		// Takes the wei3 column of the first row with type 1 as userId, later sent as uid by
		// FriendNetTask; with no matching row, userId stays null.
		dbCurTool = new DbCurDTool(ConSetting.db_save_fullpath);
		String sql = "select * from " + ConSetting.weiboinfor
				+ " where type=?";
		cursor = dbCurTool.queryDBdata(sql, new String[] { "1" });
		if (cursor.moveToNext()) {
			userId = cursor.getString(cursor.getColumnIndex("wei3"));
		}
		cursor.close();

		Intent intent = getIntent();
		text = intent.getStringExtra("content");
		name = intent.getStringExtra("name");
		nameUrl = intent.getStringExtra("nameUrl");
		weiCome = intent.getStringExtra("weiCome");
		contentUrl2 = intent.getStringExtra("contentUrl2");
		intentWeiBoZhuan = intent.getIntExtra("weiBoZhuan", 0);
		weiBoPing = intent.getIntExtra("weiBoPing", 0);
		weiBoId = intent.getIntExtra("weiBoId", 0);
		access_token = intent.getStringExtra("access_token");
		expires_in = intent.getStringExtra("expires_in");
		mid = intent.getStringExtra("mid");
		intentTime = intent.getStringExtra("weiBoTime");
		intentWeiCome = intent.getStringExtra("weiCome");
		intentweiBoTime = intent.getStringExtra("weiBoTime");

		weiBoTitle.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				int num = s.toString().length();
				// Trims anything past 140 characters: pasting 7 characters into a 138-character
				// text gives 145, so indices 140 to 144 are deleted and the cursor is moved to the
				// end. setText re-enters this watcher, which then sees 140 and sets the counter to
				// 0.
				if (num > MAX_LENGTH) {
					s.delete(MAX_LENGTH, s.toString().length());
					weiBoTitle.setText(s);
					weiBoTitle.setSelection(weiBoTitle.getText().length());
				} else {
					// The counter text is the only emptiness signal the send button reads: "140"
					// means zero characters.
					textNum.setText("" + (MAX_LENGTH - num));
				}
			}
		});
		// MobileProbe is notified here and in onResume, onPause, onDestroy and the tasks' error
		// paths.
		MobileProbe.onCreate(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// If the application-wide finish flag is set when this screen starts, it closes itself
		// instead of showing.
		if (application.getFinishExists()) {
			finish();
		}
	}
	private void findView() {
		weiBoZhuan = (Button) findViewById(R.id.weib_zhuan);
		bckBtn = (Button) findViewById(R.id.come_back_weibo);
		weiBoTitle = (EditText) findViewById(R.id.weibo_zf_edit_content);
		bottom_bars = (LinearLayout) findViewById(R.id.weibo_zf_bottom_bars);
		bottom_zhuanti = (ImageView) findViewById(R.id.weibo_zf_bottom_zhuanti);
		bottom_aita = (ImageView) findViewById(R.id.weibo_zf_bottom_aita);
		bottom_biaoqing = (RelativeLayout) findViewById(R.id.weibo_zf_bottom_biaoqing);
		bottom_keyboard = (RelativeLayout) findViewById(R.id.weibo_zf_bottom_keyboard);

		huati_layout = (LinearLayout)findViewById(R.id.weibo_zf_huati_layout);
		huati_list = (ListView)findViewById(R.id.weibo_zf_huati);
		aita_layout = (LinearLayout)findViewById(R.id.weibo_zf_aita_layout);
		aita_list = (ListView)findViewById(R.id.weibo_zf_aita);
		face_list = (GridView) findViewById(R.id.weibo_zf_face);
		textNum = (TextView) findViewById(R.id.weibo_num);
		textDelete = (ImageView) findViewById(R.id.weibo_shanchu);
		isComment = (ImageView) findViewById(R.id.weibo_zf_comment);
		// isCommentCount is still 0 here, so the icon starts in the even state, matching
		// is_comment 0.
		if (isCommentCount % 2 == 0) {
			isComment.setImageDrawable(getResources().getDrawable(R.drawable.blog52x));
		} else {
			isComment.setImageDrawable(getResources().getDrawable(R.drawable.blog62x));
		}
	}
	/**
	 * Every listener is this activity, so all taps are routed through the single switch in
	 * onClick.
	 */
	private void setListener() {
	    weiBoTitle.setOnClickListener(this);
	    bottom_zhuanti.setOnClickListener(this);
		bottom_aita.setOnClickListener(this);
		bottom_biaoqing.setOnClickListener(this);
		bottom_keyboard.setOnClickListener(this);
		weiBoZhuan.setOnClickListener(this);
		bckBtn.setOnClickListener(this);
		textDelete.setOnClickListener(this);
		isComment.setOnClickListener(this);

	}
	/**
	 * 构建表情的正则表达
	 */
    private Pattern buildPattern() {
        // Builds one regex alternation of all emoticon codes, each quoted so characters with regex
        // meaning match literally; codes A and B give (\QA\E|\QB\E|, then the last '|' is replaced
        // by ')'.
        StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);
        patternString.append('(');
        for (String s : mSmileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }
    /**
     * 文本中添加某个字符串  文本、表情、@、＃都是调用此函数
     * @param insertValue 即要插入的字符串
     */
    private void setEditText(String insertValue){
    	// Inserts at the cursor through the live Editable, so the TextWatcher's 140 limit applies
    	// to the insertion as well.
    	Editable getEtContent = weiBoTitle.getText();
    	int selectionStart = weiBoTitle.getSelectionStart();
    	int startLen = getEtContent.length();
    	getEtContent = getEtContent.insert(selectionStart, insertValue);

    	// Spans are rebuilt over the whole text, not just the insertion, so emoticons typed
    	// earlier keep their images after setText replaces the content.
    	SpannableStringBuilder builder = new SpannableStringBuilder
    			(getEtContent);
    	 Pattern mPattern =buildPattern();
    	 Matcher matcher = mPattern.matcher(getEtContent);
    	 while (matcher.find()) {
    		 // Each match comes from mSmileyTexts, so this lookup relies on every code having an
    		 // entry in mSmileyToRes before the Integer is unboxed.
    		 int resId = mSmileyToRes.get(matcher.group());
    		 builder.setSpan(new ImageSpan(getApplicationContext(), resId),
    				 matcher.start(), matcher.end(),
    				 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	 }
    	 // ImageSpan draws the drawable over the matched characters, which still count toward the
    	 // 140-character limit.
    	 weiBoTitle.setText(builder);
    	 // endLen is how much the text grew: inserting "#news#" (6 characters) at position 3 of a
    	 // 10-character text gives 16 - 10 = 6, so the cursor lands at 9, right after the
    	 // insertion.
    	 int endLen = builder.length() - startLen;
    	 weiBoTitle.setSelection(selectionStart + endLen);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.come_back_weibo:
			// The keyboard is hidden before the exit dialog so it does not cover it.
			InputMethodManager imm_back = (InputMethodManager) v.getContext().
				getSystemService(v.getContext().INPUT_METHOD_SERVICE);
			imm_back.hideSoftInputFromWindow(weiBoTitle.getWindowToken(),0);
			showBackDialog();
			break;
		case R.id.weibo_shanchu:
			// Clearing asks for confirmation and only when there is text; the positive button
			// empties the editor, which resets the counter to 140 through the watcher.
			if(weiBoTitle.getText().length() != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.weibo_dialog_title1).setMessage(R.string.weibo_dialog_message);
				builder.setPositiveButton(R.string.weibo_dialog_yes, new DialogInterface.OnClickListener(){  
					@Override
					public void onClick(DialogInterface dialog, int id) {
						weiBoTitle.setText("");
						dialog.cancel();
					}
				});  
				builder.setNegativeButton(R.string.weibo_dialog_cancle, new DialogInterface.OnClickListener(){  
					@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
				});
				builder.show();			
			}
			break;
		    //点击发送按钮
		case R.id.weib_zhuan:
				//剩余字数为140时表示内容为空
				if("140".equals(textNum.getText().toString())) {
					// Compares the counter string, so whitespace-only text counts as content and
					// is sent.
					Message msg = Message.obtain();
					msg.what = CONTEXT_IS_NULL;
					myHandler.sendMessage(msg);
				} else {
					// The task reads weiBoTitle and isCommentCount in doInBackground and reports
					// through myHandler; nothing here cancels it when finish() runs below.
					new ZhuanFaNetTask().execute("");
					Intent tabIntent = new Intent(this, WeiBoNextActivity.class);
					InputMethodManager imm_zhuan = (InputMethodManager) v.getContext().
						getSystemService(v.getContext().INPUT_METHOD_SERVICE);
					imm_zhuan.hideSoftInputFromWindow(weiBoTitle.getWindowToken(),0);
					tabIntent.putExtra("content", text);
					tabIntent.putExtra("name", name);
					tabIntent.putExtra("nameUrl", nameUrl);
					tabIntent.putExtra("weiCome", weiCome);
					tabIntent.putExtra("contentUrl2", contentUrl2);
					tabIntent.putExtra("weiBoZhuan", intentWeiBoZhuan);
					tabIntent.putExtra("weiBoPing", weiBoPing);
					tabIntent.putExtra("weiBoId", weiBoId);
					tabIntent.putExtra("access_token", access_token);
					tabIntent.putExtra("expires_in", expires_in);
					tabIntent.putExtra("mid", mid);
					tabIntent.putExtra("weiBoTime", intentTime);
					tabIntent.putExtra("weiCome", intentWeiCome);
					tabIntent.putExtra("weiBoTime", intentweiBoTime);
					finish();
				}
			break;
        //当点击文体输入框时,输入框展开为5行
		case R.id.weibo_zf_edit_content:
			// Tapping the editor closes any open panel and gives it 5 lines.
			showNormal();
			weiBoTitle.setLines(5);
			break;
		    //显示话题
		case R.id.weibo_zf_bottom_zhuanti:
			// A fresh adapter over the current itemlist is set on each tap. showZhuanTi runs
			// first, so only the first opening finds no adapter and starts ZhuanTiNetTask;
			// zhuantiAdapter is assigned in this same main-thread pass, before that task's
			// onPostExecute can use it.
			weiBoTitle.setLines(1);
			showZhuanTi();
			zhuantiAdapter = new WeiBoItemAdapter(this);
			zhuantiAdapter.setList(itemlist);
			huati_list.setAdapter(zhuantiAdapter);
			InputMethodManager imm1 = (InputMethodManager) v.getContext().
				getSystemService(v.getContext().INPUT_METHOD_SERVICE);
			imm1.showSoftInput(weiBoTitle, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
			huati_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
		    		// Wraps the chosen topic in # on both sides, so topic news becomes #news#,
		    		// then returns to the normal bar with a 5-line editor.
		    		String titleName = itemlist.get(position).getName();
		    		String insertName="#"+titleName+"#";
		    		setEditText(insertName);
			        showNormal();
			        weiBoTitle.setLines(5);
				}
			});
			break;
		    //显示@
		case R.id.weibo_zf_bottom_aita:
			// Same pattern as the topic panel: the first opening of the @ panel finds no adapter
			// and starts FriendNetTask, which later fills aitiAdapter.
			weiBoTitle.setLines(1);
			showAita();
			aitiAdapter = new WeiBoItemFriendAdapter(this);
			aitiAdapter.setList(friendlist);
			aita_list.setAdapter(aitiAdapter);
			InputMethodManager imm2 = (InputMethodManager) v.getContext().
				getSystemService(v.getContext().INPUT_METHOD_SERVICE);
			imm2.showSoftInput(weiBoTitle, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);

			aita_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// position is valid only while the adapter holds this same friendlist.
					String screen_name = friendlist.get(position).getScreen_name();
					// Prefixes @ to the screen name, so x becomes @x; no separator is added after
					// it.
					String insertValue ="@"+screen_name;
		    		setEditText(insertValue);
			        showNormal();
			        weiBoTitle.setLines(5);
				}
			});
			break;
			//显示表情
		case R.id.weibo_zf_bottom_biaoqing:
			// The emoticon grid replaces the soft keyboard, so the keyboard is hidden and the
			// editor gets 6 lines.
			weiBoTitle.setLines(6);
			showBiaoQing();
			InputMethodManager imm3 = (InputMethodManager) v.getContext().
			getSystemService(v.getContext().INPUT_METHOD_SERVICE);
			imm3.hideSoftInputFromWindow(weiBoTitle.getWindowToken(),0);
			face_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Valid because the grid's FaceAdapter is built from mSmileyTexts in the same
					// order.
					String face_name = mSmileyTexts[position];
		    		setEditText(face_name);
			        showNormal();
				}
			});
			break;
			//显示键盘与表情按钮
		case R.id.weibo_zf_bottom_keyboard:
			// The keyboard button swaps back to the emoticon button and closes every panel.
			showKeyboard();
			InputMethodManager imm4 = (InputMethodManager) v.getContext().
				getSystemService(v.getContext().INPUT_METHOD_SERVICE);
			imm4.showSoftInput(weiBoTitle, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
			break;
		case R.id.weibo_zf_comment:
			// Each tap flips the parity and the icon together, and ZhuanFaNetTask reads the same
			// parity when sending.
			isCommentCount++;
			if (isCommentCount % 2 == 0) {
				isComment.setImageDrawable(getResources().getDrawable(R.drawable.blog52x));
			} else {
				isComment.setImageDrawable(getResources().getDrawable(R.drawable.blog62x));
			}
			break;
		}
	}
	@Override
	public void onBackPressed() {
		//如果话题按钮被打开，按下返回键时隐藏话题
		if(huati_layout.isShown()){
			huati_layout.setVisibility(View.GONE);
			bottom_bars.setVisibility(View.VISIBLE);
			weiBoTitle.setLines(8);
		}
		//如果@被打开，按下返回键时隐藏@
		else if(aita_layout.isShown()){
			aita_layout.setVisibility(View.GONE);
			bottom_bars.setVisibility(View.VISIBLE);
			weiBoTitle.setLines(8);
		}
		//如果表情被打开，按下返回键时隐藏表情
		else if(face_list.isShown()){
			face_list.setVisibility(View.GONE);
			bottom_biaoqing.setVisibility(View.VISIBLE);
			bottom_keyboard.setVisibility(View.GONE);
		}
		else {
			showBackDialog();
		}
	}
	private void showBackDialog() {
		// Leaves at once when the editor is empty; otherwise asks first, so typed text is not lost
		// by accident.
		if(!weiBoTitle.getText().toString().equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.weibo_dialog_title).setMessage(R.string.weibo_dialog_finish);
			builder.setPositiveButton(R.string.weibo_dialog_yes, new DialogInterface.OnClickListener(){  
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			});  
			builder.setNegativeButton(R.string.weibo_dialog_cancle, new DialogInterface.OnClickListener(){  
				@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
			});
			builder.show();
		}else{
			finish();
		}
	}
	private void showNormal() {
		//只显示图标，其余都不显示
        bottom_bars.setVisibility(View.VISIBLE);
        bottom_biaoqing.setVisibility(View.VISIBLE);
        bottom_keyboard.setVisibility(View.GONE);
        huati_layout.setVisibility(View.GONE);
        aita_layout.setVisibility(View.GONE);
        face_list.setVisibility(View.GONE);
	}
	private void showZhuanTi() {
		bottom_bars.setVisibility(View.GONE);
		bottom_biaoqing.setVisibility(View.VISIBLE);
        bottom_keyboard.setVisibility(View.GONE);
        huati_layout.setVisibility(View.VISIBLE);
        aita_layout.setVisibility(View.GONE);
        face_list.setVisibility(View.GONE);
        // The adapter is set by onClick only after this check, so the null test is true just on
        // the first opening and trends are fetched once per activity instance.
        if(huati_list.getAdapter() == null) {
        	new ZhuanTiNetTask().execute("");
        }
	}
	private void showAita() {
		bottom_bars.setVisibility(View.GONE);
		bottom_biaoqing.setVisibility(View.VISIBLE);
        bottom_keyboard.setVisibility(View.GONE);
        huati_layout.setVisibility(View.GONE);
        aita_layout.setVisibility(View.VISIBLE);
        face_list.setVisibility(View.GONE);
        if(aita_list.getAdapter() == null) {
        	new FriendNetTask().execute("");
        }
	}
	private void showBiaoQing() {
		bottom_bars.setVisibility(View.VISIBLE);
		bottom_biaoqing.setVisibility(View.GONE);
        bottom_keyboard.setVisibility(View.VISIBLE);
        huati_layout.setVisibility(View.GONE);
        aita_layout.setVisibility(View.GONE);
        face_list.setVisibility(View.VISIBLE);
        // A new FaceAdapter is built on every opening of the grid.
        face_list.setAdapter(new FaceAdapter(this, mSmileyTexts));
	}
	private void showKeyboard() {
		bottom_bars.setVisibility(View.VISIBLE);
		bottom_biaoqing.setVisibility(View.VISIBLE);
        bottom_keyboard.setVisibility(View.GONE);
        huati_layout.setVisibility(View.GONE);
        aita_layout.setVisibility(View.GONE);
        face_list.setVisibility(View.GONE);
	}
	@Override
	protected void onStop() {
		// Hides the soft keyboard when the screen stops, so it does not stay up over the next one.
		InputMethodManager immStop = (InputMethodManager) getApplicationContext().
			getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
		immStop.hideSoftInputFromWindow(weiBoTitle.getWindowToken(),0);
		super.onStop();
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
	
	/**
	 * Fetches up to 50 followers of userId with the current token. On a WeiboException it posts
	 * SERVER_IS_BUSY and returns the "0" initial value, which onPostExecute still passes to the
	 * parser.
	 */
	class FriendNetTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String allContent="0";
			WeiboParameters params1=new WeiboParameters();
			params1.add("uid",userId);
			params1.add("access_token",access_token);
			params1.add("count", "50");
			Weibo.getInstance().setupConsumerConfig(access_token, expires_in);
			Token token = new Token(access_token,
					expires_in);
			String url = "https://api.weibo.com/2/friendships/followers.json";
			try {
				allContent = Utility.openUrl(WeiboZhuanActivity.this, url, "GET",
						params1, token);
			} catch (WeiboException e) {
				Message msg = Message.obtain();
				msg.what = SERVER_IS_BUSY;
				myHandler.sendMessage(msg);
				MobileProbe.onError(WeiboZhuanActivity.this, e.toString());
			}
			return allContent;
		}
		@Override
		protected void onPostExecute(String allContent) {
			super.onPostExecute(allContent);
			try {
				// friendlist and the adapter get the same list, so a clicked row's position
				// indexes friendlist; an empty result shows the no-followers Toast but still
				// clears the adapter. Any exception here posts SERVER_IS_BUSY.
				friendlist = WeiBoDetailFriendJson.parseJSON(allContent);
				if(friendlist.size()==0){
					Message msg = Message.obtain();
					msg.what = NO_FANBOY;
					myHandler.sendMessage(msg);
				}
				aitiAdapter.setList(friendlist);
				aitiAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Message msg = Message.obtain();
				msg.what = SERVER_IS_BUSY;
				myHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the repost: id is the mid from the Intent, status is the editor text and is_comment
	 * follows the toggle's parity.
	 */
	class ZhuanFaNetTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String returnString="0";
			WeiboParameters params1=new WeiboParameters();
			params1.add("uid","YOUR_WEIBO_UID");
			params1.add("access_token",access_token);
			params1.add("id",mid);
			int is_comment;
			if (isCommentCount % 2 == 0) {
				is_comment = 0;
			} else {
				is_comment = 3;
			}
			params1.add("is_comment",String.valueOf(is_comment));
			URLEncoder.encode(WeiboZhuanActivity.this.weiBoTitle.getText().toString());
			// The text is sent as typed; the 140-character cap comes only from the TextWatcher.
			params1.add("status", WeiboZhuanActivity.this.weiBoTitle.getText().toString());
			Weibo.getInstance().setupConsumerConfig(access_token, expires_in);
			Token token = new Token(access_token, expires_in);
			String requstURL = "https://api.weibo.com/2/statuses/repost.json"; 
			try {
				returnString = Utility.openUrl(WeiboZhuanActivity.this, requstURL, "POST", params1, null, token);
			} catch (WeiboException e) {
				Message msg = Message.obtain();
				msg.what = ZHUAN_FAIL;
				myHandler.sendMessage(msg);
				MobileProbe.onError(WeiboZhuanActivity.this, e.toString());
			}
			return returnString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success means only that blogErrorCodeHandler returned an empty string; anything else
			// posts ZHUAN_FAIL. After an exception, the "0" fallback also goes through this check.
			String errodInfo = WeiBoUtils.blogErrorCodeHandler(result);
			if("".equals(errodInfo)) {
				Message msg = Message.obtain();
				msg.what = ZHUAN_SUCCESS;
				myHandler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = ZHUAN_FAIL;
				myHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Fetches up to 50 daily trends with the same token and error handling as FriendNetTask;
	 * onPostExecute replaces itemlist and points the adapter at the new list, so click positions
	 * match the rows shown.
	 */
	class ZhuanTiNetTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String allItemContent = "0";
			WeiboParameters params1=new WeiboParameters();
			params1.add("access_token",access_token);
			params1.add("count", "50");
			Weibo.getInstance().setupConsumerConfig(access_token, expires_in);
			Token token = new Token(access_token,
					expires_in);
			String url = "https://api.weibo.com/2/trends/daily.json";
			try {
				allItemContent = Utility.openUrl(WeiboZhuanActivity.this, url, "GET",
						params1, token);
			} catch (WeiboException e) {
				Message msg = Message.obtain();
				msg.what = SERVER_IS_BUSY;
				myHandler.sendMessage(msg);
				MobileProbe.onError(WeiboZhuanActivity.this, e.toString());
			}
			return allItemContent;
		}
		@Override
		protected void onPostExecute(String allItemContent) {
			super.onPostExecute(allItemContent);
			try {
				itemlist = WeiBoItemJson.parseJSON(allItemContent);
				zhuantiAdapter.setList(itemlist);
				zhuantiAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Message msg = Message.obtain();
				msg.what = SERVER_IS_BUSY;
				myHandler.sendMessage(msg);
				MobileProbe.onError(WeiboZhuanActivity.this, e.toString());
			}
		}
	}
    
}
