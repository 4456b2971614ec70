/*
 * Displays a single microblog post whose fields all arrive as intent extras from the previous
 * page, with the avatar and images loaded through ImageWork and the shared ImageCache. When a
 * reposted text is present, the content image is hidden and a nested block shows that text and the
 * picture instead. Tapping either picture opens WeiboBigImageActivity, while the repost and
 * comment icons or counts open WeiboZhuanActivity or WeiboCommentActivity with the same extras
 * passed on. MobileProbe is called in each lifecycle step.
 */
package com.velmerix.news.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.WeiBoUtils;
import com.cnzz.mobile.android.sdk.MobileProbe;

/**
 * 2级微博页面
 * 
 */
public class WeiBoNextActivity extends BaseActivity {

	String tag = "WeiBoNextActivity";
	private TextView  zhunFa, pingLun, weiboTime, contentWeibo, weiboCom, weiboDate,
			weiboName;
	private ImageView contentImage, weiZhuan, weiTalk, userImage;
	String text, name, nameUrl, contentUrl3, weiCome,
			contentUrl2, access_token, expires_in,mid;
	private int picSizeWidth, picSizeHeight;
	int weiBoZhuan, weiBoPing, weiBoId;// 页面传递过来的值
	private String intentTime, intentWeiCome, intentweiBoTime, zhuan_content;
	MainApplication application;
	private Button back_btn;
	
	private TextView weibo_content_second_next;
	private ImageView weibo_content_pic_second_next;
	private LinearLayout weibo_second_next;

