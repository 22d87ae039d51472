/*
 * Lists handsel gift items, each with an icon, a title and a percentage bar computed from the
 * item's two counts. Items arrive through the constructor or setGiftHandselItems, which either
 * appends a page or replaces the list, then refreshes. getView reuses the holder stored on a
 * recycled row, loads the icon through the shared image loader and sets the title and progress.
 */
package com.meldarex.androidapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.item.GiftHandselItem;
import com.meldarex.androidapp.ui.widget.ProgressText;
import com.meldarex.androidapp.utils.View_Finder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class GiftHandselAdapter extends BaseAdapter {

	private ArrayList<GiftHandselItem> mGiftHandselItems;
	
	private DisplayImageOptions mOptions;
	
	public GiftHandselAdapter(ArrayList<GiftHandselItem> giftHandselItems) {
		mGiftHandselItems = giftHandselItems;
		mOptions = JoymeApp.getContext().setOptionsDefaultImage(R.drawable.joyme_default_icon, R.drawable.joyme_default_icon, R.drawable.joyme_default_icon);
	}
	
	public void setGiftHandselItems(ArrayList<GiftHandselItem> giftHandselItems,
			boolean isPullUp) {
		// Appending adds to the current list in place, so an earlier call must have supplied a
		// non-null list; replacing only swaps the reference.
		if (isPullUp) {
			mGiftHandselItems.addAll(giftHandselItems);
		} else {
			mGiftHandselItems = giftHandselItems;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mGiftHandselItems == null ? 0 : mGiftHandselItems.size();
	}

	@Override
	public GiftHandselItem getItem(int position) {
		return mGiftHandselItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(parent.getContext(),
					R.layout.gift_handsel_item);
		} else {
			holder = (ViewHolder) View_Finder.fromViewTag(convertView);
		}

		GiftHandselItem item = getItem(position);
		int cn = item.getCn();
		int sn = item.getSn();
		
		int remnent = 0;
		// Progress is sn as a percentage of cn in integer math: sn 30 with cn 120 gives 3000 / 120
		// = 25, and sn 150 with cn 100 gives 150, which is clamped to 100. A cn of 0 throws
		// ArithmeticException, which is swallowed, so the bar shows 0.
		try {
			remnent = sn * 100 / cn;
			if(remnent > 100)
				remnent = 100;
		} catch (Exception e) {
		}
		
		JoymeApp.mImageLoader.displayImage(item.getGipic(),
				holder.gift_handsel_icon_iv, mOptions);
		holder.gift_handsel_title_tv.setText(item.getTitle());
		holder.gift_handsel_remnant_pt.setProgress(remnent);
		
		return holder.parent;
	}

	private class ViewHolder extends View_Finder {
		
		private ImageView gift_handsel_icon_iv;
		private TextView gift_handsel_title_tv;
		private ProgressText gift_handsel_remnant_pt;

		public ViewHolder(Context context, int layout_id) {
			super(context, layout_id);
		}
	}
	
}
