/*
 * Error overlay that switches between a loading view and a tap-to-retry view from
 * R.layout.error_page. A tap on the retry view, if a listener is set, shows loading and calls
 * onRefresh. The caller then returns it to the retry state with onRefreshComplete or reset, which
 * do the same thing.
 */
package com.meldarex.androidapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.utils.ViewUtils;

public class ErrorPage extends FrameLayout implements View.OnClickListener {

	View lr_loading = null;
	View lr_refresh = null;
	OnRefreshListener mOnRefreshListener = null;

	public ErrorPage(Context context) {
		super(context);
		init();
	}

	public ErrorPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ErrorPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void onRefreshComplete() {
		ViewUtils.setGone(lr_loading, true);
		ViewUtils.setGone(lr_refresh, false);
	}

	public void setLoading() {
		ViewUtils.setGone(lr_loading, false);
		ViewUtils.setGone(lr_refresh, true);
	}

	public void reset() {
		ViewUtils.setGone(lr_loading, true);
		ViewUtils.setGone(lr_refresh, false);
	}

	void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.error_page, this,
				true);
		lr_loading = findViewById(R.id.lr_loading);
		lr_refresh = findViewById(R.id.lr_refresh);
		// Every constructor runs init, so the click handler is in place before any listener is
		// set; a click with no listener changes nothing.
		lr_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {		
		if (mOnRefreshListener != null) {
			ViewUtils.setGone(lr_loading, false);
			ViewUtils.setGone(lr_refresh, true);
			mOnRefreshListener.onRefresh();
		}		
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}
	public interface OnRefreshListener{		
		void onRefresh();
	}
}
