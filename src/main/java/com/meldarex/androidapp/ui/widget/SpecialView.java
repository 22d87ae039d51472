/*
 * Arranges item tiles in a repeating seven-tile pattern that fills the parent's height, colors
 * each tile by its place in the pattern, and opens the tapped item. setData inflates one tile per
 * NewGameSpecialItem, tags it with its list index and gives it a pressed/normal background.
 * onMeasure sizes each tile from its type (index mod 7) as a share of the available height and
 * shrinks its text when it overflows. onLayout stacks the tiles in rows by the same type, and
 * onClick reads the index tag back, so children and mNewGameSpecialItems must stay in the same
 * order.
 */
package com.meldarex.androidapp.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.bean.item.NewGameSpecialItem;
import com.meldarex.androidapp.utils.UIUtils;
import com.meldarex.androidapp.utils.View_Finder;

import java.util.List;

public class SpecialView extends ViewGroup implements View.OnClickListener {
	private Activity mActivity;

	private List<NewGameSpecialItem> mNewGameSpecialItems;

	/**
	 * Gap in pixels between tiles; onMeasure reserves three of them in each seven-tile group:
	 * after the top tile, after the middle block and after the short row.
	 */
	private int mItemMargin = 0;

	/**
	 * Length of the repeating pattern; it matches the seven entries of colors, colors_active and
	 * drawables, which setData indexes with i % 7.
	 */
	private int mCount = 7;

	/**
	 * Height the tiles are fitted into; onMeasure sets it before measuring children, and
	 * getMeasureHeight returns it as this view's own height.
	 */
	private int mParentMeasuredHeight = 0;

	private String[] colors = { "#3a8cfd", "#8e43fe", "#ff3a56", "#00a2ff",
			"#ff7200", "#8fc31f", "#ffa800" };
	/**
	 * Pressed-state colors, one per type, in the same order as colors.
	 */
	private String[] colors_active = { "#2B67BA", "#6831BA", "#BB2B3F",
			"#0077BB", "#BB5400", "#698F17", "#BB7B00" };

	private StateListDrawable[] drawables = new StateListDrawable[7];
	
