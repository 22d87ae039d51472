/*
 * Feeds a ViewPager slideshow. One ImageView scaled with FIT_XY is created up front for each slide
 * item. Each page loads its picture through the shared image loader, and a tap reports that
 * slide's item to the fragment passed to the constructor. The ImageViews in mViews are the page
 * objects themselves, so the page count is the number of views, not of items. Replacing the items
 * rebuilds the views, and because every position is reported as changed, the pager rebuilds all of
 * its pages.
 */
package com.meldarex.androidapp.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.item.GiftHandselSlideShowItem;
import com.meldarex.androidapp.ui.fragment.GiftHandselFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class GiftHandselVpAdapter extends PagerAdapter implements View.OnClickListener {

	private Context context;

	private List<GiftHandselSlideShowItem> mGiftHandselSlideShowItems;
	
	private List<ImageView> mViews;
	
	/**
	 * Receives slide taps; it is assigned from the fragment passed to the constructor, so that
	 * fragment type has to implement GiftHandselVpListener.
	 */
	private GiftHandselVpListener mGiftHandselVpListener;
	
	private DisplayImageOptions mOptions;
	
	public GiftHandselVpAdapter(GiftHandselFragment giftHandselFragment, Context context,
			List<GiftHandselSlideShowItem> giftHandselSlideShowItems) {
		this.mGiftHandselSlideShowItems = giftHandselSlideShowItems;
		mGiftHandselVpListener = giftHandselFragment;
		this.context = context;
		this.mViews = new ArrayList<ImageView>();
		mOptions = JoymeApp.getContext().setOptionsDefaultImage(R.drawable.joyme_vp_default, R.drawable.joyme_vp_default, R.drawable.joyme_vp_default);
		restViews();
	}
	
	public List<GiftHandselSlideShowItem> getGiftHandselSlideShowItems() {
		return mGiftHandselSlideShowItems;
	}

	public void setGiftHandselSlideShowItems(List<GiftHandselSlideShowItem> giftHandselSlideShowItems) {
		mGiftHandselSlideShowItems = giftHandselSlideShowItems;
		restViews();
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager discard and re-instantiate every page on
		// notifyDataSetChanged, which is needed because setGiftHandselSlideShowItems creates new
		// ImageViews.
		return POSITION_NONE;
	}

	void restViews() {
		mViews.clear();
		ImageView imageView;
		// With no item list a single placeholder view is still created, so the pager has one page;
		// an empty list gives no pages at all.
		if (mGiftHandselSlideShowItems == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mViews.add(imageView);
		} else {
			for (GiftHandselSlideShowItem item : mGiftHandselSlideShowItems) {
				imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mViews.add(imageView);
			}
		}

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			container.removeView((View) object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView child = mViews.get(position);
		// A view that is still attached is removed from the container first, so the addView below
		// can re-add it without fetching its image again.
		if (child.getParent() != null) {
			destroyItem(container, position, child);
		} else {
			String imageUrl;
			if (mGiftHandselSlideShowItems == null) {
				imageUrl = "";
			} else if (mGiftHandselSlideShowItems.size() == 0) {
				imageUrl = "";
			} else {
				imageUrl = mGiftHandselSlideShowItems.get(position).getPicUrl();
			}

			JoymeApp.mImageLoader.displayImage(imageUrl, child, mOptions);
		}
		// The position tag lets onClick find the matching item.
		child.setTag(position);
		child.setOnClickListener(this);

		container.addView(child);
		return child;
	}

	@Override
	public boolean isViewFromObject(View v, Object object) {
		return v == object;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * No page state is saved or restored; pages are always rebuilt from the item list.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void onClick(View v) {
		Integer position = (Integer) v.getTag();
		// With a null list the only page is the placeholder, so a tap on it does nothing.
		if (mGiftHandselSlideShowItems != null) {
			GiftHandselSlideShowItem item = mGiftHandselSlideShowItems.get(position);
			mGiftHandselVpListener.onVpItemClick(item);
		}
	}

	public interface GiftHandselVpListener {
		void onVpItemClick(GiftHandselSlideShowItem item);
	}
}
