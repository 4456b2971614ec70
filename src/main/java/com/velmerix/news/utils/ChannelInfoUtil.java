/*
 * Keeps the channel list in two SQLite tables: channel holds each channel's cid and name, and
 * channel_order holds a position per cid. Callers create the tables, fill them from server JSON or
 * from a built-in default list, and read them back as ChannelInfoBean lists in saved order. When a
 * table is missing or the joined query is empty, the readers fall back to the defaults. The raw
 * channel JSON is cached through SimpleCache under the channel URL, so an unchanged download can
 * be detected and skipped.
 */
package com.velmerix.news.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.velmerix.news.bean.ChannelInfoBean;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;

import java.util.ArrayList;
import java.util.Arrays;

public class ChannelInfoUtil {    

    private DbCurDTool dbCurTool;
    private String TAG = "ChannelInfoUtil";
    private String channelSql = "CREATE TABLE "
        + ConSetting.channel
        + " (id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, name VARCHAR(20),spare1 VARCHAR(20),spare2 VARCHAR(20))";
    /**
     * Rows link to channel by cid alone, with no key constraint; order rows with no matching
     * channel are simply not joined.
     */
    private String channelOrderSql = "CREATE TABLE "
    	+ ConSetting.channel_order
    	+ " (cid INTEGER, ordernum INTEGER,spare1 VARCHAR(20),spare2 VARCHAR(20))";
    
    /**
     * The left join keeps channels that have no order row. Their NULL ordernum sorts last under
     * desc, so after the readers prepend rows they come first. Both tables have a cid column, and
     * the readers take the first one, the channel's own, which is set even without an order row.
     */
    private String channelSelectSql = "select * from "
            +ConSetting.channel+" left join "+ConSetting.channel_order +
            " on channel.cid=channel_order.cid order by channel_order.ordernum desc" ;
    private String channelDataSql = "select * from "
            +ConSetting.channel;
    private String channelOrderDataSql = "select * from "
            +ConSetting.channel_order;
    public ChannelInfoUtil(DbCurDTool dbCurTool) {
        super();
        this.dbCurTool = dbCurTool;

    }
    //创建表
    public void createChannelDB(){
    	// Can be called repeatedly: each table is created only when missing, and existing rows are
    	// kept.
    	if (!isChannelTabExits()) {
            dbCurTool.execSQL(channelSql, null);
        }
    	if(!isChannelOrderTabExits()){
    		dbCurTool.execSQL(channelOrderSql, null);
    	}
    }
    //初始化一些数据.
    private ArrayList<ChannelInfoBean> initTab(){
    	// A fallback list of eleven default channels in display order; the readers return it when
    	// stored data is missing, and channelDataIsNull writes it into empty tables.
    	ArrayList<ChannelInfoBean> info = new ArrayList<ChannelInfoBean>();
    	info.add(new ChannelInfoBean(ConSetting.toutiao, "头条"));
        info.add(new ChannelInfoBean(ConSetting.fushi, "时装"));
        info.add(new ChannelInfoBean(ConSetting.meirong, "美容"));
        info.add(new ChannelInfoBean(ConSetting.xiangshou, "享受"));
        info.add(new ChannelInfoBean(ConSetting.qiche, "汽车"));
        info.add(new ChannelInfoBean(ConSetting.shehua, "奢华"));
        info.add(new ChannelInfoBean(ConSetting.wanle, "玩乐"));
        info.add(new ChannelInfoBean(ConSetting.shuma, "数码"));
        info.add(new ChannelInfoBean(ConSetting.shoucang, "收藏"));
        info.add(new ChannelInfoBean(ConSetting.xingnan, "型男"));
        info.add(new ChannelInfoBean(57, "健康"));
        return info;
    }
    // 判断表是否存在
    private boolean isChannelTabExits() {
        return dbCurTool.isTableExits(ConSetting.channel);
    }
    // 判断表是否存在
    public boolean isChannelOrderTabExits() {
    	return dbCurTool.isTableExits(ConSetting.channel_order);
    }

