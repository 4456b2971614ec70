/*
 * Static settings shared by the app: folders under an ailinews directory on external storage,
 * remote JSON endpoints, the database file name, string constants whose value equals their own
 * name, and numeric channel ids. Every path is computed once, at class load, from
 * Environment.getExternalStorageDirectory(). Most fields are public and non-final, so any code can
 * reassign them.
 */
package com.velmerix.news.config;

import android.os.Environment;

public class ConSetting {
public static String filepathFirst=Environment.getExternalStorageDirectory()+"/ailinews";
/**
 * Built from filepathFirst at class load, so reassigning filepathFirst later does not move this
 * images folder.
 */
public static String filepath=filepathFirst+"/images";
public static final String threepicurl="http://appservice.newsportal.example/yuetu/index.json";
/**
 * Same value as fullDbPath. The db, down and cache paths end with a slash while filepath does not,
 * which matters when a file name is appended.
 */
public static String filepathDb=Environment.getExternalStorageDirectory()+"/ailinews/db/";
public static String filepath_down=Environment.getExternalStorageDirectory()+"/ailinews/down/";
public static String filepath_cache=Environment.getExternalStorageDirectory()+"/ailinews/cache/";
public static String dbName="newsinfor.db";
public static final int NOTHING=0;
public static final int ONELIST=2;

public static String cache_news="cache_news";
public static String cacheimg="cacheimg";
public static String childimg="childimg";
public static String collections="collections";
public static String setting="setting";
public static String source="source";
public static String photosave="photosave";
public static String weiboinfor="weiboinfor";
public static String channel="channel";
public static String channel_order="channel_order";

public static String fullDbPath=Environment.getExternalStorageDirectory()+"/ailinews/db/";
/**
 * Full database file path, that is <external storage>/ailinews/db/newsinfor.db. It is fixed at
 * class load, so changing dbName afterwards has no effect on it.
 */
public static String db_save_fullpath=Environment.getExternalStorageDirectory()+"/ailinews/db/"+dbName;

public static String updateUrl="http://appservice.newsportal.example/version/android/version.json";

public static String adUrl="http://appservice.newsportal.example/ad/ad.json";

public static String channelUrl="http://appservice.newsportal.example/channel.json";
public static String chaoxunUrl="http://appservice.newsportal.example/chaoxun/0/list_0.json";
public static int toutiao=0;
public static int fushi=1;
public static int meirong=2;
public static int xiangshou=9;
public static int qiche=34;
public static int qinggan=47;
public static int shehua=48;
public static int wanle=49;
public static int shuma=50;
public static int shoucang=51;
public static int xingnan=52;

}
