/*
 * Shows an image dialog in one of two modes chosen from its intent. With "dialog_text" set, it
 * shows that text and a bitmap passed in the "down_bundle" extra. Otherwise it loads "img_url"
 * through ImageWork and hides the text and the download button. The image view is capped at three
 * quarters of the screen. The download button saves the image on a worker thread, asks the media
 * scanner to index it, then reports the result in a toast and closes.
 */
package com.velmerix.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DialogActivity extends Activity {

    private ImageView dialog_iv;
    private TextView dialog_tv;
    private ImageView dialog_down;
    private String intent_dialog_text;
    private String intent_img_url;
    private Bitmap intent_img_bitmap;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_content_dialog);
        Intent intent = getIntent();
        intent_dialog_text = intent.getStringExtra("dialog_text");
        intent_img_url = intent.getStringExtra("img_url");
        // The bundle is optional; without it intent_img_bitmap stays null and the image view gets
        // no bitmap in text mode.
        if(intent.getBundleExtra("down_bundle")!=null){
        	intent_img_bitmap=(Bitmap) intent.getBundleExtra("down_bundle").get("img_bitmap");
        }
        // Order matters: views must be found before listeners are set and before init fills them.
        findView();
        setListener();
        init();
    }

    private void findView() {
        dialog_iv = (ImageView) findViewById(R.id.final_content_dialog_iv);
        dialog_tv = (TextView) findViewById(R.id.final_content_dialog_tv);
        dialog_down = (ImageView) findViewById(R.id.final_content_dialog_down);
    }

    private void setListener() {
    	dialog_iv.setOnClickListener(onClickListener);
        dialog_down.setOnClickListener(onClickListener);
    }
    View.OnClickListener onClickListener=new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
				// Tapping the image closes the dialog.
				case R.id.final_content_dialog_iv:
					finish();
					break;
				case R.id.final_content_dialog_down:
					new Thread() {
						public void run() {
							if (downImg(intent_img_url)) {
								// The scanned path is rebuilt exactly as downImg names the file,
								// so the two must stay in step.
								sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(ConSetting.filepath_down, Uri.encode(intent_img_url)))));
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(DialogActivity.this,"下载完成",Toast.LENGTH_LONG).show();
										finish();
									}
								});
							}
						}
					}.start();
					break;
				default:
					break;
			}
        }
    };

    private void init() {
        // getAdapterMaxSize runs first because on some densities it replaces intent_img_bitmap,
        // which the text branch then displays.
        int[] maxSize = getAdapterMaxSize();
        dialog_iv.setMaxWidth(maxSize[0]);
        dialog_iv.setMaxHeight(maxSize[1]);
        // Text mode needs non-null, non-empty text; a null or empty value falls to URL mode.
        if (!"".equals(intent_dialog_text)&&intent_dialog_text!=null) {
        	dialog_iv.setImageBitmap(intent_img_bitmap);
 	       	dialog_tv.setText(intent_dialog_text);
        } else{
        	ImageWork imageload = new ImageWork(ImageCache.getInstance(), getApplication());
            imageload.loadImage(intent_img_url, dialog_iv, 0, 0);
            dialog_down.setVisibility(View.GONE);
           dialog_tv.setVisibility(View.GONE);
        }
    }
    /** Runs off the main thread; false when the download failed. */
    private boolean downImg(String intent_img_url) {
        // The whole URL, percent-encoded by Uri.encode, becomes the file name, so its slashes and
        // colons cannot create subfolders.
        File file = new File(ConSetting.filepath_down, Uri.encode(intent_img_url));
        InputStream inputStream = AiLiHttpClient.getHttpGetStream(intent_img_url, DialogActivity.this);
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int count;
            // Copies in 4096-byte chunks until read returns no more bytes; a null stream from
            // getHttpGetStream throws here and ends in the catch branch.
            while ((count = inputStream.read(buf)) > 0) {
                os.write(buf, 0, count);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the toast and finish happen here on the UI thread; on success the caller
            // does them.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(DialogActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            return false;
        } finally {
            // Both streams are closed whether the copy succeeded or not; a close error is only
            // printed.
            try {
                if (os != null)
                    os.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int[] getAdapterMaxSize() {
        int[] maxSize = new int[2];
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each case caps the view at three quarters of the screen, so 1080 by 1920 pixels gives
        // 810 by 1440. Only densities of exactly 2.0 and 1.5 also rescale the bitmap.
        if (dm.density == 2.00) {
            maxSize[0] = (dm.widthPixels * 3) / 4;
            maxSize[1] = (dm.heightPixels * 3) / 4;
            if (intent_img_bitmap != null) {
                // At density 2.0 a 100 by 80 bitmap is passed on with target size 200 by 160.
                intent_img_bitmap = ThumbnailUtils.extractThumbnail(intent_img_bitmap, (intent_img_bitmap.getWidth() * 2), (intent_img_bitmap.getHeight() * 2));
            }
        } else if (dm.density == 1.50) {
            maxSize[0] = (dm.widthPixels * 3) / 4;
            maxSize[1] = (dm.heightPixels * 3) / 4;
            if (intent_img_bitmap != null) {
                // At density 1.5 the factor is 3/2 with integer division, so 101 by 80 becomes 151
                // by 120.
                intent_img_bitmap = ThumbnailUtils.extractThumbnail(intent_img_bitmap, (intent_img_bitmap.getWidth() * 3) / 2, (intent_img_bitmap.getHeight() * 3) / 2);
            }
        } else {
            maxSize[0] = (dm.widthPixels * 3) / 4;
            maxSize[1] = (dm.heightPixels * 3) / 4;
        }
        return maxSize;
    }
}
