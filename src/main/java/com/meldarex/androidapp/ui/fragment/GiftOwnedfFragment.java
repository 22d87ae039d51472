/*
 * Lists the gifts owned by the current user, whose uno identifies them to the server, in a
 * pull-to-refresh list. If uno is not known when the view is created, the fragment asks the app
 * context for it and waits for mHandler. On success the handler reads uno and starts the load, and
 * on failure it shows the error page. A pull-down loads page 1 and a pull-up loads the page after
 * mCurrPage, through one lazily built request whose every callback passes data and message to
 * showData.
 */
package com.meldarex.androidapp.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.item.GiftOwnedItem;
import com.meldarex.androidapp.ui.adapter.GiftOwnedAdapter;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.utils.Constants;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.UIUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import com.meldarex.androidapp.utils.UrlUtils;

public class GiftOwnedfFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2, PullToRefreshBase.OnPullEventListener<ListView>,
		AdapterView.OnItemClickListener, ErrorPage.OnRefreshListener {
	
	private String REFRESH_TAG = "giftownedffragment";
	/**
	 * Read when the view is created and read again when the handler gets UNO_OK. While it is null,
	 * a pull-down asks for it again instead of loading gifts.
	 */
	private String uno;
	private JoyMeRequest<ArrayList<GiftOwnedItem>> mGiftOwnedRequest;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private GiftOwnedAdapter mOwnedAdapter;
	
	/**
	 * Page number from the server's latest non-empty response; a pull-up requests mCurrPage + 1.
	 */
	private int mCurrPage;
	
	private View mFootView = null;
	
	private ErrorPage mFailPage;
	
	private View mEmptyGift;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPullToRefreshListView = new PullToRefreshListView(getActivity());
		mPullToRefreshListView.getRefreshableView().setBackgroundColor(Color.WHITE);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setCacheColorHint(0);
		mListView.setSelector(R.drawable.list_selector);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_div));
		mListView.setDividerHeight(1);
		mFootView = inflater.inflate(R.layout.home_foot, null);

		mOwnedAdapter = new GiftOwnedAdapter(null);
		mListView.setAdapter(mOwnedAdapter);
		
		// Inflated once here and shown as the list's empty view only by showEmptyGiftView.
		mEmptyGift = inflater.inflate(R.layout.no_gift, null);		
		return mPullToRefreshListView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnPullEventListener(this);
		mFailPage = new ErrorPage(getActivity());
		mFailPage.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		
		uno = JoymeApp.getContext().getUno();
		// Without a uno the error page is put into its loading state and the lookup is started;
		// mHandler continues from there when the result arrives.
		if (StringUtils.isEmpty(uno)) {
			mFailPage.setLoading();
			JoymeApp.getContext().getUnoRequest(mHandler);
		} else {
			mPullToRefreshListView.setRefreshing();
			onPullDownToRefresh(mPullToRefreshListView);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// The lookup result arrives through mHandler, which reloads on success, so this pull-down
		// only finishes once the handler acts.
		if (null == uno) {
			JoymeApp.getContext().getUnoRequest(mHandler);
		} else {
			loadGiftOwned(uno, 1, true).get(new TypeToken<ArrayList<GiftOwnedItem>>() {}.getType(), 
					UrlUtils.GIFT_OWNED_LIST_URL);
		}
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadGiftOwned(uno, mCurrPage + 1, true).get(new TypeToken<ArrayList<GiftOwnedItem>>() {}.getType(), 
				UrlUtils.GIFT_OWNED_LIST_URL);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		if (PullToRefreshBase.Mode.PULL_FROM_START == direction) {
			mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:" + 
					StringUtils.friendly_time(JoymeApp.getSavedTime(REFRESH_TAG)));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GiftOwnedItem item = (GiftOwnedItem)parent.getAdapter().getItem(position);
		if (null != item) {
			// The detail screen receives the user's uno along with the item's aid and gid,
			// converted to strings.
			UIUtils.SetUp(false, UIUtils.TYPE_GIFT_OWNED_DETAIL, getActivity(), uno, String.valueOf(item.getAid()), String.valueOf(item.getGid()));
		}
	}

	@Override
	public void onRefresh() {
		onPullDownToRefresh(mPullToRefreshListView);
	}
	
	/**
	 * Messages other than UNO_REQUEST, and arg1 values other than UNO_FAIL and UNO_OK, are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
        @Override
		public void handleMessage(android.os.Message msg) {
			// uno lookup result: arg1 2 = failed, 3 = available
			if(msg.what == Constants.UNO_REQUEST){
				switch(msg.arg1){
				case Constants.UNO_FAIL:
					// No request is sent on this path, so showData will not end the refresh
					// animation; it is ended here instead.
					mPullToRefreshListView.onRefreshComplete();
					showError();
					break;
				case Constants.UNO_OK:
					// Re-reads uno now that it is available, then reloads as a pull-down does.
					uno = JoymeApp.getContext().getUno();
					if (null != mFailPage) {
						mFailPage.onRefreshComplete();
					}
					mPullToRefreshListView.setRefreshing();
					onPullDownToRefresh(mPullToRefreshListView);
					break;
				}
			}
		}
    };
    
    /**
     * Builds the owned-gift request on first use and reuses it, replacing its parameters on each
     * call with the page number, 15 items per page, the given uno, and a sign computed from the
     * same timestamp. Every outcome passes data, page info and message to showData. Both callers
     * pass true, so fromCache is always set to false.
     */
    private JoyMeRequest<ArrayList<GiftOwnedItem>> loadGiftOwned(String uno, int pnum, boolean isRefrsh) {
    	if (null == mGiftOwnedRequest) {
    		mGiftOwnedRequest = new JoyMeRequest<ArrayList<GiftOwnedItem>>() {

				@Override
				public void onResponse(ArrayList<GiftOwnedItem> data,
						String msg, int rs, PageInfo pageInfo) {
					showData(data, pageInfo, msg);
				}

				@Override
				public void onError(VolleyError volleyError,
						ArrayList<GiftOwnedItem> data, String msg,
						int rs, PageInfo pageInfo) {
					showData(data, pageInfo, msg);
				}

				@Override
				public void onTimeout(ArrayList<GiftOwnedItem> data,
						String msg, int rs, PageInfo pageInfo) {
					showData(data, pageInfo, msg);
				}

				@Override
				public void onServerError(ArrayList<GiftOwnedItem> data,
						String msg, int rs, PageInfo pageInfo) {
					showData(data, pageInfo, msg);
				}

				@Override
				public void onNetworkError(ArrayList<GiftOwnedItem> data,
						String msg, int rs, PageInfo pageInfo) {
					showData(data, pageInfo, msg);
				}
			};
    	}
    	String timestamp = String.valueOf(System.currentTimeMillis());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pnum", String.valueOf(pnum));
		params.put("count", "15");
		params.put("uno", uno);
		params.put("timestamp", timestamp);
		params.put("sign", JoymeApp.getContext().getSign(timestamp));
		mGiftOwnedRequest.setParams(params);
		mGiftOwnedRequest.fromCache(!isRefrsh);
		return mGiftOwnedRequest;
    }
	
	private void showData(ArrayList<GiftOwnedItem> data, PageInfo page, String msg) {
		if (null != mPullToRefreshListView) {
			mPullToRefreshListView.onRefreshComplete();
			mPullToRefreshListView.removeView(mFailPage);
		}
		if (null != data && data.size() > 0) {
			JoymeApp.saveCurrentTime(REFRESH_TAG);
			if (null != page) {
				if (null != mListView) {
					// The footer is removed first on every non-empty response; the last-page
					// branch below then adds it back once.
					mListView.removeFooterView(mFootView);
				}
				if (page.isLastPage()) {
					if (null != mPullToRefreshListView) {
						// On the last page only a pull-down remains, and the unselectable footer
						// marks the end of the list.
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						if (null != mListView) {
							if (mListView.getFooterViewsCount() >= 1) {
								mListView.removeFooterView(mFootView);
							}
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
		} else if (!StringUtils.isEmpty(msg) && "gift.is.null".equalsIgnoreCase(msg)) {
			showEmptyGiftView();
		} else {
			showError();
		}
	}
	
	/**
	 * Page 1 passes false and later pages pass true to the adapter. A page number below 1 leaves
	 * the adapter untouched.
	 */
	private void setDataToAdapter(ArrayList<GiftOwnedItem> data, int currPage) {
		if (null != mOwnedAdapter) {
			if (currPage == 1) {
				mOwnedAdapter.setGiftOwnedItems(data, false);
			} else if (currPage > 1) {
				mOwnedAdapter.setGiftOwnedItems(data, true);
			}
		}
	}
	
	private void showError() {
		mFailPage.reset();
		// The error page is shown only while the adapter has no items. Pull-down remains available
		// to retry, and pull-up too while items remain.
		mPullToRefreshListView.setEmptyView(mFailPage);
		if (mOwnedAdapter.getCount() == 0) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * 显示没有礼包的页面
	 */
	private void showEmptyGiftView() {
		// Replaces the error page as the empty view, and only a pull-down stays available so the
		// user can reload.
		mPullToRefreshListView.setEmptyView(mEmptyGift);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

}
