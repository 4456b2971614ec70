/*
 * Stores and shows collected articles. The add button inserts a row with a fixed article id and
 * image URL and type "1" into the collections table. The show button reads every type "1" row into
 * IndexHeadData beans and prints the first one's aid and image URL. Both buttons share one
 * DbCurDTool opened on the configured database path.
 */
package com.velmerix.news.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.bean.IndexHeadData;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;

import java.util.ArrayList;
import java.util.List;

public class SeeCollectionActivity extends BaseActivity{

	MainApplication application;
	TextView contentView=null;
	Button button=null;
	Button showbutton=null;
	
	
	DbCurDTool dbTool=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.see_collection);
		TextView textview=(TextView)findViewById(R.id.toptext);
		application=(MainApplication)this.getApplicationContext();
		textview.setText(R.string.collection_head);
		
		dbTool=new DbCurDTool(ConSetting.db_save_fullpath);
		
		button=(Button)this.findViewById(R.id.addbutton);
		showbutton=(Button)this.findViewById(R.id.showbutton);
		int aid=49888;
		String imgurl="http://img1.example/images/201205/15/1337047798_90808600.jpg";
		button.setOnClickListener(new ButtonListner(aid,imgurl));
		
		contentView=(TextView)this.findViewById(R.id.showcontent);
		
		showbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The type is bound as a query argument and matches the "1" that ButtonListner
				// writes.
				String sql="select * from "+ConSetting.collections+" where type = ?";
				String[] wheres={"1"};
				Cursor cursor=dbTool.queryDBdata(sql, wheres);

				List<IndexHeadData> beans=new ArrayList<IndexHeadData>();
				// Each row becomes a bean holding only the aid and the cover image URL.
				while(cursor.moveToNext()){
					IndexHeadData bean=new IndexHeadData();
					int aid=cursor.getInt(cursor.getColumnIndex("aid"));
					String imngurl=cursor.getString(cursor.getColumnIndex("indeximgurl"));
					bean.setAid(aid);
					bean.setCover(imngurl);
					beans.add(bean);					
				}
				cursor.close();
				
				// Only the first row is shown; with no collection row yet nothing changes.
				if(!beans.isEmpty()){
					contentView.setText("aid:"+beans.get(0).getAid()+"imageUrl :"+beans.get(0).getCover());
				}
			}
		});//将收藏的文章显示出来
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Closes the screen when the application's finish flag is set.
		if(application.getFinishExists()){
			this.finish();
		}
	}
	class ButtonListner implements View.OnClickListener{
		private int aid;
		private String imgurl;
		/**
		 * Holds the values given at creation, so every click inserts another row with the same aid
		 * and image URL.
		 */
		public ButtonListner(int aid,String imgurl){
			this.aid=aid;
			this.imgurl=imgurl;
		}

		@Override
		public void onClick(View view) {//将收藏的文章存入到数据库中
			
			ContentValues contentValues=new ContentValues();
			contentValues.put("aid", aid);
			contentValues.put("type", "1");//收藏表
			contentValues.put("indeximgurl", imgurl);
			
			dbTool.insertDBdata(ConSetting.collections, contentValues);
			
			Toast.makeText(SeeCollectionActivity.this, "添加成功", Toast.LENGTH_LONG).show();
		}		
	}
}
