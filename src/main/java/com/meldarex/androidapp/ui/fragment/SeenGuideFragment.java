/*
 * Shows the locally stored history of viewed guides in a list, with a footer button that clears
 * the history and a placeholder shown when it is empty. initData re-reads the list stored under
 * "seen_guide_hostry" on every onStart and onResume and after each clear. It then swaps the
 * placeholder in or out and refreshes the adapter. Tapped items go to the host activity, which
 * must implement OnSeenGuideItemClickListener.
 */
package com.meldarex.androidapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.item.GuideSeenItem;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.View_Finder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 已看攻略列表
 */
public class SeenGuideFragment extends Fragment implements OnItemClickListener, OnClickListener{
	
	private LinearLayout mSeenRoot;
	
	/**
	 * Inflated without a parent so it can be inserted at the top of mSeenRoot and removed again as
	 * the history empties or fills.
	 */
	private TextView mNoGuideView;
	
	private TextView mBtnClear;
	
	private ListView mListView;
	
	private SeenGuideAdapter mSeenGuideAdapter;
	
	private ArrayList<GuideSeenItem> mGuideSeenItems;
	
	private OnSeenGuideItemClickListener mGuideListener;
	
	private DisplayImageOptions mOptions;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mGuideListener = (OnSeenGuideItemClickListener) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mSeenRoot = (LinearLayout) inflater.inflate(R.layout.seen_guide_layout, null);
		mNoGuideView = (TextView) inflater.inflate(R.layout.no_guide, null);
		mListView = (ListView) mSeenRoot.findViewById(R.id.seen_guide_lv);
		mListView.setFooterDividersEnabled(false);
		mListView.setCacheColorHint(0);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_div));
		mListView.setDividerHeight(1);
		View view = inflater.inflate(R.layout.guide_seen_foot, null);
		mBtnClear = (TextView) view.findViewById(R.id.seen_guide_clear_btn);
		// The footer is added here, before onViewCreated sets the adapter, because older Android
		// versions reject addFooterView after setAdapter.
		mListView.addFooterView(view);
		return mSeenRoot;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mOptions = JoymeApp.getContext()
				.setOptionsDefaultImage(R.drawable.joyme_default_icon, R.drawable.joyme_default_icon, R.drawable.joyme_default_icon);
		initAdapter();
		mListView.setAdapter(mSeenGuideAdapter);
		mListView.setOnItemClickListener(this);
		mBtnClear.setOnClickListener(this);
	}
	

	
	/**
	 * Both onStart and onResume reload the history, so it is read again each time the fragment
	 * comes back into view.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	
	
	/**
	 * Does nothing until onViewCreated has created the adapter; the stored object is cast
	 * unchecked to a GuideSeenItem list, and null or empty both lead to the placeholder.
	 */
	private void initData(){
		if(mSeenGuideAdapter != null){
			mGuideSeenItems = (ArrayList<GuideSeenItem>) JoymeApp.getContext().readObject("seen_guide_hostry");
			if(mGuideSeenItems != null && mGuideSeenItems.size() > 0){
				removeNoGuide();
				mSeenGuideAdapter.notifyDataSetChanged();
			}else{
				showNoGuide();
				mSeenGuideAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Casts mSeenRoot's layout params to FrameLayout.LayoutParams, which succeeds only when its
	 * parent is a FrameLayout; otherwise the cast throws.
	 */
	private void showNoGuide(){
		if(mSeenRoot != null){
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSeenRoot.getLayoutParams();
			params.height = FrameLayout.LayoutParams.MATCH_PARENT;
			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
			// Removing an existing copy first avoids re-adding a view that already has a parent,
			// which throws IllegalStateException, when the history stays empty across calls.
			if(mNoGuideView.equals(mSeenRoot.getChildAt(0))){
				mSeenRoot.removeView(mNoGuideView);
			}
			mSeenRoot.addView(mNoGuideView,0,params);
		}
	}
	
	private void removeNoGuide(){
		if(mSeenRoot != null){
			mSeenRoot.removeView(mNoGuideView);
		}
	}
	
	private void initAdapter() {
		mSeenGuideAdapter = new SeenGuideAdapter();
	}
	
	/**
	 * Only the clear button is registered with this listener; it deletes the stored history, and
	 * initData then shows the placeholder.
	 */
	@Override
	public void onClick(View v) {
		JoymeApp.getContext().clearObject("seen_guide_hostry");		
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GuideSeenItem item = null;
		if(mSeenGuideAdapter != null){
			item = (GuideSeenItem) parent.getAdapter().getItem(position);
		}
		if(mGuideListener != null){
			mGuideListener.onItemClick(item);
		}
	}
	
	/**
	 * Reads mGuideSeenItems from the fragment and uses the same row layout as the recommended
	 * guides list.
	 */
	private class SeenGuideAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mGuideSeenItems == null ? 0 : mGuideSeenItems.size();
		}

		@Override
		public GuideSeenItem getItem(int position) {
			return mGuideSeenItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder(parent.getContext(),
						R.layout.guide_recom_item);
			} else {
				holder = (ViewHolder) ViewHolder.fromViewTag(convertView);
			}
			GuideSeenItem item = getItem(position);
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
	 * Implemented by the host activity to open a guide picked from the history.
	 */
	public interface OnSeenGuideItemClickListener{
		
		public void onItemClick(GuideSeenItem seen);
	}

}
