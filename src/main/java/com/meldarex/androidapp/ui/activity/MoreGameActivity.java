/*
 * Shows a paged list of apps in a pull-to-refresh list, and opens an app's link with a view intent
 * when its row or its download button is tapped. onCreate builds the list, shows the error page in
 * its loading state and calls onRefresh, which asks for page 1 and allows cached data. Pulling
 * down reloads page 1 from the network, and pulling up asks for the next page. Every response and
 * failure path of the one shared request ends in bindData. bindData replaces or extends mAppInfos,
 * sets the pull mode and the footer from the page info, and notifies the adapter.
 */
package com.meldarex.androidapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.app.TopBarFragmentActivity;
import com.meldarex.androidapp.bean.AppInfo;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.TextUtils;
import com.meldarex.androidapp.utils.View_Finder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.meldarex.androidapp.utils.UrlUtils;

public class MoreGameActivity extends TopBarFragmentActivity
		implements ErrorPage.OnRefreshListener, PullToRefreshBase.OnRefreshListener2
		,AdapterView.OnItemClickListener ,View.OnClickListener ,PullToRefreshBase.OnPullEventListener<ListView>{
	private PullToRefreshListView mPullToRefreshListView;
	private BaseAdapter mBaseAdapter;
	private JoyMeRequest mRequest;
	private ListView mListView;
	/**
	 * Null until the first non-empty result arrives. A first page replaces it and any later page
	 * is appended to it.
	 */
	private List<AppInfo> mAppInfos = null;
	/**
	 * Holds the last page number the server reported. onPullUpToRefresh increments it to build the
	 * next request, and bindData overwrites it with the page actually returned; after page 2 loads
	 * it is 2, so the next pull-up sends pnum 3.
	 */
	int currentPage = 1;
	/**
	 * Shown under the list only once the last page has loaded.
	 */
	View mFootView = null;
	ErrorPage errorPage = null;
	private final String TAG = "MoreGameActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTopBar().setTitle(R.string.more_game);
		getTopBar().showSubTitle(true);
		getTopBar().setSubTitle(R.string.joyme_com);
		getTopBar().showAction(false);
		mPullToRefreshListView = new PullToRefreshListView(this);

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_div));
		mListView.setDividerHeight(1);
		setContentView(mPullToRefreshListView);
		mFootView = LayoutInflater.from(this).inflate(R.layout.home_foot, null);

		mPullToRefreshListView.setOnRefreshListener(this);

		mPullToRefreshListView.setOnPullEventListener(this);

		initAdapter();
		mListView.setAdapter(mBaseAdapter);
		mListView.setOnItemClickListener(this);
		errorPage = new ErrorPage(this);
		errorPage.setOnRefreshListener(this);

		// The error page becomes the empty view and shows loading before the first request, so the
		// empty list shows it until bindData runs.
		showError();
		errorPage.setLoading();
		onRefresh();
	}


	/**
	 * Created lazily and reused, so all three load paths send their callbacks into the same
	 * bindData.
	 */
	JoyMeRequest getRequest() {
		if (mRequest == null) {
			mRequest = new JoyMeRequest<List<AppInfo>>() {
				// bind data
				void bindData(List<AppInfo> data, String msg, int rs, PageInfo pageInfo) {
					// Saves the refresh time under TAG, which onPullEvent reads back for the
					// last-updated label.
					JoymeApp.saveCurrentTime(TAG);
					mPullToRefreshListView.onRefreshComplete();

					mPullToRefreshListView.removeView(errorPage);
					// Null or empty data, including empty cached data after a failure, shows the
					// error page with only pull-down enabled; any list already loaded is kept.
					if (data == null || data.size() == 0) {

						showError();
					} else {

						// Page info is read only here, so a non-empty result must carry it.
						if (pageInfo.isFirstPage()) {
							mAppInfos = data;
						} else {
							// Appending relies on a first page having already set mAppInfos.
							mAppInfos.addAll(data);
						}
						// Removing the footer first means it is never added twice.
						mListView.removeFooterView(mFootView);
						if (pageInfo.isLastPage()) {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							mListView.addFooterView(mFootView, null, false);
						} else {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						currentPage = pageInfo.getCurPage();
					}
					mBaseAdapter.notifyDataSetChanged();
				}

				@Override
				public void onResponse(List<AppInfo> data, String msg, int rs, PageInfo pageInfo) {
					bindData(data, msg, rs, pageInfo);
				}

				@Override
				public void onError(VolleyError volleyError, List<AppInfo> mCacheData, String msg, int rs, PageInfo pageInfo) {
					// The failure paths bind the cached data they receive, so a cache hit still
					// fills the list.
					bindData(mCacheData, msg, rs, pageInfo);
				}

				@Override
				public void onTimeout(List<AppInfo> mCacheData, String msg, int rs, PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}

				@Override
				public void onServerError(List<AppInfo> mCacheData, String msg, int rs, PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}

				@Override
				public void onNetworkError(List<AppInfo> mCacheData, String msg, int rs, PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}
			};
		}
		return mRequest;
	}

	void initAdapter() {

		mBaseAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// Treating null as zero keeps the list empty before the first load.
				return mAppInfos == null ? 0 : mAppInfos.size();
			}

			@Override
			public AppInfo getItem(int position) {
				return mAppInfos.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every id is 0, so onItemClick works from the position instead.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final AppInfo appInfo = getItem(position);
				
				ViewHolder viewHolder;
				// Only a new row inflates the layout; a recycled row gets its holder back from the
				// view's tag.
				if (convertView == null) {
					viewHolder = new ViewHolder(parent.getContext(), R.layout.app_info_item);
					
				} else {
					viewHolder = (ViewHolder) ViewHolder.fromViewTag(convertView);
				}
				// The button's tag carries this row's AppInfo so onClick can find its link; it is
				// reset on every bind because rows are recycled.
				viewHolder.download.setTag(appInfo);
				viewHolder.download.setOnClickListener(MoreGameActivity.this);
				viewHolder.title.setText(appInfo.getTitle());
				viewHolder.desc.setText(appInfo.getDesc());
				JoymeApp.mImageLoader.displayImage(appInfo.getPicurl(),viewHolder.icon,ArticlePageActivity.defaultOptions);
				return viewHolder.parent;
			}

			class ViewHolder extends View_Finder {

				public ViewHolder(Context context, int layout_id) {
					super(context, layout_id);
				}
				ImageView icon;
				TextView download;
				TextView desc;
				TextView title;
			}
		};
	}

	@Override
	public void onRefresh() {

		// Also runs when the error page asks for a refresh; it fetches the first 10 items and
		// allows cached data.
		Map<String, String> params = new HashMap<String, String>();
		params.put("count", "10");
		params.put("pnum", "1");
		getRequest().fromCache(true).setParams(params).get(new TypeToken<List<AppInfo>>() {
		}.getType(), UrlUtils.MORE_GAME);
	}

	void showError() {
		errorPage.reset();
		mPullToRefreshListView.setEmptyView(errorPage);

		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Same first-page request as onRefresh, but it skips the cache so a pull always fetches
		// fresh data.
		Map<String, String> params = new HashMap<String, String>();
		params.put("count", "10");
		params.put("pnum", "1");
		getRequest().fromCache(false).setParams(params).get(new TypeToken<List<AppInfo>>() {
		}.getType(), UrlUtils.MORE_GAME);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("count", "10");
		// The pre-increment changes currentPage before the request is sent.
		params.put("pnum", "" + ++currentPage);
		getRequest().fromCache(false).setParams(params).get(new TypeToken<List<AppInfo>>() {
		}.getType(), UrlUtils.MORE_GAME);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are offset by one from mAppInfos; position 1 maps to the first app.
		String url = mAppInfos.get(position - 1).getValue();
		download(url);
		
	}

	@Override
	public void onClick(View v) {
		AppInfo appInfo = (AppInfo) v.getTag();
		if (appInfo != null) {
			download(appInfo.getValue());
		}
	}

	void download(String url) {
		// An empty or null link is ignored; otherwise an ACTION_VIEW intent lets the system open
		// it.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		// Refreshes the label on every pull event from the time saved in bindData.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getFriendlyRefTime(JoymeApp.getSavedTime(TAG)));
	}
}
