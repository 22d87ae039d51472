package com.meldarex.androidapp.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.app.TopBarFragmentActivity;
import com.meldarex.androidapp.http.FileDownloadHelper;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.utils.Constants;
import com.meldarex.androidapp.utils.FileUtils;
import com.meldarex.androidapp.utils.ShareUtils;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.ToastUtil;
import com.meldarex.androidapp.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 用来浏览网页
 */
public class WebPageActivity extends TopBarFragmentActivity implements View.OnClickListener,ErrorPage.OnRefreshListener,ShareUtils.ShareContentProvider {
	
	private WebView mWebView;
	private ProgressBar progressBar = null;
	private ErrorPage mFailPage;
	private RelativeLayout mWebRoot;
	/**
	 * URL from the intent extra; reload falls back to it when the WebView has no current URL.
	 */
	private String 	mUrl  		= null;
	private String 	mTitle 		= null;
	
	private ImageView mBack 	= null;
	private ImageView mForward 	= null;
	private ImageView mRefresh 	= null;
	
	/**
	 * Set by onPageStarted and cleared by onPageFinished; while true the refresh button stops
	 * loading instead of reloading.
	 */
	private boolean mPageLoading 			= false;
	private FileDownloadHelper mDownloadHelper;
	
	/**
	 * Message codes for mHandler: STOP_LOADING ends the error page's refresh and REMOVE_LOADING
	 * takes the error overlay away.
	 */
	private static final int STOP_LOADING 	= 1;
	private static final int REMOVE_LOADING	= 2;
	
	/**
	 * 跳转方法
	 * @param ctx	操作的上下文
	 * @param url	目标地址
	 * @param title	显示的标题
	 */
	public static void Setup(Activity ctx,String url,String title){
		// The "url" and "title" extras are the keys read back in onCreate.
		Intent intent = new Intent(ctx, WebPageActivity.class);
		intent.putExtra("url",url);
		intent.putExtra("title",title);
		ctx.startActivity(intent);
	}
	
	/**
	 * 由于刷新控件是指加载完毕后才调用刷新完成，所以此处做手动异常消息处理
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_LOADING:
				stopLoading();
				break;
			case REMOVE_LOADING:
				removeError();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		mWebRoot = (RelativeLayout) findViewById(R.id.web_root);
		
		mBack 	 = (ImageView) findViewById(R.id.web_back);
		mForward = (ImageView) findViewById(R.id.web_forward);
		mRefresh = (ImageView) findViewById(R.id.web_refresh);
		
		mBack.setOnClickListener(this);
		mForward.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		
		// Both stay disabled until onPageFinished checks the WebView history.
		mBack.setEnabled(false);
		mForward.setEnabled(false);
		
		getTopBar().setBackgroundColor(Color.WHITE);
		getTopBar().setTitleColor(Color.parseColor("#767676"));
		
		getTopBar().setBackImageResource(R.drawable.topbar_back2);
		getTopBar().setActionImageResource(R.drawable.share);
		getTopBar().setTitle("正文");

		mWebView  = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		progressBar = (ProgressBar) findViewById(R.id.progress);
		
		mFailPage 	= new ErrorPage(this);
		mFailPage.setOnRefreshListener(this);
		
		mDownloadHelper = new FileDownloadHelper();
		
		//进度条变化
		mWebView.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            super.onProgressChanged(view, newProgress);
	            // Progress 0 and 100 both count as idle: the bar is hidden and the error page's
	            // refresh indicator is finished.
	            if (newProgress == 0 || newProgress == 100) {
	            	ViewUtils.setGone(progressBar, true);
	            	if(mFailPage != null){
	            		mFailPage.onRefreshComplete();
	            	}
				}else{
					ViewUtils.setGone(progressBar, false);
					progressBar.setProgress(newProgress);
				}
	        }
	    });
		
		mWebView.setWebViewClient(client);
		
		// Downloads are not handled here. The URL is handed to another app through ACTION_VIEW;
		// when no installed app can take it, the user is told so.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
			        String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);  
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
	            try {
	                startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	                ToastUtil.show(WebPageActivity.this, "没有可以打开此下载的应用", 1500);
	            }
			}
			
		});
		
		mUrl = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// An empty title extra keeps "正文"; onPageFinished later replaces either one with the
		// page's own title.
		if(!StringUtils.isEmpty(title)){
			getTopBar().setTitle(title);
		}
		loadUrlByNetOrLocal(mWebView, mUrl);
	}

	@Override
	public boolean onTopBarItemSelected(int id) {
		// Id 2 starts sharing, with this activity supplying the content; any other id goes to the
		// superclass, whose result is returned.
		if(2 == id){
			new ShareUtils().share(this, this, true);
		}else{
			return super.onTopBarItemSelected(id);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back steps through web history first and shows the overlay as loading, removing it after
		// 2 s; the activity closes only when there is no history left.
		if(mWebView.canGoBack()){
			if(mFailPage != null){
				mFailPage.setLoading();
			}
			if(mHandler != null){
				mHandler.sendEmptyMessageDelayed(REMOVE_LOADING, 2000);
			}else{
				removeError();
			}

			mWebView.goBack();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			mWebView.goBack();
			break;
		case R.id.web_forward:
			mWebView.goForward();
			break;
		case R.id.web_refresh:
			// While a page loads, the refresh button stops it instead.
			if(mPageLoading){
				mWebView.stopLoading();
			}else{
				reload();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 
	 * 重新加载
	 */
	public void reload(){
		if(mWebView != null){
			// The WebView's current URL wins, then the start URL; when both are empty the error
			// page is shown.
			String url = mWebView.getUrl();
			if(!StringUtils.isEmpty(url)){
				loadUrlByNetOrLocal(mWebView,url);
				return;
			}
			
			if(!StringUtils.isEmpty(mUrl)){
				loadUrlByNetOrLocal(mWebView,mUrl);
				return;
			}
			showError();
		}
	}
	