	public SpecialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		float default_specialview_item_margin = getResources().getDimension(
				R.dimen.default_specialview_item_margin);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SpecialView, defStyle, 0);
		// itemMargin gives the gap between tiles. When it is absent, the
		// default_specialview_item_margin dimension is used.
		mItemMargin = (int) a.getDimension(R.styleable.SpecialView_itemMargin,
				default_specialview_item_margin);
		// Recycling hands the TypedArray back to the framework, so it must come after the last
		// read.
		a.recycle();
	}

	/**
	 * Delegates to the two-argument constructor, which passes defStyle 0 to the three-argument
	 * one.
	 */
	public SpecialView(Context context) {
		this(context, null);
	}

	public SpecialView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mParentMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Inside a ScrollView_ the incoming spec size is replaced by the height that parent
		// reports through getSpecHeightSize, and the pattern is fitted to that height.
		if (getParent() instanceof ScrollView_) {
			mParentMeasuredHeight = ((ScrollView_) getParent())
					.getSpecHeightSize();
		}

		int padding_left = getPaddingLeft();
		int padding_right = getPaddingRight();

		int padding_top = getPaddingTop();
		int padding_bottom = getPaddingBottom();

		// Worked example: with 1200 px available, a group takes 300 (type 0) + 400 (type 1 beside
		// types 2 and 3) + 200 (types 4 and 5 side by side) + 300 (type 6) = 1200, and the three
		// subtracted margins fill the gaps between those rows.
		int availableHeight = mParentMeasuredHeight - padding_bottom
				- padding_top - mItemMargin * 3;

		for (int i = 0; i < getChildCount(); i++) {
			int w = 0;
			int h = 0;
			int type = i % mCount;

			switch (type) {
			case 0:
			case 6:
				// Types 0 and 6 span the full inner width; every other type takes half of it after
				// one gap, so two fit side by side.
				w = getMeasuredWidth() - padding_left - padding_right;
				h = availableHeight / 4;
				break;
			case 1:
				w = (getMeasuredWidth() - padding_left - padding_right - mItemMargin) / 2;
				h = availableHeight / 3;
				break;
			case 2:
			case 3:
				w = (getMeasuredWidth() - padding_left - padding_right - mItemMargin) / 2;
				// Types 2 and 3 stack beside type 1, so together with the gap between them they
				// match type 1's height of availableHeight / 3.
				h = (availableHeight / 3 - mItemMargin) / 2;
				break;
			case 4:
				w = (int) ((getMeasuredWidth() - padding_left - padding_right - mItemMargin) * 0.5f);
				h = availableHeight / 6;
				break;
			case 5:
				w = (int) ((getMeasuredWidth() - padding_left - padding_right - mItemMargin) * 0.5f);
				h = availableHeight / 6;
				break;
			}

			// This switch tests the absolute index, not the type, so only the children at indices
			// 1 to 5 get 18 sp titles.
			switch (i) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				((TextView) getChildAt(i).findViewById(R.id.title))
						.setTextSize(18);
				break;
			}

			// Passes raw pixel sizes rather than measure specs; the override below builds the
			// specs itself.
			measureChild(getChildAt(i), w, h);
		}

		// Width follows the usual spec rules, while height comes from getMeasureHeight, which
		// ignores the spec.
		setMeasuredDimension(
				getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getMeasureHeight(getSuggestedMinimumWidth(), heightMeasureSpec));
	}

	@Override
	protected void measureChild(View v, int w, int h) {
		// First pass measures the natural height; if it does not fit, the subtitle is hidden
		v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));

		int m_h = v.getMeasuredHeight();

		v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

		// When the exact height is smaller than the natural one, the tile drops its subtitle and
		// uses a 16 sp title.
		if (m_h > v.getMeasuredHeight()) {
			v.findViewById(R.id.subtitle).setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.title)).setTextSize(16);
		}
	}

	public int getMeasureHeight(int size, int measureSpec) {
		int result = size;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// All three MeasureSpec modes are listed, so the result is always mParentMeasuredHeight
		// and size is never returned.
		switch (specMode) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
		case MeasureSpec.UNSPECIFIED:
			result = mParentMeasuredHeight;
			break;
		}
		return result;
	}

	public void setData(List<NewGameSpecialItem> newGameSpecialItems) {
		mNewGameSpecialItems = newGameSpecialItems;

		// Old tiles are dropped first, so a null or empty list leaves the view with no children.
		removeAllViews();

		if (mNewGameSpecialItems != null && mNewGameSpecialItems.size() > 0) {
			for (int i = 0; i < mNewGameSpecialItems.size(); i++) {
				SpecialView.Holder holder = getLayout(i);

				int type = i % 7;

				// onClick uses this index tag to find the item.
				holder.parent.setTag(i);
				// Each tile gets a new drawable built from the cached one's constant state, so
				// every tile holds its own drawable object rather than sharing one with others of
				// its type.
				holder.parent.setBackgroundDrawable(createDrawable(type).getConstantState().newDrawable());
				holder.parent.setOnClickListener(this);
				addView(holder.parent);
			}
		}

		// Another layout pass is requested 300 ms later, whether or not any tiles were added.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				SpecialView.this.requestLayout();
			}
		}, 300);
	}

	/**
	 * Inflates R.layout.specialview_item through Holder and fills its title and subtitle from the
	 * item at position; setData adds holder.parent as the child view.
	 */
	private Holder getLayout(int position) {
		Holder holder = new Holder(getContext(), R.layout.specialview_item);
		NewGameSpecialItem item = mNewGameSpecialItems.get(position);
		holder.title.setText(item.getTitle());
		holder.subtitle.setText(item.getDesc());

		return holder;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();

		int padding_left = getPaddingLeft();
		int currentHeight = getPaddingTop();

		int currentLeft = 0;

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			int type = i % mCount;

			// Tiles of types 2, 3 and 5 keep currentLeft, the right-column x set by the preceding
			// type 1 or 4 tile; all other tiles start at the left padding.
			int child_l = currentLeft;

			switch (type) {
			case 1:
			case 4:
			case 0:
			case 6:
				child_l = padding_left;
				break;
			}

			switch (type) {
			case 1:
			case 4:
				// Only types 1 and 4 open a right column, and they do not advance currentHeight,
				// so the next tile sits beside them at the same top.
				currentLeft = child_l + child.getMeasuredWidth() + mItemMargin;
				break;
			}

			Rect r_child = getChildLayout(child, currentHeight, child_l);

			switch (type) {
			case 0:
			case 6:
			case 2:
			case 3:
			case 5:
				// Trace: type 0 moves the top below itself, type 1 leaves it, types 2 and 3 step
				// down the right column to one gap below type 1, type 4 leaves it, type 5 moves it
				// down, and type 6 moves it below itself, ready for the next group's type 0.
				currentHeight = r_child.bottom + mItemMargin;
				break;
			}

			child.layout(r_child.left, r_child.top, r_child.right,
					r_child.bottom);
		}
	}

	/**
	 * Rectangle of the child's measured size with its top-left corner at (left, top).
	 */
	private Rect getChildLayout(View child, int top, int left) {
		return new Rect(left, top, child.getMeasuredWidth() + left,
				child.getMeasuredHeight() + top);
	}

	class Holder extends View_Finder {
		TextView title;
		TextView subtitle;

		public Holder(Context context, int layout_id) {
			super(context, layout_id);
		}
	}

	/**
	 * The Activity passed to UIUtils.SetUp on a tap; it stays null until this is called.
	 */
	public void setActiivty(Activity actiivty) {
		mActivity = actiivty;
	}

	@Override
	public void onClick(View v) {
		// The tag set in setData is the item's index in mNewGameSpecialItems.
		NewGameSpecialItem newGameSpecialItem = mNewGameSpecialItems.get((Integer) v
				.getTag());

		UIUtils.SetUp(false, newGameSpecialItem.getType(), mActivity,
				newGameSpecialItem.getValue(), newGameSpecialItem.getTitle());
	}
	
	/**
	 * One drawable per type is cached; each tile of that type takes its own copy of it.
	 */
	private Drawable createDrawable(int i) {
		// Types run from 0 to 6, one per color pair.
		if (drawables[i] == null) {
			drawables[i] = new StateListDrawable();
			ColorDrawable colorDrawable = new ColorDrawable(
					Color.parseColor(colors[i]));
			ColorDrawable activeColorDrawable = new ColorDrawable(
					Color.parseColor(colors_active[i]));

			// The pressed state is added before the empty state set because a StateListDrawable
			// uses the first entry that matches, and the empty set matches every state.
			drawables[i].addState(new int[] { android.R.attr.state_pressed },
					activeColorDrawable);
			drawables[i].addState(new int[] {}, colorDrawable);
		}

		return drawables[i];
	}
}