    // 删除表数据
    public int deleteChannelData() {
        return dbCurTool.deleteDBData(ConSetting.channel, null, null);
    }
    public int deleteChannelOrderData(){
    	return dbCurTool.deleteDBData(ConSetting.channel_order, null, null);
    }
    public long insertChannelData(ContentValues wv_dbValue) {
        return dbCurTool.insertDBdata(ConSetting.channel, wv_dbValue);
    }
    public long insertChannelOrderData(ContentValues wv_dbValue){
    	return dbCurTool.insertDBdata(ConSetting.channel_order, wv_dbValue);
    }
    /**
	 * 获取频道信息列表.
	 * **/
    public ArrayList<ChannelInfoBean> getChannelInfoObj() { 
     	ArrayList<ChannelInfoBean> info = new ArrayList<ChannelInfoBean>();
        if (isChannelTabExits() && isChannelOrderTabExits()) {
            Cursor cursor = dbCurTool.queryDBdata(channelSelectSql, null);
            // A null or empty result replaces the list with the defaults rather than returning it
            // empty.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChannelInfoBean channelInfoObj = new ChannelInfoBean();
                    channelInfoObj.setCid(cursor.getInt(Arrays.asList(cursor.getColumnNames()).indexOf("cid")));
                    channelInfoObj.setName(cursor.getString(cursor.getColumnIndex("name")));
                    // Ordernums 1, 2, 3 arrive as 3, 2, 1; prepending each one gives 1, 2, 3,
                    // which is ascending order.
                    info.add(0, channelInfoObj);
             	}            	
            } else {
            	info = initTab();
            }
            // Closing here covers both branches; a null cursor is skipped.
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }else{
        	info = initTab();
        }
        return info;
    }
    /**
	 * 获取频道信息列表不包含头条.
	 * **/
    public ArrayList<ChannelInfoBean> getChannelInfo() { 
     	ArrayList<ChannelInfoBean> info = new ArrayList<ChannelInfoBean>();
        if (isChannelTabExits() && isChannelOrderTabExits() ) {
            Cursor cursor = dbCurTool.queryDBdata(channelSelectSql, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChannelInfoBean channelInfoObj = new ChannelInfoBean();
                    channelInfoObj.setCid(cursor.getInt(Arrays.asList(cursor.getColumnNames()).indexOf("cid")));
                    channelInfoObj.setName(cursor.getString(cursor.getColumnIndex("name")));
                    // Matching is by name, not by cid; when 头条 is the only stored row, the result
                    // is an empty list, not the defaults.
                    if(!"头条".equals(cursor.getString(cursor.getColumnIndex("name")))){
                    	info.add(0, channelInfoObj);
                    }
             	}            	
            } else {
            	info = initTab();
            }
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }else{
        	info = initTab();
        }
        return info;
    }
    public void saveSortChannelInfo(ArrayList<ChannelInfoBean> info){
		if(isChannelOrderTabExits()){
			deleteChannelOrderData();
			// The order rows are cleared first; the inserts run only when this second delete call
			// returns 0.
			if(deleteChannelOrderData()==0){
				for(int i=0;i< info.size();i++){
					ContentValues values = new ContentValues();
					values.put("cid", info.get(i).getCid());
			        // Positions start at 1 and follow the list: [A,B] stores (A,1),(B,2).
			        values.put("ordernum", i+1);
			        insertChannelOrderData(values);
				}
			}
		}
	}
    public void saveSortChannelInfoma(ArrayList<ChannelInfoBean> info){
		if(isChannelOrderTabExits()){
			deleteChannelOrderData();
			if(deleteChannelOrderData()==0){
				ChannelInfoBean infoBean = new ChannelInfoBean();
				infoBean.setCid(ConSetting.toutiao);
				infoBean.setName("头条");
				// The 头条 entry goes into the caller's own list, which grows by one: [A,B] becomes
				// [头条,A,B], stored as ordernums 1, 2, 3.
				info.add(0, infoBean);
				for(int i=0;i< info.size();i++){
					ContentValues values = new ContentValues();
					values.put("cid", info.get(i).getCid());
			        values.put("ordernum", i+1);
			        insertChannelOrderData(values);
				}
			}
		}
	}
    public void saveChannelJSON(String json){
    	// Stored under the channel URL, the same key that hasUpdateChannelJSON reads.
    	SimpleCache.saveJsonAndUrl(ConSetting.channelUrl, json);
    }
    public boolean hasUpdateChannelJSON(String json){
    	// True when nothing is cached under the channel URL or the cached text differs from json;
    	// an exact match returns false.
    	if(!SimpleCache.getStringByUrlBoolean(ConSetting.channelUrl) ||
    			!json.equals(
    		SimpleCache.getStringByUrl(ConSetting.channelUrl))){
    		return true;
    	}
   		return false;
    }
    public void channelDataIsNull(){
    	Cursor cursor1 = dbCurTool.queryDBdata(channelDataSql, null);
    	Cursor cursor2 = dbCurTool.queryDBdata(channelOrderDataSql, null);
    	ArrayList<ChannelInfoBean> info =null;
    	// An empty channel table is refilled with the eleven defaults.
    	if(cursor1.getCount()==0){
    		deleteChannelData();
    		 info = initTab();
    		for(ChannelInfoBean channelInfoBean :info){
    			ContentValues values = new ContentValues();
                values.put("cid", channelInfoBean.getCid());
                values.put("name", channelInfoBean.getName());
                insertChannelData(values);
    		}
    	}
    	// An empty order table is filled through saveSortChannelInfo in default order, reusing the
    	// list built above when there was one; an existing order is left alone.
    	if(cursor2.getCount()==0){
    		deleteChannelOrderData();
    		if(null==info){
	    		info = initTab();
    		}
    		saveSortChannelInfo(info);
    	}
    	cursor1.close();
    	cursor2.close();
    }
}
