/*
 * Shows a gallery as a grid of square thumbnails, three per list row, with the title in a header
 * and the tip in a footer. The gallery address is built from fromtype, cid and aid. NetTask
 * fetches it, or reads SimpleCache when offline, and fills imageUrls with each entry's "image"
 * value. NineAdapter maps each row to three consecutive indexes of that list. Tapping a thumbnail
 * opens PicDetailActivity at that picture and closes this grid.
 */
package com.velmerix.news.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.DigitalBean;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.SimpleCache;
import com.velmerix.news.utils.SizeAdapterUtil;
import com.velmerix.news.utils.SystemInforTool;
import com.cnzz.mobile.android.sdk.MobileProbe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图集九宫格，每行三张
 */
public class PicOfNineActivity extends BaseActivity {
	String tag = "PicOfNineActivity";
	MainApplication application;
	String aid, title, tip, fromtype, cid;
	/**
	 * Filled only in onPostExecute; until then it is empty, so the adapter reports zero rows.
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();
	ImageWork imageWork;
	NineAdapter adapter;
	ProgressBar progressBar;
	/**
	 * Side length of each square cell: the size from SizeAdapterUtil for 30, split into thirds so
	 * three cells fit one row.
	 */
	int wh;
	/**
	 * The three image slots of one row, in column order; getView uses the array index as the
	 * column offset.
	 */
	final int[] itemIds = { R.id.meitu_nine_item_first, R.id.meitu_nine_item_second,
			R.id.meitu_nine_item_third };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meitu_nine);
		application = (MainApplication) getApplication();
		Intent intent = getIntent();
		aid = intent.getStringExtra("aid");
		title = intent.getStringExtra("title");
		tip = intent.getStringExtra("tip");
		fromtype = intent.getStringExtra("fromtype");
		cid = intent.getStringExtra("cid");
		imageWork = new ImageWork(ImageCache.getInstance(), this);
		wh = SizeAdapterUtil.getPicOfNineSize(this, 30) / 3;

		findViewById(R.id.meitu_nine_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.meitu_nine_pb);
		ListView listView = (ListView) findViewById(R.id.meitu_nine_lv);
		LayoutInflater inflater = LayoutInflater.from(this);
		View head = inflater.inflate(R.layout.meitu_nine_head, null);
		((TextView) head.findViewById(R.id.meitu_nine_head_tv)).setText(title);
		View foot = inflater.inflate(R.layout.meitu_nine_foot, null);
		((TextView) foot.findViewById(R.id.meitu_nine_foot_tv)).setText(tip);
		// Header and footer are added as non-selectable so they do not react to taps.
		listView.addHeaderView(head, null, false);
		listView.addFooterView(foot, null, false);
		adapter = new NineAdapter();
		listView.setAdapter(adapter);
		// 与PicDetailActivity相同的图集地址
		String url = "http://appservice.example/" + fromtype + "/" + cid + "/content/" + aid + ".json";
		new NetTask().execute(url);
		MobileProbe.onCreate(this);
	}

	/** 打开大图并定位到被点击的图片 */
	private void openPicture(String url) {
		Intent intent = new Intent(this, PicDetailActivity.class);
		intent.putExtra("aid", aid);
		intent.putExtra("title", title);
		intent.putExtra("tip", tip);
		intent.putExtra("fromtype", fromtype);
		intent.putExtra("cid", cid);
		intent.putExtra("currentUrl", url);
		intent.putExtra("indexUrl", imageUrls.get(0));
		startActivity(intent);
		finish();
	}

	class NineAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Rounds up to whole rows: 7 images give (7+2)/3 = 3 rows, 6 give 2 and 0 give 0.
			return (imageUrls.size() + 2) / 3;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PicOfNineActivity.this).inflate(R.layout.meitu_nine_item, null);
				// Listeners are attached once per inflated row and read the view tag only at click
				// time, so a recycled row opens the image it currently shows.
				for (int id : itemIds) {
					ImageView iv = (ImageView) convertView.findViewById(id);
					ViewGroup.LayoutParams lp = iv.getLayoutParams();
					lp.width = wh;
					lp.height = wh;
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ImageWork存在tag里的图片地址
							openPicture((String) v.getTag());
						}
					});
				}
			}
			for (int i = 0; i < 3; i++) {
				ImageView iv = (ImageView) convertView.findViewById(itemIds[i]);
				// Row position maps to indexes position*3 to position*3+2; with 7 images, row 2
				// covers 6, 7 and 8, and slots 7 and 8 are hidden.
				int index = position * 3 + i;
				if (index < imageUrls.size()) {
					iv.setVisibility(View.VISIBLE);
					imageWork.loadImage(imageUrls.get(index), iv);
				} else {
					// INVISIBLE rather than GONE keeps the empty slots' space, so a short last row
					// stays aligned left with the rows above.
					iv.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	}

	class NetTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result;
			if (SystemInforTool.isConnectNet(PicOfNineActivity.this)) {
				result = AiLiHttpClient.getHttpGet(params[0], PicOfNineActivity.this);
				SimpleCache.saveJsonAndUrl(params[0], result);
			} else {
				result = SimpleCache.getStringByUrl(params[0]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);
			try {
				if (!DigitalBean.ZERO.equals(result)) {
					// Expects an object whose "content" array holds objects with an "image"
					// string. A parse error part-way keeps the URLs added so far, and the adapter
					// is not refreshed.
					JSONArray array = new JSONObject(result).getJSONArray("content");
					for (int i = 0; i < array.length(); i++) {
						imageUrls.add(array.getJSONObject(i).getString("image"));
					}
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(PicOfNineActivity.this, "网络连接延迟", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (application.getFinishExists()) {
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
}