	ImageWork imageload = null;
	Dialog dialog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_second_page);

		// 获取第一个页面传递的值
		Intent intent = getIntent();
		text = intent.getStringExtra("content");
		name = intent.getStringExtra("name");
		nameUrl = intent.getStringExtra("nameUrl");
		weiCome = intent.getStringExtra("weiCome");
		contentUrl2 = intent.getStringExtra("contentUrl2");
		contentUrl3 = intent.getStringExtra("contentUrl3");
		// The default is the field's own value, which is still 0 at this point, so a missing extra
		// leaves 0.
		weiBoZhuan = intent.getIntExtra("weiBoZhuan", weiBoZhuan);
		weiBoPing = intent.getIntExtra("weiBoPing", weiBoPing);
		weiBoId = intent.getIntExtra("weiBoId", weiBoId);
		access_token = intent.getStringExtra("access_token");
		expires_in = intent.getStringExtra("expires_in");
		mid = intent.getStringExtra("mid");
		intentTime = intent.getStringExtra("weiBoTime");
		intentWeiCome = intent.getStringExtra("weiCome");
		// Reads the same key as intentTime, so both fields hold the same value.
		intentweiBoTime = intent.getStringExtra("weiBoTime");
		picSizeWidth= intent.getIntExtra("picSizeWidth", 0);
		picSizeHeight=intent.getIntExtra("picSizeHeight", 0);
		zhuan_content=intent.getStringExtra("zhuan_content");



		application = (MainApplication) getApplicationContext();
		imageload = new ImageWork(ImageCache.getInstance(), application);

		// 内容区域
		userImage = (ImageView) findViewById(R.id.weibo_nane_pic);// 用户头像
		contentImage = (ImageView) findViewById(R.id.weibo_content_pic);// 内容图片
		weiZhuan = (ImageView) findViewById(R.id.weibo_image_zhuan);// 内容下面的转发图片
		weiTalk = (ImageView) findViewById(R.id.weibo_image_pinglun);// 内容下面的评论图片
		contentWeibo = (TextView) findViewById(R.id.weibo_content_first);// 微博内容文本
		zhunFa = (TextView) findViewById(R.id.weibo_zhuanfua_num);// 转发数量
		pingLun = (TextView) findViewById(R.id.weibo_ping_lun);// 评论数量
		weiboTime = (TextView) findViewById(R.id.weibo_time);// 微博发送时间
		weiboCom = (TextView) findViewById(R.id.wei_bo_comfrom);// 来源
		weiboDate = (TextView) findViewById(R.id.weibo_second_page_date);// 发送时间
		back_btn = (Button) findViewById(R.id.back_btn);// 返回
		weiboName=(TextView) findViewById(R.id.weibo_name_title);//微博姓名
		
		
		//转发微博
		weibo_content_second_next=(TextView) findViewById(R.id.weibo_content_second_next);
		weibo_content_pic_second_next=(ImageView) findViewById(R.id.weibo_content_pic_second_next);
		weibo_second_next=(LinearLayout) findViewById(R.id.weibo_second_next);	
		
		
		
		// 赋值
		imageload.loadImage(nameUrl, userImage, 0, 0);//头像
		
		

		Log.i("WeiBoNextActivity","-------WeiBoNextActivity-------"+zhuan_content);
		// Treats null and empty alike, so an empty repost text falls back to the plain layout with
		// the main content image.
		if(zhuan_content!=null&&!"".equals(zhuan_content)){
			contentImage.setVisibility(View.GONE);
			weibo_second_next.setVisibility(View.VISIBLE);
			weibo_content_second_next.setText(zhuan_content);
			imageload.loadImage(contentUrl2, weibo_content_pic_second_next, picSizeWidth, picSizeHeight);
		}else{
			imageload.loadImage(contentUrl2, contentImage, picSizeWidth, picSizeHeight);// 内容图片
		}
		
		

		

		contentWeibo.setText(text);

		zhunFa.setText(weiBoZhuan + "");
		pingLun.setText(weiBoPing + "");

		// Both time labels derive from the same extra, formatted by two different WeiBoUtils
		// methods.
		weiboTime.setText(WeiBoUtils.getTime(intentTime));
		weiboCom.setText(intentWeiCome);
		weiboDate.setText(WeiBoUtils.formatTime(intentTime));
		weiboName.setText(name);

		// 返回
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiBoNextActivity.this.finish();

			}
		});
		
		
		//转发图片放大
		weibo_content_pic_second_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeiBoNextActivity.this,
						WeiboBigImageActivity.class);
				intent.putExtra("access_token", access_token);
				intent.putExtra("expires_in", expires_in);
				intent.putExtra("contentUrl2", contentUrl2);
				intent.putExtra("picSizeWidth", picSizeWidth);
				intent.putExtra("picSizeHeight", picSizeHeight);
				startActivity(intent);
				// Unlike the main image handler, this one also finishes the page, so going back
				// from the enlarged image does not return here.
				WeiBoNextActivity.this.finish();
			}
		});
		
		
		// 大的内容图片
		contentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeiBoNextActivity.this,
						WeiboBigImageActivity.class);
				intent.putExtra("access_token", access_token);
				intent.putExtra("expires_in", expires_in);
				intent.putExtra("contentUrl2", contentUrl2);
				intent.putExtra("picSizeWidth", picSizeWidth);
				intent.putExtra("picSizeHeight", picSizeHeight);
				startActivity(intent);
			}
		});

		

		// 转发
		final Intent zhuanfaIntent = new Intent(this, WeiboZhuanActivity.class);
		zhuanfaIntent.putExtra("content", text);
		zhuanfaIntent.putExtra("name", name);
		zhuanfaIntent.putExtra("nameUrl", nameUrl);
		zhuanfaIntent.putExtra("weiCome", weiCome);
		zhuanfaIntent.putExtra("contentUrl2", contentUrl2);
		zhuanfaIntent.putExtra("weiBoZhuan", weiBoZhuan);
		zhuanfaIntent.putExtra("weiBoPing", weiBoPing);
		zhuanfaIntent.putExtra("weiBoId", weiBoId);
		zhuanfaIntent.putExtra("access_token", access_token);
		zhuanfaIntent.putExtra("expires_in", expires_in);
		zhuanfaIntent.putExtra("mid", mid);
		// The same key is put again two lines below with the same string, and the later put
		// replaces this one, as the second "weiCome" does.
		zhuanfaIntent.putExtra("weiBoTime", intentTime);
		zhuanfaIntent.putExtra("weiCome", intentWeiCome);
		zhuanfaIntent.putExtra("weiBoTime", intentweiBoTime);
		weiZhuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiBoNextActivity.this.startActivity(zhuanfaIntent);
			}
		});
		
		zhunFa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiBoNextActivity.this.startActivity(zhuanfaIntent);
			}
		});

		// 评论
		final Intent pinglunIntent = new Intent(this,
				WeiboCommentActivity.class);
		pinglunIntent.putExtra("content", text);
		pinglunIntent.putExtra("name", name);
		pinglunIntent.putExtra("nameUrl", nameUrl);
		pinglunIntent.putExtra("weiCome", weiCome);
		pinglunIntent.putExtra("contentUrl2", contentUrl2);
		pinglunIntent.putExtra("weiBoZhuan", weiBoZhuan);
		pinglunIntent.putExtra("weiBoPing", weiBoPing);
		pinglunIntent.putExtra("weiBoId", weiBoId);
		pinglunIntent.putExtra("access_token", access_token);
		pinglunIntent.putExtra("expires_in", expires_in);
		pinglunIntent.putExtra("mid", mid);
		pinglunIntent.putExtra("weiBoTime", intentTime);
		pinglunIntent.putExtra("weiCome", intentWeiCome);
		weiTalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiBoNextActivity.this.startActivity(pinglunIntent);

			}
		});
		pingLun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeiBoNextActivity.this.startActivity(pinglunIntent);
			}
		});
		
		MobileProbe.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Same exit check as the other screens: once the application's finish flag is set, this
		// page closes when it is started again.
		if (application.getFinishExists() == true) {
			this.finish();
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

	

}
