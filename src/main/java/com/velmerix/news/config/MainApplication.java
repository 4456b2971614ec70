/*
 * Application subclass that holds process-wide state and prepares the runtime at start. onCreate
 * installs CommErrorLog as the default crash handler and, when a card is present, copies the
 * bundled database to external storage and records the outcome in preferences. It then creates the
 * image and download folders and builds a shared HttpClient. The other fields are flags and values
 * that screens read and write through getters and setters; onLowMemory empties the image cache.
 */
package com.velmerix.news.config;

import android.app.Application;
import android.content.SharedPreferences;

import com.velmerix.news.R;
import com.velmerix.news.bean.GalobalBean;
import com.velmerix.news.utils.ImageCache;
import com.velmerix.news.utils.SystemInforTool;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MainApplication extends Application{
	private GalobalBean galobalBean;
	private int currentCount=0;
	private boolean firstUpdate=false;
	private String yuetitiles="头条";
	private boolean netFirst=false;
	private boolean finishExists=false;
	private int bitWidth,bitHeight;
	private CommErrorLog errorLog = null;
	private  boolean firstDown=true;
	private boolean openFirst=true;
	private String placeId="";
	private String placeName="";
	
	@Override
	public void onLowMemory() {
		// Empties the shared image cache when the system reports low memory, before the base class
		// handling runs.
		ImageCache.getInstance().clearAll();
		super.onLowMemory();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// CommErrorLog is constructed before it is registered, so it captures the previous default
		// handler instead of itself.
		errorLog = new CommErrorLog(this);
		Thread.setDefaultUncaughtExceptionHandler(errorLog);
		boolean hasdcard=SystemInforTool.sdcardJudge();
		if(hasdcard)
		{
			SharedPreferences newPreferences=getSharedPreferences("firstinfor", MODE_PRIVATE);
			// Asks SystemInforTool.copyFile to place the newsinfor raw resource at
			// db_save_fullpath. Its boolean result is saved as "hascopy" in the private
			// "firstinfor" preferences, and commit writes it at once. Without a card, the key
			// keeps whatever value it already had.
			boolean sussess=SystemInforTool.copyFile(ConSetting.db_save_fullpath, ConSetting.fullDbPath, R.raw.newsinfor,this);
			SharedPreferences.Editor editor=newPreferences.edit();
			editor.putBoolean("hascopy", sussess);
			editor.commit();
		}
		// mkdirs also creates missing parents such as ailinews. These folders are created whether
		// or not the card check above passed.
		File file=new File(ConSetting.filepath);
		if(!file.exists())
		{
			file.mkdirs();
		}
		File filedown=new File(ConSetting.filepath_down);
		if(!filedown.exists())
		{
			filedown.mkdirs();
		}
		initHtpclient();
	}

	public GalobalBean getGalobalBean() {
		return galobalBean;
	}

	public void setGalobalBean(GalobalBean galobalBean) {
		this.galobalBean = galobalBean;
	}

	public boolean getFinishExists() {
		return finishExists;
	}

	public void setFinishExists(boolean finishExists) {
		this.finishExists = finishExists;
	}

	public String getYuetitiles() {
		return yuetitiles;
	}

	public void setYuetitiles(String yuetitiles) {
		this.yuetitiles = yuetitiles;
	}

	/**
	 * Shared client. It is public and non-final, so it can be replaced directly or through
	 * setmHttpClient; getmHttpClient rebuilds it when it is null.
	 */
	public HttpClient mHttpClient=null;
	
    /**
     * Builds a client only when none exists, so a client stored earlier through setmHttpClient is
     * kept.
     */
    void initHtpclient(){
        
		if(mHttpClient==null){
			
			mHttpClient=createHttpClient();
		}
    }

    public boolean isFirstDown() {
		return firstDown;
	}

	public boolean isOpenFirst() {
		return openFirst;
	}

	public void setOpenFirst(boolean openFirst) {
		this.openFirst = openFirst;
	}

	public void setFirstDown(boolean firstDown) {
		this.firstDown = firstDown;
	}

	public int getCurrentCount() {
		return currentCount;
	}

	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
	}

	public int getBitWidth() {
		return bitWidth;
	}

	public boolean isNetFirst() {
		return netFirst;
	}

	public void setNetFirst(boolean netFirst) {
		this.netFirst = netFirst;
	}

	public void setBitWidth(int bitWidth) {
		this.bitWidth = bitWidth;
	}

	public int getBitHeight() {
		return bitHeight;
	}

	public void setBitHeight(int bitHeight) {
		this.bitHeight = bitHeight;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	/*
     * 全局共享的HttpClient实例，为空时创建
     */
    public  HttpClient getmHttpClient() {
    	if(mHttpClient==null){
    		
    		mHttpClient=createHttpClient();
    	}
		return mHttpClient;
	}

	public  void setmHttpClient(HttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}

	public boolean isOnLayOpen() {
		return onLayOpen;
	}

	public void setOnLayOpen(boolean onLayOpen) {
		this.onLayOpen = onLayOpen;
	}



	public boolean getFirstUpdate() {
		return firstUpdate;
	}

	public void setFirstUpdate(boolean firstUpdate) {
		this.firstUpdate = firstUpdate;
	}



	/**
	 * Though declared after its accessors, this field is still initialized when the object is
	 * constructed, so isOnLayOpen returns true until it is set.
	 */
	private boolean onLayOpen=true;

    /**
     * 创建HTTP Client
     */
    public static final DefaultHttpClient createHttpClient() {
            // Turns off the check of pooled connections before reuse. Connect and read timeouts
            // are both 10 seconds, and the socket buffer is 8192 bytes.
            final HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setStaleCheckingEnabled(params, false);
            HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
            HttpConnectionParams.setSoTimeout(params, 10 * 1000);
            HttpConnectionParams.setSocketBufferSize(params, 8192);

	// Only plain http on port 80 is registered, so this client cannot open https URLs.
	final SchemeRegistry supportedSchemes = new SchemeRegistry();	
	  SocketFactory sf = PlainSocketFactory.getSocketFactory();
      supportedSchemes.register(new Scheme("http", sf, 80));
      // The thread-safe manager lets the one shared client serve requests from several threads at
      // once.
      ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);
      return new DefaultHttpClient(ccm, params);
    }
}
