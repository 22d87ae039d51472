/*
 * Holds fixed settings shared across the app: storage paths, cache lifetimes in milliseconds, page
 * sizes, and network and request-state codes. The paths are built once, when the class is first
 * loaded, from the storage root that FileUtils reports at that moment.
 */
package com.meldarex.androidapp.utils;

import java.io.File;

public class Constants {
	
	// 获取sd卡的目录
	public final static String SDCARD_PATH_BASE = FileUtils.getSDCardPath();
	public final static String BASE_FILE = "joymenet";
	public final static String WIKI_FILE = "wiki";
	// 基本的缓存目录
	public final static String BASE_CACHE = SDCARD_PATH_BASE + File.separator + BASE_FILE;
	public final static String NO_MEDIA = BASE_CACHE;
	
	public final static String APK_CACHE = BASE_CACHE + File.separator + "apk";
	public final static String IMAGE_CACHE = BASE_CACHE + File.separator + "images";
	public final static String WIKI_BASE = BASE_CACHE + File.separator + WIKI_FILE;
	
	public final static String DATABASE_NAME = "joyme_client";
	public final static String PLATFORM_ANDROID = "1";	
	// 查询的是否应用的接口
	public final static String IS_QUERY_APP = "true";
	public final static String IS_QUERY_CHANNEL = "false";
	
	// 发送已安装的时间间隔，默认是一周
	public final static long SEND_INSTALLED_TIME = 7 * 24 * 60 * 60 * 1000;
	public final static String GUIDE_HOSTRY_KEY = "seen_guide_hostry";
	
	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms, one day; the list and page values are 3,600,000 ms, one
	 * hour.
	 */
	public final static int INDEX_CACHE_TIME = 24 * 3600 * 1000;
	public final static int WIKI_CACHE_TIME = 24 * 3600 * 1000;
	public final static int LIST_CACHE_TIME = 3600 * 1000;
	public final static int PAGE_CACHE_TIME = 3600 * 1000;
	
	public final static String DEFAULT_TITLE = "游戏百科";
	public final static String URL_HOST = "http://www.appwiki.example/appwiki/";
	public final static String INDEX_SUF = "index.shtml";
	public final static String HTML_SUF = ".html";
	public final static String SHTML_SUF = ".shtml";
	public final static String CSS_NAME_SUF = "style.css";
	public final static String CSS_CACHE = "style";
	public final static String LOCAL_PRE = "file://";
	
	public final static String DES_KEY = "CHANGEME";
	
	// 默认显示的每页内容数量
	public final static String DEFAULT_COUNT_10 = "10";
	public final static String DEFAULT_COUNT_15 = "15";
	
	// 更新应用的通知ID
	public final static int UPDATE_APP_NOTICE_ID = 1;
	
	/** default start page num */
	public final static int DEFAULT_PNUM = 1;
	public final static int MIN_NOCLEAROUT_SIZE = 10;
	
	/** 网络类型 */
	public static final int NETTYPE_NONE = 0x01; // 未找到网络
	public static final int NETTYPE_WIFI = 0x02; // WIFI网络
	public static final int NETTYPE_CMWAP = 0x03; // wap网络
	public static final int NETTYPE_CMNET = 0x04; // net网络
	
	public static final int FROM_OTHERLIKE = 1;
	public static final int FROM_OTHER = 2; // 点击查看心水应用的入口来自其它
	
	public static final int UNO_REQUEST = 1;
	public static final int UNO_FAIL = 2;
	public static final int UNO_OK = 3;
	
	/**
	 * This is the file name Android's media scanner looks for to skip a folder's media.
	 */
	public static final String NO_MEDIA_FILE = ".nomedia";
}
