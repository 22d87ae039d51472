/*
 * Loads special game items from UrlUtils.SPECIAL_LIST and shows them in a SpecialView inside a
 * pull-to-refresh scroll view. An error page covers it while there is nothing to show. The first
 * load and the error page's retry use the no-argument onRefresh, which passes true to fromCache. A
 * pull gesture calls onRefresh(refreshView), which passes false. Each load builds a new request
 * whose callbacks all funnel into parseRespone.
 */
package com.meldarex.androidapp.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.item.NewGameSpecialItem;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.ui.widget.ScrollView_;
import com.meldarex.androidapp.ui.widget.SpecialView;
import com.meldarex.androidapp.utils.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView_;

import java.util.List;
import com.meldarex.androidapp.utils.UrlUtils;

public class SpecialGameFragment extends Fragment implements OnRefreshListener, ErrorPage.OnRefreshListener, OnPullEventListener<ScrollView_> {

	private ErrorPage mErrorPage = null;
	private LinearLayout contentView = null;
	private String TAG = "SpecialGameFragment";
	/**
	 * Last non-empty result; kept when a later load returns nothing, so a failed refresh keeps
	 * showing it.
	 */
	private List<NewGameSpecialItem> mData;
	/**
	 * Full-size layout used when the error page is inserted above the content.
	 */
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private PullToRefreshScrollView_ mPullToRefreshScrollView;
	private SpecialView mSpecialView;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance is retained across activity recreation, so mData is kept.
		setRetainInstance(true);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.special, container, false);	
		mPullToRefreshScrollView = (PullToRefreshScrollView_)contentView.findViewById(R.id.scrollview);	
		mSpecialView = (SpecialView) contentView.findViewById(R.id.specialview);
		mSpecialView.setActiivty(getActivity());
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);	

		mPullToRefreshScrollView.setOnRefreshListener(this);
		mErrorPage = new ErrorPage(getActivity());
		mErrorPage.setOnRefreshListener(this);
		mPullToRefreshScrollView.setOnPullEventListener(this);
		// The error page stays in its loading state until the first response replaces it with
		// content or resets it.
		showError();
		mErrorPage.setLoading();
		onRefresh();
	}
	


	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		getRequest().fromCache(false).get(new TypeToken<List<NewGameSpecialItem>>(){}.getType(), UrlUtils.SPECIAL_LIST);
	}
	/**
	 * Inserts the error page only while the root holds a single child; once it sits at index 0 the
	 * count is higher, so repeated calls don't add it twice.
	 */
	void showError(){
		mErrorPage.reset();
		if(contentView.getChildCount() == 1){
			contentView.addView(mErrorPage, 0, params);
		}
	}

	/**
	 * Builds a new request on every call rather than reusing one.
	 */
	JoyMeRequest getRequest(){
		JoyMeRequest<List<NewGameSpecialItem>> request = new JoyMeRequest<List<NewGameSpecialItem>>(){
			void parseRespone(List<NewGameSpecialItem> data, String msg, int rs, PageInfo pageInfo) {
				// The refresh time is saved on every outcome, including failures, so the pull
				// header shows the last attempt, not the last success.
				JoymeApp.saveCurrentTime(TAG);
				if(data != null && data.size() > 0){
					mData = data;
				}
				// Example: a timeout with no cached data leaves an earlier non-empty mData in
				// place, so the content stays and only the pull indicator is reset.
				if(mData != null && mData.size() >0){
					contentView.removeView(mErrorPage);
					mSpecialView.setData(mData); 
				}else {
					showError();
				}
				// Runs on every outcome, so the pull header leaves its refreshing state after each
				// load.
				mPullToRefreshScrollView.onRefreshComplete();

			}
			@Override
			public void onResponse(List<NewGameSpecialItem> data, String msg, int rs, PageInfo pageInfo) {	
				parseRespone(data, msg, rs, pageInfo);
			}
			@Override
			public void onError(VolleyError volleyError, List<NewGameSpecialItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
				parseRespone(mCacheData, msg, rs, pageInfo);
			}
			@Override
			public void onTimeout(List<NewGameSpecialItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
				parseRespone(mCacheData, msg, rs, pageInfo);
			}

			@Override
			public void onServerError(List<NewGameSpecialItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
				parseRespone(mCacheData, msg, rs, pageInfo);
			}

			@Override
			public void onNetworkError(List<NewGameSpecialItem> mCacheData, String msg, int rs, PageInfo pageInfo) {	
				parseRespone(mCacheData, msg, rs, pageInfo);
			}			
		};
		
		return request;

	}
	@Override
	public void onRefresh() {	
		getRequest().fromCache(true).get(new TypeToken<List<NewGameSpecialItem>>(){}.getType(), UrlUtils.SPECIAL_LIST);
	}


	/**
	 * Updates the last-refresh label for any pull direction from the time saved under TAG.
	 */
	@Override
	public void onPullEvent(PullToRefreshBase<ScrollView_> refreshView,
			State state, Mode direction) {
		mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:"+(StringUtils.friendly_time(JoymeApp.getSavedTime(TAG))));
	}

}
