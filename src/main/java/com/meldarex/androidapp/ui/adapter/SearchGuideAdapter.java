/*
 * Lists recommended guides with an icon, title, description and a rating bar. The list is set at
 * construction or through setGuideRecomItems. getView reuses recycled holders, loads the icon with
 * the shared image loader and turns the rate text into the bar's progress.
 */
package com.meldarex.androidapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.item.GuideRecomItem;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.View_Finder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class SearchGuideAdapter extends BaseAdapter{

	private ArrayList<GuideRecomItem> mGuideRecomItems;

	private DisplayImageOptions mOptions;

	public SearchGuideAdapter(ArrayList<GuideRecomItem> guideRecomItems) {
		mGuideRecomItems = guideRecomItems;
		mOptions = JoymeApp.getContext().setOptionsDefaultImage(R.drawable.joyme_default_icon, R.drawable.joyme_default_icon, R.drawable.joyme_default_icon);
	}

	public void setGuideRecomItems(ArrayList<GuideRecomItem> guideRecomItems,
			boolean isPullUp) {
		// Appending adds to the current list in place and needs it to be non-null; replacing swaps
		// the reference. Nothing is refreshed here, so the caller must call notifyDataSetChanged
		// for the list to show the new rows.
		if (isPullUp) {
			mGuideRecomItems.addAll(guideRecomItems);
		} else {
			mGuideRecomItems = guideRecomItems;
		}
	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(parent.getContext(), R.layout.guide_recom_item);
		} else {
			holder = (ViewHolder) View_Finder.fromViewTag(convertView);
		}

		GuideRecomItem item = getItem(position);
		
		JoymeApp.mImageLoader.displayImage(item.getIcon(),
				holder.guide_recom_icon_iv, mOptions);
		holder.guide_recom_title_tv.setText(item.getTitle());
		holder.guide_recom_desc_tv.setText(item.getDesc());
		// The rate arrives as text and goes through StringUtils.toInt before becoming the bar's
		// progress, so its scale is read against the bar's own maximum.
		holder.guide_recom_stars_rb.setProgress(StringUtils.toInt(
				item.getRate(), 10));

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
