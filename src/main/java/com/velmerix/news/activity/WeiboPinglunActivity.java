/*
 * Lets the user write a comment on, or a repost of, one Weibo post, limited to 140 characters,
 * with topics, @-mentions and face images, and sends it through the Weibo open API. onCreate reads
 * the signed-in user's id from the local database and the post's details and token from the
 * Intent. onClick then switches the screen among the plain editor, a trends list, a followers list
 * and a face grid. Each list is fetched by a background task the first time it is opened, and the
 * task fills an adapter that the click handler has just set. The send task chooses the comment or
 * repost endpoint from the parity of a toggle counter, and network errors, empty input and send
 * results are shown as toasts through myHandler.
 */
package com.velmerix.news.activity;

import android.app.AlertDialog;
import android.content.Context;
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

public class WeiboPinglunActivity extends BaseActivity implements View.OnClickListener{
	int weiBoId=0;
	String tag = "WeiboPinglunActivity";
	String screen_name = null;
	/**
	 * Both lists are read by their adapter and by the item click listeners, and each onPostExecute
	 * assigns the parsed list to the field and to the adapter, so a clicked position always
	 * matches the row shown.
	 */
	List<WeiBoItem> itemlist = new ArrayList<WeiBoItem>();
	List<WeiBoIFriend> friendlist = new ArrayList<WeiBoIFriend>();
	String name = null,nameUrl = null,weiCome = null,contentUrl2 = null,text = null;
	int intentWeiBoZhuan = 0,weiBoPing = 0;
	private LinearLayout huati_layout,aita_layout,bottom_bars,bottom_btn;
	private RelativeLayout bottom_biaoqing,bottom_keyboard;
	private ListView huati_list,aita_list;
	private Button bckBtn;
	private ImageView bottom_zhuanti,bottom_aita,delete_btn,textDelete;
	private GridView face_list;
	private WeiBoItemAdapter zhuantiAdapter;
	private WeiBoItemFriendAdapter aitiAdapter;
	/**
	 * Static, so every instance of this activity shares them; each onCreate overwrites them from
	 * its own Intent, and the background tasks read them whenever they run.
	 */
	static String access_token=null,expires_in=null,mid = null;
    private DbCurDTool dbCurTool;
    private Cursor cursor;
    private String userId;
    private String intentTime,intentWeiCome,intentweiBoTime;
    /**
     * Message codes that myHandler turns into toasts; they are sent from both background and
     * main-thread code.
     */
    private static final int PINGLUN_SUCCESS =10;
	private static final int PINGLUN_FAIL = 20;
	private static final int CONTEXT_IS_NULL =30;
	private static final int SERVER_IS_BUSY = 40;
	private static final int NO_FANBOY = 50;
    MainApplication application ;
    private TextView weibo_num;
    private EditText weiBoTitle;
    private Button weiBoZhuan;
  //文本的最大长度140个字
	private static int MAX_LENGTH = 140;   
	private TextView textNum;
	private ImageView allpic,allFriend,allItem,isComment;
	/**
	 * A face grid position indexes this array, and buildPattern matches these same names in the
	 * text.
	 */
	private String[] mSmileyTexts = Face.faceNames;
	/**
	 * setEditText unboxes the value looked up here for each matched name, so each name in
	 * mSmileyTexts needs an entry in this map.
	 */
	private HashMap<String, Integer> mSmileyToRes = Face.getfaces(this);
	/**
	 * Only its parity is read, by findView, onClick and PinLunNetTask: even means a plain comment
	 * with the blog52x icon, and odd means a repost with the blog62x icon.
	 */
	private int isCommentCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.weibo_pinglun);
	    // findView must run before setListener and before the text watcher is added below, because
	    // both use the views it looks up.
	    findView();
	    setListener();
     
        application = (MainApplication) getApplicationContext();

    	dbCurTool = new DbCurDTool(ConSetting.db_save_fullpath);
        // Uses the wei3 column of the first row whose type is "1" as the user id for the followers
        // request; if no row matches, userId stays null.
        String sql = "select * from " + ConSetting.weiboinfor
		+ " where type=?";
		cursor = dbCurTool.queryDBdata(sql, new String[] { "1" });
		if (cursor.moveToNext()) {
			userId=cursor.getString(cursor.getColumnIndex("wei3"));
		}
		cursor.close();

		// The post's details are kept so the send branch can copy them into a new Intent; mid is
		// the post the send task targets, and access_token and expires_in authorize all three
		// network tasks.
		Intent intent =getIntent();
		text =intent.getStringExtra("content");
		name=intent.getStringExtra("name");
		nameUrl=intent.getStringExtra("nameUrl");
		weiCome=intent.getStringExtra("weiCome");
		contentUrl2=intent.getStringExtra("contentUrl2");
		intentWeiBoZhuan=intent.getIntExtra("weiBoZhuan", 0);
		weiBoPing=intent.getIntExtra("weiBoPing", 0);
		weiBoId=intent.getIntExtra("weiBoId", 0);
		access_token=intent.getStringExtra("access_token");
		expires_in=intent.getStringExtra("expires_in");
		mid = intent.getStringExtra("mid");
		intentTime = intent.getStringExtra("weiBoTime");
		intentWeiCome=intent.getStringExtra("weiCome");
		intentweiBoTime=intent.getStringExtra("weiBoTime");
		//当EditText内容更改时触发
		weiBoTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				int num = s.toString().length();
				if(num > MAX_LENGTH){
					s.delete(MAX_LENGTH, s.toString().length());
					weiBoTitle.setText(s);
					weiBoTitle.setSelection(weiBoTitle.getText().length());
				}else{
					textNum.setText(""+(MAX_LENGTH-num));
				}
			}
		});
	    //统计点
		MobileProbe.onCreate(this);
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// Closes this screen whenever the application-wide finish flag is set, including when the
		// user returns to it later.
		if(application.getFinishExists()){
		finish();
		}
	}
	
	//findviewById
	private void findView(){
		weiBoZhuan=(Button) findViewById(R.id.weib_pinglun);
		bckBtn=(Button) findViewById(R.id.come_back_weibo);
		weiBoTitle=(EditText)findViewById(R.id.weibo_pl_edit_content);

		bottom_bars=(LinearLayout) findViewById(R.id.weibo_pl_bottom_bars);
		bottom_zhuanti=(ImageView) findViewById(R.id.weibo_pl_bottom_zhuanti);
		bottom_aita=(ImageView) findViewById(R.id.weibo_pl_bottom_aita);
		bottom_biaoqing=(RelativeLayout) findViewById(R.id.weibo_pl_bottom_biaoqing);
		bottom_keyboard=(RelativeLayout) findViewById(R.id.weibo_pl_bottom_keyboard);

		huati_layout=(LinearLayout) findViewById(R.id.weibo_pl_huati_layout);
		huati_list=(ListView) findViewById(R.id.weibo_pl_huati);
		aita_layout=(LinearLayout) findViewById(R.id.weibo_pl_aita_layout);
		aita_list=(ListView) findViewById(R.id.weibo_pl_aita);
		face_list=(GridView) findViewById(R.id.weibo_pl_face);
		
		textNum=(TextView) findViewById(R.id.weibo_num);
		textDelete=(ImageView) findViewById(R.id.weibo_shanchu);
		isComment=(ImageView) findViewById(R.id.weibo_pl_comment);
		// isCommentCount is still 0 here, so the screen always opens in comment mode with the
		// blog52x icon.
		if(isCommentCount%2==0){
			isComment.setImageDrawable(this.getResources().getDrawable(R.drawable.blog52x));
		}else{
			isComment.setImageDrawable(this.getResources().getDrawable(R.drawable.blog62x));
		}
	}
	//Listener
	private void setListener(){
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
	 * Builds one alternation of every face name, each quoted so regex characters in it match
	 * literally. For example, names "[a]" and "[b]" give "(\Q[a]\E|\Q[b]\E)". The builder size is
	 * only an initial capacity hint.
	 */
	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);
		
		patternString.append('(');
		for (String s : mSmileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Turns the trailing '|' left by the loop into the closing parenthesis.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}
		/**
		 * Inserts text at the cursor and then rebuilds face images over the whole text, not only
		 * the inserted part, so faces typed or inserted earlier keep their images. Example: with
		 * 10 characters and the cursor at 4, inserting "#news#" gives 16 characters, so endLen is
		 * 6 and the cursor ends at 10, just after the insertion.
		 */
		private void setEditText(String insertValue) {
			Editable getEtContent = weiBoTitle.getText();
			int selectionStart = weiBoTitle.getSelectionStart();
			int startLen = getEtContent.length();

			// This edits the EditText's own Editable in place, so the length watcher also runs for
			// the inserted text before the spans are built.
			getEtContent = getEtContent.insert(selectionStart, insertValue);
			SpannableStringBuilder builder = new SpannableStringBuilder(getEtContent);

			Pattern mPattern = buildPattern();
			Matcher matcher = mPattern.matcher(getEtContent);

			// 将每一个表情文字都创建成ImageSpan放到builder中去
			while (matcher.find()) {
				int resId = mSmileyToRes.get(matcher.group());
				
				builder.setSpan(new ImageSpan(getApplicationContext(), resId), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Replacing the whole text resets the cursor, which is why the position is computed
			// and restored below.
			weiBoTitle.setText(builder);

			int endLen = builder.length() - startLen;
			weiBoTitle.setSelection(selectionStart + endLen);
		}
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.come_back_weibo:
				//返回按钮
				InputMethodManager imm_back = (InputMethodManager) v.getContext()
				 						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard first so the leave confirmation is not drawn under it.
				imm_back.hideSoftInputFromWindow(weiBoTitle.getWindowToken(), 0);
				showBackDialog();
				break;
			case R.id.weib_pinglun:
			{
				//发送按钮
				//如果内容为空，Toast提示信息
				if("140".equals(textNum.getText().toString())){
					Message msg = Message.obtain();
					msg.what = CONTEXT_IS_NULL;
					myHandler.sendMessage(msg);
				}else{
					// The send task is started just before finish(). Its toast uses the
					// application context through myHandler, so the outcome can still appear after
					// this screen has closed.
					new PinLunNetTask().execute("");
					Intent commentIntent = new Intent(this,WeiBoNextActivity.class);
					InputMethodManager imm_zhuan = (InputMethodManager) v.getContext()
			 							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm_zhuan.hideSoftInputFromWindow(weiBoTitle.getWindowToken(), 0);
					commentIntent.putExtra("content", text);
					commentIntent.putExtra("name", name);
					commentIntent.putExtra("nameUrl", nameUrl);
					commentIntent.putExtra("weiCome", weiCome);
					commentIntent.putExtra("contentUrl2", contentUrl2);
					commentIntent.putExtra("weiBoZhuan", intentWeiBoZhuan);
					commentIntent.putExtra("weiBoPing", weiBoPing);
					commentIntent.putExtra("weiBoId", weiBoId);
					commentIntent.putExtra("access_token", access_token);
					commentIntent.putExtra("expires_in", expires_in);
					commentIntent.putExtra("mid", mid);
					commentIntent.putExtra("weiBoTime", intentTime);
					commentIntent.putExtra("weiCome", intentWeiCome);
					commentIntent.putExtra("weiBoTime", intentweiBoTime);
					finish();
				}
			}
				break;
			case R.id.weibo_pl_edit_content:
				showNormal();
				weiBoTitle.setLines(5);
				break;
			case R.id.weibo_pl_bottom_zhuanti:
				// showZhuanTi may start the trends fetch, and the adapter is assigned right after
				// it. onPostExecute runs later on this same main thread, so zhuantiAdapter is
				// already set when the result arrives. Each later open builds a new adapter over
				// the list already fetched.
				weiBoTitle.setLines(1);
				showZhuanTi();
				zhuantiAdapter = new WeiBoItemAdapter(this);
				zhuantiAdapter.setList(itemlist);
				huati_list.setAdapter(zhuantiAdapter);
				InputMethodManager imm1 = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.showSoftInput(weiBoTitle, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
				huati_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String titleName = itemlist.get(position).getName();
						// Wraps the topic in '#' marks. For example, a topic named news is
						// inserted as "#news#".
						String insertName = "#"+titleName+"#";
						setEditText(insertName);

						showNormal();
						weiBoTitle.setLines(5);
					}
					
				});
				break;
			case R.id.weibo_pl_bottom_aita:
				// Works the same way as the topic branch, but uses the followers list and
				// FriendNetTask.
				weiBoTitle.setLines(1);
				showAita();
				aitiAdapter = new WeiBoItemFriendAdapter(this);
				aitiAdapter.setList(friendlist);
				aita_list.setAdapter(aitiAdapter);
				InputMethodManager imm2 = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.showSoftInput(weiBoTitle, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
				aita_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String screen_name = friendlist.get(position).getScreen_name();
						// Inserts "@" followed by the follower's screen name at the cursor.
						String insertValue = "@"+screen_name;
						setEditText(insertValue);

						showNormal();
						weiBoTitle.setLines(5);
					}
					
				});
				break;
			case R.id.weibo_pl_bottom_biaoqing:
				// The face grid replaces the keyboard, so the keyboard is hidden here and the
				// editor gets six lines.
				weiBoTitle.setLines(6);
				showBiaoQing();
				InputMethodManager imm3 = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm3.hideSoftInputFromWindow(weiBoTitle.getWindowToken(), 0);
				face_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String face_name = mSmileyTexts[position];
						
						setEditText(face_name);
						showNormal();
					}
				});
				break;
			case R.id.weibo_pl_bottom_keyboard:
				// Swaps the face grid back for the soft keyboard.
				showKeyboard();
				InputMethodManager imm4 = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm4.showSoftInput(weiBoTitle, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
				break;
			case R.id.weibo_shanchu:
				//点击删除按钮，弹出提示
				if(weiBoTitle.getText().length()!=0){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.weibo_dialog_title1).setMessage(R.string.weibo_dialog_message);
					builder.setPositiveButton(R.string.weibo_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									weiBoTitle.setText("");
									dialog.cancel();
								}
							});
					builder.setNegativeButton(R.string.weibo_dialog_cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.show();
				}
				break;
			case R.id.weibo_pl_comment:
				// Each tap flips between comment and repost mode and updates the icon to match.
				isCommentCount++;
				if(isCommentCount%2==0){
					isComment.setImageDrawable(this.getResources().getDrawable(R.drawable.blog52x));
				}else{
					isComment.setImageDrawable(this.getResources().getDrawable(R.drawable.blog62x));
				}
				break;
			}
		}
		@Override
		public void onBackPressed() {
				// Back first closes whichever panel is open, checked in the order topics,
				// mentions, faces. Only when none is shown does it offer to leave the screen.
				if(huati_layout.isShown()){
					huati_layout.setVisibility(View.GONE);
					bottom_bars.setVisibility(View.VISIBLE);
					weiBoTitle.setLines(8);
				}else if(aita_layout.isShown()){
					aita_layout.setVisibility(View.GONE);
					bottom_bars.setVisibility(View.VISIBLE);
					weiBoTitle.setLines(8);
				}else if(face_list.isShown()){
					face_list.setVisibility(View.GONE);
					bottom_biaoqing.setVisibility(View.VISIBLE);
					bottom_keyboard.setVisibility(View.GONE);
				}else{
					showBackDialog();
				}
		}
	private void showBackDialog(){
		// Leaves at once when the editor is empty; otherwise the user must confirm that the draft
		// will be dropped.
		if(!weiBoTitle.getText().toString().equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.weibo_dialog_title).setMessage(R.string.weibo_dialog_finish);
			builder.setPositiveButton(R.string.weibo_dialog_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
							finish();
						}
					});
			builder.setNegativeButton(R.string.weibo_dialog_cancle,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});
			builder.show();
		}else{
			finish();
		}
	}

	private void showNormal(){
	    bottom_bars.setVisibility(View.VISIBLE);
	    bottom_biaoqing.setVisibility(View.VISIBLE);
	    bottom_keyboard.setVisibility(View.GONE);
	    huati_layout.setVisibility(View.GONE);
	    aita_layout.setVisibility(View.GONE);
	    face_list.setVisibility(View.GONE);
	}
	
	private void showZhuanTi(){
	    bottom_bars.setVisibility(View.GONE);
	    bottom_biaoqing.setVisibility(View.VISIBLE);
	    bottom_keyboard.setVisibility(View.GONE);
	    huati_layout.setVisibility(View.VISIBLE);
	    aita_layout.setVisibility(View.GONE);
	    face_list.setVisibility(View.GONE);
	    
	    // A null adapter means the list has never been opened, so the trends are fetched only the
	    // first time.
	    if(huati_list.getAdapter()==null){
	    	new ZhuanTiNetTask().execute("");
	    }	    
	}
	
	private void showAita(){
		bottom_bars.setVisibility(View.GONE);
		bottom_biaoqing.setVisibility(View.VISIBLE);
		bottom_keyboard.setVisibility(View.GONE);
		huati_layout.setVisibility(View.GONE);
		aita_layout.setVisibility(View.VISIBLE);
		face_list.setVisibility(View.GONE);
		// As with topics, the followers are fetched only while no adapter has been set.
		if(aita_list.getAdapter()==null){
			new FriendNetTask().execute("");
		}
	}
	
	private void showBiaoQing(){
	    bottom_bars.setVisibility(View.VISIBLE);
	    bottom_biaoqing.setVisibility(View.GONE);
	    bottom_keyboard.setVisibility(View.VISIBLE);
	    huati_layout.setVisibility(View.GONE);
	    aita_layout.setVisibility(View.GONE);
	    face_list.setVisibility(View.VISIBLE);
	    // A new adapter over mSmileyTexts is set each time the grid opens, so grid positions line
	    // up with the array.
	    face_list.setAdapter(new FaceAdapter(this,mSmileyTexts));
	}

	private void showKeyboard(){
	    bottom_bars.setVisibility(View.VISIBLE);
	    bottom_biaoqing.setVisibility(View.VISIBLE);
	    bottom_keyboard.setVisibility(View.GONE);
	    huati_layout.setVisibility(View.GONE);
	    aita_layout.setVisibility(View.GONE);
	    face_list.setVisibility(View.GONE);
	}
	
    @Override
	protected void onStop() {
		InputMethodManager immStop = (InputMethodManager) getApplicationContext()
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard whenever the screen stops, whichever path led away from it.
		immStop.hideSoftInputFromWindow(weiBoTitle.getWindowToken(), 0);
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
	
	class ZhuanTiNetTask extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... args) {
			// Stays "0" when the request throws, and that value is what onPostExecute then parses.
			String allItemContent = "0";

			WeiboParameters params1 = new WeiboParameters();
			// Asks for up to 20 of the day's trends.
			params1.add("access_token",access_token);
			params1.add("count","20");

			Weibo.getInstance().setupConsumerConfig(access_token,expires_in);
			Token token = new Token(access_token,expires_in);
			String url = "https://api.weibo.com/2/trends/daily.json";

			try {
				allItemContent = Utility.openUrl(WeiboPinglunActivity.this, url, "GET", params1, token);

			} catch (WeiboException e) {
				// doInBackground runs off the main thread, so the error toast is posted through
				// myHandler instead of being shown here.
				Message msg = Message.obtain();
				msg.what = SERVER_IS_BUSY;
				myHandler.sendMessage(msg);
				MobileProbe.onError(WeiboPinglunActivity.this, e.toString());
			}
			return allItemContent;
		}
		
		@Override
		protected void onPostExecute(String allItemContent){
			super.onPostExecute(allItemContent);
			try {
				// A parse failure, including one on the "0" fallback, shows the server-busy toast.
				// itemlist and the adapter then keep their previous contents.
				itemlist = WeiBoItemJson.parseJSON(allItemContent);
				zhuantiAdapter.setList(itemlist);
				zhuantiAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Message msg = Message.obtain();
				msg.what = SERVER_IS_BUSY;
				myHandler.sendMessage(msg);
				MobileProbe.onError(WeiboPinglunActivity.this, e.toString());
			}
		}
	}
	
	//联系人
	class FriendNetTask extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... args) {
			String allContent = "0";
			
			WeiboParameters params1 = new WeiboParameters();
			// userId comes from the database row read in onCreate, and up to 20 followers are
			// requested.
			params1.add("uid",userId);
			params1.add("access_token", access_token);
			params1.add("count","20");

			Weibo.getInstance().setupConsumerConfig(access_token,expires_in);
			Token token = new Token(access_token,expires_in);
			String url = "https://api.weibo.com/2/friendships/followers.json";

			try {
				allContent = Utility.openUrl(WeiboPinglunActivity.this, url, "GET", params1, token);
			} catch (WeiboException e) {
				Message msg = Message.obtain();
				msg.what = SERVER_IS_BUSY;
				myHandler.sendMessage(msg);
				MobileProbe.onError(WeiboPinglunActivity.this, e.toString());
			}
			return allContent;
		}

		@Override
		protected void onPostExecute(String allContent){
			super.onPostExecute(allContent);
			try {
				friendlist = WeiBoDetailFriendJson.parseJSON(allContent);
				// An empty result shows the no-fans toast, but the adapter is still refreshed so
				// the list shows as empty.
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
				MobileProbe.onError(WeiboPinglunActivity.this, e.toString());
			}
		}
	}
	
	/**
	 * The handler is created when the activity object is built on the main thread. Messages sent
	 * from doInBackground are therefore handled on the main thread, where Toast must run.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case SERVER_IS_BUSY:
				Toast.makeText(getApplicationContext(),R.string.weibo_access_error, Toast.LENGTH_LONG).show();
				break;
			case CONTEXT_IS_NULL:
				Toast.makeText(getApplicationContext(), R.string.weibo_input_empty, Toast.LENGTH_LONG).show();
				break;
			case NO_FANBOY:
				Toast.makeText(getApplicationContext(), R.string.weibo_no_fans, Toast.LENGTH_LONG).show();
				break;
			case PINGLUN_SUCCESS:
				Toast.makeText(getApplicationContext(), R.string.weibo_comment_success, Toast.LENGTH_LONG).show();
				break;
			case PINGLUN_FAIL:
				Toast.makeText(getApplicationContext(), R.string.weibo_comment_failed, Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};


	class PinLunNetTask extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
				String returnString = "0";
				String requstURL;
				WeiboParameters params1 = new WeiboParameters();
				params1.add("uid","1234567890");
				params1.add("access_token", access_token);
				params1.add("id",mid);
				// An even count posts a comment on post mid, and an odd count reposts it with the
				// typed text as the new status.
				if(isCommentCount%2==0){
					params1.add("comment",weiBoTitle.getText().toString());
					requstURL="https://api.weibo.com/2/comments/create.json";
				}else{
					params1.add("status",weiBoTitle.getText().toString());
					params1.add("is_comment",String.valueOf(3));
					requstURL="https://api.weibo.com/2/statuses/repost.json";
				}
				
                URLEncoder.encode(weiBoTitle.getText().toString());
				Weibo.getInstance().setupConsumerConfig(access_token,expires_in);
				Token token = new Token(access_token,expires_in);
				try {
					returnString = Utility.openUrl(WeiboPinglunActivity.this, requstURL, "POST", params1, null, token);
				} catch (WeiboException e) {
					// returnString stays "0", so onPostExecute shows the failure once.
					MobileProbe.onError(WeiboPinglunActivity.this, e.toString());
				}
			return returnString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty string from the error-code handler counts as success, and any other text
			// shows the failure toast.
			String errodInfo = WeiBoUtils.blogErrorCodeHandler(result);
			if("".equals(errodInfo)){
    			Message msg = Message.obtain();
    			msg.what = PINGLUN_SUCCESS;
    			myHandler.sendMessage(msg);
    		}else{
    			Message msg = Message.obtain();
    			msg.what = PINGLUN_FAIL;
    			myHandler.sendMessage(msg);
    		}
		}
	}
}
