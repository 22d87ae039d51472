/*
 * Shows one tab title per entry of mTitles, spreads them evenly across the width and draws an
 * indicator drawable under the current one, following a bound ViewPager. initViews creates the
 * title views, and onLayout centers each one in its slot and records its left and right edges in
 * mViewInfo. dispatchDraw reads those edges to place the indicator, moving it toward the next tab
 * by the scroll offset from onPageScrolled. Tab registers itself as the pager's page-change
 * listener and forwards each callback to the listener given to setOnPageChangeListener; a tap on a
 * title moves the pager.
 */
package com.meldarex.androidapp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldarex.androidapp.R;

public class Tab extends ViewGroup implements PageIndicator, View.OnClickListener {
	/**
	 * Indicator drawable, loaded in init and positioned in dispatchDraw.
	 */
	Drawable mTitleActive;

	private ViewPager mViewPager;

	private ViewPager.OnPageChangeListener mListener;

	/**
	 * For each tab, the left and right x of its title as laid out; onLayout fills it and
	 * dispatchDraw reads it.
	 */
	int[][] mViewInfo;

	private int mCurrentPage;

	/**
	 * How far, from 0 toward 1, the pager has scrolled from mCurrentPage toward the next page.
	 */
	private float mPageOffset;

	private int mScrollState;
	
	private String[] titles; 

	public Tab(Context context) {
		super(context);

		init();
	}

	public Tab(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public Tab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int index = 0; index < getChildCount(); ++index) {
			final View child = getChildAt(index);
			// Each title gets its natural width and at most the height given to this view.
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void setViewPager(ViewPager view, String[] titles) {
		// Titles are set and views rebuilt before binding, so on a first bind mViewPager is still
		// null and initViews highlights the first tab.
		this.mTitles = titles;
		
		initViews();
		
		setViewPager(view);
	}
	
	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager != view) {
			if (mViewPager != null) {
				// The previous pager's listener is cleared so that pager stops driving this
				// indicator.
				mViewPager.setOnPageChangeListener(null);
			}

			if (view.getAdapter() == null) {
				throw new IllegalStateException(
						"ViewPager does not have adapter instance.");
			}

			mViewPager = view;
			// This replaces any listener already on the pager; other code receives the pager's
			// events only through setOnPageChangeListener, whose listener this class calls.
			mViewPager.setOnPageChangeListener(this);
			invalidate();
		}
	}
	
	void init() {
		mTitleActive = getResources().getDrawable(R.drawable.title_active);

		// The indicator's bottom edge sits this far above the bottom of the view, twice the
		// default tile margin.
		paddingbuttom = (int) (getResources().getDimension(
				R.dimen.default_specialview_item_margin) * 2);
	}
	
	String[] mTitles = { "最新", "我很长很长的", "我看过的" };

	void initViews() {
		removeAllViews();
		
		mViewInfo = new int[mTitles.length][2];

		for (int i = 0; i < mTitles.length; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(mTitles[i]);
			tv.setTextSize(17);
			// Before a pager is bound the first title is highlighted, otherwise the pager's
			// current item; every other title gets the inactive color.
			if (mViewPager == null && i == 0 ) {
				tv.setTextColor(Color.parseColor("#78af00"));
			} else if (mViewPager != null && mViewPager.getCurrentItem() == i) {
				tv.setTextColor(Color.parseColor("#78af00"));
			} else {
				tv.setTextColor(Color.parseColor("#c1c1c1"));
			}

			// onClick reads this index tag back to choose the page.
			tv.setTag(i);
			tv.setOnClickListener(this);
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
	}

	int paddingbuttom = 0;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Before initViews there are no children and mViewInfo is null, so nothing is drawn.
		if (getChildCount() == 0) {
			return;
		}

		canvas.save();

		Log.e("data", "mt = " + mPageOffset);
		Log.e("data", "current = " + mCurrentPage);

		synchronized (this) {
			if (mCurrentPage < (mViewInfo.length - 1)) {
				// Interpolate the indicator between the current and next tab while scrolling
				int p1 = 0;
				int p2 = 0;
				if (mPageOffset != 0) {
					// Worked example: titles at [40,120] and [280,360] with offset 0.5 give p1 =
					// p2 = 120, so the indicator spans [160,240], halfway between them.
					p1 = (int) ((mViewInfo[mCurrentPage + 1][0] - mViewInfo[mCurrentPage][0]) * mPageOffset);
					p2 = (int) ((mViewInfo[mCurrentPage + 1][1] - mViewInfo[mCurrentPage][1]) * mPageOffset);
				}

				// Vertically the indicator runs from its intrinsic height above the bottom edge
				// down to paddingbuttom above it.
				mTitleActive.setBounds(mViewInfo[mCurrentPage][0] + p1,
						getMeasuredHeight() - mTitleActive.getIntrinsicHeight(),
						mViewInfo[mCurrentPage][1] + p2, getMeasuredHeight()
								- paddingbuttom);
			} else {
				// The last page has no next tab, so no offset is applied.
				mTitleActive.setBounds(
						mViewInfo[mCurrentPage][0],
						getMeasuredHeight() - mTitleActive.getIntrinsicHeight(),
						mViewInfo[mCurrentPage][1], getMeasuredHeight()
								- paddingbuttom);
			}
		}

		mTitleActive.draw(canvas);

		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		if (count == 0) {
			return;
		}

		// Worked example: 900 px and 3 titles give 300 px slots, so a 120 px title at index 1 is
		// placed from 300 + 90 = 390 to 510.
		int itemlength = (r - l) / count;

		int height = b - t;
		int width = (r - l) / count;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int child_left = itemlength * i;
			Log.e("data", "child_left = " + child_left + " --- "
					+ (child.getMeasuredWidth() + child_left));

			int p_h = 0;
			int p_w = 0;
			int child_h = child.getMeasuredHeight();

			int child_w = child.getMeasuredWidth();

			// A title taller or wider than its slot gets no padding and is not shrunk.
			if (height > child_h) {
				p_h = (height - child_h) / 2;
			}

			if (width > child_w) {
				p_w = (width - child_w) / 2;
			}

			child_left = child_left + p_w;

			int child_right = child_left + child.getMeasuredWidth();

			mViewInfo[i][0] = child_left;

			mViewInfo[i][1] = child_right;

			// The same vertical padding is applied at both ends, which centers the title in the
			// full height.
			child.layout(child_left, p_h, child_right, height - p_h);
		}

	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);

		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}

		// mCurrentPage is set at once, without waiting for the pager's scroll callback.
		mViewPager.setCurrentItem(item);

		mCurrentPage = item;

		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		synchronized (this) {
			// Held under the same lock as dispatchDraw, so the page and its offset are read as a
			// pair.
			mCurrentPage = position;
			mPageOffset = positionOffset;

			invalidate();
		}

		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		synchronized (this) {
			invalidate();

			// The cast holds because initViews adds only TextViews.
			for (int i = 0; i < getChildCount(); i++) {
				TextView textView = (TextView) getChildAt(i);
				if (position == i) {
					textView.setTextColor(Color.parseColor("#78af00"));
				} else {
					textView.setTextColor(Color.parseColor("#c1c1c1"));
				}
			}
		}

		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onClick(View v) {
		if (mViewPager != null) {

			// The page comes from the tag set in initViews; the pager then reports the change back
			// through onPageScrolled and onPageSelected.
			mViewPager.setCurrentItem(Integer.parseInt(v.getTag() + ""), true);
		}
	}
}