	/**
	 * 通过网络或缓存加载URL
	 */
	private void loadUrlByNetOrLocal(WebView view,String url){
		// A null view or empty URL is ignored with no error page.
		if(view == null || StringUtils.isEmpty(url)){
			return;
		}
        
		boolean isCache = false;
		try {
			if(url.startsWith("file://") && url.endsWith(".shtml") || 
					url.startsWith(Constants.URL_HOST) && url.endsWith(".shtml")){
				isCache = true;
			}
			
			if(isCache){
				String pageName = URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1),"UTF-8");
				String wikiName = getWikiName(url);
				// Names that do not resolve to a file directly inside one folder of WIKI_BASE load
				// nothing at all.
				if(!isInsideWikiBase(wikiName, pageName)){
					return;
				}
				String wikiCachePath = Constants.WIKI_BASE + File.separator + wikiName;
				
				boolean isExist = FileUtils.checkFileFromPathExists(wikiCachePath, pageName);
				boolean isTimeOut = false;
				if(isExist){
					isTimeOut = isCacheTimeOut(wikiCachePath, pageName);
				}
				
				// Fresh copy: load the file. Stale or absent: load from the net, with the URL
				// rebuilt from URL_HOST.
				if(isExist){
					if(isTimeOut){
						net(view,wikiName,pageName,true);
					}else{
						local(view,wikiName,pageName);
					}
				}else{
					net(view,wikiName,pageName,true);
				}
			}else{
				// Any other URL is loaded as given, with no wiki name.
				net(view,null,url,false);
			}
		}catch(UnsupportedEncodingException e){
			/**
			 * 不支持的编码异常
			 */
			e.printStackTrace();
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Canonical paths resolve "..", links and separators in the names; the result is true only
	 * when the page's grandparent is WIKI_BASE. For example, wikiName ".." or a pageName decoded
	 * from "x%2Fy" gives false, and an IOException also gives false.
	 */
	private boolean isInsideWikiBase(String wikiName, String pageName){
		try {
			File base = new File(Constants.WIKI_BASE).getCanonicalFile();
			File page = new File(new File(base, wikiName), pageName).getCanonicalFile();
			File wiki = page.getParentFile();
			return wiki != null && base.equals(wiki.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}
	
	private String getWikiName(String url) throws MalformedURLException{
		String wikiName = "";
		if(url.startsWith("http://")){
			URL wiki = new URL(url);
			File wikiFile = new File(wiki.getPath());
			wikiName = wikiFile.getParentFile().getName();
		}else if(url.startsWith("file://")){
			File wikiFile = new File(url);
			wikiName = wikiFile.getParentFile().getName();
		}
		return wikiName;
	}
	
	/**
	 * 判断缓存文件是否过期
	 * @param wikiCachePath
	 * @param pageName
	 * @return
	 */
	private boolean isCacheTimeOut(String wikiCachePath,String pageName){
		// -1 means no modification time was found, which counts as fresh; older than 86,400,000 ms
		// (24 h) counts as stale.
		long fileLastModified = FileUtils.getFileLastModified(wikiCachePath + File.separator + pageName);
		if(fileLastModified != -1){
			if((System.currentTimeMillis() - fileLastModified) > (60 * 60 * 24 * 1000)){
				return true;
			}
			return false;
		}
		return false;
	}
	
	private void local(WebView view,String wikiName,String htmlName){
		// Even the local copy is loaded only while the network is connected; offline it shows the
		// error page and a toast.
		if(JoymeApp.getContext().isNetworkConnected()){
			if(mHandler != null){
				// Clearing first leaves a single pending removal, timed from this latest load.
				mHandler.removeMessages(REMOVE_LOADING);
				mHandler.sendEmptyMessageDelayed(REMOVE_LOADING, 2000);
			}else{
				removeError();
			}
			
			String localUrl =  "file://" + Constants.WIKI_BASE + File.separator + wikiName + File.separator + htmlName;
			if(localUrl.contains("file:////")){
				localUrl = localUrl.replace("file:////", "file:///");
			}
			view.loadUrl(localUrl);
			return;
		}else{
			showError();
			ToastUtil.show(this, R.string.un_network, 1500);
		}
	}
	
	private void net(WebView view,String wikiName,String urlOrName,boolean isAppend){
		if(JoymeApp.getContext().isNetworkConnected()){
			if(mHandler != null){
				mHandler.removeMessages(REMOVE_LOADING);
				mHandler.sendEmptyMessageDelayed(REMOVE_LOADING, 2000);
			}else{
				removeError();
			}
			String url = urlOrName;
			if(isAppend){
				url = Constants.URL_HOST + wikiName + File.separator + urlOrName;
			}
			view.loadUrl(url);
			// Runs for every network load; for non-cache URLs the wiki name passed is null.
			loadHtmlResources(wikiName, url);
			return;
		}else{
			showError();
			ToastUtil.show(this, R.string.un_network, 1500);
		}
	}

	/**
	 * 加载网页里面的资源
	 * @param wikiName
	 * @param url
	 */
	private void loadHtmlResources(String wikiName,String url){
		if(mDownloadHelper != null){
			mDownloadHelper.newDownloadFile(wikiName, url);
		}
	}

	@Override
	public void onRefresh() {
		// Called by the error page's refresh: online it reloads, offline it ends the refresh after
		// 1 s and shows a toast.
		if(JoymeApp.getContext().isNetworkConnected()){
			reload();
			return;
		}

		if(mHandler != null){
			mHandler.removeMessages(STOP_LOADING);
			mHandler.sendEmptyMessageDelayed(STOP_LOADING, 1000);
		}else{
			stopLoading();
		}
		
		ToastUtil.show(this, R.string.un_network, 1500);
	}
	
	private void stopLoading(){
		if(mFailPage != null){
			mFailPage.onRefreshComplete();
		}
	}
	
	/**
	 * 显示错误页
	 */
	private void showError(){
		// The cast requires mWebRoot's parent to be a FrameLayout; the same params object, set to
		// fill the parent, is reused for the overlay.
		FrameLayout.LayoutParams params =  (FrameLayout.LayoutParams) mWebRoot.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width  = ViewGroup.LayoutParams.MATCH_PARENT;

		mFailPage.reset();
		boolean isHave = false;
		// The overlay counts as shown only when it is the last child, the one drawn on top of the
		// WebView.
		isHave= mFailPage.equals(mWebRoot.getChildAt(mWebRoot.getChildCount() - 1));
		
		if(!isHave){
			// Appending at the end puts the overlay above every other child.
			mWebRoot.addView(mFailPage, mWebRoot.getChildCount(), params);
		}
	}
	
	/**
	 * 移除错误页
	 */
	private void removeError(){
		boolean isHave = false;
		// Same last-child test as showError, so only an overlay on top is removed.
		isHave= mFailPage.equals(mWebRoot.getChildAt(mWebRoot.getChildCount() - 1));
		
		if(isHave){
			mWebRoot.removeView(mFailPage);
		}
	}

	/**
	 * Routes link clicks through the cache logic and tracks loading state, errors and history for
	 * the buttons.
	 */
	WebViewClient client = new WebViewClient(){
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The link is loaded here, from the cache or the net, or refused; true keeps the
			// WebView from loading it a second time.
			loadUrlByNetOrLocal(view,url);
			// True stops the WebView from also loading the link itself.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The pending 2 s removal is cancelled so the error page stays up; sharing is hidden
			// until a page finishes.
			if(mHandler != null){
				mHandler.removeMessages(REMOVE_LOADING);
			}
			getTopBar().showAction(false);
			showError();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mPageLoading = true;
			mRefresh.setImageResource(R.drawable.webpage_nav_stop);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mPageLoading = false;
			// Sharing comes back, the title follows the page and the back and forward buttons
			// follow the WebView history.
			getTopBar().showAction(true);
			mRefresh.setImageResource(R.drawable.webpage_nav_refresh);
			getTopBar().setTitle(mWebView.getTitle());
			if(mWebView.canGoBack()){
				mBack.setEnabled(true);
			}else{
				mBack.setEnabled(false);
			}
			
			if(mWebView.canGoForward()){
				mForward.setEnabled(true);
			}else{
				mForward.setEnabled(false);
			}
		}
	};

	@Override
	public String getShareContent() {
		// The shared text is the page title and the shared link is the current URL; title, picture
		// and WeChat content are null.
		return mWebView.getTitle();
	}

	@Override
	public String getShareTitle() {
		return null;
	}

	@Override
	public String getShareUrl() {
		return mWebView.getUrl();
	}

	@Override
	public String getSharePic() {
		return null;
	}

	@Override
	public String getSpecName() {
		return "游戏攻略";
	}

	@Override
	public String getWeiXinTitle() {
		return getShareContent();
	}

	@Override
	public String getWiXinContent() {
		return null;
	}
}
