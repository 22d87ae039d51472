/*
 * Opens an app screen picked by a numeric type code, then logs a page-view row for it through
 * SavePv. SetUp switches on the type, calls a private helper that starts the matching activity,
 * and sets the page name to log. savePv then records that name along with the launching activity's
 * title as the referrer. Each type reads its own number of entries from params.
 */
package com.meldarex.androidapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.ui.activity.ArticlePageActivity;
import com.meldarex.androidapp.ui.activity.GiftHandselActivity;
import com.meldarex.androidapp.ui.activity.GiftOwnedActivity;
import com.meldarex.androidapp.ui.activity.GuideDetailActivity;
import com.meldarex.androidapp.ui.activity.GuideListActivity;
import com.meldarex.androidapp.ui.activity.HomeActivity;
import com.meldarex.androidapp.ui.activity.MoreGameActivity;
import com.meldarex.androidapp.ui.activity.TagActivity;
import com.meldarex.androidapp.ui.activity.WebPageActivity;

public class UIUtils {
	
	public static final int TYPE_NEW_GAME_LIST = 0;
	public static final int TYPE_NEW_GAME_PAGE = 1;
	public static final int TYPE_GUIDE_ARTICLE_INDEX = 2;
	public static final int TYPE_GUIDE_ARTICLE_LIST = 3;
	public static final int TYPE_GUIDE_WIKI_INDEX = 4;
	public static final int TYPE_TAG_PAGE = 5;
	public static final int TYPE_GIFT_INDEX = 6;
	public static final int TYPE_GIFT_DETAIL = 7;
	public static final int TYPE_GUIDE_WIKI_LIST = 8;
	public static final int TYPE_DOWNLOAD = 9;
	public static final int TYPE_SPECIAL_PAGE = 10;
	public static final int TYPE_MORE_GUIDE_PAGE= 11;
	public static final int TYPE_RECOM_GUIDE_LIST= 12;
	public static final int TYPE_GIFT_OWNED_DETAIL= 13;
	
	/**
	 * params is read by position. Types 1 to 5 and 8 need url or id then title or name. Type 7
	 * needs one value. Type 9 needs a url. Type 13 needs uno, aid and gid. Types 0, 6 and 10 to 12
	 * read none. Too few entries throws ArrayIndexOutOfBoundsException before anything is logged.
	 * Types 10 to 12, and any unknown code, leave lPage null, but a row is still saved.
	 */
	public static void SetUp(boolean isPoolMessage,int type, Activity activity, String... params) {
		String lPage = null;
		int rType;
		int lType;
		
		// The refer type is the only logged value that depends on isPoolMessage. It is 2 when true
		// and 3 otherwise. The link type is always 2.
		if (isPoolMessage) {
			rType = SavePv.PV_REFER_TYPE_2;
		} else {
			rType = SavePv.PV_REFER_TYPE_3;
		}
		lType = SavePv.PV_LTYPE_2;
		switch (type) {
		case TYPE_NEW_GAME_LIST:
			showNewGameList(activity);
			lPage = SavePv.PAGE_LATESTGAME;
			break;
		case TYPE_NEW_GAME_PAGE:
			showArticlePage(activity, params[0], params[1]);
			lPage = SavePv.PAGE_ARTICLEPAGE;
			break;
		case TYPE_GUIDE_ARTICLE_INDEX:
			showGuideIndex(activity, params[0], params[1]);
			lPage = SavePv.PAGE_ARTICLE_INDEX;
			break;
		case TYPE_GUIDE_ARTICLE_LIST:
			showGuideList(activity, params[0], params[1]);
			lPage = SavePv.PAGE_ARTICLE_LIST;
			break;
		case TYPE_GUIDE_WIKI_INDEX:
			showGuideWikiIndex(activity, params[0], params[1]);
			lPage = SavePv.PAGE_WIKI_INDEX;
			break;
		case TYPE_TAG_PAGE:
			showTagPage(activity, params[0], params[1]);
			// The page name is built from the tag name. For example, params[1] of "RPG" logs
			// "TAG-RPG".
			lPage = "TAG-" + params[1];
			break;
		case TYPE_GIFT_INDEX:
			showGiftIndex(activity);
			lPage = SavePv.PAGE_HANDSELGIFT;
			break;
		case TYPE_GIFT_DETAIL:
			String value = params[0];
			if (value.startsWith("http://") || value.startsWith("https://")) {
				
				showGiftDetailWeb(activity, value);
				lPage = SavePv.PAGE_HANDSELGIFT_DETAIL_WEB;
			} else {
				showGiftDetail(activity, value);
				lPage = SavePv.PAGE_HANDSELGIFT_DETAIL;
			}
			break;
		case TYPE_GUIDE_WIKI_LIST:
			showGuideWikiList(activity, params[0], params[1]);
			lPage = SavePv.PAGE_WIKI_LIST;
			break;
		case TYPE_DOWNLOAD:
			showDownload(activity, params[0]);
			lPage = SavePv.PAGE_WEB_DOWNLOAD;
			break;
		case TYPE_SPECIAL_PAGE:
			showNewGameSpecial(activity);
			break;
		case TYPE_MORE_GUIDE_PAGE:
			showMoreGuide(activity);
			break;
		case TYPE_RECOM_GUIDE_LIST:
			showRecomGuide(activity);
			break;
		case TYPE_GIFT_OWNED_DETAIL:
			showGiftOwnedDetail(activity,params[0],params[1],params[2]);
			lPage=SavePv.PAGE_OWNEDGIFT_DETAIL;
		default:
			break;
		}
		// This runs after the launch call. startActivity only queues the new screen, so the title
		// read in savePv is still the calling activity's.
		savePv(activity, rType, lPage, lType);
	}
	
