/*
 * Lists gifts the user owns, each with an icon, a title and a line saying either until when the
 * gift is valid or when it expired. Items arrive through the constructor or setGiftOwnedItems,
 * which appends on pull-up or otherwise replaces the list, then refreshes. getView reuses recycled
 * holders and formats each item's client end time as a date.
 */
package com.meldarex.androidapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.item.GiftOwnedItem;
import com.meldarex.androidapp.utils.View_Finder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GiftOwnedAdapter extends BaseAdapter {

	private ArrayList<GiftOwnedItem> mGiftOwnedItems;

	private DisplayImageOptions mOptions;

	private SimpleDateFormat sdf;
	
	private LayoutInflater inflater;

	public GiftOwnedAdapter(ArrayList<GiftOwnedItem> giftOwnedItems) {
		mGiftOwnedItems = giftOwnedItems;
		mOptions = JoymeApp.getContext().setOptionsDefaultImage(R.drawable.joyme_default_icon, R.drawable.joyme_default_icon, R.drawable.joyme_default_icon);
	}

	public void setGiftOwnedItems(ArrayList<GiftOwnedItem> giftOwnedItems,
			boolean isPullUp) {
		// Appending changes the current list in place and needs it to be non-null.
		if (isPullUp) {
			mGiftOwnedItems.addAll(giftOwnedItems);
		} else {
			mGiftOwnedItems = giftOwnedItems;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGiftOwnedItems == null ? 0 : mGiftOwnedItems.size();
	}

	@Override
	public GiftOwnedItem getItem(int position) {
		return mGiftOwnedItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder(parent.getContext(), R.layout.gift_owned_item);
		} else {
			holder = (ViewHolder) View_Finder.fromViewTag(convertView);
		}
		GiftOwnedItem item = getItem(position);
		// The formatter is made on the first bind and reused for every row. It prints year, month
		// and day only, so the time of day is dropped from the text.
		if(sdf == null)
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		long currentTime = System.currentTimeMillis();
		long valid = item.getClientEndTime();
		Date endDate = new Date(valid);
		String validTime = sdf.format(endDate);
		
		// An end time at or before now counts as expired and reads 'expired on <date>'; otherwise
		// the row reads 'valid until <date>'. For example, an end time equal to the current
		// millisecond gives a difference of 0 and takes the expired branch.
		if((valid - currentTime) <= 0){
			holder.gift_owned_valid_tv.setText("已于:" + validTime + "过期");
		}else{
			holder.gift_owned_valid_tv.setText("有效期到：" + validTime);
		}
		holder.gift_owned_title_tv.setText(item.getTitle());

		JoymeApp.mImageLoader.displayImage(item.getGipic(),
				holder.gift_owned_icon_iv, mOptions);
		return holder.parent;
	}

	private class ViewHolder extends View_Finder {

		private ImageView gift_owned_icon_iv;
		private TextView gift_owned_title_tv;
		private TextView gift_owned_valid_tv;
		
		public ViewHolder(Context context, int layout_id) {
			super(context, layout_id);
		}
		
	}
}
