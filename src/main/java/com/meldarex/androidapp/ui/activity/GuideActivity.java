/*
 * Shows two guide lists in a ViewPager under a Tab strip: RecomGuideFragment on page 0 and
 * SeenGuideFragment on page 1. The activity is the click listener for both fragments. Either kind
 * of click passes the item to insertSeenGuideHostry and then opens it through UIUtils.SetUp using
 * the item's type, link and title.
 */
package com.meldarex.androidapp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.item.GuideRecomItem;
import com.meldarex.androidapp.bean.item.GuideSeenItem;
import com.meldarex.androidapp.ui.fragment.RecomGuideFragment;
import com.meldarex.androidapp.ui.fragment.SeenGuideFragment;
import com.meldarex.androidapp.ui.widget.Tab;
import com.meldarex.androidapp.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends FragmentActivity implements
		RecomGuideFragment.OnGuideItemClickListener,
		SeenGuideFragment.OnSeenGuideItemClickListener {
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
				 Fragment fragment;
				if (i == 0) {
					fragment = new RecomGuideFragment();
				} else {
					fragment = new SeenGuideFragment();
				}

				return fragment;
			}

			public int getCount() {
				return 2;
			}
		});
		// The label order must match getItem's indices, with the recommended page first.
		tab.setViewPager(viewPager, new String[] { "推荐", "我看过的" });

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

	@Override
	public void onItemClick(GuideRecomItem item) {

		// A null item is ignored, so nothing is recorded and nothing opens.
		if (item != null) {
			JoymeApp.getContext().insertSeenGuideHostry(item);
			UIUtils.SetUp(false, item.getType(), this, item.getLink(),
					item.getTitle());
		}
	}

	@Override
	public void onItemClick(GuideSeenItem item) {
		if (item != null) {
			// A guide from the seen list gets the current time in milliseconds through setData
			// before it is inserted again.
			item.setData(System.currentTimeMillis());
			JoymeApp.getContext().insertSeenGuideHostry(item);
			UIUtils.SetUp(false, item.getType(), this, item.getLink(),
					item.getTitle());
		}
	}
}
