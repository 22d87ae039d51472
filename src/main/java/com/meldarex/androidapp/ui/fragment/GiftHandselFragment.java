/*
 * Shows a gift list in a pull-to-refresh list whose header holds an auto-scrolling slideshow with
 * a circle page indicator. A pull-down fires two requests at once, for the slideshow items and for
 * page 1 of the list. It runs once when the view is created and again when the error page asks to
 * retry. A pull-up asks for the page after mCurrPage. Each request object is built once and
 * reused, with its parameters replaced on every call, and every callback, success or failure,
 * hands its data to showHeadData or showData, which fill the adapters or show the error page.
 */
package com.meldarex.androidapp.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.item.GiftHandselItem;
import com.meldarex.androidapp.bean.item.GiftHandselSlideShowItem;
import com.meldarex.androidapp.ui.activity.GiftHandselActivity;
import com.meldarex.androidapp.ui.adapter.GiftHandselAdapter;
import com.meldarex.androidapp.ui.adapter.GiftHandselVpAdapter;
import com.meldarex.androidapp.ui.widget.AutoScrollViewPager;
import com.meldarex.androidapp.ui.widget.CirclePageIndicator;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.UIUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import com.meldarex.androidapp.utils.UrlUtils;

public class GiftHandselFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener,
		GiftHandselVpAdapter.GiftHandselVpListener, ErrorPage.OnRefreshListener,
		PullToRefreshBase.OnPullEventListener<ListView> {
	
	/**
	 * Key under which the time of the last non-empty list load is saved, and from which it is read
	 * back for the pull-down label.
	 */
	private String REFRESH_TAG = "gifthandselfragment";
	private FragmentActivity activity;
	private JoyMeRequest<ArrayList<GiftHandselItem>> mGiftHandselRequest;
	private JoyMeRequest<ArrayList<GiftHandselSlideShowItem>> mGiftHeadVpRequest;
	private CirclePageIndicator mIndicator;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private LinearLayout mHeadView;
	
	/**
	 * Page number the server reported in the latest non-empty list response; a pull-up requests
	 * mCurrPage + 1. It starts at 0, so a pull-up before any data has arrived asks for page 1.
	 */
	private int mCurrPage;
	
	private GiftHandselAdapter mHandselAdapter;
	private GiftHandselVpAdapter mVPAdapter;
	private AutoScrollViewPager mViewPager;
	
	/**
	 * Inflated here but attached to the list only by showData, once the last page has been
	 * reached.
	 */
	private View mFootView = null;
	
	private ErrorPage mFailPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		mPullToRefreshListView = new PullToRefreshListView(activity);
		mPullToRefreshListView.getRefreshableView().setBackgroundColor(Color.WHITE);
		mListView = mPullToRefreshListView.getRefreshableView();
		// A cache color hint of 0 (transparent) keeps the list from painting a solid color behind
		// rows while it scrolls.
		mListView.setCacheColorHint(0);
		mListView.setSelector(R.drawable.list_selector);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_div));
		mListView.setDividerHeight(1);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mFootView = LayoutInflater.from(activity).inflate(R.layout.home_foot, null);
		mHeadView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.gift_head, null);
		mViewPager = (AutoScrollViewPager)mHeadView.findViewById(R.id.handsel_page);
		mIndicator =  (CirclePageIndicator)mHeadView.findViewById(R.id.indicator);
		// Needs mViewPager, so it must stay after the findViewById call above.
		setViewPagerHeight();
		// Both adapters start without data and are filled by showData and showHeadData when
		// responses arrive.
		mHandselAdapter = new GiftHandselAdapter(null);
		mVPAdapter = new GiftHandselVpAdapter(this, activity, null);
		// removeHeadVp treats a header count of 2 or more as meaning this header is attached.
		mListView.addHeaderView(mHeadView);
		mViewPager.setAdapter(mVPAdapter);
		mIndicator.setViewPager(mViewPager);
		mListView.setAdapter(mHandselAdapter);
		return mPullToRefreshListView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both pull directions stay enabled until showData learns that the last page was reached.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnPullEventListener(this);
		mListView.setOnItemClickListener(this);
		mFailPage = new ErrorPage(activity);
		mFailPage.setOnRefreshListener(this);
		// Shows the refresh header, then starts the first load the same way as a manual
		// pull-down.
		mPullToRefreshListView.setRefreshing();
		onPullDownToRefresh(mPullToRefreshListView);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Both requests are sent together and answer independently, so the slideshow and the list
		// update in whichever order the responses arrive.
		loadGiftHeadVp(true).get(new TypeToken<ArrayList<GiftHandselSlideShowItem>>() {}.getType(), 
				UrlUtils.GIFT_HANDSEL_SLIDESHOW_URL);
		loadGiftHandsel(1, true).get(new TypeToken<ArrayList<GiftHandselItem>>() {}.getType(), 
				UrlUtils.GIFT_HANDSEL_LIST_URL);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The pager is null before onCreateView has run; its own onPause and onResume are called
		// from here in step with the fragment.
		if (null != mViewPager) {
			mViewPager.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (null != mViewPager) {
			mViewPager.onResume();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadGiftHandsel(mCurrPage + 1, true).get(new TypeToken<ArrayList<GiftHandselItem>>() {}.getType(), 
				UrlUtils.GIFT_HANDSEL_LIST_URL);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		// Only a pull from the top updates the label, using the time saved by showData under
		// REFRESH_TAG.
		if (PullToRefreshBase.Mode.PULL_FROM_START == direction) {
			mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:" 
					+ StringUtils.friendly_time(JoymeApp.getSavedTime(REFRESH_TAG)));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count header views too; the list's header-wrapping adapter returns null for a
		// header added without a data object, and the null check then skips the click.
		GiftHandselItem item = (GiftHandselItem)parent.getAdapter().getItem(position);
		if (null != item) {
			GiftHandselActivity.SetUp(getActivity(), String.valueOf(item.getGid()));
		}
	}

	@Override
	public void onVpItemClick(GiftHandselSlideShowItem item) {
		if (null != item) {
			// The menu type, URL and menu name all come from the slideshow item, so what opens is
			// chosen by the server data.
			UIUtils.SetUp(false, item.getMenuType(), getActivity(), item.getUrl(), item.getMenuName());
		}
	}

	@Override
	public void onRefresh() {
		onPullDownToRefresh(mPullToRefreshListView);
	}

	/**
	 * Builds the slideshow request on first use and reuses it afterwards. Every outcome, including
	 * errors, timeouts and server or network failures, passes whatever data came back to
	 * showHeadData, so a failure without data hides the slideshow. The only caller passes true, so
	 * fromCache is always set to false here.
	 */
	private JoyMeRequest<ArrayList<GiftHandselSlideShowItem>> loadGiftHeadVp(boolean isRefrsh) {
		if (null == mGiftHeadVpRequest) {
			mGiftHeadVpRequest = new JoyMeRequest<ArrayList<GiftHandselSlideShowItem>>() {

				@Override
				public void onResponse(ArrayList<GiftHandselSlideShowItem> data,
						String msg, int rs, PageInfo pageInfo) {
					showHeadData(data);
				}

				@Override
				public void onError(VolleyError volleyError,
						ArrayList<GiftHandselSlideShowItem> data, String msg,
						int rs,  PageInfo pageInfo) {
					showHeadData(data);
				}

				@Override
				public void onTimeout(ArrayList<GiftHandselSlideShowItem> data,
						String msg, int rs, PageInfo pageInfo) {
					showHeadData(data);
				}

				@Override
				public void onServerError(
						ArrayList<GiftHandselSlideShowItem> data,
						String msg, int rs, PageInfo pageInfo) {
					showHeadData(data);
				}

				@Override
				public void onNetworkError(
						ArrayList<GiftHandselSlideShowItem> data,
						String msg, int rs, PageInfo pageInfo) {
					showHeadData(data);
				}
			};
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("queryapp", "true");
		params.put("querychannel", "false");
		mGiftHeadVpRequest.setParams(params);
		mGiftHeadVpRequest.fromCache(!isRefrsh);
		return mGiftHeadVpRequest;
	}
	
	/**
	 * Builds the list request on first use and reuses it, replacing its parameters on each call.
	 * pnum is the page to fetch and count asks for 15 items per page. Every outcome passes its
	 * data and page info to showData, so errors and successes share one path.
	 */
	private JoyMeRequest<ArrayList<GiftHandselItem>> loadGiftHandsel(int pnum, boolean isRefrsh) {
		if (null == mGiftHandselRequest) {
			mGiftHandselRequest = new JoyMeRequest<ArrayList<GiftHandselItem>>() {

				@Override
				public void onResponse(ArrayList<GiftHandselItem> data, String msg,
						int rs, PageInfo pageInfo) {
					showData(data, pageInfo);
				}

				@Override
				public void onError(VolleyError volleyError,
						ArrayList<GiftHandselItem> data,
						String msg, int rs,
						PageInfo pageInfo) {
					showData(data, pageInfo);
				}

				@Override
				public void onTimeout(ArrayList<GiftHandselItem> data,
						String msg, int rs,
						PageInfo pageInfo) {
					showData(data, pageInfo);
				}

				@Override
				public void onServerError(ArrayList<GiftHandselItem> data,
						String msg, int rs,
						PageInfo pageInfo) {
					showData(data, pageInfo);
				}

				@Override
				public void onNetworkError(ArrayList<GiftHandselItem> data,
						String msg, int rs,
						PageInfo pageInfo) {
					showData(data, pageInfo);
				}
			};
		}
		// Read once so that the timestamp parameter and the sign computed from it carry the same
		// value.
		String timestamp = String.valueOf(System.currentTimeMillis());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pnum", String.valueOf(pnum));
		params.put("count", "15");
		params.put("ordertype", "1");
		params.put("timestamp", timestamp);
		params.put("sign", JoymeApp.getContext().getSign(timestamp));
		mGiftHandselRequest.setParams(params);
		mGiftHandselRequest.fromCache(!isRefrsh);
		return mGiftHandselRequest;
	}
	
	/**
	 * A non-empty list makes sure the header is attached, hands the items to the pager adapter and
	 * redraws the indicator. A null or empty list detaches the header, so no empty slideshow is
	 * left above the gift list.
	 */
	private void showHeadData(ArrayList<GiftHandselSlideShowItem> spItems) {
		if (null != spItems && spItems.size() > 0) {
			removeHeadVp(false);
			if (null != mVPAdapter) {
				mVPAdapter.setGiftHandselSlideShowItems(spItems);
				mIndicator.invalidate();
			}
		} else {
			removeHeadVp(true);
		}
	}
	
	/**
	 * isRemove true detaches the slideshow header and false attaches it. The count checks keep it
	 * from being added twice or removed when absent. For example, a count of 1 with isRemove false
	 * adds the header.
	 */
	private void removeHeadVp(boolean isRemove) {
		if (null != mListView) {
			int count = mListView.getHeaderViewsCount();
			if (isRemove) {
				if (count >= 2) {
					mListView.removeHeaderView(mHeadView);
				}
			} else {
				if (count < 2) {
					mListView.addHeaderView(mHeadView);
				}
			}
		}
	}
	
	/**
	 * The refresh animation ends and the failure page is removed before the data is looked at, so
	 * both happen on every outcome. A non-empty list saves the time, sets the pull mode and footer
	 * from the page info and passes the items on; a null or empty list shows the error page.
	 */
	private void showData(ArrayList<GiftHandselItem> data, PageInfo page) {
		if (null != mPullToRefreshListView) {
			mPullToRefreshListView.onRefreshComplete();
			mPullToRefreshListView.removeView(mFailPage);
		}
		if (null != data && data.size() > 0) {
			JoymeApp.saveCurrentTime(REFRESH_TAG);
			if (null != page) {
				// On the last page only a pull-down remains. Any footer present is removed before
				// the add, so the footer is attached once; for example, a count of 1 becomes 0 and
				// then 1 again.
				if (page.isLastPage()) {
					if (null != mPullToRefreshListView) {
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						if (null != mListView) {
							if (mListView.getFooterViewsCount() >= 1) {
								mListView.removeFooterView(mFootView);
							}
							// Passing false makes the footer unselectable, so tapping it does not
							// reach onItemClick.
							mListView.addFooterView(mFootView, null, false);
						}
					}
				} else {
					if (null != mPullToRefreshListView) {
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						if (null != mListView) {
							mListView.removeFooterView(mFootView);
						}
					}
				}
				// The page number comes from the server's page info, not from the pnum that was
				// requested.
				mCurrPage = page.getCurPage();
				setDataToAdapter(data, mCurrPage);
			}
		} else {
			showError();
		}
	}
	
	/**
	 * Page 1 passes false and later pages pass true to the adapter. A page number below 1 leaves
	 * the adapter untouched.
	 */
	private void setDataToAdapter(ArrayList<GiftHandselItem> data, int currPage) {
		if (null != mHandselAdapter) {
			if (currPage == 1) {
				mHandselAdapter.setGiftHandselItems(data, false);
			} else if (currPage > 1) {
				mHandselAdapter.setGiftHandselItems(data, true);
			}
		}
	}
	
	private void showError() {
		mFailPage.reset();
		// setEmptyView shows the error page only while the gift adapter has no items. Pull-down
		// stays available to retry, and pull-up too while items remain.
		mPullToRefreshListView.setEmptyView(mFailPage);
		if (mHandselAdapter.getCount() == 0) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	/**
	 * 根据比例设置vp的高度
	 */
	private void setViewPagerHeight() {
		// Sizes the pager so that it keeps the default image's aspect ratio at full screen width.
		// If decoding fails, 480 by 300 is used instead. For example, 480 by 300 on a
		// 1080-pixel-wide screen gives a proportion of 2.25 and a height of 675.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joyme_vp_default);
		int vpWidth = 0;
		int vpHeight = 0;
		if(bitmap != null) {
			vpWidth = bitmap.getWidth();
			vpHeight = bitmap.getHeight();
		} else {
			vpWidth = 480;
			vpHeight = 300;
		}
		ViewGroup.LayoutParams linearParams = mViewPager.getLayoutParams();
		if(linearParams == null) {
			// A pager that has no layout params yet gets new ones here, and only their height is
			// set below.
			linearParams = new ViewPager.LayoutParams();
		}
		int windowWidth = getResources().getDisplayMetrics().widthPixels;
		double proportion = (double)windowWidth/(double)vpWidth;
		linearParams.height = (int) (vpHeight*proportion);
		mViewPager.setLayoutParams(linearParams);
	}
	    
}
