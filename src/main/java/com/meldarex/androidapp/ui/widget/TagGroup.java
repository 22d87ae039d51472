/*
 * Fills a fixed row of tag views, inflated from R.layout.tags, with the names of TagInfo entries,
 * hides those that do not fit the width and reports taps with the tapped TagInfo. setTags filters
 * the list through a TagFilter, writes each kept tag into the child at the same index and stores
 * the TagInfo as that child's tag. onMeasure then hides tags that overflow. Tags beyond the number
 * of inflated children are never shown.
 */
package com.meldarex.androidapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.bean.TagInfo;
import com.meldarex.androidapp.utils.TextUtils;
import com.meldarex.androidapp.utils.ViewUtils;

import java.util.List;

public class TagGroup extends LinearLayout implements View.OnClickListener{
	
	private static TagFilter mDefaultFilter = null;
	
	private int maxSize = 3;
	
	private List<TagInfo> tagInfos;
	
	private int margin = 0;
	
	private TagFilter mTagFilter;
	
	private OnTagClickListener mOnTagClickListener;
	
	static {
		// Filters out missing/empty tags and iOS-related tags
		mDefaultFilter = new TagFilter() {

			@Override
			public boolean reject(TagInfo info) {
				if (info != null) {
					String tag = info.getTname();

					if (!TextUtils.isEmpty(tag)) {
						// Lowercasing makes the match ignore case, so "iPhone" and "IPAD" are both
						// rejected.
						tag = tag.toLowerCase();

						if (tag.contains("ios") || tag.contains("ipad")
								|| tag.contains("ipa") || tag.contains("itouch")
								|| tag.contains("iphone")) {
							return true;
						}

						return false;
					}
				}

				return true;
			}
		};
	}

	public TagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public TagGroup(Context context) {
		super(context);
		
		init();
	}

	public TagGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	public void setTagFilter(TagFilter tagFilter) {
		// Null is ignored, so the filter already in use stays.
		if (tagFilter != null) {
			mTagFilter = tagFilter;
		}
	}
	
	void init() {
		setOrientation(HORIZONTAL);
		// The inflated children are the tag slots; their count caps how many tags can show, and
		// each one sends its clicks to onClick.
		LayoutInflater.from(getContext()).inflate(R.layout.tags, this);
		
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		int count = getChildCount();

		int measuredH = 0;
		int measuredW = 0;

		// Tags that no longer fit into the width are hidden
		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			// Once the running width has passed w, every later child is hidden without being
			// measured.
			if (measuredW > w) {
				ViewUtils.setGone(child, true);
			} else {
				// A tag hidden by a narrower pass is shown again; children past the tags stay hidden.
				ViewUtils.setGone(child, tagInfos == null || i >= tagInfos.size());
				child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));

				measuredH = Math.max(measuredH, child.getMeasuredHeight());
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child
						.getLayoutParams();
				
				// Worked example: w = 300 and three tags each 120 px wide with margins give 120,
				// 240 and then 360 > 300, so the third tag is hidden.
				measuredW = measuredW + child.getMeasuredWidth()
						+ params.leftMargin + params.rightMargin;

				if (measuredW > w) {
					ViewUtils.setGone(child, true);
				}
			}
		}

		// Width is the spec size in every mode; height is the tallest measured child.
		setMeasuredDimension(w, measuredH);
	}
	
	public void setTags(List<TagInfo> tags) {
		tagInfos = tags;
		
		for (int i = 0; i < getChildCount(); i++) {
			// Every slot is hidden first, so a shorter list leaves no names from an earlier call
			// showing.
			ViewUtils.setGone(getChildAt(i), true);
		}
		
		if (tagInfos == null || tagInfos.size() == 0) {
			return;
		}
		
		for (int i = 0; i < tagInfos.size(); i++) {
			if (i >= this.getChildCount()) {
				// When the slots run out, the remaining tags stay in the list unfiltered.
				return;
			}
			
			TagInfo tag = tagInfos.get(i);
			
			if (mTagFilter == null ) {
				// The default filter is put in place here when none was set.
				mTagFilter = mDefaultFilter;
			}
			
			if (mTagFilter.reject(tag)) {
				// Rejected tags are removed from the caller's list, and i steps back so the next
				// tag lands in the same slot; this keeps tagInfos indexes aligned with the
				// children, which onMeasure relies on.
				tagInfos.remove(tag);
				i--;
			} else {
				((TextView)getChildAt(i)).setText(tag.getTname());
				getChildAt(i).setTag(tag);
				
				ViewUtils.setGone(getChildAt(i), false);
			}
		}
		
		requestLayout();
	}
	
	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		mOnTagClickListener = onTagClickListener;
	}

	@Override
	public void onClick(View v) {
		if (mOnTagClickListener != null) {
			TagInfo info = null;
			
			try {
				// A tag that is not a TagInfo makes the cast throw; the exception is swallowed,
				// and that tap, like one on a child with no tag, is ignored.
				info = (TagInfo)(v.getTag());
			} catch (Exception e) {
				
			}
			
			if (info != null) {
				mOnTagClickListener.onTagClick(info);
			}
		}
	}
	
	public interface OnTagClickListener {
		void onTagClick(TagInfo tagInfo);
	}
	
	public interface TagFilter {
		boolean reject(TagInfo tagInfo);
	}
}
