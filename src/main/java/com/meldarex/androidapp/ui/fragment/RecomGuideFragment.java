/*
 * Shows a pull-to-refresh list of recommended guides fetched fifteen at a time from
 * UrlUtils.RECOM_LIST and hands tapped items to the host activity. Pulling down asks for page 1.
 * This also happens once in onViewCreated and on the error page's retry. Pulling up asks for
 * mCurrPage + 1. Both go through one reused JoyMeRequest whose callbacks, on success or failure,
 * all end in showData. showData replaces or extends mGuideRecomItems, which the inner adapter
 * reads, and sets the pull mode and end-of-list footer from the page info.
 */
package com.meldarex.androidapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.item.GuideRecomItem;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.View_Finder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import com.meldarex.androidapp.utils.UrlUtils;

/**
 * 推荐攻略列表
 */
public class RecomGuideFragment extends Fragment implements
		OnRefreshListener2<ListView>, OnItemClickListener,
		ErrorPage.OnRefreshListener,PullToRefreshBase.OnPullEventListener<ListView>{

	/**
	 * Built in onCreateView, which runs before onViewCreated configures it.
	 */
	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * Set in onAttach; a host activity that does not implement the interface fails there with a
	 * ClassCastException.
	 */
	private OnGuideItemClickListener mGuideListener;

	private DisplayImageOptions mOptions;

	private RecomGuideAdapter mRecomGuideAdapter;

	/**
	 * Rows shown by the adapter; null until the first non-empty page arrives, which the adapter
	 * reports as zero rows.
	 */
	private ArrayList<GuideRecomItem> mGuideRecomItems;

	/**
	 * Number of the last page shown, 0 before any load; pull-up asks for the page after it, e.g.
	 * after page 2 it asks for page 3.
	 */
	private int mCurrPage;
	/**
	 * Created lazily in loadRecomGuide and reused for every load, so each call overwrites the
	 * previous page parameters.
	 */
	private JoyMeRequest<ArrayList<GuideRecomItem>> mRecomGuideRequest;

	private ListView mListView;
	private ErrorPage mFailPage;
	
	/**
	 * Key for the time of the last non-empty load, read back for the pull header's last-updated
	 * label.
	 */
	private String REFRESH_TAG = "recomguidefragment";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mGuideListener = (OnGuideItemClickListener) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mOptions = JoymeApp.getContext()
				.setOptionsDefaultImage(R.drawable.joyme_default_icon, R.drawable.joyme_default_icon, R.drawable.joyme_default_icon);

		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnPullEventListener(this);
			

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setCacheColorHint(0);
		mListView.setSelector(R.drawable.list_selector);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_div));
		mListView.setDividerHeight(1);
		initAdapter();
		mListView.setAdapter(mRecomGuideAdapter);
		mListView.setOnItemClickListener(this);
		
		
		mFailPage = new ErrorPage(getActivity());
		mFailPage.setOnRefreshListener(this);
		
		// Shows the refresh header, then starts the first load of page 1 from the network.
		mPullToRefreshListView.setRefreshing();
		onPullDownToRefresh(mPullToRefreshListView);
	}
	
	private void initAdapter(){
		mRecomGuideAdapter = new RecomGuideAdapter();		
	}
	
	/**
	 * End-of-list footer, inflated once in onCreateView and attached only while the last page is
	 * showing.
	 */
	private  View mFootView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPullToRefreshListView = new PullToRefreshListView(getActivity());
		mPullToRefreshListView.getRefreshableView().setBackgroundColor(Color.WHITE);
		
		mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.home_foot, null);

		return mPullToRefreshListView;
	}

	private void showError(){
		mFailPage.reset();
		// The error page is used as the list's empty view, so it only shows while the adapter
		// reports no rows. Pull-up stays as it was while rows remain, so a failed page can be retried.
		mPullToRefreshListView.setEmptyView(mFailPage);
		if(mRecomGuideAdapter.getCount() == 0){
			mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		}
	}
	
	private void showData(ArrayList<GuideRecomItem> data,PageInfo page){
		if(mPullToRefreshListView != null){
			mPullToRefreshListView.onRefreshComplete();
			mPullToRefreshListView.removeView(mFailPage);
		}
		// An empty or missing result, from a failed request or an empty page, goes to showError
		// and leaves the current rows untouched.
		if(data != null && data.size() > 0){
			JoymeApp.saveCurrentTime(REFRESH_TAG);
			
			// Rows are stored only when page info comes with the data; without it the list and
			// mCurrPage stay unchanged.
			if(page != null){
				int currPage = page.getCurPage();
				if(currPage == 1){//当前页是第1页 则重新赋值
					mGuideRecomItems = data;
				}else if(currPage > 1){//currPage > 1 追加数据	
					// Appending builds on the list from an earlier page-1 load, e.g. 15 rows from
					// page 1 plus 15 from page 2 give 30 rows.
					mGuideRecomItems.addAll(data);
				}
				//判断当前页是否是最后一页
				if(page.isLastPage()){
					if(mPullToRefreshListView != null){
						mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
						if(mListView != null){
							// Removing an earlier copy before adding keeps a single footer when
							// the last page is reloaded; adding it as not selectable keeps taps on
							// it from reaching onItemClick.
							if(mListView.getFooterViewsCount() >= 1){
								mListView.removeFooterView(mFootView);
							}
							mListView.addFooterView(mFootView, null, false);
						}
					}
				}else{
					if(mPullToRefreshListView != null){
						// More pages remain, so pull-up is enabled alongside pull-down.
						mPullToRefreshListView.setMode(Mode.BOTH);
						if(mListView != null){
							mListView.removeFooterView(mFootView);
						}
					}
				}
				mCurrPage = currPage;
				if(mRecomGuideAdapter != null){
					mRecomGuideAdapter.notifyDataSetChanged();
				}
			}
		}else{
			showError();
		}
	}
		
	/**
	 * Both callers pass true for isRefrsh, so fromCache receives false on every load from this
	 * class.
	 */
	private JoyMeRequest<ArrayList<GuideRecomItem>> loadRecomGuide(int pnum,boolean isRefrsh){
		if(mRecomGuideRequest == null){
			// Every callback forwards whatever data it received to showData, where failures are
			// handled by the empty-data check.
			mRecomGuideRequest = new JoyMeRequest<ArrayList<GuideRecomItem>>(){

				@Override
				public void onResponse(ArrayList<GuideRecomItem> data,
						String msg, int rs, PageInfo pageInfo) {
					showData(data, pageInfo);
				}

				@Override
				public void onError(VolleyError volleyError,
						ArrayList<GuideRecomItem> data, String msg, int rs,
						PageInfo pageInfo) {
					showData(data, pageInfo);
				}

				@Override
				public void onTimeout(ArrayList<GuideRecomItem> data,
						String msg, int rs, PageInfo pageInfo) {
					showData(data, pageInfo);
				}

				@Override
				public void onServerError(ArrayList<GuideRecomItem> data,
						String msg, int rs, PageInfo pageInfo) {
					showData(data, pageInfo);
				}

				@Override
				public void onNetworkError(ArrayList<GuideRecomItem> data,
						String msg, int rs, PageInfo pageInfo) {
					showData(data, pageInfo);
				}
	
			};
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pnum", String.valueOf(pnum));
		// Page size is fixed at 15 rows per request.
		params.put("count", "15");
		mRecomGuideRequest.setParams(params);
		mRecomGuideRequest.fromCache(!isRefrsh);
		
		
		return mRecomGuideRequest;
	}

	
	/**
	 * Always reloads from page 1; refreshView is not used, which lets onRefresh pass null.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		loadRecomGuide(1,true).get(new TypeToken<ArrayList<GuideRecomItem>>(){}.getType(), UrlUtils.RECOM_LIST);
	}
		

	/**
	 * Requests the page after mCurrPage; showData appends it when it arrives.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadRecomGuide(mCurrPage + 1,true).get(new TypeToken<ArrayList<GuideRecomItem>>(){}.getType(), UrlUtils.RECOM_LIST);
	}
	
	/**
	 * Only pull-down gestures update the header label, showing how long ago the last load was
	 * saved under REFRESH_TAG.
	 */
	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			State state, Mode direction) {
		if (Mode.PULL_FROM_START == direction) {//下拉刷新
			mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:"+(StringUtils.friendly_time(JoymeApp.getSavedTime(REFRESH_TAG))));
		}
	}
		
	
	/**
	 * Reads mGuideRecomItems from the fragment, so showData calls notifyDataSetChanged after
	 * changing that list.
	 */
	private class RecomGuideAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGuideRecomItems == null ? 0 : mGuideRecomItems.size();
		}

		@Override
		public GuideRecomItem getItem(int position) {
			return mGuideRecomItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through the holder kept in its tag, then fills icon, title,
		 * description and rating from the item at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder(parent.getContext(),
						R.layout.guide_recom_item);
			} else {
				holder = (ViewHolder) ViewHolder.fromViewTag(convertView);
			}
			GuideRecomItem item = getItem(position);
			JoymeApp.mImageLoader.displayImage(item.getIcon(), holder.guide_recom_icon_iv,mOptions);
			holder.guide_recom_title_tv.setText(item.getTitle());
			holder.guide_recom_desc_tv.setText(item.getDesc());
			holder.guide_recom_stars_rb.setProgress(StringUtils.toInt(item.getRate(), 10));
			return holder.parent;
		}

		private class ViewHolder extends View_Finder {

			private ImageView guide_recom_icon_iv;

			private TextView guide_recom_title_tv;

			private TextView guide_recom_desc_tv;

			private RatingBar guide_recom_stars_rb;

			public ViewHolder(Context context, int layout_id) {
				super(context, layout_id);
			}

		}

	}


	/**
	 * Takes the item from the list's own adapter so the position is resolved the way the list
	 * resolved it, then passes it to the host; the item stays null if the adapter does not exist
	 * yet.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GuideRecomItem item = null;
		if(mRecomGuideAdapter != null){
			item = (GuideRecomItem) parent.getAdapter().getItem(position);
		}
		if(mGuideListener != null)
			mGuideListener.onItemClick(item);
	}
	

	/**
	 * Retry from the error page reloads page 1, like a pull-down.
	 */
	@Override
	public void onRefresh() {
		onPullDownToRefresh(null);
	}

	/**
	 * Implemented by the host activity to receive the tapped guide.
	 */
	public interface OnGuideItemClickListener {

		public void onItemClick(GuideRecomItem item);
	}
}
