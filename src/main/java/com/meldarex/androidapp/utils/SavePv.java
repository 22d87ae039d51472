package com.meldarex.androidapp.utils;

import android.content.Context;

import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.server.PVInfo;
import com.meldarex.androidapp.db.DatabaseManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SavePv.
 * 
 */
public class SavePv {


	/**
	 * Single shared instance, created lazily by getInstance and kept for the life of the process.
	 */
	private static SavePv instance = null;

    /**
     * Taken from the application context, so the singleton keeps no reference to the Activity
     * passed to getInstance.
     */
    private DatabaseManager mDBManager;
	/**
	 * page name. 页面名称.（page,如 首页）
	 */
	private String mPageName;
	
	/**
	 * refer name. 来自页面名称(如 首页).
	 */
	private String mReferName;
	
	private int mLType;
	
	private int mReferType;
	
	/**
	 * create time.  创建时间.
	 */
	private long mCreateTime;
	
	/** tag, isFromMenu. */
	private boolean isFromMenu = false;

	/** tag, isCreateParam. */
	private boolean isCreateParam = false;
	
	/** The Constant MENU_TOP_SEARCH. 搜索图标 */
	public static final String MENU_TOP_SEARCH = "顶部导航搜索";

	/** The Constant MENU_TOP_SEARCH_OK. 搜索确定. */
	public static final String MENU_TOP_SEARCH_OK = "顶部导航确定搜索";

	/** The Constant MENU_TOP_SEARCH_CANCEL. 搜索取消. */
	public static final String MENU_TOP_SEARCH_CANCEL = "顶部导航取消搜索";

	/** The Constant MENU_TOP_SEARCH_CLEAR. 搜索内容清空. */
	public static final String MENU_TOP_SEARCH_CLEAR = "顶部导航清除搜索";

	/** The Constant MENU_TOP_BACK. 顶部导航返回. */
	public static final String MENU_TOP_BACK = "顶部导航返回";

	
	/** The Constant MENU_TAB_HOME. 底部导航主页. */
	public static final String MENU_TAB_HOME = "底部导航主页";

	/** The Constant MENU_TAB_GAME. 底部导航新游. */
	public static final String MENU_TAB_GAME = "底部导航新游";

	/** The Constant MENU_TAB_GIFT. 底部导航礼包. */
	public static final String MENU_TAB_GIFT = "底部导航礼包";

	/** The Constant MENU_TAB_STRATEGY. 底部导航攻略. */
	public static final String MENU_TAB_STRATEGY = "底部导航攻略";

	/** The Constant MENU_TAB_SETTING. 底部导航设置. */
	public static final String MENU_TAB_SETTING = "底部导航设置";

	/** The Constant MENU_INDEX_RECOM_1. 主页推荐模块1 */
	public static final String MENU_INDEX_RECOM_1 = "主页推荐模块1";

	/** The Constant MENU_INDEX_RECOM_2. 主页推荐模块2. */
	public static final String MENU_INDEX_RECOM_2 = "主页推荐模块2";

	/** The Constant MENU_INDEX_RECOM_3. 主页推荐模块3. */
	public static final String MENU_INDEX_RECOM_3 = "主页推荐模块3";

	/** The Constant MENU_INDEX_RECOM_4. 主页推荐模块4. */
	public static final String MENU_INDEX_RECOM_4 = "主页推荐模块4";

	/** The Constant MENU_PAGE_DOWNLOAD. 正文下载按钮 */
	public static final String MENU_PAGE_DOWNLOAD = "正文下载";

	/** The Constant MENU_PAGE_GUIDE. 正文看攻略. */
	public static final String MENU_PAGE_GUIDE = "正文看攻略";

	/** The Constant MENU_GIFT_DETAIL_TAO. 礼包详情页淘号码. */
	public static final String MENU_GIFT_DETAIL_TAO = "礼包淘号";

	/** The Constant MENU_GIFT_DETAIL_COPY. 礼包详情页复制. */
	public static final String MENU_GIFT_DETAIL_COPY = "礼包负责号码";

	/** The Constant MENU_GIFT_DETAIL_DOWNLOAD. 礼包详情页下载. */
	public static final String MENU_GIFT_DETAIL_DOWNLOAD = "礼包下载";

