/*
 * A ListView meant to sit inside a ScrollView. onMeasure always measures it with an AT_MOST
 * height, so the list takes the height of its rows up to the cap. onInterceptTouchEvent tells the
 * parent ScrollView to stop intercepting on ACTION_DOWN and to resume on ACTION_UP or
 * ACTION_CANCEL. setParentScrollView must be called first, otherwise the touch handling does
 * nothing.
 */
package com.meldarex.androidapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A ListView placed inside a ScrollView. It measures its rows up to the max height (all of them
 * when no max height is set), and while a finger is on it the parent ScrollView stops
 * intercepting, so the list scrolls itself when its rows do not fit.
 */
public class InnerListView extends ListView {

	private ScrollView mParentScrollView;
	private int mMaxHeight;

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		mParentScrollView = parentScrollView;
	}

	/**
	 * 0 or less means no cap.
	 */
	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so the uncapped size is shifted down to
		// fit the remaining 30 bits. With AT_MOST, ListView measures its rows up to that limit.
		int maxHeight = mMaxHeight > 0 ? mMaxHeight : Integer.MAX_VALUE >> 2;
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The framework clears the disallow flag at every new ACTION_DOWN, so it is set again
			// at the start of each gesture.
			setParentScrollAble(false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setParentScrollAble(true);
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void setParentScrollAble(boolean scrollAble) {
		if (mParentScrollView != null) {
			// Calling this on the ScrollView sets the flag on the ScrollView itself and on its
			// ancestors, so none of them take the gesture away from the list.
			mParentScrollView.requestDisallowInterceptTouchEvent(!scrollAble);
		}
	}
}
