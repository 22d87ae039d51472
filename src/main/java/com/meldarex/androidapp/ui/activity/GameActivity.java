/*
 * Hosts two swipeable pages, latest games first and special games second, under a Tab strip that
 * drives the ViewPager and passes page changes back here. Selecting a page sets the window title
 * to match its tab label. Each resume reports to the analytics agent and may jump to a tab
 * requested elsewhere.
 */
package com.meldarex.androidapp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.ui.fragment.LatestGameFragment;
import com.meldarex.androidapp.ui.fragment.SpecialGameFragment;
import com.meldarex.androidapp.ui.widget.Tab;
import com.umeng.analytics.MobclickAgent;

public class GameActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	Tab mTab;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_tab);
		mTab = (Tab) findViewById(R.id.tab);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Pages are created by index, with index 0 giving the latest-games fragment and any other
		// index the special-games one.
		FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
				return i == 0 ? new LatestGameFragment() : new SpecialGameFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		};
		mViewPager.setAdapter(pagerAdapter);
		mTab.setViewPager(mViewPager,  new String[]{"最新","专题"});
		mTab.setOnPageChangeListener(this);
		setTitle("最新");
	}

	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A pending HomeActivity.checkId selects the tab given by its second element and is then
        // cleared, so the jump happens only once.
        if(HomeActivity.checkId != null){
        	mTab.setCurrentItem(HomeActivity.checkId[1]);
        	HomeActivity.checkId = null;
        }
    }
	
	@Override  
    public void onPause() {  
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the window title in step with the tab labels set in onCreate.
		if(position == 0)
			setTitle("最新");
		else
			setTitle("专题");
			
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
}
