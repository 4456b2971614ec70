/*
 * Shows the user's saved items from the local collections table in three tabs. Articles (modletype
 * 3) and hot items (modletype 2) share one ListView, and pictures (modletype 1) fill a GridView
 * that grows ten at a time through a trailing footer cell. The type field records the active tab
 * and steers the edit button, the select-all box and the trash icon. Deleting list items collects
 * checked indices through the adapter, removes matching rows by aid or tid, trims the in-memory
 * list, then sends a message to mHandler, which builds a fresh adapter over the trimmed list. Each
 * grid picture is deleted on its own through a badge in its cell.
 */
package com.velmerix.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmerix.news.R;
import com.velmerix.news.adapter.MyCollectionAdapter;
import com.velmerix.news.adapter.MyHotCollectionAdapter;
import com.velmerix.news.bean.Collection;
import com.velmerix.news.bean.MeiTuData;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.SizeAdapterUtil;

import java.util.ArrayList;

/**
 * Feature:我的收藏<br>
 * module:collectionlayout.xml
 */
public class MyCollectionActivity extends Activity implements View.OnClickListener
{
	Button news_collection,// 文章
			pics_collection, collection_redian,// 美图、热点
			back_collection,// 返回
			edit_collection;// 编辑/完成
	LinearLayout linearlayoutbottom_collection;// 垃圾桶背景
	ImageView wef_collection;// 垃圾桶标志
	private ListView listView_collection;
	private DbCurDTool dbTool;
	String[] collectionpic;
	private GridView gv_collection;
	/**
	 * databasetxt and redian assign a new list each time they run, so each reload is paired with a
	 * new adapter built from that list.
	 */
	public static ArrayList<Collection> collectionslist;
	public static ArrayList<Collection> rediancollectionslist;
	TextView allselectedpic_tv;
	CheckBox allselectedpic_checked;
	ColorStateList fource;
	ColorStateList losefource;
	Resources resource;

	/**
	 * Edit and select-all flags. databasetxt copies them into each article it loads, and the edit
	 * button flips isEdit.
	 */
	boolean isEdit = false;
	boolean isSelectAll = false;

