/*
 * Page indicator dots drawn on a plain View. setViewPager binds the pager and registers this view
 * as its page change listener. onPageSelected then only invalidates, and onDraw reads the page
 * count and the current item again each time. Nothing is drawn until a pager with a non-empty
 * adapter is bound. The scroll callbacks are empty, so the filled dot jumps to the new page
 * instead of sliding.
 */
package com.meldarex.androidapp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the bound ViewPager, centred in the view; the dot of the current
 * page is filled white, the others are grey. The dot count is read from the adapter on every draw,
 * so invalidate() is enough after the pages change.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private float mRadius;
	private Paint mPaintPage;
	private Paint mPaintFill;

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The radius is 3dp, for example 6 px at density 2.0, and it also sets the dot spacing and
		// the view height.
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintPage.setColor(Color.parseColor("#88888888"));
		mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintFill.setColor(Color.WHITE);
	}

	/**
	 * Takes the pager's page change listener slot.
	 */
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Two radii plus the vertical padding, plus one pixel so the antialiased edge is not cut
		// off; at density 2.0 with no padding that is 13 px.
		int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		int current = mViewPager.getCurrentItem();
		// Centres are four radii apart, which leaves a gap of two radii between dots.
		float distance = mRadius * 4;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Centres the row: 5 dots at 24 px spacing in a 720 px wide view give startX = (720 - 96)
		// / 2 = 312, so the centres run from 312 to 408.
		float startX = (getWidth() - distance * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(startX + i * distance, cy, mRadius,
					i == current ? mPaintFill : mPaintPage);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
