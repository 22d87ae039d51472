/*
 * Builds the home screen: a pull-to-refresh list of new games under a header of up to three
 * recommended pictures and four recommended buttons. onCreate sets up images and views, then
 * starts a pull-down load. The pull-down load fires two requests, recommendations and page 1 of
 * new games. Each reply, fresh or cached, goes to showRecoms or showNewGames. Those fill the
 * header or the adapter and set the footer and pull mode from the page info. A shared failFlags
 * value works out when both requests have failed, and only then is the full-screen ErrorPage
 * shown. Two services are bound through the parent activity in onStart and unbound in onDestroy.
 */
package com.meldarex.androidapp.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.HomeRecomInfo;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.item.HomeNewGameItem;
import com.meldarex.androidapp.bean.item.HomeRecomBtnItem;
import com.meldarex.androidapp.bean.item.HomeRecomPicItem;
import com.meldarex.androidapp.service.MutualService;
import com.meldarex.androidapp.service.PollMessageService;
import com.meldarex.androidapp.ui.adapter.HomeNewsGameAdapter;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.TextUtils;
import com.meldarex.androidapp.utils.ToastUtil;
import com.meldarex.androidapp.utils.UIUtils;
import com.meldarex.androidapp.utils.ViewUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import com.meldarex.androidapp.utils.UrlUtils;

/**
 * 
 * @Package com.meldarex.androidapp.ui.activity
 * @ClassName HomePageActivity.java
 * @description : 首页界面
 */
public class HomePageActivity extends FragmentActivity implements  PullToRefreshBase.OnRefreshListener2, View.OnClickListener,AdapterView.OnItemClickListener, ErrorPage.OnRefreshListener, PullToRefreshBase.OnPullEventListener<ListView>{
	
	private LinearLayout mRecomRoot;
	private ImageView mIvBitmap1;
	private ImageView mIvBitmap2;
	private ImageView mIvBitmap3;
	private Button mBtnRecom1;
	private Button mBtnRecom2;
	private Button mBtnRecom3;
	private Button mBtnRecom4;

	/**
	 * Click categories and sub ids passed to onRecomClick: 1x for the three pictures, 2x for the
	 * four buttons.
	 */
	private final int RECOM_PIC = 1;
	private final int RECOM_PIC_1 = 11;
	private final int RECOM_PIC_2 = 12;
	private final int RECOM_PIC_3 = 13;
	private final int RECOM_BTN = 2;
	private final int RECOM_BTN_1 = 21;
	private final int RECOM_BTN_2 = 22;
	private final int RECOM_BTN_3 = 23;
	private final int RECOM_BTN_4 = 24;
	
	/**
	 * Picture options: the top picture and the two lower pictures each use their own drawable for
	 * loading, empty url and failure, with rounded corners of radius 3.
	 */
	private DisplayImageOptions mTopOptions;
	private DisplayImageOptions mButtomOptions;

	/**
	 * 保存上次刷新时间所用的键
	 */
	private String REFRESH_TAG = "homepageactivity";
	/**
	 * 上拉加载时，失败不显示错误样式
	 */
	private boolean isPullUp = false;
	/**
	 * True when no recommendation request is running. Set false when a load starts and true again
	 * in showRecoms, so a pull-down never starts a second request while one is running.
	 */
	private boolean isRecomComplete = true;
	/**
	 * Same rule for the new-games request, checked by both pull directions and set true again in
	 * showNewGames.
	 */
	private boolean isNewGameComplete = true;
	private ImageView mNorLogo;

	/**
	 * 默认的宽高
	 */
	private int mDefaultTopW;
	private int mDefaultTopH;
	private int mDefaultButtomW;
	private int mDefaultButtomH;
	
	/**
	 * homepage root，错误页加在其中
	 */
	private FrameLayout mHomeRoot;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private HomeNewsGameAdapter mNewsGameAdapter;

