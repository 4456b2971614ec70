/*
 * Refreshes cached content each time the service is started with a non-null intent. When the
 * device is online, a picture index is fetched on a worker thread and its raw text is kept in
 * shared preferences. When the intent's downChannel extra is "yes", the channel list is also
 * fetched, the channel tables are rebuilt through ChannelInfoUtil, and an update broadcast
 * follows. Parsing runs on the AsyncTask thread, but the broadcast is sent by the main-thread
 * Handler, which channelParser reaches by posting a SEND_BROADCAST message.
 */
package com.velmerix.news.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.velmerix.news.config.ConSetting;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.ChannelInfoUtil;
import com.velmerix.news.utils.SystemInforTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DownSerivce extends Service {
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    ChannelInfoUtil ciu ;
    String netUrl =null;
    String tag = "DownSerivce";
    int oldresult = 0;
    private static final int SEND_BROADCAST = 110; 
    SharedPreferences.Editor editor_first =null;
    SharedPreferences newPreferences_first ;
    @Override
    public void onCreate() {
        super.onCreate(); 
        newPreferences_first = getSharedPreferences("firstinfor",  Context.MODE_PRIVATE);
    }
    @Override
    public void onStart(Intent intent, int startId) { 
        super.onStart(intent, startId);
        // The system can hand a restarted service a null intent; then neither download runs.
        if(intent != null){
            if(!TextUtils.isEmpty(intent.getStringExtra("downChannel")) &&
            		"yes".equals(intent.getStringExtra("downChannel"))) {
            	new ChannelNetTask().execute();
            }
            new ThreePicNetTask().execute();
    	}
    }
    class ThreePicNetTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            boolean isnet =  SystemInforTool.isConnectNet(DownSerivce.this);
            // When offline, nothing is stored, so the previously saved response stays in place.
            if(isnet){
            	String result = AiLiHttpClient.getHttpGet("http://news.example/yuetu/index.json",
                        DownSerivce.this);
            	SharedPreferences newPreferences =
            			getSharedPreferences("picinfor", Context.MODE_PRIVATE);
    			SharedPreferences.Editor editor = newPreferences.edit();
            	// The response is kept as raw text; commit blocks, which is acceptable off the
            	// main thread.
            	editor.putString("ThreePicNetTask", result);
            	editor.commit();
            }
			return null;
        }
    }
    class ChannelNetTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) { 
            DbCurDTool db = new DbCurDTool(ConSetting.db_save_fullpath);
            ciu = new ChannelInfoUtil(db);
            String result = AiLiHttpClient.getHttpGet(ConSetting.channelUrl, DownSerivce.this);
            // An empty, null or "0" response leaves both tables and the cached JSON untouched.
            if (!"".equals(result) && result != null && !"0".equals(result)) {
            	boolean flag =true;
                // This must be checked before createChannelDB, after which the order table exists;
                // an order already stored therefore survives the refresh.
                if(ciu.isChannelOrderTabExits()) flag =false;
                ciu.createChannelDB(); 
                // Identical JSON skips the save and the parse, so no broadcast is sent.
                if(ciu.hasUpdateChannelJSON(result)) {
                	ciu.saveChannelJSON(result);
                	channelParser(ciu, result, flag);
                	
                }
            }  
            return null;
        }
     }
    
    /**
     * For [{"cid":"3","name":"A"},{"cid":"7","name":"B"}] with flag true, channel gets (3,A),(7,B)
     * and channel_order gets (3,1),(7,2), since ordernum is the array position plus one. An empty
     * array deletes nothing and sends no broadcast; a JSONException is only printed.
     */
    private void channelParser(ChannelInfoUtil ciu, String result, boolean flag) {
        try {
        	JSONArray jsonArr = new JSONArray(result);
        	if(jsonArr.length()>0){
        		ciu.deleteChannelData();
        		if(flag){
        			//channel_order 表新建时才写入排序数据。
        			ciu.deleteChannelOrderData();
        		}
        		for (int i = 0; i < jsonArr.length(); i++) {
        			JSONObject obj = jsonArr.getJSONObject(i);
                    String cid = obj.optString("cid");
                    String name = obj.optString("name"); 
                    ContentValues values = new ContentValues();
                    values.put("cid", cid);
                    values.put("name", name);
                    ciu.insertChannelData(values);
                    if(flag){
                    	ContentValues valuesOrder = new ContentValues();
                    	valuesOrder.put("cid", cid);
                    	valuesOrder.put("ordernum", i+1);
                        ciu.insertChannelOrderData(valuesOrder);
                    }
        		}
        		//发给mainui一个更新频道的广播。
                Message msg = Message.obtain();
                msg.what = SEND_BROADCAST;
                handle.sendMessage(msg);
        	}
        } catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Built on the main thread together with the service, so it runs on the main looper and the
     * broadcast leaves from there.
     */
    Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == SEND_BROADCAST){
            	Intent intent = new Intent();
                intent.putExtra("updateChannel", "yes");
                intent.setAction("android.intent.action.ailifashion");
                DownSerivce.this.sendBroadcast(intent);
            }
        }

    };
    
}
