/*
 * Shows a news tab made of a horizontal bar of channel names, a picture gallery with three
 * position dots, a pull-to-refresh article list and an ad web view. On create it reads the
 * channels from the local database and starts NetTask for the first channel. NetTask shows that
 * channel's cached page and then starts NetThread. NetThread fetches the page, or reads the cached
 * copy when offline, and posts a WHAT_DID_LOAD_DATA message to mUIHandler. The handler runs on the
 * UI thread and fills the gallery and list, sharing modelId (shown channel), count (next page) and
 * hasCache (replace on next result) with the loaders. Channel taps, a channel-update broadcast,
 * gallery taps and row taps either refetch or open FinalContentActivity.
 */
package com.velmerix.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerix.news.R;
import com.velmerix.news.adapter.AiGalleryAdapter;
import com.velmerix.news.adapter.SeaNewsAdapter;
import com.velmerix.news.bean.ChannelInfoBean;
import com.velmerix.news.bean.GalobalBean;
import com.velmerix.news.bean.IndexFocus;
import com.velmerix.news.bean.IndexHeadData;
import com.velmerix.news.bean.IndexNews;
import com.velmerix.news.config.ConSetting;
import com.velmerix.news.config.MainApplication;
import com.velmerix.news.db.DbCurDTool;
import com.velmerix.news.net.AiLiHttpClient;
import com.velmerix.news.utils.AdwebViewHander;
import com.velmerix.news.utils.ChannelInfoUtil;
import com.velmerix.news.utils.DigitalBean;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.ImageWork;
import com.velmerix.news.utils.SeaNewsParser;
import com.velmerix.news.utils.SimpleCache;
import com.velmerix.news.utils.StringUtils;
import com.velmerix.news.utils.SystemInforTool;
import com.velmerix.news.view.AiListView;
import com.velmerix.news.view.HeadPictureGallery;
import com.velmerix.news.view.NavigationHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeaNewsTabActivity extends FragmentActivity implements AdapterView.OnItemClickListener{

	/**
	 * Message code for a loaded page: arg1 carries the channel id, arg2 is 1 when the server
	 * reports another page, and obj holds the parsed IndexNews.
	 */
	private static final int WHAT_DID_LOAD_DATA = 10;
	
	private static final int AD = 101;
	private static final int UPDATE_CHANNEL=20;
	private int start=0;
	
	HeadPictureGallery gallery=null;
	
	private String tag="SeaNewsTabActivity";
	private List<View>  dots;   
	/**
	 * Cid of the channel whose rows the list shows; the handler changes it when a result arrives
	 * for another channel, and content URLs are built from it.
	 */
	int modelId=0;
	TextView textView=null;
	SeaNewsAdapter seaNewsAdapter=null;
	
	private ArrayList<ChannelInfoBean> channelMap;
	
	String urlStart="http://appservice.example/chaoxun/";
	/**
	 * Page number used in list_N.json URLs. It is reset to 0 for a new channel and raised by
	 * NetThread when a fetched page reports a next one.
	 */
	int count=0;
	
	/**
	 * Built once when the field is set, while count is still 0, so later changes to count do not
	 * alter it.
	 */
	String urlEnd="/list_"+count+".json";
	AiGalleryAdapter galleryadapter;
	private int eachWeight;
	
	private int nowChannelPosition;
	ImageWork imagework;
	
	public static  int screenWidth;
	public static int screenHeight;
	
	
    private List<String> navs;
	 private ChannelInfoUtil info;
	 private MyReceiver receiver;
	 
	 
	 
	 private AiListView listView;  
	 NavigationHorizontalScrollView mNavigationScrollView;
 
	 private int subViewweight;
	 int showx;
 	
	 AdwebViewHander adViewHandler;
	 
	 GalobalBean galobalBean;
	 
	 
	 
	 
	  
	  /******************广告的几个对象**************************/
	  ViewGroup viewGroup;
	  WebView webView;
	  ImageView webView_del;
	  WebView otherWeb;
	  
	  
	 AdwebViewHander adhandler;
	  /**
	   * Cleared whenever a loader is created and set only when a fetched page reports a next page.
	   */
	  boolean hasNexpage=false;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.sea_news);
		
		/*************广告*****************************/
		application=(MainApplication)this.getApplication();
		
		galobalBean=application.getGalobalBean();
		viewGroup=(ViewGroup )findViewById(R.id.ad_seanews_rootid);
		webView=(WebView )findViewById(R.id.sea_news_web);
		webView_del=(ImageView )findViewById(R.id.sea_news_web_del);
		webView_del.setOnClickListener(onClickListener);
		
		
		// The ad handler is built only when global ad settings exist; loadWebView(0) then decides
		// whether to run it.
		if(galobalBean!=null){//首频广告
			adhandler=new AdwebViewHander(webView, galobalBean.getChaoxunIndex().getDataUrl(),
					galobalBean.getChaoxunIndex().getIsOpenURL(),
					this, mUIHandler,0);//添加webView
			loadWebView(0);
		}
		 
		// The first channel's cid starts the initial load, so at least one channel row must exist
		// here.
		DbCurDTool db=new DbCurDTool(ConSetting.db_save_fullpath);
		
		 info=new ChannelInfoUtil(db);
		 channelMap=info.getChannelInfoObj();
		// 创建一个IntentFilter
         receiver= new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // 指定BroadcastReceiver监听的Action
        filter.addAction("android.intent.action.ailifashion");
        // 注册BroadcastReceiver
        registerReceiver(receiver, filter);

 		 
		 navs=buildNavigation(channelMap);
		
		 mNavigationScrollView=(NavigationHorizontalScrollView)findViewById(R.id.seanews_navigation_scroll);
	
		 mNavigationScrollView.setAdapter(new NavigationAdapter());
		 mNavigationScrollView.setOnNavigationItemClickListener(onNavigationItemClickListener);
		 mNavigationScrollView.setImageView((ImageView)findViewById(R.id.iv_pre), (ImageView)findViewById(R.id.iv_next));
		
	
		//设置监听器    
	
		listView=(AiListView)findViewById(R.id.aiListView);
		gallery=listView.getGallaery();
		
		dots=new ArrayList<View>();
		   
	    textView=(TextView)findViewById(R.id.ga_title);
	
	    
		// Exactly three dots exist, matched to position % 3 in GaItemSelected.
		dots.add(findViewById(R.id.v_dot0));	
		dots.add(findViewById(R.id.v_dot1));	
		dots.add(findViewById(R.id.v_dot2));	
		ImageCache imageCache = ImageCache.getInstance();  
		
		screenWidth=this.getWindowManager().getDefaultDisplay().getWidth(); 
		imagework=new ImageWork(imageCache, this);
		
        galleryadapter=new AiGalleryAdapter(this,imagework,screenWidth);
       
        gallery.setAdapter(galleryadapter);
		gallery.setOnItemSelectedListener(new GaItemSelected());
		gallery.setOnItemClickListener(galleryListener);
		
		Display dispaly=this.getWindowManager().getDefaultDisplay();
		seaNewsAdapter=new SeaNewsAdapter(this,dispaly.getWidth(),dispaly.getHeight(),imagework);
		
		listView.setAdapter(seaNewsAdapter);
		listView.setOnItemClickListener(this);
		listView.setPullListener(pullDownListener);
		// NetTask ignores this parameter and builds its own URL from urlStart, the channel id and
		// page 0.
		new NetTask(channelMap.get(0).getCid()).execute(new String[]{ConSetting.chaoxunUrl});
		
	}
	AiListView.OnPullDownListener pullDownListener=new AiListView.OnPullDownListener(){

		@Override
		public void onRefresh() {
			// A pull-down does not refetch: after a one-second sleep off the UI thread it sends
			// message 11, which only redraws the adapters and ends the refresh state.
			new Thread(new Runnable(){
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mUIHandler.sendEmptyMessage(11);//执行刷新操作	
				}
			}).start();
		}

		@Override
		public void onLoadMore() {
			// The same channel id leaves count unchanged, so the next page is requested. For
			// example, after page 0 reported more, count is 1 and this fetches list_1.json.
			new NetThread(modelId).start();
			
		}
		
	};
	
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA://加载完成
				// The footer that offers more rows is shown only when the loaded page said a next
				// one exists.
				int nextPage=msg.arg2;
				if(nextPage==1){
					listView.showFoot();
				}else{
					listView.hidFoot();
				}
			
				if(msg.obj!=null ){
					IndexNews indexNews=(IndexNews) msg.obj;
					
					if(indexNews!=null&&indexNews.getFocus()!=null&&indexNews.getFocus().size()>0){
						try {
							textView.setText(indexNews.getFocus().get(0).getTitle());
							galleryadapter.setImages(indexNews.getFocus());
							galleryadapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
 					}
					if(indexNews.getData()!=null){
						
						// hasCache is set when NetTask shows cached rows or a channel is tapped, so
						// the first fresh result replaces them instead of being appended.
						if(hasCache){
							Log.i(tag, "缓存：");
						
							if(seaNewsAdapter.getDatas()!=null)
							seaNewsAdapter.getDatas().clear();
							hasCache=false;
						}
						// A result for another channel drops the old rows, resets the gallery to
						// its first picture and makes that channel the shown one.
						if(msg.arg1!=modelId){	
							seaNewsAdapter.setDatas(null);
							gallery.setSelection(0);
							modelId=msg.arg1;
							Log.i(tag, "-======="+msg.arg1);
						}
						
						// Rows are appended only when rows are shown and count is above zero.
						// NetThread raises count before sending, so a page 1 result arrives with
						// count 1 or 2 and is added after page 0. A lone first page with no next
						// page leaves count 0 and replaces the rows.
						if(seaNewsAdapter.getDatas()!=null&&
								seaNewsAdapter.getDatas().size()>0&&count>0){
							seaNewsAdapter.getDatas().addAll(indexNews.getData());
						}else{
						
							seaNewsAdapter.setDatas(indexNews.getData());
						}
						
						seaNewsAdapter.notifyDataSetChanged();
					}
					// Ends the pull-to-refresh state once the result is applied.
					listView.notifyDidRefresh(true);
					
				}
				break;
				
			case 11:
				Log.i(tag,"seaNewsAdapterseaNewsAdapter");
				galleryadapter.notifyDataSetChanged();
				seaNewsAdapter.notifyDataSetChanged();
				listView.notifyDidRefresh(true);
				break;
			case UPDATE_CHANNEL:
				// Rebuilds the channel names and the bar's adapter and listeners from the
				// database, then loads the first channel.
				channelMap=info.getChannelInfoObj();//更新频道
				navs = buildNavigation(channelMap);
				mNavigationScrollView.notifyFrameLayout();
				mNavigationScrollView.setAdapter(new NavigationAdapter());
				mNavigationScrollView.setOnNavigationItemClickListener(onNavigationItemClickListener);
				mNavigationScrollView.setImageView((ImageView)findViewById(R.id.iv_pre), 
						(ImageView)findViewById(R.id.iv_next));
				
				fillContent(0);
				
				break;
				
			case AD://广告

				Log.i(tag, "广告刷新");
				// mUIHandler is handed to AdwebViewHander, so this message arrives through it and
				// reveals the ad container.
				viewGroup.setVisibility(View.VISIBLE);
			
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Set once the index ad handler has been executed, so later index loads just show the
	 * container.
	 */
	boolean hasLoadIndex=false;
	boolean hasLoadOther=false;
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The close icon only hides the container; the web view keeps its content.
			viewGroup.setVisibility(View.GONE);
			
		}
	};
	class GaItemSelected implements AdapterView.OnItemSelectedListener{
		int oldPosition=0;
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Only three dots exist, so the gallery position wraps over them. For example,
			// position 7 gives dot 1; the adapter wraps the item itself.
			IndexFocus bean=(IndexFocus)galleryadapter.getItem(position);
			
			textView.setText(bean.getTitle());
    		// oldPosition holds a dot index, not a gallery position, so the previous dot can be
    		// reset before the new one is lit.
    		dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal); 
			dots.get(position%3).setBackgroundResource(R.drawable.dot_focused);
			
			oldPosition=position%3;
			
            
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	NavigationHorizontalScrollView.OnNavigationItemClickListener onNavigationItemClickListener=new NavigationHorizontalScrollView.OnNavigationItemClickListener(){

		@Override
		public void click(int position) {
			nowChannelPosition=position;
			fillContent(position);
			
		}
		
	};
	AdapterView.OnItemClickListener galleryListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent (SeaNewsTabActivity.this ,FinalContentActivity.class);
			// The clicked item view's id stands in for the article id in the content URL.
			String url="http://appservice.example/chaoxun/"+modelId+"/content/"+view.getId()+".json";
			intent.putExtra("modelId", modelId);
			intent.putExtra("articleId", url);
			// Adds the title extra for the channel that matches modelId; with no match, no title
			// extra is sent.
			for(ChannelInfoBean bean:channelMap){
				if(bean.getCid()==modelId){
					intent.putExtra("articleTopTitle", "美悦"+bean.getName());
				}
			}
			startActivity(intent);
		}
		
	};
	
	private void loadWebView(int type){
		
		Log.i(tag, "loadWebView=====:"+type);
		if(type==0){//首页的
			// The response code and the isShow flag are checked on a background thread, and
			// execute is then posted back with runOnUiThread.
			if(galobalBean!=null&&!hasLoadIndex){
				new Thread(){
					public void run(){
						if(AiLiHttpClient.getHttpGetCode(galobalBean.getChaoxunIndex().getDataUrl(),SeaNewsTabActivity.this)<400
								&& DigitalBean.ONE.equals(galobalBean.getChaoxunIndex().getIsShow())){
							runOnUiThread(new Runnable(){
								public void run(){
									// Another check, or a channel tap that put an other-channel
									// handler in place, may have run the handler already.
									if(adhandler.getStatus()==AsyncTask.Status.PENDING){
										int imageWidth=Integer.parseInt(galobalBean.getChaoxunIndex().getImageWidth());
										adhandler.execute(new String[]{galobalBean.getChaoxunIndex().getDataUrl()});
										
										hasLoadIndex=true;
									}
								}
							});
						}
					}
				}.start();
			}
			else{
				// Already loaded or no settings: the container is only made visible.
				viewGroup.setVisibility(View.VISIBLE);
			}
			
		}else{//其他
			// An AsyncTask runs only once, so a new handler is built whenever the other-channel
			// URL differs from the current handler's URL. Repeated taps on other channels reuse
			// the one already shown.
			if(galobalBean!=null&&
					 !galobalBean.getChaoxunOther().getDataUrl().
					 equals(adhandler.getHttpUrl())){
				 
			 
				 adhandler=new AdwebViewHander(webView, galobalBean.getChaoxunOther().getDataUrl(),
						 galobalBean.getChaoxunOther().getIsOpenURL(),
							this, mUIHandler,0);//添加webView
			
				 adhandler.execute(new String[]{galobalBean.getChaoxunOther().getDataUrl()});
				
				Log.i(tag, "load  other-----------");
			 
			}
			 
		}
		
	}
	
	private void fillContent(int position) { //填充新闻滚动条
		// Cid 0 picks the index ad and any other cid picks the other-channel ad.
		int cid=channelMap.get(position).getCid();//根据position获取cid
		if(cid==0){
			loadWebView(0);
		}else{
			loadWebView(1);
		}
		// A tapped channel, even the shown one, starts again at its first page, which replaces the rows.
		count=0;
		hasCache=true;
		new NetThread(cid).start();
	}   

	/**
	 * Names keep the channel order, so a bar position is also an index into channelMap, which
	 * fillContent relies on.
	 */
	private List<String> buildNavigation(
			ArrayList<ChannelInfoBean> map) {
		List<String> navigations = new ArrayList<String>();
		for(ChannelInfoBean bean:map){
			navigations.add(bean.getName());
		}
		return navigations;
	}
	
	class NavigationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return navs!=null?navs.size():0;
		}

		@Override
		public Object getItem(int position) {
			return navs != null ? navs.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(SeaNewsTabActivity.this)
						.inflate(R.layout.navigation_item, null);
			}
			((TextView)convertView).setText(navs.get(position));
			return convertView;
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Closes this screen when the application's finish flag is set, checked each time the
		// screen starts.
		if(application.getFinishExists()){
			this.finish();
		}
	}
	MainApplication application;	
	 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the back key is consumed and it asks for exit confirmation. Other keys return false
    	// without calling super.
    	boolean keyResult = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		SystemInforTool.conFirmExit(application, this);
    		keyResult = true;	
		}
    	return keyResult;
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(tag, "view:"+view.getId()+" postion:"+position+" id :"+id);
		
		// Rows are indexed at position - 1. For example, position 3 opens row 2, while position 0
		// or any position past the last row opens nothing.
		if(seaNewsAdapter.getDatas().size()>position-1&&position-1>=0){
			IndexHeadData bean=seaNewsAdapter.getDatas().get(position-1);
			
			Intent intent=new Intent (SeaNewsTabActivity.this ,
					FinalContentActivity.class);
			String url="http://appservice.example/chaoxun/"+modelId+"/content/"+ bean.getAid()+".json";
			intent.putExtra("articleId", url);
			intent.putExtra("modelId", modelId);
			for(ChannelInfoBean beans:channelMap){
				if(beans.getCid()==modelId){
					intent.putExtra("articleTopTitle", "美悦"+beans.getName());
				}
			}
			startActivity(intent);
			return;
		}
		
		
	}
	/**
	 * Shows the cached first page of a channel, then always starts NetThread for fresh data.
	 */
	class NetTask extends AsyncTask<String, Void, String>{

		int id=0;
		int nextPage=0;
		
		String currentUrl="";
		NetTask(int id){
			// Resets paging so both this task and the NetThread it starts use page 0.
			hasNexpage=false;
			this.id=id;
			count=0;
			currentUrl=urlStart+id+"/list_"+count+".json";
		}
		
		@Override
		protected String doInBackground(String... params) {
			
				return SimpleCache.getStringByUrl(currentUrl);
				
		}
		
		@Override 
		protected void onPostExecute(String result){
			
			// ZERO or an empty string means no cached copy, and the list is left as it is.
			if(result.equals(DigitalBean.ZERO)||!StringUtils.isNotEmpty(result)){//无缓存，网连接
				
			}else{
				IndexNews indexNews=null;
				try {
					indexNews=new SeaNewsParser().parse(new JSONObject(result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Marks the shown rows as cached so the first fresh result replaces them instead
				// of appending.
				hasCache=true;

				if(indexNews!=null&&indexNews.getFocus()!=null&&indexNews.getFocus().size()>0){
					try {
						textView.setText(indexNews.getFocus().get(0).getTitle());
						galleryadapter.setImages(indexNews.getFocus());
						galleryadapter.notifyDataSetChanged();
						gallery.setSelection(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				if(indexNews!=null&&indexNews.getData()!=null){
					
					
					seaNewsAdapter.setDatas(indexNews.getData());
					
					seaNewsAdapter.notifyDataSetChanged();
				}	
							
			}
			
			new NetThread(id).start();
			
		}
		
	}
	boolean hasCache=false;
	class NetThread extends Thread{
		int id=0;
		int nextPage=0;
		
		String currentUrl="";
		/**
		 * This runs on the calling thread and reads modelId there. count is reset here when the
		 * channel changes, and by fillContent for a tapped channel.
		 */
		public NetThread(int id){
			hasNexpage=false;
	
			this.id=id;
			
			if(id!=modelId){
				count=0;
			}
			
			// The URL is fixed here with the count at construction time, before run changes count.
			currentUrl=urlStart+id+"/list_"+count+".json";
		}
		
		public void run(){
		
			try{
				// When online, the page is fetched and stored for later offline use; otherwise the
				// stored copy is read.
				boolean isnet=SystemInforTool.isConnectNet(SeaNewsTabActivity.this);
				
				String result;
				if(isnet){
					result=AiLiHttpClient.getHttpGet(currentUrl,SeaNewsTabActivity.this);
					SimpleCache.saveJsonAndUrl(currentUrl, result);
				}else{
					result=SimpleCache.getStringByUrl(currentUrl);
				}
				// A ZERO result counts as failure and shows a network-error toast instead of
				// posting data.
				if(!DigitalBean.ZERO.equals(result)){
					IndexNews indexNews=null;
					try {
						indexNews=new SeaNewsParser().parse(new JSONObject(result));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Raises count so the next NetThread for this channel requests the following
					// page.
					if(DigitalBean.ONE.equals(indexNews.getNextPage())){
						count++;
						hasNexpage=true;
						nextPage=1;
					}
					final Message msg=mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					msg.arg1=id;
					msg.arg2=nextPage;
					msg.obj=indexNews;
					
					msg.sendToTarget();
					
				}else{
					// Toast must be shown from the UI thread
					runOnUiThread(new Runnable(){
						public void run() {
							Toast.makeText(SeaNewsTabActivity.this, R.string.meitu_network_error, Toast.LENGTH_LONG).show();
						}
					});
				}
			
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	class MyReceiver extends BroadcastReceiver {
      
		@Override
        public void onReceive(Context context, Intent intent) {
            // 接受Broadcast发送的数据
            String updateChannel = intent.getStringExtra("updateChannel");
            // Only an "updateChannel" extra of "yes" triggers a reload, handed to the UI thread as
            // UPDATE_CHANNEL.
            if ("yes".equals(updateChannel)) {
               Message msg = Message.obtain();
				msg.what = UPDATE_CHANNEL;
				mUIHandler.sendMessage(msg);
          
            }
             
        }
     
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);//取消广播
	}
}
