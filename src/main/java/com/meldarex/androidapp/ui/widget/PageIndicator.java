package com.meldarex.androidapp.ui.widget;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Implementations receive page events themselves, since this interface extends
     * OnPageChangeListener. setOnPageChangeListener registers another listener for those events.
     */
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);
    
    void setViewPager(ViewPager view, String[] title);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     * 
     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
     */
    void setCurrentItem(int item);

    /**
     * 注册
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 更新界面
     * <p>Notify the indicator that the fragment list has changed.</p>
     */
    void notifyDataSetChanged();
}
