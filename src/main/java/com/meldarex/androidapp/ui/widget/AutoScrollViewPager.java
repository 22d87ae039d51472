/*
 * ViewPager that turns its pages by itself on a Handler timer and pauses while a finger is down. A
 * posted Runnable advances one page every ANIM_VIEWPAGER_DELAY ms, wraps to the first page at the
 * end, and reposts itself; onPause removes it and onResume posts it again. Touch handling stops
 * the parent from taking horizontal swipes, but gives the gesture back on a mostly vertical move
 * or on an over-drag past either end.
 */
package com.meldarex.androidapp.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {

	// viewpager自动滑动标志位
	private boolean pagerMoved = false;

	private float mLastMotionX;
	private float mLastMotionY;

	private int checkDrag = 1;
	/**
	 * Milliseconds between automatic page turns; a new value applies from the next post.
	 */
	private long ANIM_VIEWPAGER_DELAY = 3000;

	private Handler h = new Handler();

	/**
	 * 自动轮播线程
	 */
	private Runnable animateViewPager = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// With no adapter or fewer than two pages nothing moves, but the task still reposts,
			// so paging begins once pages arrive.
			if (null != adapter && adapter.getCount() >= 2) {
				if (!pagerMoved) {
					// Example: with 3 pages, items 0 and 1 advance to 1 and 2, and item 2 wraps to
					// 0.
					if (getCurrentItem() < adapter.getCount() - 1) {
						setCurrentItem(getCurrentItem() + 1, true);
					} else {
						setCurrentItem(0, true);
					}
					h.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
				}

			} else {
				h.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The timer stops on touch-down so the page does not turn under the finger; ACTION_UP
			// or ACTION_CANCEL restarts it.
			getParent().requestDisallowInterceptTouchEvent(true);
			checkDrag = 1;
			mLastMotionX = x;
			mLastMotionY = y;

			onPause();

			break;
		case MotionEvent.ACTION_MOVE:

			if (checkDrag == 1) {
				// Both distances are measured from the ACTION_DOWN point, not from the previous
				// move event.
				final float xMove = x - mLastMotionX;
				final float yMove = y - mLastMotionY;
				if (Math.abs(yMove) > Math.abs(xMove)) {
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				// Dragging more than 50 px past the first or last page hands the gesture to the
				// parent. Setting checkDrag to 0 ends these checks until the next ACTION_DOWN.
				if (xMove > 50 && getCurrentItem() == 0) {
					checkDrag = 0;
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				if (xMove < -50 && getCurrentItem() == getAdapter().getCount() - 1) {
					checkDrag = 0;
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			onResume();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setAnimViewpagerDelay(int delay) {
		ANIM_VIEWPAGER_DELAY = delay;
	}

	public void onPause() {
		if (h != null) {
			h.removeCallbacks(animateViewPager);
		}
	}

	/**
	 * The loop starts here or after a finished touch; nothing in this class posts it when the view
	 * is attached.
	 */
	public void onResume() {
		h.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
	}
}
