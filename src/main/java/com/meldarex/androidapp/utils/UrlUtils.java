package com.meldarex.androidapp.utils;

import java.net.MalformedURLException;

public class UrlUtils {
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";
	
	public static final String ARCHIVELIST = "http://marticle.gamehub.example/json/archivelist/";
	
	public static final String TAG_URL = "http://marticle.gamehub.example/json/tags/";
	public static final String HOST = "api.gamehub.example";
	public static final String APP_INSTALL_URL = "http://api.gamehub.example/hubapp/report/install";
	public static final String USERS_PV_URL = "http://api.gamehub.example/hubapp/report/pageview";
	public static final String USER_UNO_URL = "http://api.gamehub.example/hubapp/profile/get";
	public static final String APP_UPDATE_URL = "http://api.gamehub.example/hubapp/update/getversion";
	public static final String SEARCH_LIST = "http://api.gamehub.example/hubapp/gameguide/search";
	public static final String MORE_GAME = "http://api.gamehub.example/hubapp/client/moreapp";
	
	public static final String GIFT_HANDSEL_LIST_URL = "http://api.gamehub.example/hubapp/activitygift/list";// 新礼包列表
	public static final String GIFT_HANDSEL_DETAIL_URL = "http://api.gamehub.example/hubapp/activitygift/giftdetail";// 新礼包详情
	public static final String GIFT_OWNED_LIST_URL = "http://api.gamehub.example/hubapp/activitygift/mygift";// 已领礼包列表
	public static final String GIFT_OWNED_DETAIL_URL = "http://api.gamehub.example/hubapp/activitygift/mygiftdetail";// 已领礼包详情
	public static final String GIFT_GET_CODE_URL = "http://api.gamehub.example/hubapp/activitygift/getcode";// 领取礼包
	public static final String GIFT_TAO_CODE_URL = "http://api.gamehub.example/hubapp/activitygift/taocode";// 淘类型礼包
	public static final String GIFT_HANDSEL_SLIDESHOW_URL = "http://api.gamehub.example/hubapp/activitymenu/headimage";// 新礼包幻灯片
	public static final String PUSH_MESSAGE_URL = "http://api.gamehub.example/hubapp/message/getlastmsg";//消息推送
	public static final String GIFT_SHARE_URL = "http://api.gamehub.example/hubapp/activitygift/syncinfo";
	public static final String APP_ERROR_URL = "http://api.gamehub.example/hubapp/report/errorlog";
	public static final String HOME_NEWS = "http://api.gamehub.example/hubapp/client/home/homenews";
	public static final String HOME_RECOM = "http://api.gamehub.example/hubapp/client/home/headmenu";
	public static final String RECOM_LIST = "http://api.gamehub.example/hubapp/gameguide/recommend";
	public static final String NEWSET_LIST = "http://api.gamehub.example/hubapp/client/newest/list";
	public static final String SPECIAL_LIST = "http://api.gamehub.example/hubapp/client/newest/special/list";
	private static final String URL_API_HOST = "http://api.gamehub.example/";
	/**
	 * parseURL counts links under these three prefixes as native, and getUrl swaps the marticle
	 * prefix for the json one; all three use plain http.
	 */
	private static final String URL_NATIVE_JSON = "http://marticle.gamehub.example/json/";
	private static final String URL_NATIVE_MARTICLE = "http://marticle.gamehub.example/marticle/";
	private static final String URL_NATIVE_ARTICLE = "http://www.gamehub.example/article//";
	private static final String URL_SPLITTER = "/";
	
	public static final String USERS_INSTALLEDAPP_URL = "http://api.gamehub.example/hubapp/report/ria";
	public static final String USERS_INGORE_INSTALLEDAPP_URL = "http://api.gamehub.example/hubapp/report/ingore";
	
	public static boolean parseURL(String url){
		boolean isNative = false;
		if (!StringUtils.isEmpty(url)) {
			String fullUrl = formatURL(url);
			if (fullUrl.startsWith(URL_NATIVE_MARTICLE)||fullUrl.startsWith(URL_NATIVE_JSON) || fullUrl.startsWith(URL_NATIVE_ARTICLE)) {
			    isNative = true;
		    }  
		}
		
		return isNative;
	}
	
	public static String formatURL(String url){
		// The url must be non-null, since startsWith throws NullPointerException on null. The
		// check is case-sensitive, so only lowercase schemes are left untouched.
		if(!url.startsWith(HTTP) && !url.startsWith(HTTPS)){
			url = HTTP+url;
		}
		
		return url;
	}
	
	public static String getUrl(String path) throws MalformedURLException {
		
		String url = path;
		if (path.startsWith(URL_NATIVE_MARTICLE)) {
			url = path.replace(URL_NATIVE_MARTICLE, URL_NATIVE_JSON);
		}

		return url;
	}
	
    
	 
}
