/*
 * Base activity that hands every setContentView to a lazily made TopBar, reports pause and resume
 * to MobclickAgent and dismisses sharing on pause. On each resume it clears expired API cache
 * files on a new thread. Top bar item 1 logs the title and finishes, unless a subclass claims it
 * in onTopBarItemSelected.
 */
package com.meldarex.androidapp.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.meldarex.androidapp.utils.SavePv;
import com.meldarex.androidapp.utils.ShareUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class TopBarFragmentActivity extends FragmentActivity implements
		TopBar.OnItemSelectedListener {
	TopBar mTopBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	public TopBar getTopBar() {
		if (mTopBar == null) {
			mTopBar = new TopBarImpl(this);
			mTopBar.setonTopBarItemSelectedListener(this);
		}
		return mTopBar;
	}

	@Override
	public void setContentView(int layoutResId) {
		getTopBar().setContentView(layoutResId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
        ShareUtils.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		new Thread(){
			public void run() {
				// The 0 given here has no effect on clearing, since clearExpires reads each
				// lifetime from the directory names.
				new JoyMeRequest.Cache(0).clearExpires();
			}
		}.start();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getTopBar().setContentView(view, params);
	}

	@Override
	public void setContentView(View view) {
		getTopBar().setContentView(view);
	}

	@Override
	public final void onItemSelected(int featureId) {
		// A subclass that returns true takes the event, and this switch is skipped.
		if (!onTopBarItemSelected(featureId)) {

			switch (featureId) {
			case 1:
                String title = getTopBar().getTitle().toString();
                SavePv.getInstance(this).setParam(title, "顶部导航返回", 2, 1);
                finish();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 自定义TopBar事件
	 */
	public boolean onTopBarItemSelected(int topBarItemId) {
		return false;
	}
}