	/**
	 * If activity is null, nothing is logged. Otherwise the calling activity's title becomes the
	 * refer name for SavePv.setParam.
	 */
	private static void savePv(Activity activity, int rType, String lPage, int lType) {
		SavePv savePv = null;
		String rPage = null;
		
		if (activity != null) {
			savePv = SavePv.getInstance(activity);
			rPage = activity.getTitle().toString();
		}
		
		if (savePv != null) {
			savePv.setParam(lPage, rPage, lType, rType);
		}
	}
	
	/**
	 * Opens HomeActivity with a "check_id" extra made of a tab id and an index. This case uses the
	 * game tab with index 0. showNewGameSpecial uses the same tab with index 1.
	 */
	private static void showNewGameList(Activity activity) {
		Intent intent = new Intent();
		int intent_params[] = {R.id.game, 0};
		intent.putExtra("check_id", intent_params);
		intent.setClass(activity, HomeActivity.class);
		activity.startActivity(intent);
	}
	
	private static void showArticlePage(Activity activity, String url, String title) {
		ArticlePageActivity.Setup(activity, url, title);
	}
	
	private static void showGuideIndex(Activity activity, String url, String title) {
		GuideDetailActivity.Setup(activity, url, title);
	}
	
	private static void showGuideList(Activity activity, String url, String title) {
		GuideListActivity.Setup(activity, url, title);
	}
	
	private static void showGuideWikiIndex(Activity activity, String url, String title) {
		WebPageActivity.Setup(activity, url, title);
	}
	
	private static void showTagPage(Activity activity, String tid, String tname) {
		TagActivity.Setup(activity, tid, tname);
	}
	
	private static void showGiftIndex(Activity activity) {
		Intent intent = new Intent();
		int intent_params[] = {R.id.gift, 0};
		intent.putExtra("check_id", intent_params);
		intent.setClass(activity, HomeActivity.class);
		activity.startActivity(intent);
	}
	
	private static void showGiftDetailWeb(Activity activity, String url) {
		WebPageActivity.Setup(activity, url, SavePv.PAGE_HANDSELGIFT_DETAIL);
	}
	
	private static void showGiftDetail(Activity activity, String aid) {
		GiftHandselActivity.SetUp(activity, aid);
	}
	
	private static void showGuideWikiList(Activity activity, String url, String title) {
		WebPageActivity.Setup(activity, url, title);
	}
	
	/**
	 * An empty url opens nothing, but SetUp still logs PAGE_WEB_DOWNLOAD for it.
	 */
	private static void showDownload(Activity activity, String url) {
		if (!StringUtils.isEmpty(url)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		}
	}
	
	private static void showNewGameSpecial(Activity activity) {
		Intent intent = new Intent();
		int intent_params[] = {R.id.game, 1};
		intent.putExtra("check_id", intent_params);
		intent.setClass(activity, HomeActivity.class);
		activity.startActivity(intent);
	}
	
	private static void showMoreGuide(Activity activity){
		Intent intent = new Intent();
		intent.setClass(activity,MoreGameActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Uses the strategy tab id with index 0 in the same "check_id" extra that HomeActivity
	 * receives.
	 */
	private static void showRecomGuide(Activity activity){
		Intent intent = new Intent();
		int intent_params[] = { R.id.strategy,0 };
		intent.putExtra("check_id", intent_params);
		intent.setClass(activity,HomeActivity.class);
		activity.startActivity(intent);
	}
	
	private static void showGiftOwnedDetail(Activity activity,String uno,String aid,String gid ){
		GiftOwnedActivity.SetUp(activity,uno,aid,gid);
	}
}