	private MyCollectionAdapter adapter;
	private MyAdapter gv_adapter;
	private MyHotCollectionAdapter hotadapter;
	private MainApplication appliction;
	private ImageWork imagework;
	/**
	 * The values 3 and 2 match the modletype values queried for articles and hot items and double
	 * as mHandler message codes; the picture tab uses the literal 1.
	 */
	private int type = ARTICLE;
	private static int ARTICLE = 3;
	private static int HOT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appliction = (MainApplication) getApplication();
		setContentView(R.layout.collectionlayout);
		dbTool = new DbCurDTool(ConSetting.db_save_fullpath);
		imagework = new ImageWork(ImageCache.getInstance(), appliction);
		// dynamicStyles fills the tab colors and the grid layout params that tab clicks and
		// MyAdapter read later, so it must run before any of them.
		dynamicStyles();
		initView();
		setListener();
		// collectionslist is filled before the adapter is built over it on the next line; articles
		// are the starting tab, matching type's initial value.
		databasetxt();
		adapter = new MyCollectionAdapter(MyCollectionActivity.this, collectionslist);
		listView_collection.setAdapter(adapter);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Closes this screen on each return to the foreground while the application reports its
		// finish flag.
		if (appliction.getFinishExists())
		{
			finish();
		}
	}

	private void dynamicStyles()
	{
		// The square side of a picture cell and the caption width both come from SizeAdapterUtil
		// and are halved here.
		int wh = SizeAdapterUtil.getPicOfNineSize(this, 30) / 2;
		int wh_tv = SizeAdapterUtil.getPicOfNineSize(this, 82) / 2;
		int iv_margin = dip2px(this, 20);
		int delPic_ma = dip2px(this, 15);
		int delPic_wh = dip2px(this, 30);
		// A negative margin pulls the 30dp delete badge 15dp up and to the left, so half of it
		// hangs outside the image's top-left corner.
		int delPic_margin = -delPic_ma;
		iv_layoutParams = new RelativeLayout.LayoutParams(wh, wh);
		iv_layoutParams.setMargins(iv_margin, iv_margin, 0, 0);
		tv_layoutParams = new RelativeLayout.LayoutParams(wh_tv, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv_layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pic_item_iv);
		tv_layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.pic_item_iv);
		int margin = dip2px(this, 4);
		tv_layoutParams.setMargins(margin, margin, margin, margin);
		del_layoutParams = new RelativeLayout.LayoutParams(delPic_wh, delPic_wh);
		del_layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.pic_item_iv);
		del_layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.pic_item_iv);
		del_layoutParams.setMargins(delPic_margin, delPic_margin, 0, 0);
		rl_layoutParams = new RelativeLayout.LayoutParams(wh, wh);
		rl_layoutParams.setMargins(iv_margin, iv_margin, 0, 0);
		// The focused and unfocused color states are read once here, then applied to the three tab
		// buttons on each tab switch.
		resource = getApplication().getResources();
		fource = resource.getColorStateList(R.color.collectionforce);
		losefource = resource.getColorStateList(R.color.collectionlosefousce);
	}

	public void initView()
	{
		gv_collection = (GridView) findViewById(R.id.gv_collection);
		gv_collection.setOnItemClickListener(onPicItemClickListener);
		listView_collection = (ListView) findViewById(R.id.listView_collection);
		listView_collection.setOnItemClickListener(onItemClickListener);
		back_collection = (Button) findViewById(R.id.back_collection);
		back_collection.setOnClickListener(this);
		edit_collection = (Button) findViewById(R.id.edit_collection);
		edit_collection.setOnClickListener(this);
		news_collection = (Button) findViewById(R.id.news_collection);
		pics_collection = (Button) findViewById(R.id.pics_collection);
		collection_redian = (Button) findViewById(R.id.collection_redian);
		news_collection.setOnClickListener(this);
		pics_collection.setOnClickListener(this);
		collection_redian.setOnClickListener(this);
		linearlayoutbottom_collection = (LinearLayout) findViewById(R.id.linearlayout);
		wef_collection = (ImageView) findViewById(R.id.wef_collection);
		allselectedpic_tv = (TextView) findViewById(R.id.allselectedpic_tv);
		allselectedpic_checked = (CheckBox) findViewById(R.id.allselectedpic_checked);
	}

	public void setListener()
	{
		wef_collection.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Posting queues the deletion behind pending UI work instead of running it inside
				// the click callback.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Runs on the UI thread, so the lists change only where the ListView reads
						// them; the adapter is reset through mHandler after that.
						deleteAndcomplete(type);
					}
				});
			}
		});

		allselectedpic_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checking or unchecking marks every item of the active list the same way and
				// keeps edit mode on; for the picture tab (type 1) changeDate touches nothing.
				isSelectAll = isChecked;
				if (isSelectAll)
				{
					changeDate(true, true, type);
				}
				else
				{
					changeDate(true, false, type);
				}
			}
		});
	}

	public void databasetxt()
	{
		// Only articles (modletype "3") are read, and each one gets the current edit and
		// select-all flags, so a reload matches the screen state.
		collectionslist = new ArrayList<Collection>();
		String sql = "select * from " + ConSetting.collections + " where modletype = ? ";
		String[] wheres = { "3" };
		Cursor cursor = dbTool.queryDBdata(sql, wheres);
		while (cursor.moveToNext())
		{
			Collection cn = new Collection();
			cn.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
			cn.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
			cn.setCover(cursor.getString(cursor.getColumnIndexOrThrow("cover")));
			cn.setTid(cursor.getString(cursor.getColumnIndexOrThrow("tid")));
			cn.setAid(cursor.getString(cursor.getColumnIndexOrThrow("aid")));
			cn.setArticleid(cursor.getString(cursor.getColumnIndexOrThrow("cacheurl")));
			cn.setIndeximgurl(cursor.getString(cursor.getColumnIndexOrThrow("content")));
			cn.setEdit(isEdit);
			cn.setChecked(isSelectAll);
			collectionslist.add(cn);
		}
		if (null != cursor && !cursor.isClosed())
		{
			cursor.close();
		}

	}

	/**
	 * Loads hot items (modletype "2") into a new list with only cover, title, tid and cacheurl set
	 * from each row.
	 */
	public void redian()
	{
		String sql = "select * from " + ConSetting.collections + " where modletype = ?";
		String[] wheres = { "2" };
		Cursor cursor = dbTool.queryDBdata(sql, wheres);
		rediancollectionslist = new ArrayList<Collection>();
		if (cursor.getCount() != 0)
		{
			collectionpic = new String[cursor.getCount()];
		}
		while (cursor.moveToNext())
		{
			Collection cn = new Collection();
			cn.setCover(cursor.getString(cursor.getColumnIndexOrThrow("cover")));
			cn.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
			cn.setTid(cursor.getString(cursor.getColumnIndexOrThrow("tid")));
			cn.setCacheurl(cursor.getString(cursor.getColumnIndexOrThrow("cacheurl")));
			rediancollectionslist.add(cn);
		}
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
	}

	/**
	 * Rebuilds the ListView adapter after a deletion; msg.what picks the list, using the same
	 * ARTICLE and HOT codes as type.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == ARTICLE)
			{
				adapter = new MyCollectionAdapter(MyCollectionActivity.this, collectionslist);
				listView_collection.setAdapter(adapter);
			}
			else if (msg.what == HOT)
			{
				hotadapter = new MyHotCollectionAdapter(MyCollectionActivity.this, rediancollectionslist);
				listView_collection.setAdapter(hotadapter);
			}
		}

	};

	/**
	 * 删除完成
	 * 
	 * @param type
	 */
	public void deleteAndcomplete(int type)
	{
		// Dispatches on the tab code; for the picture tab neither branch runs, since grid pictures
		// are deleted through their own badges.
		if (type == ARTICLE)
		{
			int[] delete = getDeleteItem();
			int deleteSucNum = deleteDb(delete);
			// The in-memory list is trimmed only when the delete call reported removed rows.
			if (deleteSucNum != 0)
				removeforUpdate(delete);
		}
		else if (type == HOT)
		{
			int[] delete = getredianDeleteItem();
			int deleteSucNum = deleteredianDb(delete);
			if (deleteSucNum != 0)
				redianremoveforUpdate(delete);
		}
	}

	public int deleteredianDb(int[] array)
	{
		int num = 0;
		String whereClause = "tid=?";
		// An empty selection returns 0 without touching the database. Rows are matched on tid
		// alone, and num is overwritten on each pass, so the result is the count from the last
		// delete call; a nonzero value is what lets the caller trim the list.
		if (array.length != 0)
		{
			int len = array.length;
			for (int i = 0; i < len; i++)
			{
				String[] str = new String[] { rediancollectionslist.get(array[i]).getTid() };
				num = dbTool.deleteDBData(ConSetting.collections, whereClause, str);
			}
			return num;
		}
		return 0;
	}

	private int deleteDb(int[] array)
	{
		int num = 0;
		// Same scheme as deleteredianDb, but rows are matched on aid alone.
		String whereClause = "aid=?";
		if (array.length != 0)
		{
			int len = array.length;
			for (int i = 0; i < len; i++)
			{
				String[] str = new String[] { collectionslist.get(array[i]).getAid() };
				num = dbTool.deleteDBData(ConSetting.collections, whereClause, str);
			}
			return num;
		}
		return 0;
	}

	public void removeforUpdate(int[] array)
	{

		// Indices arrive in ascending order from getDeleteItem, and each earlier removal shifts
		// later items left by one, so array[i] - i is the current position. For example, selection
		// {1, 3, 4} removes index 1, then 2, then 2. The size check stops removals once the list
		// is empty.
		for (int i = 0; i < array.length; i++)
		{
			if (collectionslist.size() != 0)
			{
				Log.i("MyCollectionActivity", "remove" + Math.abs(array[i] - i));
				collectionslist.remove(Math.abs(array[i] - i));
			}
		}
		// The adapter is not refreshed here; handleMessage swaps in a new adapter over the trimmed
		// list.
		Message msg = Message.obtain();
		msg.what = ARTICLE;
		mHandler.sendMessage(msg);
	}

	public void redianremoveforUpdate(int[] array)
	{
		for (int i = 0; i < array.length; i++)
		{
			// Same shift rule as removeforUpdate: ascending indices from getredianDeleteItem make
			// array[i] - i the current position.
			rediancollectionslist.remove(Math.abs(array[i]-i));
		}
		Message msg = Message.obtain();
		msg.what = HOT;
		mHandler.sendMessage(msg);
	}

	/**
	 * @return int[] 选中对象的index值
	 */
	public int[] getDeleteItem()
	{
		// Collects checked positions in ascending order. src is sized for the case where every
		// item is checked, then cut to the real count: five items with 0 and 3 checked give src
		// [0,3,0,0,0] and dest [0,3].
		int[] src = new int[collectionslist.size()];
		int num = 0;
		for (int i = 0; i < collectionslist.size(); i++)
		{
			// Checked state is read through the article adapter's getItem at each position, up to
			// the list's size.
			Collection collection = (Collection) adapter.getItem(i);
			if (collection.isChecked())
			{
				src[num++] = i;
			}
		}
		int[] dest = new int[num];
		System.arraycopy(src, 0, dest, 0, num);
		return dest;
	}

	// 获取选中热点对象的index数组；
	public int[] getredianDeleteItem()
	{
		// Same collection as getDeleteItem, but over the hot list through hotadapter.
		int[] src = new int[rediancollectionslist.size()];
		int num = 0;
		for (int i = 0; i < rediancollectionslist.size(); i++)
		{
			Collection collection = (Collection) hotadapter.getItem(i);
			if (collection.isChecked())
			{
				src[num++] = i;
			}
		}
		int[] dest = new int[num];
		System.arraycopy(src, 0, dest, 0, num);
		return dest;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_collection:
			finish();
			break;

		case R.id.edit_collection:
			// The button text tells whether this press leaves edit mode; "完成" means it does, so
			// checked items are deleted before the flags flip back.
			String txt = edit_collection.getText().toString().trim();
			if (type == ARTICLE)
			{
				if (txt.equals("完成"))
				{
					deleteAndcomplete(type);
				}
				if (isEdit)
				{
					edit_collection.setText("编辑");
					isEdit = false;
					back_collection.setVisibility(View.VISIBLE);
				}
				else
				{
					edit_collection.setText("完成");
					isEdit = true;
					back_collection.setVisibility(View.INVISIBLE);
				}
				// Clearing the select-all box must come before executeShowGone. If the box was
				// checked, its listener fires and unchecks everything, and the changeDate call
				// inside executeShowGone then sets the final edit state. An already-unchecked box
				// fires no callback.
				allselectedpic_checked.setChecked(false);
				executeShowGone(isEdit, ARTICLE);
			}
			else if (type == HOT)
			{
				if (txt.equals("完成"))
				{
					deleteAndcomplete(type);
				}
				if (isEdit)
				{
					edit_collection.setText("编辑");
					isEdit = false;
					back_collection.setVisibility(View.VISIBLE);
				}
				else
				{
					edit_collection.setText("完成");
					back_collection.setVisibility(View.INVISIBLE);
					isEdit = true;
				}
				allselectedpic_checked.setChecked(false);
				executeShowGone(isEdit, HOT);
			}
			else if (type == 1)
			{
				// The parity of countPIC is the grid's edit mode: odd shows each cell's delete
				// badge and even hides it. It is bumped before notifyDataSetChanged so redrawn
				// cells read the new value.
				countPIC++;
				gv_adapter.notifyDataSetChanged();
				if (countPIC % 2 == 1)
				{
					edit_collection.setText("完成");
					back_collection.setVisibility(View.INVISIBLE);
				}
				else
				{
					edit_collection.setText("编辑");
					back_collection.setVisibility(View.VISIBLE);
				}
			}
			break;

		case R.id.news_collection:
			news_collection.setTextColor(fource);
			pics_collection.setTextColor(losefource);
			collection_redian.setTextColor(losefource);
			news_collection.setBackgroundResource(R.drawable.picandtxtbackground);
			pics_collection.setBackgroundResource(R.drawable.collect_losefource);
			collection_redian.setBackgroundResource(R.drawable.collect_losefource);
			linearlayoutbottom_collection.setVisibility(View.GONE);
			allselectedpic_tv.setVisibility(View.GONE);
			allselectedpic_checked.setVisibility(View.GONE);
			listView_collection.setVisibility(View.VISIBLE);
			gv_collection.setVisibility(View.GONE);
			wef_collection.setVisibility(View.GONE);
			edit_collection.setText("编辑");
			back_collection.setVisibility(View.VISIBLE);
			isEdit = false;
			type = ARTICLE;
			// Returning to articles reattaches the kept adapter and clears every item's edit flag,
			// leaving checked flags as they were.
			listView_collection.setAdapter(adapter);
			for (int i = 0; i < collectionslist.size(); i++)
			{
				collectionslist.get(i).setEdit(false);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.pics_collection:
			// On the picture tab, edit presses count up from zero again, and pictures load from
			// the table only when none are held in memory.
			type = 1;
			countPIC = 0;
			linearlayoutbottom_collection.setVisibility(View.GONE);
			allselectedpic_tv.setVisibility(View.GONE);
			allselectedpic_checked.setVisibility(View.GONE);
			listView_collection.setVisibility(View.GONE);
			gv_collection.setVisibility(View.VISIBLE);
			wef_collection.setVisibility(View.GONE);
			edit_collection.setText("编辑");
			back_collection.setVisibility(View.VISIBLE);
			news_collection.setTextColor(losefource);
			pics_collection.setTextColor(fource);
			collection_redian.setTextColor(losefource);
			news_collection.setBackgroundResource(R.drawable.collect_losefource);
			pics_collection.setBackgroundResource(R.drawable.picandtxtbackground);
			collection_redian.setBackgroundResource(R.drawable.collect_losefource);
			if (yuedata == null || yuedata.size() <= 0)
			{
				collectionPicDB();
			}
			if (yuedata.size() > numCount)
			{
				// Restores the pages already opened, up to the pictures left. With nextpage 2 this
				// shows 30 cells.
				numCount = Math.min(nextpage * 10 + 10, yuedata.size());
			}
			else
			{
				// With no more pictures than numCount, the grid shows them all with no footer: 7
				// pictures give numCount 7 and 7 cells, and none gives an empty grid.
				numCount = yuedata.size();
			}
			gv_adapter = new MyAdapter();
			gv_collection.setAdapter(gv_adapter);
			listView_collection.setVisibility(View.GONE);
			gv_collection.setVisibility(View.VISIBLE);
			break;
		case R.id.collection_redian:
			news_collection.setTextColor(losefource);
			pics_collection.setTextColor(losefource);
			collection_redian.setTextColor(fource);
			news_collection.setBackgroundResource(R.drawable.collect_losefource);
			pics_collection.setBackgroundResource(R.drawable.collect_losefource);
			collection_redian.setBackgroundResource(R.drawable.picandtxtbackground);
			linearlayoutbottom_collection.setVisibility(View.GONE);// 垃圾桶背景隐藏
			allselectedpic_tv.setVisibility(View.GONE);// 全选textview隐藏
			allselectedpic_checked.setVisibility(View.GONE);// 全选CheckBox隐藏
			listView_collection.setVisibility(View.VISIBLE);
			gv_collection.setVisibility(View.GONE);
			wef_collection.setVisibility(View.GONE);
			edit_collection.setText("编辑");
			back_collection.setVisibility(View.VISIBLE);
			isEdit = false;
			type = HOT;
			news_collection.setBackgroundResource(R.drawable.collect_losefource);
			pics_collection.setBackgroundResource(R.drawable.collect_losefource);
			collection_redian.setBackgroundResource(R.drawable.picandtxtbackground);
			// Hot items are re-read from the table on each visit to this tab and wrapped in a new
			// adapter.
			redian();
			hotadapter = new MyHotCollectionAdapter(MyCollectionActivity.this, rediancollectionslist);
			listView_collection.setAdapter(hotadapter);
			// This is the same listener set in initView; it tells articles from hot items by the
			// class of the attached adapter.
			listView_collection.setOnItemClickListener(onItemClickListener);
			break;
		}
	}

	/**
	 * 显示或隐藏删除栏，并切换列表的编辑状态
	 */
	public void executeShowGone(boolean isshow, int type)
	{
		if (isshow)
		{
			allselectedpic_tv.setVisibility(View.VISIBLE);
			allselectedpic_checked.setVisibility(View.VISIBLE);
			linearlayoutbottom_collection.setVisibility(View.VISIBLE);
			wef_collection.setVisibility(View.VISIBLE);
		}
		else
		{
			allselectedpic_tv.setVisibility(View.GONE);
			allselectedpic_checked.setVisibility(View.GONE);
			linearlayoutbottom_collection.setVisibility(View.GONE);
			wef_collection.setVisibility(View.GONE);
		}
		// Every item is unchecked when edit mode turns on or off, so a new selection starts empty.
		changeDate(isshow, false, type);
	}

	public void changeDate(boolean isEdit, boolean isChecked, int type)
	{
		// Type 1 matches neither branch, so picture data is left unchanged.
		if (type == ARTICLE)
		{
			for (int i = 0; i < collectionslist.size(); i++)
			{
				collectionslist.get(i).setEdit(isEdit);
				collectionslist.get(i).setChecked(isChecked);
			}
			adapter.notifyDataSetChanged();
		}

		else if (type == HOT)
		{
			for (int i = 0; i < rediancollectionslist.size(); i++)
			{
				rediancollectionslist.get(i).setEdit(isEdit);
				rediancollectionslist.get(i).setChecked(isChecked);
			}
			hotadapter.notifyDataSetChanged();
		}
	}

	// 根据屏幕分辨率，进行dip到px的转换
	private static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 20dp at density 1.5 is 30, plus 0.5 gives
		// 30; 15dp at density 2.25 is 33.75, plus 0.5 gives 34.
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * nextpage counts footer taps so the picture tab can restore the same depth. numCount is how
	 * many pictures the grid shows; while more remain, the cell after them is the footer.
	 */
	private int nextpage = 0;
	private int numCount = 10;
	private ArrayList<MeiTuData> yuedata = new ArrayList<MeiTuData>();
	RelativeLayout.LayoutParams iv_layoutParams, rl_layoutParams, tv_layoutParams, del_layoutParams;
	/**
	 * Number of edit presses on the picture tab since it was last opened.
	 */
	private int countPIC = 0;

	/**
	 * 从数据库查找美图记录
	 */
	private void collectionPicDB()
	{
		String sql = "select * from " + ConSetting.collections + " where modletype= ?";
		String[] wheres = { "1" };
		Cursor cursor = dbTool.queryDBdata(sql, wheres);
		while (cursor.moveToNext())
		{
			MeiTuData picArr = new MeiTuData();
			picArr.setAid(cursor.getString(cursor.getColumnIndex("aid")));
			picArr.setTip(cursor.getString(cursor.getColumnIndex("tip")));
			picArr.setUrl(cursor.getString(cursor.getColumnIndex("indeximgurl")));
			picArr.setId(cursor.getString(cursor.getColumnIndex("colu")));
			picArr.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			picArr.setSource(cursor.getString(cursor.getColumnIndex("source")));
			// Each row is inserted at the front, so the grid lists pictures in reverse query
			// order.
			yuedata.add(0, picArr);
		}
		if (null != cursor && !cursor.isClosed())
		{
			cursor.close();
		}
	}

	/**
	 * Grid adapter over yuedata. It shows numCount pictures plus, while more remain, one footer
	 * cell at position numCount.
	 */
	class MyAdapter extends BaseAdapter
	{
		String conts = "http://appservice.example/yuetu/";
		String content = "/content/";

		@Override
		public int getCount()
		{
			// For example, 25 pictures with numCount 10 give 11 cells, the last being the footer;
			// once numCount reaches 25 the count is exactly 25.
			return numCount < yuedata.size() ? numCount + 1 : numCount;
		}

		@Override
		public Object getItem(int position)
		{
			if (position == numCount)
			{
				return null;
			}
			else
			{
				return yuedata.get(position);
			}
		}

		@Override
		public long getItemId(int position)
		{
			// The footer cell reports id -1; picture cells use their position.
			return position == numCount ? -1 : position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			viewHolder holder;
			if (convertView == null)
			{
				holder = new viewHolder();
				convertView = View.inflate(MyCollectionActivity.this, R.layout.collection_pic_item, null);
				holder.pic_item_iv = (ImageView) convertView.findViewById(R.id.pic_item_iv);
				holder.pic_item_del_iv = (ImageView) convertView.findViewById(R.id.pic_item_del_iv);
				holder.pic_item_tv = (TextView) convertView.findViewById(R.id.pic_item_tv);
				holder.pic_footerlayout = (RelativeLayout) convertView.findViewById(R.id.pic_footerlayout);
				convertView.setTag(holder);
			}
			else
			{
				holder = (viewHolder) convertView.getTag();
			}
			// Cells are recycled, so each branch sets every child's visibility again; a reused
			// footer would otherwise keep its hidden image.
			if (position == numCount)
			{
				holder.pic_footerlayout.setLayoutParams(rl_layoutParams);
				holder.pic_item_iv.setVisibility(View.GONE);
				holder.pic_item_del_iv.setVisibility(View.GONE);
				holder.pic_item_tv.setVisibility(View.GONE);
				holder.pic_footerlayout.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.pic_item_iv.setLayoutParams(iv_layoutParams);
				holder.pic_item_tv.setLayoutParams(tv_layoutParams);
				holder.pic_item_del_iv.setLayoutParams(del_layoutParams);
				holder.pic_item_del_iv.setBackgroundResource(R.drawable.pic_delete);
				imagework.loadImage(yuedata.get(position).getUrl(), holder.pic_item_iv);
				holder.pic_item_tv.setText(yuedata.get(position).getTitle());
				holder.pic_item_tv.setVisibility(View.VISIBLE);
				holder.pic_footerlayout.setVisibility(View.GONE);
				if (countPIC % 2 == 1)
				{
					holder.pic_item_del_iv.setVisibility(View.VISIBLE);
				}else {
					holder.pic_item_del_iv.setVisibility(View.GONE);
				}
				holder.pic_item_del_iv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// numCount drops together with the list so the footer stays at position
						// numCount. With 25 pictures and numCount 10, a delete leaves 24 and 9:
						// still 10 cells, with the footer last. The row is matched on aid within
						// modletype 1 only.
						numCount--;
						dbTool.deleteDBData(ConSetting.collections, "modletype ='1' and aid=?",
								new String[] { yuedata.get(position).getAid() });
						// position is the value captured when this cell was last bound.
						yuedata.remove(position);
						gv_adapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	}

	AdapterView.OnItemClickListener onPicItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// A footer tap extends the grid. With 25 pictures and numCount 10, 15 remain, which is
			// more than 10, so numCount becomes 20. The next tap leaves 5, so numCount becomes 25
			// and the footer disappears.
			if (position == numCount)
			{
				nextpage++;
				if ((yuedata.size() - numCount) > 10)
				{
					numCount = numCount + 10;
				}
				else
				{
					numCount = yuedata.size();
				}
				gv_adapter.notifyDataSetChanged();
			}
			else
			{
				// Any other cell opens the picture detail screen with the item's fields and
				// hasCollection set to "1".
				MeiTuData yd = yuedata.get(position);
				Intent intent = new Intent(MyCollectionActivity.this, PicDetailActivity.class);
				intent.putExtra("aid", yd.getAid());
				intent.putExtra("tip", yd.getTip());
				intent.putExtra("hasCollection", "1");
				intent.putExtra("currentUrl", yd.getUrl());
				intent.putExtra("cid", yd.getId());
				intent.putExtra("title", yd.getTitle());
				intent.putExtra("fromtype", yd.getSource());
				MyCollectionActivity.this.startActivity(intent);
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// One ListView hosts both lists, so the class of the attached adapter tells which kind
			// of item was tapped.
			if (listView_collection.getAdapter() instanceof MyCollectionAdapter)
			{
				Collection bean = (Collection) adapter.getItem(position);
				Intent intent = new Intent(MyCollectionActivity.this, FinalContentActivity.class);
				intent.putExtra(ConSetting.source, "collection");
				intent.putExtra("articleId", bean.getArticleid());
				intent.putExtra("articleTopTitle", bean.getIndeximgurl());
				startActivity(intent);
			}
			else if (listView_collection.getAdapter() instanceof MyHotCollectionAdapter)
			{
				Collection collection = (Collection) hotadapter.getItem(position);
				String cover = collection.getCover();
				String tid = collection.getTid();
				String cacheurl = collection.getCacheurl();
				String title = collection.getTitle();
				Intent intent = new Intent(MyCollectionActivity.this, HotsNewsDetailActivity.class);
				intent.putExtra("cacheurl", cacheurl);
				intent.putExtra("modletype", "2");
				intent.putExtra("image", cover);
				intent.putExtra("flag", "com.velmerix.news.adapter.Rediancollectionadapter");
				intent.putExtra("title", title);
				startActivity(intent);
			}
		}
	};

	/**
	 * The holder is cached in each grid cell's tag so getView skips repeated findViewById lookups.
	 */
	static class viewHolder
	{
		ImageView pic_item_iv, pic_item_del_iv;
		TextView pic_item_tv;
		RelativeLayout pic_footerlayout;
	}
}
