/*
 * Performs HTTP GET and POST requests through one lazily built, shared Apache HttpClient with a
 * thread-safe connection pool, returning a body string, a status code or a raw stream. Before each
 * request, setProxy sets or clears the client's default proxy by the current network type, so the
 * setting holds for every request on the shared client. String results default to
 * DigitalBean.ZERO. When a request throws, the body cached by SimpleCache for the same URL is
 * returned instead, if that body is non-empty and not ZERO. Responses that are not 200 have their
 * entity consumed so the pooled connection is released.
 */
package com.velmerix.news.net;

import android.content.Context;
import android.util.Log;

import com.velmerix.news.utils.DigitalBean;
import com.velmerix.news.utils.SimpleCache;
import com.velmerix.news.utils.StringUtils;
import com.velmerix.news.utils.SystemInforTool;
import com.cnzz.mobile.android.sdk.MobileProbe;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class AiLiHttpClient {
	private static int CONNECTION_TIMEOUT = 10000;// 设置请求超时10秒钟
	private static int SOCKET_TIMEOUT = 12000; // 设置等待数据超时时间12秒钟
	private static DefaultHttpClient httpClient;
	private static String tag = "AiLiHttpClient";
	
	/**
	 * Synchronized so that concurrent first calls build only one client. The client registers port
	 * 80 for http and 443 for https over a ThreadSafeClientConnManager, which lets threads share
	 * it.
	 */
	public static synchronized HttpClient getClient()
    {
    	
        if (httpClient == null)
        {
        	BasicHttpParams httpParams = new BasicHttpParams();
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
            ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            httpClient = new DefaultHttpClient(cm, httpParams);
        }
       
        return httpClient;
    }

    public static String getHttpPost(String HttpUrl,HashMap<String, String> parameters,Context context){
    	String serverResult=DigitalBean.ZERO;
    	try{
    		if (StringUtils.isNotEmpty(HttpUrl)&&context!=null)
    		{
	    		HttpClient httpclient = getClient();
	    		setProxy(httpclient,context);
	    		HttpPost httppost = new HttpPost(HttpUrl);
	    		// Parameters are sent as a UTF-8 form-urlencoded body. A null or empty map yields
	    		// an empty body.
	    		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(stripNulls(parameters),"UTF-8");
	    		httppost.setEntity(formEntity);
	    		// Turns off the Expect: 100-continue handshake, so the body is sent with the
	    		// headers instead of waiting for an interim response.
	    		httppost.getParams().setBooleanParameter("http.protocol.expect-continue",false);
	    		HttpResponse httpResponse = httpclient.execute(httppost);
	    		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {   
	    			// Only a 200 response fills the result. Any other status leaves
	    			// DigitalBean.ZERO and does not fall back to the cache, which is read only in
	    			// the catch block.
	    			serverResult=StringUtils.getStringData(httpResponse.getEntity().getContent());									  		    
	    	    } else {
	    	    	Log.i(tag, httpResponse.getStatusLine().toString());
	    	    	if(httpResponse.getEntity()!=null) httpResponse.getEntity().consumeContent();
	    	    }
    		}
		}catch(Exception e){
			// 请求失败时使用缓存数据
			String resultTemp  = SimpleCache.getStringByUrl(HttpUrl);
			if(StringUtils.isNotEmpty(resultTemp)&&!DigitalBean.ZERO.equals(resultTemp))
				serverResult=SimpleCache.getStringByUrl(HttpUrl);
			e.printStackTrace();
		}
		return serverResult;
    }
    
	/**
	 * Returns the body of a 200 response. It returns DigitalBean.ZERO for a blank URL, a null
	 * context or any other status, and the cached body for this URL when the request throws.
	 */
	public static String getHttpGet(String HttpUrl,Context context){
		String serverResult=DigitalBean.ZERO;
		try{
    		if (StringUtils.isNotEmpty(HttpUrl)&&context!=null)
    		{
    		    HttpClient httpclient = getClient();
    		    setProxy(httpclient,context);
    			HttpGet httpget = new HttpGet(HttpUrl);
    			httpget.getParams().setBooleanParameter("http.protocol.expect-continue",false);
    			HttpResponse httpResponse = httpclient.execute(httpget);
    			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    			    serverResult=StringUtils.getStringData(httpResponse.getEntity().getContent());
    					 	    	
    	    	} else {
    	    		Log.i(tag, httpResponse.getStatusLine().toString());
    	    		if(httpResponse.getEntity()!=null) httpResponse.getEntity().consumeContent();
    	    	}
    		}
		}catch(Exception e){
			String resultTemp  = SimpleCache.getStringByUrl(HttpUrl);
			if(StringUtils.isNotEmpty(resultTemp)&&!DigitalBean.ZERO.equals(resultTemp))
			serverResult=SimpleCache.getStringByUrl(HttpUrl);
			e.printStackTrace();
			if(e!=null){
				Log.i(tag, ""+e.getMessage());
			}else Log.i(tag, "Exception:"+e);
		}
		return serverResult;
	}

		
	public static int getHttpGetCode(String HttpUrl,Context context){
		// The result is 404 for a blank URL, a null context or any exception, so callers see all
		// of those cases as a 404. Otherwise the status code is returned as received.
		int serverResult=404;
		try{
    		if (StringUtils.isNotEmpty(HttpUrl)&&context!=null)
    		{
    		    HttpClient httpclient = getClient();
    		    setProxy(httpclient,context);
    			HttpGet httpget = new HttpGet(HttpUrl);
    			httpget.getParams().setBooleanParameter("http.protocol.expect-continue",false);
    			HttpResponse httpResponse = httpclient.execute(httpget);
    			serverResult=httpResponse.getStatusLine().getStatusCode();
    			// The body is consumed here whatever the status, which returns the connection to
    			// the pool.
    			if(httpResponse.getEntity()!=null) httpResponse.getEntity().consumeContent();
    		}
			
		}catch(Exception e){
			e.printStackTrace();
			if(e!=null){
				Log.i(tag, ""+e.getMessage());
			}else Log.i(tag, "Exception:"+e);
		}
		return serverResult;
	}
		
	
	public static InputStream getHttpGetStream(String HttpUrl,Context context){
		InputStream serverResult=null;
		try{
    		// There is no context check here. A null context only skips setProxy, so the shared
    		// client keeps whatever proxy it last had.
    		if (StringUtils.isNotEmpty(HttpUrl))
    		{
			    HttpClient httpclient = getClient();
	    		setProxy(httpclient,context);
				HttpGet httpget = new HttpGet(HttpUrl);
				httpget.getParams().setBooleanParameter("http.protocol.expect-continue",false);
				HttpResponse httpResponse = httpclient.execute(httpget);
	    		   if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	    			   // On a 200 the live entity stream is returned unread. The caller must read
	    			   // and close it, or the pooled connection stays held.
	    			   serverResult=httpResponse.getEntity().getContent();
	    		    } else if(httpResponse.getEntity()!=null) httpResponse.getEntity().consumeContent();
    		}
		}catch(Exception e){
			e.printStackTrace();	
			// The error is also reported through MobileProbe with the given context. The method
			// then returns null, as it does for a blank URL or a status other than 200.
			MobileProbe.onError(context, e.getMessage());
		}
		return serverResult;
	}
	
		
	
	/**
	 * Only network types 4 and 5 get a proxy. Any other network type removes DEFAULT_PROXY from
	 * the shared client again.
	 */
	public static void setProxy(HttpClient httpclient,Context context){
    	// With a null context, the client's proxy parameter is left unchanged.
    	if(context!=null)
    	{
        	int nowStatus=SystemInforTool.checkNetworkType(context);
        	// WAP 接入点需要走运营商代理
        	switch(nowStatus)
        	{
        	 case 4:
        		    HttpHost proxy = new HttpHost("10.0.0.172",80,"http");
        		    httpclient.getParams().setParameter(
        			ConnRoutePNames.DEFAULT_PROXY, proxy);
        		break;
        	 case 5:
  		       HttpHost proxym = new HttpHost("10.0.0.200",80,"http");
  		       httpclient.getParams().setParameter(
  			   ConnRoutePNames.DEFAULT_PROXY, proxym);
  	     	    break;
        	 default:
        		    httpclient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        	}
    	}
    }
	
	
	
	/**
	 * Copies every map entry, null values included, into name/value pairs for the form body. A
	 * null or empty map gives an empty list.
	 */
	private static List<NameValuePair> stripNulls(Map<String, String> nameValuePairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if ((nameValuePairs != null) && (!nameValuePairs.isEmpty())) {
			for (Map.Entry<String, String> entry : nameValuePairs.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return params;
  	}

}