	/** The Constant MENU_GIFT_DETAIL_SHARE. 礼包详情页分享. */
	public static final String MENU_GIFT_DETAIL_SHARE = "礼包分享";

	/** The Constant MENU_GIFT_DETAIL_GET. 礼包详情页领号. */
	public static final String MENU_GIFT_DETAIL_GET = "礼包领号";

	/** The Constant MENU_SETTING_CLEAR_CACHE. 设置清空缓存. */
	public static final String MENU_SETTING_CLEAR_CACHE = "设置清空缓存";

	/** The Constant MENU_SETTING_MORE_GUIDE. 设置更多着迷攻略. */
	public static final String MENU_SETTING_MORE_GUIDE = "设置更多着迷攻略";

	/** The Constant MENU_SETTING_UPDATE. 设置检查更新. */
	public static final String MENU_SETTING_UPDATE = "设置检查更新";

	/** The Constant MENU_SETTING_ABOUT. 设置关于. */
	public static final String MENU_SETTING_ABOUT = "设置关于";
	
	/** The Constant MENU_SEEN_GUIDE_CLEAR. 清空我看过的礼包. */
	public static final String MENU_SEEN_GUIDE_CLEAR = "清空我看过的礼包";

	

	/** The Constant PAGE_INDEX. 主页. */
	public static final String PAGE_INDEX = "主页";

	/** The Constant PAGE_SETTING. 设置界面. */
	public static final String PAGE_SETTING = "设置界面";
	
	/** The Constant PAGE_ABOUT. 关于界面. */
	public static final String PAGE_ABOUT = "关于界面";

	/** The Constant PAGE_MOREGUIDE. 更多礼包界面. */
	public static final String PAGE_MOREGUIDE = "更多礼包界面";

	/** The Constant PAGE_WELCOME. 欢迎界面. */
	public static final String PAGE_WELCOME = "欢迎界面";
	
	/** The Constant PAGE_OWNEDGIFT. 我的礼包列表. */
	public static final String PAGE_OWNEDGIFT = "我的礼包列表";

	/** The Constant PAGE_OWNEDGIFT_DETAIL. 我的礼包详情页. */
	public static final String PAGE_OWNEDGIFT_DETAIL = "我的礼包详情页";
	
	/** The Constant PAGE_SEENGUIDE. 我看过的攻略库. */
	public static final String PAGE_SEENGUIDE = "我看过的攻略库";
	
	/** The Constant PAGE_RECOMGUIDE. */
	public static final String PAGE_RECOMGUIDE = "攻略库推荐";

	/** The Constant PAGE_SPECIALGAME. */
	public static final String PAGE_SPECIALGAME = "新游专题";

	/** The Constant PAGE_LATESTGAME. */
	public static final String PAGE_LATESTGAME = "新游最新";

	/** The Constant PAGE_GIFT_DETAIL. */
	public static final String PAGE_GIFT_DETAIL = "礼包详情页";

	/** The Constant PAGE_HANDSELGIFT. */
	public static final String PAGE_HANDSELGIFT = "礼包首页";

	/** The Constant PAGE_HANDSELGIFT_DETAIL. */
	public static final String PAGE_HANDSELGIFT_DETAIL = "礼包放送详情页";

	/** The Constant PAGE_HANDSELGIFT_DETAIL_WEB. */
	public static final String PAGE_HANDSELGIFT_DETAIL_WEB = "礼包放送详情页Web页面";

	/** The Constant PAGE_WIKI_INDEX. */
	public static final String PAGE_WIKI_INDEX = "攻略库专区列表";

	/** The Constant PAGE_WIKI_LIST. */
	public static final String PAGE_WIKI_LIST = "攻略库WIKI首页";

	/** The Constant PAGE_ARTICLE_INDEX. */
	public static final String PAGE_ARTICLE_INDEX = "专区攻略首页";

	/** The Constant PAGE_ARTICLE_LIST. */
	public static final String PAGE_ARTICLE_LIST = "攻略库WIKI列表";

	/** The Constant PAGE_ARTICLE_DETAIL. */
	public static final String PAGE_ARTICLE_DETAIL = "攻略库专区单页";

	/** The Constant PAGE_ARTICLEPAGE. */
	public static final String PAGE_ARTICLEPAGE = "新游单页";

