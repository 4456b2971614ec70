/*
 * Feedback screen: the user types a message and an optional email, and sendmessagetoservice checks
 * them, posts them with device details to a fixed URL on a background thread, and handles the
 * reply on the UI thread. onCreate must call init before anything else touches the views, because
 * init binds every view field the later methods use. The system and version values set in onCreate
 * are later sent in the POST. onStart closes the screen whenever the application's getFinishExists
 * flag is set.
 */
package com.velmerix.news.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.StringUtils;
import com.velmerix.news.utils.SystemInforTool;
import com.cnzz.mobile.android.sdk.MobileProbe;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YiJianFankuiActivity 
extends Activity 
implements View.OnClickListener{

	EditText fankuicontent,fankuiemail;
	Button back_yijian,fankuisend;
	TextView shebeiinfo;
	TextView toptext_yijian;
	TextView email_et;
	RelativeLayout layout_top;
	
	/**
	 * Both stay empty until onCreate fills them from the SDK version and the app version code.
	 */
	String system="";
	String version="";
	MainApplication application;
	private final String url = "https://plus.newsapp.example/app/index.php";
	
	String content = "";
	String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=(MainApplication) this.getApplication();
		setContentView(R.layout.fankui_setting_ios);
		init();
		inputMethod();
		// String concatenation turns whatever type these return into a String; a null would become
		// the text "null".
		system=""+SystemInforTool.fetchSDKVersion();
		version=""+SystemInforTool.getAppVersionCode(this);
		shebeiinfo.setText("设备：android 系统版本" + system
				+ "　客户端版本:"
				+ SystemInforTool.getAppVersionName(YiJianFankuiActivity.this));
		
		MobileProbe.onCreate(this);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, including a return from the background, so a set flag closes
		// the screen as soon as it becomes visible again.
		if(application.getFinishExists()){
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}
	

	public void init(){
		layout_top=(RelativeLayout) findViewById(R.id.layout_top);
		toptext_yijian=(TextView) findViewById(R.id.toptext_yijian);
		email_et=(TextView) findViewById(R.id.email_et);
		back_yijian=(Button) findViewById(R.id.back_yijian);
		back_yijian.setOnClickListener(this);
		shebeiinfo=(TextView) findViewById(R.id.shebeiinfo);
		fankuicontent=(EditText) findViewById(R.id.fankuicontent);
		fankuiemail=(EditText) findViewById(R.id.fankuiemail);
		fankuisend=(Button) findViewById(R.id.fankuisend);
		fankuisend.setOnClickListener(this);
		Display dispaly=getWindowManager().getDefaultDisplay();
		int fontsize=StringUtils.adjustFontSize(dispaly.getWidth(), dispaly.getHeight(), 0);
		fankuicontent.setTextSize(fontsize);
		email_et.setTextSize(fontsize);
		fankuiemail.setTextSize(fontsize);
		// The width is in pixels, so a 320-pixel display stretches the divider and a 480-pixel
		// display keeps the layout's own width.
		if(dispaly.getWidth() < 370){
			// 窄屏时分割线铺满宽度
			ImageView divide_line = (ImageView) findViewById(R.id.divide_line_iv);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			divide_line.setLayoutParams(params);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fankuisend:
			sendmessagetoservice();
			break;
		case R.id.back_yijian:
			finish();
			break;
		default:
			break;
		}

	}

	public void inputMethod() {
		final InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With HIDE_NOT_ALWAYS, the hiding side of the toggle leaves open a keyboard that was
		// shown with SHOW_FORCED.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 切换软键盘显示状态
		 imm.isActive();
	}

	public void sendmessagetoservice() {
		email = ""+fankuiemail.getText();
		String dev = ""+SystemInforTool.getIMEI(this);
		String tel = ""+SystemInforTool.fetchPhoneNum(this);
		content = ""+fankuicontent.getText();
		// The checks run in order. Empty content stops first, then a non-empty email must pass
		// isEmail, and an empty email is allowed. Content made only of spaces is not "" and
		// passes.
		if ("".equals(content)) {
			Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isNotEmpty(email)&&!isEmail(email)){
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
		}else{
			final HashMap<String, String> values = new HashMap<String, String>();
			values.put("tel", tel);
			values.put("email", email);
			values.put("dev", dev);
			values.put("system", system);
			values.put("version", version);
			values.put("content", content);
			Toast.makeText(this, "正在发送中...", Toast.LENGTH_LONG).show();
			// The network call runs off the main thread, and the toasts, field clearing and finish
			// go back through runOnUiThread because views may only be touched on the UI thread.
			new Thread() {
				public void run() {
					final String result = AiLiHttpClient.getHttpPost(url, values,YiJianFankuiActivity.this);
					Log.i("postresult", "" + result);
					runOnUiThread(new Runnable() {
						public void run() {
							// A reply of "1" closes the screen and "2" clears both fields. Any
							// other reply, including null, changes nothing, so only the sending
							// toast is seen.
							if ("1".equals(result)) {
								Toast.makeText(YiJianFankuiActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
								finish();
							} else if ("2".equals(result)) {
								Toast.makeText(YiJianFankuiActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
								fankuiemail.setText("");
								fankuicontent.setText("");
							}
						}
					});
				}
			}.start();
		}
	}

	// 邮箱验证
	 public static boolean isEmail(String email){
	  String str="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	 
	  Pattern p = Pattern.compile(str);
	 
	  Matcher m = p.matcher(email);
	 
	  return m.matches();
	 }
}
