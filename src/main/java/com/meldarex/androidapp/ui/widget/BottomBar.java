/*
 * Five-tab radio bar whose middle home tab is a larger square that rises above the others. The
 * tabs come from R.layout.bottombar. onMeasure sizes the home tab from the game tab's height and
 * splits the remaining width among the other four, and onLayout bottom-aligns all children from
 * left to right. The bar's background is drawn only behind the lower strip of height mH. Check
 * changes become tab positions 0 to 4 for OnTabChangedListener, then pass on to any listener set
 * with setOnCheckedChangeListener.
 */
package com.meldarex.androidapp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meldarex.androidapp.R;

public class BottomBar extends RadioGroup implements
		RadioGroup.OnCheckedChangeListener {

	private OnTabChangedListener mOnTabChangedListener = null;
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = null;
	private ContentHeightChangedListener mContentHeightChangedListener;

	private RadioButton mGameTab, mHomeTab, mGiftTab,  mSetTab, mStrategyTab;

	private Drawable mBg = null;
	
	/**
	 * Content height taken from the game tab in onMeasure; it is -1 until the first measure pass.
	 */
	private int mH = -1;

	public BottomBar(Context context) {
		super(context);
		init();
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		mOnCheckedChangeListener = l;
	}

	public int getContentHeight() {
		return mH;
	}

	public void setContentHeightChangedListener(
			ContentHeightChangedListener contentHeightChangedListener) {
		mContentHeightChangedListener = contentHeightChangedListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int hSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int vSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// measure game tab
		mGameTab.measure(
				MeasureSpec.makeMeasureSpec(widthSize / 5,
						MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
						heightSize, MeasureSpec.AT_MOST));

		// The listener below is called on every measure pass, even when mH has not changed.
		mH = mGameTab.getMeasuredHeight();

		if (mContentHeightChangedListener != null) {
			mContentHeightChangedListener.onContentHeightChanged(mH);
		}

		// Example: a width of 1080 and a game tab 120 px high give outH 30, a 150 by 150 home tab
		// with 30 px padding, itemWidth (1080 - 150) / 4 = 232, and a bar height of 150.
		int outH = mGameTab.getMeasuredHeight() / 4;

		mHomeTab.measure(
				MeasureSpec.makeMeasureSpec(mH + outH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mH + outH, MeasureSpec.EXACTLY));

		mHomeTab.setPadding(outH, outH, outH, outH);

		// Integer division can leave up to 3 px unused at the right end.
		int itemWidth = (widthSize - mHomeTab.getMeasuredWidth()) / 4;

		measureChild_(mGameTab, itemWidth, heightSize);
		measureChild_(mStrategyTab, itemWidth, heightSize);
		measureChild_(mGiftTab, itemWidth, heightSize);
		measureChild_(mSetTab, itemWidth, heightSize);

		setMeasuredDimension(widthSize, mHomeTab.getMeasuredHeight());

	}

	protected void measureChild_(View child, int itemWidth, int parentHeight) {

		child.measure(MeasureSpec.makeMeasureSpec(itemWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				parentHeight, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right in their order in the inflated layout, starting at x =
		// 0 inside this view; the l argument is not used.
		int l_ = 0;
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			l_ = layoutChild(child, l_, i);

		}
	}

	int layoutChild(View child, int l, int position) {

		// Each child is bottom-aligned, so the taller home tab extends above the others by outH.
		int t = getMeasuredHeight() - child.getMeasuredHeight();
		int r = l + child.getMeasuredWidth();
		int b = t + child.getMeasuredHeight();

		child.layout(l, t, r, b);
		return r;
	}

	@Override
	public void draw(Canvas canvas) {

		// Takes the background out of normal View drawing and limits it to the bottom mH strip,
		// which keeps the area where home overhangs transparent. Bounds follow the current size on
		// every draw.
		Drawable dw = getBackground();
		if (dw != null) {
			mBg = dw;
			setBackgroundDrawable(null);
		}
		if (mBg != null) {
			mBg.setBounds(0, getMeasuredHeight() - getContentHeight(),
					getMeasuredWidth(), getMeasuredHeight());
		}
		super.draw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (mBg != null) {
			// The background is drawn before the children so the tabs paint over it; draw() has
			// already set its bounds to the bottom strip.
			mBg.draw(canvas);
		}

		super.dispatchDraw(canvas);
	}

	void init() {

		LayoutInflater.from(getContext()).inflate(R.layout.bottombar, this);

		mGameTab = (RadioButton) findViewById(R.id.game);
		mStrategyTab = (RadioButton) findViewById(R.id.strategy);
		mHomeTab = (RadioButton) findViewById(R.id.home);
		mGiftTab = (RadioButton) findViewById(R.id.gift);
		mSetTab = (RadioButton) findViewById(R.id.set);

		super.setOnCheckedChangeListener(this);

	}

	private void invokeOnTabChanged(int position) {

		if (mOnTabChangedListener != null) {
			mOnTabChangedListener.onTabChanged(position);
		}
	}

	// 设置底部可以切换TAB
	public void setOnTabChangedListener(
			OnTabChangedListener onTabChangedListener) {
		mOnTabChangedListener = onTabChangedListener;

	}

	public interface ContentHeightChangedListener {
		public abstract void onContentHeightChanged(int height);
	}

	public interface OnTabChangedListener {
		public abstract void onTabChanged(int position);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Positions follow this switch, not child order; an unknown id calls no tab listener but
		// is still forwarded below.
		switch (checkedId) {
		case R.id.game:
			invokeOnTabChanged(0);
			break;
		case R.id.strategy:
			invokeOnTabChanged(1);
			break;
		case R.id.home:
			invokeOnTabChanged(2);
			break;
		case R.id.gift:
			invokeOnTabChanged(3);
			break;
		case R.id.set:
			invokeOnTabChanged(4);
			break;
		}

		// The bar itself is passed as the group argument.
		if (mOnCheckedChangeListener != null)
			mOnCheckedChangeListener.onCheckedChanged(this, checkedId);

	}

}
