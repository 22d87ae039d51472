/*
 * Shows one article as a pull-to-refresh list: a header with the title and author, then one row
 * per body block, drawn as text, image, video or game card. onCreate reads the "url" extra, points
 * it at the JSON endpoint and starts a cached load. Pulling the list reloads without the cache,
 * and the error page's retry reloads from the cache. Every outcome of the single lazily built
 * request goes to bindData, which stores mArticle, drops empty text blocks, rebuilds the picture
 * list and refreshes the adapter. Click handling, image viewing and the share provider methods
 * read the mArticle, mPicUrls and mFirstTextBody state that bindData leaves behind.
 */
package com.meldarex.androidapp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.app.TopBarFragmentActivity;
import com.meldarex.androidapp.bean.Article;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.utils.ShareUtils;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.TextUtils;
import com.meldarex.androidapp.utils.ViewUtils;
import com.meldarex.androidapp.utils.View_Finder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ArticlePageActivity extends TopBarFragmentActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener, ErrorPage.OnRefreshListener, PageHolders,
		ShareUtils.ShareContentProvider, PullToRefreshBase.OnPullEventListener<ListView> {
	/**
	 * Shared options for article images and game icons: cached in memory and on disk, with the
	 * same placeholder drawable while loading, for an empty address and on failure.
	 */
	public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.showImageOnLoading(R.drawable.default_load)
			.showImageForEmptyUri(R.drawable.default_load)
			.showImageOnFail(R.drawable.default_load).build();
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;

	/**
	 * Called when the user pulls the list; it bypasses the cache so fresh server data is shown,
	 * and bindData ends the refresh animation.
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		getRequest().fromCache(false).get(Article.class, mUrl);
	}

	/**
	 * Used for the first load from onCreate and for the error page retry; it allows cached data,
	 * so something can show even without a connection.
	 */
	@Override
	public void onRefresh() {
		getRequest().fromCache(true).get(Article.class, mUrl);
	}
	

	/**
	 * On every pull event, sets the pull header's last-updated label from the time bindData saved
	 * under TAG, so the label tracks the last completed load.
	 */
	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		mPullToRefreshListView
				.getLoadingLayoutProxy()
				.setLastUpdatedLabel(
						StringUtils.getFriendlyRefTime(JoymeApp
								.getSavedTime(TAG)));
	}

	
	/**
	 * Launcher that passes the article address and title as extras; onCreate only reads "url" and
	 * finishes at once when it is empty.
	 */
	public static void Setup(Activity activity, String url, String title){
		Intent intent = new Intent(activity, ArticlePageActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}
	
	/**
	 * Built lazily by getRequest and reused for every load, so all responses go through the same
	 * callbacks.
	 */
	JoyMeRequest<Article> mRequest = null;
	String mUrl;
	HeadHolder headHolder = null;
	BaseAdapter mAdapter = null;
	ErrorPage mErrorPage;

	/**
	 * Given to the list as the number of view types; every value a body's getType returns must lie
	 * from 0 to 4, or ListView's view recycling fails.
	 */
	private final int TYPE_COUNT = 5;
	
	/**
	 * Key under which load times are saved by bindData and read back for the pull label.
	 */
	private String TAG = "ArticlePageActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getTopBar().setBackgroundColor(Color.WHITE);
		getTopBar().setTitleColor(Color.parseColor("#767676"));
		getTopBar().setBackImageResource(R.drawable.topbar_back2);
		getTopBar().setActionImageResource(R.drawable.topbar_share);
		getTopBar().setTitle(R.string.article_title);
		setContentView(R.layout.article_page);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltoref);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setBackgroundColor(getResources().getColor(R.color.article_page_bg));
		// The header holds the title and author; it is added before setAdapter, which older
		// ListView versions require for header views.
		headHolder = new HeadHolder(this, R.layout.article_page_title);
		mListView.addHeaderView(headHolder.parent);
		mListView.setDividerHeight(0);
		mUrl = getIntent().getStringExtra("url");
		// With no address there is nothing to load, so the activity closes instead of showing an
		// empty page.
		if (TextUtils.isEmpty(mUrl)) {
			finish();
		} else {
			// 如果JSON的请求，修改为JSON
			if (mUrl.contains("http://marticle.gamehub.example/marticle")) {
				// Only the host and path prefix are swapped, leaving the rest of the address
				// intact; getShareUrl swaps json back to marticle when sharing.
				mUrl = mUrl.replace("http://marticle.gamehub.example/marticle",
						"http://marticle.gamehub.example/json");
			}
			mErrorPage = new ErrorPage(this);
			mErrorPage.setOnRefreshListener(this);
			initAdapter();
			mListView.setAdapter(mAdapter);
			
			mPullToRefreshListView.setOnRefreshListener(this);
			mPullToRefreshListView.setOnPullEventListener(this);
			// The error page is the empty view, so it shows while the adapter has no rows;
			// setLoading puts it in its loading state before the first request.
			mPullToRefreshListView.setEmptyView(mErrorPage);
			mErrorPage.setLoading();
			onRefresh();
		}
	}

	void initAdapter() {
		mAdapter = new PageAdapter();
	}

	/**
	 * Rows come straight from mArticle's body list, so the adapter holds no copy and sees
	 * bindData's filtering once notifyDataSetChanged runs.
	 */
	class PageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero rows before the first load or when the article has no body, which lets the
			// empty view show.
			return mArticle != null && mArticle.getBody() != null ? mArticle
					.getBody().size() : 0;
		}

		@Override
		public Article.Body getItem(int position) {
			return mArticle.getBody().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// The body's own type chooses both the holder layout and the binding branch in
			// getView.
			Article.Body body = getItem(position);
			return body.getType();
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		/**
		 * Sizes the image to fill the padded row width while keeping the w:h ratio. For example, a
		 * measured width of 720 with 16 padding on each side and a 400x300 picture gives a width
		 * of 688 and a height of 688/400*300 = 516.
		 */
		void reSizeImageView(ImgHolder imgHolder, int w, int h) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgHolder.img.getLayoutParams();
			// A new row may not be measured yet, so it is measured at exactly the list's width
			// with an unspecified height; this keeps the width used below from being zero.
			if(imgHolder.parent.getMeasuredWidth() == 0){
				imgHolder.parent.measure(View.MeasureSpec.makeMeasureSpec(mListView.getWidth(), View.MeasureSpec.EXACTLY), 0);
			}
			// Without known dimensions, the image falls back to its natural size.
			if( w == 0 || h == 0){
				params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
				params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			}else{
				int pl = imgHolder.parent.getPaddingLeft();
				int pr = imgHolder.parent.getPaddingRight();
				int width = imgHolder.parent.getMeasuredWidth() - pl - pr;
				int height = (int) (width / (float)w * h);
				// Skips setLayoutParams when the size is unchanged, which avoids a new layout pass
				// on every bind.
				if (params.width == width &&params.height == height) {
					return;
				} 
				params.width = width;
				params.height = height;
			}
			imgHolder.img.setLayoutParams(params);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The content is trimmed once here and reused by both the image branch and the text
			// branch.
			Article.Body body = getItem(position);
			int type = getItemViewType(position);
			String content = getItem(position).getContent();
			if(!TextUtils.isEmpty(content)){
				content = content.trim();
			}
			View_Finder holder;
			// A recycled view already carries its holder in its tag; ListView only hands back
			// views of the same type, so the casts below match.
			if (convertView != null) {
				holder = View_Finder.fromViewTag(convertView);
			}else{
				switch (type) {
				case TYPE_IMG:
					holder = new ImgHolder(ArticlePageActivity.this,
							R.layout.article_page_body_img);
					break;
				case TYPE_VIDEO:
					holder = new VideoHolder(ArticlePageActivity.this,
							R.layout.article_page_body_video);
					break;
				case TYPE_GAME:
					holder = new GameHolder(ArticlePageActivity.this,
							R.layout.article_page_body_game);
					break;
				default:
					holder = new TextHolder(ArticlePageActivity.this,
							R.layout.article_page_body_text);
					break;
				}
			}
			
			switch (type) {
			case TYPE_IMG:
				ImgHolder imgHolder = (ImgHolder) holder;
				imgHolder.img.setOnClickListener(ArticlePageActivity.this);
				if(!TextUtils.isEmpty(content)){
					// Images are loaded from the /uploads/ path, while mPicUrls and the tag keep the
					// raw /upapp/ form.
					content = content.replaceAll("/upapp/", "/uploads/");
				}
				// Tagged before loading, since a picture already in memory is delivered at once.
				imgHolder.img.setTag(getItem(position).getContent());
				// Known dimensions size the view before the picture arrives, so the row does not
				// jump when it loads; on a first load they come from the server or stay zero.
				if(body.getWidth() != 0 && body.getHeight() != 0)
					reSizeImageView(imgHolder, body.getWidth(), body.getHeight());
				// The load uses the /uploads/ address, while the view's tag holds the raw content.
				JoymeApp.mImageLoader.displayImage(content, imgHolder.img, defaultOptions, new ImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A recycled view may by now show another row, so the result only counts
						// when the tag still equals this row's raw content.
						if(loadedImage != null && imgHolder.img.getTag().equals(getItem(position).getContent())){
							// Resizes only when the real picture differs from the stored size. It
							// then stores the real size on the body, so later binds of this row
							// are sized correctly before loading.
							if(loadedImage.getWidth() != body.getWidth() || loadedImage.getHeight() != body.getHeight()){
								reSizeImageView(imgHolder, loadedImage.getWidth(), loadedImage.getHeight());
							}
							body.setWidth(loadedImage.getWidth());
							body.setHeight(loadedImage.getHeight());
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				
				((ImgHolder) holder).img.setTag(getItem(position).getContent());
				break;
			// The play button carries the video link in its tag for onClick, and the description
			// shows the extension link text parsed as HTML.
			case TYPE_VIDEO:
				// 播放视频
				String uri = Uri.parse(body.getLink()).toString();
				((VideoHolder) holder).play.setTag(uri);
				((VideoHolder) holder).play
						.setOnClickListener(ArticlePageActivity.this);
				((VideoHolder) holder).video_desc.setText(Html.fromHtml(body
						.getExtLink()));
				break;
			case TYPE_GAME:
				// Without an Android download address, the whole game card and both frames are
				// hidden and nothing else is bound. Otherwise they are shown again, because a
				// recycled card may have been hidden.
				if(TextUtils.isEmpty(body.getAndroidUrl())){
					ViewUtils.setGone(((GameHolder) holder).parent, true);
					ViewUtils.setGone(((GameHolder) holder).frame1, true);
					ViewUtils.setGone(((GameHolder) holder).frame2, true);
					break;
				}else{
					ViewUtils.setGone(((GameHolder) holder).parent, false);
					ViewUtils.setGone(((GameHolder) holder).frame1, false);
					ViewUtils.setGone(((GameHolder) holder).frame2, false);
				}
				((GameHolder) holder).game_name.setText(body.getGameName());
				// 图片地址
				JoymeApp.mImageLoader.displayImage(body.getGameIcon(),
						((GameHolder) holder).game_icon, defaultOptions);
				// 设置下载链接
				((GameHolder) holder).download.setTag(body.getAndroidUrl());
				((GameHolder) holder).download
						.setOnClickListener(ArticlePageActivity.this);

				if (!TextUtils.isEmpty(body.getAndroidSize()))
					((GameHolder) holder).size.setText(body.getAndroidSize()
							+ "");
				((GameHolder) holder).cms
						.setOnClickListener(ArticlePageActivity.this);
				// 优先显示WIKI
				if (!TextUtils.isEmpty(body.getWikiUrl())) {
					((GameHolder) holder).cms.setTag(body.getWikiUrl());
					ViewUtils.setGone(((GameHolder) holder).cms, false);
					((GameHolder) holder).cms.setText("WIKI");
				} else if (TextUtils.isEmpty(body.getCmsUrl())) {
					// With neither a wiki nor a CMS link the button is hidden; otherwise the
					// chosen link goes into its tag for onClick to open in WebPageActivity.
					ViewUtils.setGone(((GameHolder) holder).cms, true);
				} else {
					((GameHolder) holder).cms.setTag(body.getCmsUrl());
					ViewUtils.setGone(((GameHolder) holder).cms, false);
					((GameHolder) holder).cms.setText("专区");
				}
				// A rating that is missing or not a whole number falls back to 0 stars; for
				// example, "4" shows 4 while "4.5" shows 0.
				int rate = 0;
				try{
					rate = Integer.parseInt(body.getRate());					
				}catch(Exception e){}
				((GameHolder) holder).stars.setProgress(rate);
				break;
			case TYPE_TEXT:
				// Text rows whose content trims to nothing are hidden rather than removed;
				// bindData has already dropped blocks that were empty before trimming.
				if(TextUtils.isEmpty(content) ){
					ViewUtils.setGone(holder.parent, true);
				}else{
					ViewUtils.setGone(holder.parent, false);
					((TextView) holder.parent).setText(Html.fromHtml(content));
				}
				break;
			default:
				break;
			}
			return holder.parent;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until an article has loaded, because every branch uses it or the data
		// that bindData built from it.
		if (mArticle != null) {
			switch (v.getId()) {
			case R.id.download:
				download((String) v.getTag());
				break;
			case R.id.cms:
				WebPageActivity
						.Setup(this, v.getTag() + "", mArticle.getTitle());
				break;
			case R.id.img:
				// The viewer gets every image address plus the index of the tapped one. The tag
				// holds the same raw content that is stored in mPicUrls, so indexOf finds it.
				String[] arr = mPicUrls.toArray(new String[] {});
				int position = mPicUrls.indexOf(v.getTag());
				ImageViewerActivity.Setup(this, arr, position, mArticle.getTitle());
				break;
			case R.id.play:
				// 播放Video
				VideoPlayerActivity.play(this, v.getTag().toString());
				break;
			}
		}
	}

	/**
	 * Hands the download address to whichever app handles ACTION_VIEW for it; empty addresses are
	 * ignored.
	 */
	void download(String url) {
		if(!TextUtils.isEmpty(url)){
			Intent intent = new Intent();
		    intent.setAction(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse(url));
		    startActivity(intent);
		}
	}

	

	/**
	 * All five callbacks go to bindData. The failure callbacks pass whatever cached article the
	 * request has, which may be null and then brings back the error page.
	 */
	JoyMeRequest<Article> getRequest() {
		if(mRequest == null){
			mRequest = new JoyMeRequest<Article>() {
				@Override
				public void onResponse(Article data, String msg, int rs, PageInfo pageInfo) {
					bindData(data, msg, rs, pageInfo);
				}
				@Override
				public void onError(VolleyError volleyError, Article mCacheData,
						String msg, int rs, PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}
				@Override
				public void onTimeout(Article mCacheData, String msg, int rs,
						PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}
				@Override
				public void onServerError(Article mCacheData, String msg,
						int rs, PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}
				@Override
				public void onNetworkError(Article mCacheData, String msg,
						int rs, PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}
			};
		}
		return mRequest;
	}

	/**
	 * The current article: null before the first load or after a load with no data. It is shared
	 * by the adapter, onClick and the share getters.
	 */
	Article mArticle;

	/**
	 * Records the load time and stops both refresh indicators. It then either restores the error
	 * page or rebuilds the derived state from the new article.
	 */
	void bindData(Article data, String msg, int rs, PageInfo pageInfo) {
		JoymeApp.saveCurrentTime(TAG);
		mArticle = data;
		mErrorPage.onRefreshComplete();
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.removeView(mErrorPage);
		mArticle = data;
		// With no data, share is hidden and the error page is reset and made the empty view again,
		// so its retry can trigger onRefresh.
		if (mArticle == null) {
			getTopBar().showAction(false);
			mErrorPage.reset();
			mPullToRefreshListView.setEmptyView(mErrorPage);
		}else{
			getTopBar().showAction(true);
			// mPicUrls and mFirstTextBody are rebuilt from scratch, so a refresh keeps no entries
			// from the previous article.
			mPicUrls.clear();
			mFirstTextBody = null;
			if (mArticle.getBody() != null) {
				// Empty text blocks are removed from the body list in place, and i-- keeps the
				// loop on the element that moved into the removed slot. For example, with blocks
				// text, empty text, image, the image is still reached at index 1.
				for (int i = 0; i < mArticle.getBody().size(); i++) {
					Article.Body body = mArticle.getBody().get(i);
					if (body.getType() == TYPE_IMG) {
						mPicUrls.add(body.getContent());
					} else if (body.getType() == TYPE_TEXT) {
						// 去掉内容为空的文字段
						if(TextUtils.isEmpty(body.getContent())){
							mArticle.getBody().remove(body);
							i--;
						}else{
							if(mFirstTextBody == null)
								mFirstTextBody = body;
						}
						
					}
				}
			}
			// 显示头部
			headHolder.title.setText(mArticle.getTitle());
			// The author and date fill the post_by string template, and each passes through
			// getUnNullText first.
			headHolder.author.setText(getString(R.string.post_by,
					TextUtils.getUnNullText(mArticle.getP_user()),
					TextUtils.getUnNullText(mArticle.getDate())));
			// 通知列表分别显示
			mAdapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
		}
		
		
	}

	/**
	 * Holds the title and author views of the header layout shown above the body rows.
	 */
	class HeadHolder extends View_Finder {
		TextView title, author;

		public HeadHolder(Context context, int layout_id) {
			super(context, layout_id);
		}

	}

	/**
	 * Id 2 opens sharing with this activity as the content provider; every other id goes to the
	 * parent's handling.
	 */
	@Override
	public boolean onTopBarItemSelected(int featureId) {
		boolean handled = true;
		switch (featureId) {
		case 2:
			new ShareUtils().share(this, ArticlePageActivity.this, true);
			break;
		default:
			handled = super.onTopBarItemSelected(featureId);
			break;
		}
		return handled;
	}

	/**
	 * Set by bindData to the first non-empty text block; its content becomes the share text.
	 */
	private Article.Body mFirstTextBody;
	/**
	 * Raw content of every image block, in body order, used by the image viewer and as the share
	 * picture.
	 */
	private List<String> mPicUrls = new ArrayList<String>();
	
	@Override
	public String getShareContent() {
		// Empty until an article with a text block has loaded.
		return mFirstTextBody == null ? "" : mFirstTextBody.getContent();
	}

	@Override
	public String getShareTitle() {
		return mArticle == null ? "" : mArticle.getTitle();
	}

	@Override
	public String getSpecName() {
		return mArticle == null ? "" : mArticle.getSpec_name();
	}

	/**
	 * The WeiXin getters reuse the general share title and text.
	 */
	@Override
	public String getWeiXinTitle() {
		return getShareTitle();
	}

	@Override
	public String getWiXinContent() {
		return getShareContent();
	}

	@Override
	public String getShareUrl() {
		// Reverses the onCreate rewrite, so shared links point at the article page rather than its
		// JSON.
		return mUrl == null ? null : mUrl.replace("json", "marticle");
	}

	@Override
	public String getSharePic() {
		// Uses the first image with the same /upapp/ to /uploads/ swap used when loading it, or
		// returns null when the article has no images.
		String content = null;
		if(mPicUrls == null || mPicUrls.size() == 0)
			return null;
		content = mPicUrls.get(0);
		if(!TextUtils.isEmpty(content)){
			content = content.replaceAll("/upapp/", "/uploads/");
		}
		return content;
	}


}