	/**
	 * Page number of the last new-games page shown. A pull-up asks for mCurrPage+1.
	 */
	private PageInfo mPage;
	/**
	 * 当前页
	 */
	private int mCurrPage;
	/**
	 * 获取的东西已经是组装成Item了
	 */
	private JoyMeRequest<ArrayList<HomeNewGameItem>> mNewGameRequest;
	private JoyMeRequest<HomeRecomInfo> mRecomRequest;
	/**
	 * Last recommendation data that had at least one item. onRecomClick reads it, so clicks do
	 * nothing until one load has succeeded.
	 */
	private HomeRecomInfo mRecomData;
	
	/**
	 * 加载失败页
	 */
	private ErrorPage mFailPage;
	/**
	 * 最后一页时显示的底部视图
	 */
	private View mFootView;
	/**
	 * Wanted size for the lower recommendation row, kept as fields.
	 */
	private boolean isButtomRecomResiz = false;
	private int mButtomRecomHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		/**
		 * 图片
		 */
		mTopOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.home_recom_top)
		.showImageForEmptyUri(R.drawable.home_recom_top)
		.showImageOnFail(R.drawable.home_recom_top)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(3))
		.build();
		mButtomOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.home_recom_buttom)
		.showImageForEmptyUri(R.drawable.home_recom_buttom)
		.showImageOnFail(R.drawable.home_recom_buttom)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(3))
		.build();
		
		// Must run before any reply reaches showRecoms, which sizes the pictures from these
		// defaults.
		getDefaultWH();
		
		// initContentListView creates mFailPage and mPullToRefreshListView, which are used a few
		// lines below.
		initContentListView();
		initHeadView();
		
		// setRefreshing only shows the refresh animation, so the first load is started by calling
		// the pull-down handler directly.
		mPullToRefreshListView.setRefreshing();
		onPullDownToRefresh(mPullToRefreshListView);
		mFailPage.setOnRefreshListener(this);
		
		setTitle("主页");
	}
	
	private void initContentListView() {
		mHomeRoot = (FrameLayout) findViewById(R.id.home_root);
		mNorLogo = (ImageView) findViewById(R.id.home_nor_logo);
		
		// The footer is inflated once and reused. addFooter and removeFooter attach and detach
		// this same instance.
		mFootView = LayoutInflater.from(this).inflate(R.layout.home_foot, null);
		mFailPage = new ErrorPage(this);
		
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.home_pull_refresh_lv);
		// BOTH lets the user pull down to reload and pull up for the next page. The mode drops to
		// PULL_FROM_START on the last page or after a failure.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnPullEventListener(this);
		mPullToRefreshListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("joyme", "pull to refresh clicked!");
			}
		});
		
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.home_head, null));
		
		// Starts with no items. showNewGames fills it later.
		mNewsGameAdapter = new HomeNewsGameAdapter(this, null);
		mListView.setAdapter(mNewsGameAdapter);
		mListView.setOnItemClickListener(this);

	}
	
	private void initHeadView() {
		mRecomRoot = (LinearLayout) findViewById(R.id.home_recom_root);
		mIvBitmap1 = (ImageView) findViewById(R.id.home_head_recom_iv_1);
		mIvBitmap2 = (ImageView) findViewById(R.id.home_head_recom_iv_2);
		mIvBitmap3 = (ImageView) findViewById(R.id.home_head_recom_iv_3);
		
		mBtnRecom1 = (Button) findViewById(R.id.home_head_recom_btn_1);
		mBtnRecom2 = (Button) findViewById(R.id.home_head_recom_btn_2);
		mBtnRecom3 = (Button) findViewById(R.id.home_head_recom_btn_3);
		mBtnRecom4 = (Button) findViewById(R.id.home_head_recom_btn_4);
		
		mIvBitmap1.setOnClickListener(this);
		mIvBitmap2.setOnClickListener(this);
		mIvBitmap3.setOnClickListener(this);
		mBtnRecom1.setOnClickListener(this);
		mBtnRecom2.setOnClickListener(this);
		mBtnRecom3.setOnClickListener(this);
		mBtnRecom4.setOnClickListener(this);
	}
	
	/**
	 * 获取默认宽高
	 */
	private void getDefaultWH() {
		// Decodes both placeholders only to read their sizes. Each decode gives the drawable's
		// size after density scaling, which is the same unit as the measured view widths.
		Bitmap topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_recom_top);
		Bitmap buttomBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.home_recom_buttom);
	    mDefaultTopW = topBitmap.getWidth();
	    mDefaultTopH = topBitmap.getHeight();
	    mDefaultButtomW = buttomBitmap.getWidth();
	    mDefaultButtomH = buttomBitmap.getHeight();
	}
	
	/**
	 * build the recom request
	 * @param isRefrsh
	 * @param isCache
	 * @return
	 */
	private JoyMeRequest<HomeRecomInfo> loadRecoms(boolean isRefrsh,boolean isCache) {
		isRecomComplete = false;
		// Buttons are enabled again here, because an earlier failure may have disabled them.
		this.setBtnRecomEnabel(true);
		
		if(null == mRecomRequest){
			mRecomRequest = new JoyMeRequest<HomeRecomInfo>() {
				@Override
				public void onResponse(HomeRecomInfo data, String msg, int rs, PageInfo pageInfo) {
					showRecoms(data);
				}
				@Override
				public void onError(VolleyError volleyError, HomeRecomInfo mCacheData, String msg, int rs, PageInfo pageInfo) {
					showRecoms(mCacheData);
				}
				@Override
				public void onTimeout(HomeRecomInfo mCacheData, String msg, int rs, PageInfo pageInfo) {
					showRecoms(mCacheData);
				}
				@Override
				public void onServerError(HomeRecomInfo mCacheData, String msg, int rs, PageInfo pageInfo) {
					showRecoms(mCacheData);
				}
				@Override
				public void onNetworkError(HomeRecomInfo mCacheData, String msg, int rs, PageInfo pageInfo) {
					showRecoms(mCacheData);
				}
			};
		}
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("querychannel", "false");
		// A refresh skips reading from cache (fromCache false). isCache asks for the reply to be
		// stored, so a later failure can return it as mCacheData.
		mRecomRequest.fromCache(!isRefrsh);
		mRecomRequest.cached(isCache);
		mRecomRequest.setParams(params);
		return mRecomRequest;
	}
	
	
	
	private void setIvFailBitmap() {
		if(null!=mIvBitmap1){
			mIvBitmap1.setImageResource(R.drawable.home_recom_buttom);
		}
		if(null!=mIvBitmap2){
			mIvBitmap2.setImageResource(R.drawable.home_recom_buttom);
		}
		if(null!=mIvBitmap3){
			mIvBitmap3.setImageResource(R.drawable.home_recom_buttom);
		}
	}

	/**
	 * enable or disable the recom btns, clearing their text when disabled
	 */
	private void setBtnRecomEnabel(boolean enable) {
		if(null!=mBtnRecom1){
			if(!enable){
				mBtnRecom1.setText("");
			}
			mBtnRecom1.setEnabled(enable);
		}
		if(null!=mBtnRecom2){
			if(!enable){
				mBtnRecom2.setText("");
			}
			mBtnRecom2.setEnabled(enable);
		}
		if(null!=mBtnRecom3){
			if(!enable){
				mBtnRecom3.setText("");
			}
			mBtnRecom3.setEnabled(enable);
		}
		if(null!=mBtnRecom4){
			if(!enable){
				mBtnRecom4.setText("");
			}
			mBtnRecom4.setEnabled(enable);
		}

	}
	
	/**
	 * Returns null without sending if a new-games request is still running. Both callers check
	 * isNewGameComplete first. isPullUp is stored before that check, and showNewGames uses it to
	 * decide whether an empty reply shows the error style.
	 */
	private JoyMeRequest<ArrayList<HomeNewGameItem>> loadNewGames(int pnum, boolean isPullUp,boolean isRefrsh,boolean isCache) {
		this.isPullUp = isPullUp;
		if(!isNewGameComplete){
			return null;
		}
		isNewGameComplete = false;
		if(null == mNewGameRequest){
			mNewGameRequest = new JoyMeRequest<ArrayList<HomeNewGameItem>>() {
				@Override
				public void onResponse(ArrayList<HomeNewGameItem> data, String msg, int rs, PageInfo pageInfo) {
					showNewGames(data,pageInfo);
				}
				@Override
				public void onError(VolleyError volleyError, ArrayList<HomeNewGameItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
					showNewGames(mCacheData,pageInfo);
				}
				@Override
				public void onTimeout(ArrayList<HomeNewGameItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
					showNewGames(mCacheData,pageInfo);
				}
				@Override
				public void onServerError(ArrayList<HomeNewGameItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
					showNewGames(mCacheData,pageInfo);
				}
				@Override
				public void onNetworkError(ArrayList<HomeNewGameItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
					showNewGames(mCacheData,pageInfo);
				}
			};
		}
		
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("pnum", String.valueOf(pnum));
		// Asks for pages of 10 items. pnum counts from 1, as showNewGames expects.
		params.put("count", "10");
		
		mNewGameRequest.fromCache(!isRefrsh);
		mNewGameRequest.cached(isCache);
		mNewGameRequest.setParams(params);
		return mNewGameRequest;
	}
	
	/**
	 * Fills the header. With no data, or with both lists empty, it reports a recommendation
	 * failure through showErrorStyle. Otherwise the data is kept for clicks, and the button titles
	 * and pictures are set.
	 */
	private void showRecoms(HomeRecomInfo data) {
		isRecomComplete = true;
		if(null == data) {// has no recoms
			showErrorStyle(RECOM_FALG);
		}else{
			ArrayList<HomeRecomPicItem> picItems = data.getHomeRecomPicItems();
			ArrayList<HomeRecomBtnItem> btnItems = data.getHomeRecomBtnItems();
			if(null!=picItems && picItems.size() >0 || null!=btnItems && btnItems.size() >0){
				mRecomData = null;
				mRecomData = data;
				
				ArrayList<HomeRecomBtnItem> homeRecomBtnItems = data.getHomeRecomBtnItems();
				ArrayList<HomeRecomPicItem> homeRecomPicItems = data.getHomeRecomPicItems();
				
				if (null != homeRecomBtnItems && homeRecomBtnItems.size() > 0) {
					int size = homeRecomBtnItems.size();
					// Only the first four buttons are used. emptyBtnCount counts unused buttons,
					// plus any null items skipped in the loop.
					if(size>4)size=4;// if more than 4 , get the 1-4
					int emptyBtnCount = 4-size;
					for (int i = 0; i < size; i++) {
						HomeRecomBtnItem item = homeRecomBtnItems.get(i);
						if(null == item){
							emptyBtnCount++;
							continue;
						}
						String title = item.getTitle();
						// Titles are cut to their first two characters.
						if(!StringUtils.isEmpty(title) && title.length() >2){
							title = title.substring(0, 2);
						}
						if(i==0){mBtnRecom1.setText(title);}
						if(i==1){mBtnRecom2.setText(title);}
						if(i==2){mBtnRecom3.setText(title);}
						if(i==3){mBtnRecom4.setText(title);}
					}
					// 剩余部分处理
					for(int i=0;i<emptyBtnCount;i++){
						
						if(i==0){
							mBtnRecom4.setText("");
							mBtnRecom4.setEnabled(false);
						}
						if(i==1){
							mBtnRecom3.setText("");
							mBtnRecom3.setEnabled(false);
						}
						if(i==2){
							mBtnRecom2.setText("");
							mBtnRecom2.setEnabled(false);
						}
						if(i==3){
							mBtnRecom1.setText("");
							mBtnRecom1.setEnabled(false);
						}
					}
				}else {
					setBtnRecomEnabel(false);
				}
				
				
				if(null!=homeRecomPicItems && homeRecomPicItems.size() >0){
					int size = homeRecomPicItems.size();
					// At most three pictures. The first uses the top size and options, the second
					// and third use the lower ones.
					if(size >3)size = 3;// three as max
					for(int i=0;i<size;i++){
						if(i==0){
							reSizeImageView(mIvBitmap1, mDefaultTopW, mDefaultTopH);
							JoymeApp.mImageLoader.displayImage(homeRecomPicItems.get(i).getPicurl(), mIvBitmap1, mTopOptions);
						}
						if(i==1){
							reSizeImageView(mIvBitmap2, mDefaultButtomW, mDefaultButtomH);
							JoymeApp.mImageLoader.displayImage(homeRecomPicItems.get(i).getPicurl(), mIvBitmap2, mButtomOptions);
						}
						if(i==2){
							reSizeImageView(mIvBitmap3, mDefaultButtomW, mDefaultButtomH);
							JoymeApp.mImageLoader.displayImage(homeRecomPicItems.get(i).getPicurl(), mIvBitmap3, mButtomOptions);
						}
					}
				}
			}else { // no recoms item to show
				showErrorStyle(RECOM_FALG);
			}
		}
	}
	
	/**
	 * Sizes an ImageView to fill its width without padding, keeping the w:h ratio. Example:
	 * measured 720, padding 10 each side, default 350x150 gives width 700 and height (700/350)*150
	 * = 300.
	 */
	void reSizeImageView(ImageView iv,int w,int h){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
		 params.gravity = Gravity.CENTER;
		 // Before the first layout the view has no measured width. The parent of the first picture
		 // is then measured with the list's width, which measures its children.
		 if(iv.getMeasuredWidth()==0){
			 ViewGroup vg = (ViewGroup)mIvBitmap1.getParent();
			 vg.measure(View.MeasureSpec.makeMeasureSpec(mListView.getMeasuredWidth(),View.MeasureSpec.EXACTLY),View.MeasureSpec.UNSPECIFIED);
		 }
		 if(0!=w&&0 != h){
			 int pl = iv.getPaddingLeft();
			 int pr = iv.getPaddingRight();
			 int width = iv.getMeasuredWidth() - pl - pr;
			 int height =(int)(((float)width/w)*h);
			 // Setting the same parameters again would only cause an extra layout pass.
			 if(params.width == width && params.height == height){ // size unchanged, nothing to do
				 return;
			 }
			 params.width = width;
			 params.height = height;
		 }else{
			  // no default size known, wrap content
			  params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			  params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		 }
		 iv.setLayoutParams(params);
	}

	/**
	 * Handles every new-games reply, fresh or cached. It ends the refresh animation, removes any
	 * error page and hides mNorLogo before looking at the data.
	 */
	private void showNewGames(ArrayList<HomeNewGameItem> data ,PageInfo page) {
		isNewGameComplete = true;
		/*
		 * 显示数据的时候需要将刷新的动画去除
		 * */
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.onRefreshComplete();
		}
		removeError();
		ViewUtils.setGone(mNorLogo, true);
		
		if(null != data && data.size() >0){
			// Saves the success time under REFRESH_TAG. onPullEvent shows it as the last-refresh
			// label.
			JoymeApp.saveCurrentTime(REFRESH_TAG);
			 if(page!=null){
				int curPage = page.getCurPage();// 当前页
				// Page 1 replaces the list and later pages append. A curPage below 1 leaves the
				// adapter unchanged but still sets the footer and mCurrPage.
				if(curPage == 1){
					mNewsGameAdapter.setHomeNewGameItems(data,false);
				}else if(curPage >1){
					mNewsGameAdapter.setHomeNewGameItems(data,true);
				}
				if(page.isLastPage()){
					addFooter();
				}else{
					// 还有下一页，允许上拉
					removeFooter(PullToRefreshBase.Mode.BOTH);
				}
				mCurrPage = curPage;
			 }
		}else{
			// A failed pull-up keeps the list already shown. A failed pull-down or first load goes
			// through the failure flags.
			if(!isPullUp){
				showErrorStyle(NEWGAME_FALG);
			}
			ToastUtil.show(HomePageActivity.this, R.string.loading_fail, 1500);
		}
	}

	/**
	 * Puts back the given pull mode and detaches the end-of-list footer.
	 */
	private void removeFooter(PullToRefreshBase.Mode mode) {
		if(null!=mPullToRefreshListView){
			mPullToRefreshListView.setMode(mode);
			if(null!=mListView){
				mListView.removeFooterView(mFootView);
			}
		}
	}

	/**
	 * On the last page only pull-down stays allowed, and the footer marks the end of the list.
	 */
	private void addFooter() {
		if(null!=mPullToRefreshListView){
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if(null!=mListView){
				// Any existing footer is removed first, so the footer is never added twice.
				if(mListView.getFooterViewsCount() >=1){ // avoid adding the footer twice
					mListView.removeFooterView(mFootView);
				}
				mListView.addFooterView(mFootView,null,false);  // footer is not selectable
			}
		}
	}

	
	
	/**
	 * The fail page is kept as the last child of mHomeRoot so that it covers the content. It is
	 * re-added at the end if it is already on top.
	 */
	private void showError() {
		// The params come from mHomeRoot, are set to match the parent, and are passed to addView
		// so the fail page fills the root.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHomeRoot.getLayoutParams();
		params.height = FrameLayout.LayoutParams.MATCH_PARENT;
		params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		mFailPage.reset();
		// If the fail page is already the top child it is removed, so adding it again doesn't fail
		// for a view that still has a parent.
		if(mFailPage.equals(mHomeRoot.getChildAt(mHomeRoot.getChildCount()-1)))
			mHomeRoot.removeView(mFailPage);
		mHomeRoot.addView(mFailPage, mHomeRoot.getChildCount(), params);
	}
	
	/**
	 * Only removes the fail page when it is the top child, which is where showError always puts
	 * it.
	 */
	private void removeError() {
		if(mFailPage.equals(mHomeRoot.getChildAt(mHomeRoot.getChildCount()-1)))
			mHomeRoot.removeView(mFailPage);
	}
	
	/**
	 * failure flags: a recom failure shifts left by 1, a news failure by 2;
	 * when both have failed the value is 8 and the fail page is shown.
	 * Reset to 1 on pull down.
	 */
	int failFlags = 1;
	/**
	 * statue 1 is recom , 2 is news
	 */
	private void showErrorStyle(int statue) {
		// Both requests call this, so the read-shift-compare on failFlags runs under the
		// activity's lock.
		synchronized(this){
			boolean isShowAllError = false;
			if(statue==RECOM_FALG)// recoms
			{
				failFlags = failFlags<<1;
				if(failFlags==8){
					isShowAllError =true;
				}else{
					setBtnRecomEnabel(false);
					setIvFailBitmap();
				}
			}
			if(statue == NEWGAME_FALG)// newgames
			{
				failFlags = failFlags<<2;
				if(failFlags ==8){
					isShowAllError = true;
				}else{
					loadNewGamesFail();
				}
			}
			if(isShowAllError){
				// When both have failed, the news-failure look is applied and the full-screen fail
				// page is laid over everything.
				loadNewGamesFail();
				showError();
			}
		}
	}
	
	/**
	 * Shows mNorLogo and allows only pull-down, so the user can retry from the top but not ask for
	 * a next page.
	 */
	private void loadNewGamesFail() {
		ViewUtils.setGone(mNorLogo, false);
		removeFooter(PullToRefreshBase.Mode.PULL_FROM_START);  // 加载失败后不能再上拉
	}
	
	/**
	 * Values passed to showErrorStyle: 1 for recommendations, 2 for new games.
	 */
	private final int RECOM_FALG = 1;
	private final int NEWGAME_FALG = 2;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_head_recom_iv_1:
			onRecomClick(RECOM_PIC,RECOM_PIC_1);
			break;
		case R.id.home_head_recom_iv_2:
			onRecomClick(RECOM_PIC,RECOM_PIC_2);
			break;
		case R.id.home_head_recom_iv_3:
			onRecomClick(RECOM_PIC,RECOM_PIC_3);
			break;
		case R.id.home_head_recom_btn_1:
			onRecomClick(RECOM_BTN,RECOM_BTN_1);
			break;
		case R.id.home_head_recom_btn_2:
			onRecomClick(RECOM_BTN,RECOM_BTN_2);
			break;
		case R.id.home_head_recom_btn_3:
			onRecomClick(RECOM_BTN,RECOM_BTN_3);
			break;
		case R.id.home_head_recom_btn_4:
			onRecomClick(RECOM_BTN,RECOM_BTN_4);
			break;
		case R.id.home_pull_refresh_lv:
			Log.e("joyme", "pull to refresh clicked!");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps a header click to the matching item in mRecomData. If the list is shorter than the
	 * slot, nothing happens. A found item is opened by UIUtils.SetUp with its type, value and
	 * title.
	 */
	private void onRecomClick(int type , int type_sub){
		if(null == mRecomData){ // recom data all fail ,so no data
			return;
		}
		if(type == RECOM_PIC){
			ArrayList<HomeRecomPicItem> homeRecomPicItems = mRecomData.getHomeRecomPicItems();
			if(null == homeRecomPicItems || homeRecomPicItems.size() <=0){ // no recom pic
				return ;
			}else{
				int size = homeRecomPicItems.size();
				HomeRecomPicItem item = null;
				switch(type_sub){
				case RECOM_PIC_1:
					if(size > 0 ) 
						item = homeRecomPicItems.get(0);
					break;
				case RECOM_PIC_2:
					if(size >1 ) 
						item = homeRecomPicItems.get(1);
					break;
				case RECOM_PIC_3: 
					if(size >2 ) 
						item = homeRecomPicItems.get(2);
					break;
				}
				if(null != item){
					UIUtils.SetUp(false,item.getType(), this, item.getValue(), item.getTitle());
				}
			}
		}else if(type == RECOM_BTN){
			ArrayList<HomeRecomBtnItem> homeRecomBtnItems = mRecomData.getHomeRecomBtnItems();
			if(null == homeRecomBtnItems || homeRecomBtnItems.size() <=0){ // no recom btn
				return ;
			}else{
				int size = homeRecomBtnItems.size();
				HomeRecomBtnItem item = null;
				switch(type_sub){
				case RECOM_BTN_1:
					if(size > 0 ) 
						item = homeRecomBtnItems.get(0);
					break;
				case RECOM_BTN_2:
					if(size >1 ) 
						item = homeRecomBtnItems.get(1);
					break;
				case RECOM_BTN_3: 
					if(size >2 ) 
						item = homeRecomBtnItems.get(2);
					break;
				case RECOM_BTN_4:
					if(size >3 ) 
						item = homeRecomBtnItems.get(3);
					break;
				}
				if(null != item){
					UIUtils.SetUp(false,item.getType(), this, item.getValue(), item.getTitle());
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The list has a header, so parent's adapter includes it. The header row was added without
		// data and gives null, which the check skips.
		HomeNewGameItem homeNewGameItem = (HomeNewGameItem) parent.getAdapter().getItem(position);
		if(null!=homeNewGameItem){
			int type = homeNewGameItem.getType();
			UIUtils.SetUp(false, type, this, homeNewGameItem.getValue(), homeNewGameItem.getTitle());
			return;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Clears the failure record, so a new pair of failures must again add up to 8.
		failFlags = 1;
		if(isRecomComplete){
			// Each request is sent only if the previous one of its kind has finished.
			// Recommendations are parsed into HomeRecomInfo and new games into a typed list
			// through TypeToken.
			loadRecoms(true,true).get(HomeRecomInfo.class, UrlUtils.HOME_RECOM);
		}
		
		if(isNewGameComplete){
			loadNewGames(1,false, true, true).get(new TypeToken<ArrayList<HomeNewGameItem>>() {}.getType(), UrlUtils.HOME_NEWS);
		}
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if(isNewGameComplete){
			// Asks for the page after the last one shown, with isPullUp true, so a failure keeps
			// the current list.
			loadNewGames(mCurrPage+1,true, true, true).get(new TypeToken<ArrayList<HomeNewGameItem>>() {}.getType(),UrlUtils.HOME_NEWS);
		}
	}
	
	/**
	 * update the last refresh label when pulling down
	 */
	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		 // Only a pull from the top shows the time of the last successful load.
		 if (PullToRefreshBase.Mode.PULL_FROM_START == direction){
			 mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:"+ StringUtils.friendly_time(JoymeApp.getSavedTime(REFRESH_TAG)));
		 }
		
	}

	@Override
	public void onRefresh() {
		// refresh from the error page reloads everything
		onPullDownToRefresh(null);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Binding happens in onStart and unbinding in onDestroy.
		startServices();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopServices();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private MutualService mMutualService;
	private PollMessageService mPollMessageService;
	
	/**
	 * bind the services through the parent activity
	 */
	private void startServices(){
		Intent intentMutual = new Intent(this, MutualService.class);
		// Binds through getParent(), so this activity needs a parent activity. The bindings belong
		// to that parent's context.
		getParent().bindService(intentMutual, connMutual,Context.BIND_AUTO_CREATE);
		
		
		Intent intentPoll = new Intent(this, PollMessageService.class);
		getParent().bindService(intentPoll, connPollMessage, Context.BIND_AUTO_CREATE);
		
	}
	
	/**
	 * This connection applies for the mutual service
	 */
	private ServiceConnection connMutual = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is kept only when the returned IBinder is itself the service object.
			if (service instanceof MutualService) {
				mMutualService = (MutualService) service;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
	
	/**
	 * This connection applies for the polling service!
	 */
	private ServiceConnection connPollMessage = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof PollMessageService) {
				mPollMessageService = (PollMessageService) service;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
	
	private void stopServices(){
		if(connMutual!=null){
			// The connections are final-initialised fields, so both unbinds always run, again on
			// the parent.
			getParent().unbindService(connMutual);
		}
		if(connPollMessage!=null){
			getParent().unbindService(connPollMessage);
		}
	}
	
    /**
     * Builds a JSON string with the Wi-Fi MAC and a device id. The id falls back from the
     * telephony id to the MAC, then to ANDROID_ID, each when the previous one is empty. Any
     * exception is printed and gives null.
     */
    public static String getDeviceInfo(Context context) {
    	try{
    	JSONObject json = new JSONObject();
    	
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	String device_id = tm.getDeviceId();
    	
    	
    	
    	WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	String mac = wifi.getConnectionInfo().getMacAddress();
    	json.put("mac", mac);
    	
    	if (TextUtils.isEmpty(device_id)) {
    	 device_id = mac;
    	}
    	
    	if (TextUtils.isEmpty(device_id)) {
    	 device_id = Settings.Secure.getString(context.getContentResolver(),
    	 	Settings.Secure.ANDROID_ID);
    	            }
    	json.put("device_id", device_id);
    	
    	 return json.toString();
    	} catch(Exception e) {
    	            e.printStackTrace();
    	        }
    	        return null;
    	    }
    
}