	/** The Constant PAGE_WEB. */
	public static final String PAGE_WEB = "web页面";

	/** The Constant PAGE_WEB_DOWNLOAD. */
	public static final String PAGE_WEB_DOWNLOAD = "Web下载页面";

	/** The Constant PAGE_OTHERLIKEGIFT. */
	public static final String PAGE_OTHERLIKEGIFT = "其他你感兴趣的礼包列表";
	
	/** The Constant PAGE_IMAGE. */
	public static final String PAGE_IMAGE = "图片预览";
	
	/** The Constant PAGE_PAGE. */
	public static final String PAGE_PAGE = "正文页";
	
	public static final String PAGE_SHARE = "分享页面";

	/** The Constant PV_LTYPE_0. */
	public static final int PV_LTYPE_0 = 0;
	
	/** The Constant PV_LTYPE_1. */
	public static final int PV_LTYPE_1 = 1;
	
	/** The Constant PV_LTYPE_2. */
	public static final int PV_LTYPE_2 = 2;


	/** The Constant PV_REFER_TYPE_0. */
	public static final int PV_REFER_TYPE_0 = 0;
	
	/** The Constant PV_REFER_TYPE_1. */
	public static final int PV_REFER_TYPE_1 = 1;
	
	/** The Constant PV_REFER_TYPE_2. */
	public static final int PV_REFER_TYPE_2 = 2;
	
	/** The Constant PV_REFER_TYPE_3. */
	public static final int PV_REFER_TYPE_3 = 3;
	
	public static final String PAGE_SEARCH = "攻略搜索页面";
	
	/**
	 * Gets the single class instance.
	 * 
	 * @param context
	 *            the context
	 * @return single class instance
	 */
	public static SavePv getInstance(Context context) {
		// The first call builds the instance and later calls return it. The context argument only
		// matters on that first call, and even then the constructor ignores it.
		if (instance == null) {
			synchronized (SavePv.class) {
				instance = new SavePv(context);
			}
		}
		return instance;
	}

	/**
	 * Instantiates a new save pv.
	 * 
	 * @param context
	 *            the context
	 */
	private SavePv(Context context) {
		// The context parameter is not used. The application context is read instead, so an
		// Activity is never stored here.
		mDBManager = DatabaseManager.getInstance(JoymeApp.getContext());
	}
	
	/**
	 * create param text.
	 * 
	 * @return the string
	 */
	private String createParam(String pageName, int lType, int stayTime, String referName, int referType, long time) {
		// Builds one PV record as a JSON string with the keys location, ltype, rtime, refer,
		// refertype and createtime. A null pageName or referName leaves that key out, because
		// JSONObject.put drops a key whose value is null.
		String param = "";
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("location", pageName);
			jsonObject.put("ltype", lType);
			jsonObject.put("rtime", stayTime);
			jsonObject.put("refer", referName);
			jsonObject.put("refertype", referType);
			jsonObject.put("createtime",time);
			
			param = jsonObject.toString();
		} catch (JSONException e) {
			// On failure the stored text is this literal marker instead of JSON. Anything reading
			// stored PV rows must accept it.
			param = "JSONException";
			e.printStackTrace();
		}
	
	    return param;	
	}
	
	/**
	 * Writes one PV row per call. No duplicate check is made, so two calls for the same page give
	 * two rows.
	 */
	public void setParam(String pageName, String referName, int lType, int referType) {
		long time = System.currentTimeMillis();
		// Seconds since the previous setParam call, truncated. For example, a previous call at
		// 1,000,000 ms and this one at 1,012,500 ms give 12. It measures the stay on the page
		// before pageName. mCreateTime starts at 0, and the first row of the process has no
		// earlier one to measure from, so its rtime is 0.
		int stayTime = mCreateTime == 0 ? 0 : (int)((time - mCreateTime) / 1000);
		String param = createParam(pageName, lType, stayTime, referName,  referType, time);
		// Updated only after stayTime is computed, so the next call measures from this record's
		// createtime.
		mCreateTime = time;
		
		PVInfo pvInfo = new PVInfo();
		pvInfo.setParam(param);
		// MutualService closes the shared manager when it stops, so the current one is taken here.
		mDBManager = DatabaseManager.getInstance(JoymeApp.getContext());
		mDBManager.insertPV(pvInfo);
	}
}
