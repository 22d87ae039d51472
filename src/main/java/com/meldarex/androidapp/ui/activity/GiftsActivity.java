/*
 * Shows two gift pages in a ViewPager under a Tab strip: GiftHandselFragment on page 0 and
 * GiftOwnedfFragment on page 1. The window title follows the selected page. MobclickAgent is told
 * when the activity resumes and pauses.
 */
package com.meldarex.androidapp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.ui.fragment.GiftHandselFragment;
import com.meldarex.androidapp.ui.fragment.GiftOwnedfFragment;
import com.meldarex.androidapp.ui.widget.Tab;
import com.umeng.analytics.MobclickAgent;

public class GiftsActivity extends FragmentActivity {

	/**
	 * Kept as a field so onResume can re-layout the strip each time the activity returns to the
	 * foreground.
	 */
	Tab tab = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_tab);

		tab = (Tab) findViewById(R.id.tab);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			public Fragment getItem(int i) {
				Fragment fragment = null;
				if (i == 0) {
					fragment = new GiftHandselFragment();
				} else {
					fragment = new GiftOwnedfFragment();
				}

				return fragment;
			}

			public int getCount() {
				return 2;
			}
		});
		// The label order must match getItem: index 0 is the first label and index 1 the second.
		tab.setViewPager(viewPager, new String[] { "礼包放送", "我的礼包" });
		// The title names the page shown, not the last one the pager created (it creates the next
		// page ahead).
		tab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				setTitle(i == 0 ? "礼包放送" : "我的礼包");
			}
		});
		// The initial title has to be set here because the pager does not fire onPageSelected for
		// the page it opens on.
		setTitle("礼包放送");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		tab.requestLayout();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
