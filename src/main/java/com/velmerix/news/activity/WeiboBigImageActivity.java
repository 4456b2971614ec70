/*
 * Shows one post image full screen with stepwise zoom and a save action. onCreate loads the image
 * named by the contentUrl2 extra into the ImageView and keeps its bitmap in bmp. Two zoom
 * listeners rescale that original bitmap by running scale factors into resizeBmp. Saving writes
 * resizeBmp, or the cached file when no zoom has happened, and posts the result to myHandler,
 * which shows a toast and closes the screen.
 */
package com.velmerix.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.velmerix.news.R;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.WeiBoUtils;
import com.cnzz.mobile.android.sdk.MobileProbe;

import java.io.File;
import java.io.FileNotFoundException;

public class WeiboBigImageActivity extends Activity implements View.OnClickListener {
	private static String TAG = "WeiboBigImageActivity";

	private ImageButton back_btn, save_btn;
	private ImageView img;
	private String contentUrl3;
	private ZoomControls zoom;
	private Bitmap bmp, resizeBmp;
	private float scaleWidth = 1;
	private float scaleHeight = 1;
	private int zoomSteps = 0;
	private boolean isCanZoomIn = true;
	private int displayWidth, displayHeight;

	private int picSizeWidth, picSizeHeight;
	MainApplication application;

	private static final int SAVE_SUCCESS = 10;
	private static final int SAVE_FAIL = 20;
	/**
	 * Bound to the thread that creates the activity, so the save result toast runs there; both
	 * outcomes finish the activity after the toast.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_SUCCESS:
				Toast.makeText(getApplicationContext(), R.string.weibo_save_success, Toast.LENGTH_LONG).show();
				finish();
				break;
			case SAVE_FAIL:
				Toast.makeText(getApplicationContext(), R.string.weibo_save_failed, Toast.LENGTH_LONG)
						.show();
				finish();
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weibo_opic);
		zoom = (ZoomControls) findViewById(R.id.weibo_opic_zoomControl);
		img = (ImageView) findViewById(R.id.weibo_opic_context_iv);
		save_btn = (ImageButton) findViewById(R.id.weibo_opic_save_btn);
		back_btn = (ImageButton) findViewById(R.id.weibo_opic_back_btn);

		back_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		Intent intent = getIntent();

		contentUrl3 = intent.getStringExtra("contentUrl2");

		picSizeWidth = intent.getIntExtra("picSizeWidth", 0);
		picSizeHeight = intent.getIntExtra("picSizeHeight", 0);

		application = (MainApplication) getApplicationContext();
		ImageWork imageload = new ImageWork(ImageCache.getInstance(), application);
		imageload.loadImage(contentUrl3, img, 0, 0);

		// 获取图片的bitmap对象
		bmp = ((BitmapDrawable) img.getDrawable()).getBitmap();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;

		zoom.setIsZoomInEnabled(true);
		zoom.setIsZoomOutEnabled(false);
		// getRowBytes times height is the pixel buffer size in bytes. For example, a 600x600
		// ARGB_8888 image is 2400 x 600 = 1,440,000 bytes, above the 1.2 MiB limit of 1,258,291
		// bytes, so zoom-in starts disabled.
		int picSize = (bmp.getRowBytes() * bmp.getHeight());// 计算图片的大小

		if (picSize > (1.2 * 1024 * 1024)) {
			zoom.setIsZoomInEnabled(false);
		}

		// Each zoom-in multiplies both factors by 1.25, so two steps give 1.5625 times the
		// original: 400 px wide becomes 625 px.
		zoom.setOnZoomInClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCanZoomIn) {
					zoomSteps++;
					int bmpwidth = bmp.getWidth();
					int bmpheight = bmp.getHeight();

					// 放大的倍数
					double temp = 1.25;
					scaleWidth = (float) (scaleWidth * temp);
					scaleHeight = (float) (scaleHeight * temp);
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					// bitmap 指原始位图
					// x,y 指原始位图中需要裁剪的区域的左上角
					// w,h 指原始位图中需要裁剪的区域的宽度和高度
					// 修改image的大小
					resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpwidth, bmpheight, matrix, true);
					img.setImageBitmap(resizeBmp);
				}
				// Zoom-in is switched off once the scaled buffer passes 1.1 MiB or after two
				// steps.
				int picSize = (resizeBmp.getRowBytes() * resizeBmp.getHeight());// 计算图片的大小
				if (picSize > (1.1 * 1024 * 1024)) {
					zoom.setIsZoomInEnabled(false);
				}

				if (zoomSteps>=2){
                    zoom.setIsZoomInEnabled(false);	
				}
			
				if (zoomSteps > 0) {
					zoom.setIsZoomOutEnabled(true);

				}

			}
		});
		// 0.8 is the reciprocal of 1.25, so one zoom-out undoes one zoom-in: 1.25 x 0.8 = 1.0,
		// give or take float rounding. Reaching zero steps disables zoom-out, and any count below
		// two enables zoom-in again.
		zoom.setOnZoomOutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zoomSteps--;

				int bmpwidth = bmp.getWidth();
				int bmpheight = bmp.getHeight();

				// 缩小的倍数
				double temp = 0.8;
				scaleWidth = (float) (scaleWidth * temp);
				scaleHeight = (float) (scaleHeight * temp);

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				// bitmap 指原始位图
				// x,y 指原始位图中需要裁剪的区域的左上角
				// w,h 指原始位图中需要裁剪的区域的宽度和高度
				// 修改image的大小
				resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpwidth, bmpheight, matrix, true);
				img.setImageBitmap(resizeBmp);

				if (zoomSteps <= 0) {
					zoom.setIsZoomOutEnabled(false);
				}
				if (zoomSteps < 2){
					 zoom.setIsZoomInEnabled(true);
				}
			}

		});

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
		case R.id.weibo_opic_back_btn:
			finish();
			break;

		case R.id.weibo_opic_save_btn:
			// The name is the decimal hashCode of the URL plus the current time, so repeated saves
			// get different names; it may begin with a minus sign.
			String fileName = String.valueOf((contentUrl3 + System.currentTimeMillis()).hashCode());
			File path = new File(ConSetting.filepath, fileName);
			boolean isSave = false;
			try {

				// resizeBmp is only set by a zoom step, so an unzoomed image is read back from the
				// SD-card copy of contentUrl3.
				if (resizeBmp == null) {
					resizeBmp = ImageWork.getSdcardFile(contentUrl3);
				}
				isSave = WeiBoUtils.saveToSDCard(path, resizeBmp);
			} catch (FileNotFoundException e) {
				// isSave stays false, so the failure is posted once below.
				MobileProbe.onError(this, e.toString());
			}
			// The result goes through myHandler instead of a direct toast, and either branch
			// closes the activity there.
			if (isSave) {
				Message msg = Message.obtain();
				msg.what = SAVE_SUCCESS;
				myHandler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = SAVE_FAIL;
				myHandler.sendMessage(msg);
			}
			break;
		default:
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
		resizeBmp = null;
		MobileProbe.onExit(this);
	}
}
