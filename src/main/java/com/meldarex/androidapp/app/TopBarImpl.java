/*
 * Puts a top bar above an activity's content by swapping the window's android.R.id.content
 * container for the base_screen layout and moving that id onto its screen_content frame. The frame
 * and bar are built lazily: each bar call goes through getTopbarView, which runs initTopBarView on
 * first use, and that builds the frame if setContentView has not already done so. Most TopBar
 * methods simply forward to the TopBarView, while the title setters also update the activity's own
 * title. Bar events return through OnActionListener and reach the inherited item-selected listener
 * as codes 1, 2 and 3.
 */
package com.meldarex.androidapp.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.utils.StringUtils;

public class TopBarImpl extends TopBar implements TopBarView.OnActionListener {

    private Activity mActivity;
    /**
     * Holds the window's android.R.id.content container, not the whole decor view; its id is
     * cleared once base_screen is placed inside it.
     */
    private ViewGroup mDecorView;
    /**
     * The screen_content frame inside base_screen; it is null until initContentFrame runs, and
     * that null check decides between first-time setup and clearing old content.
     */
    private ViewGroup mContentFrame;

    /**
     * Read from base_screen's top_bar on first use and reused afterwards.
     */
    private TopBarView mTopBarView;

    /**
     * Only stores the activity; no view is built until a bar method or setContentView is first
     * called.
     */
    TopBarImpl(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setTitle(int resId) {
        getTopbarView().setTitle(resId);
        // Keeps the activity's own title in step with the bar when an activity is present.
        if (mActivity != null) {
            mActivity.setTitle(resId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null or empty titles fall back to this fixed default, so setTitle("") shows the default
        // on both bar and activity, while setTitle("Home") shows Home.
        String strTitle = "示例";
        if (title == null || StringUtils.isEmpty(title.toString())) {
        } else {
            strTitle = title.toString();
        }
        getTopbarView().setTitle(strTitle);
        if (mActivity != null) {
            mActivity.setTitle(strTitle);
        }
    }

    @Override
    public CharSequence getTitle() {
        // Reads the bar's title, so even this getter triggers the lazy frame and bar setup.
        return getTopbarView().getTitle();
    }


    @Override
    public void setTitleColor(int color) {
        getTopbarView().setTitleColor(color);
    }

    @Override
    public void setSubTitle(int resid) {
        getTopbarView().setSubTitle(resid);
    }

    @Override
    public void setSubTitle(CharSequence subtitle) {
        getTopbarView().setSubTitle(subtitle);
    }

    @Override
    public void showTitle(boolean show) {
        getTopbarView().showTitle(show);
    }

    @Override
    public void showSubTitle(boolean show) {
        getTopbarView().showSubTitle(show);
    }

    @Override
    public void showBack(boolean show) {
        getTopbarView().showBack(show);
    }

    @Override
    public void showAction(boolean show) {
        getTopbarView().showAction(show);
    }

    @Override
    public void setCustomView(View view) {
        getTopbarView().setCustomView(view);
    }

    @Override
    public void setCustomView(int layoutId) {
        getTopbarView().setCustomView(layoutId);
    }

    @Override
    public void setCustomView(View view, ViewGroup.LayoutParams layoutParams) {
        getTopbarView().setCustomView(view, layoutParams);
    }

    @Override
    public void addView(View view, RelativeLayout.LayoutParams layoutParams) {
        getTopbarView().addView(view, layoutParams);
    }

    @Override
    public void removeCustomViews() {
        getTopbarView().removeCustomViews();
    }

    @Override
    public void hide() {
        getTopbarView().hide();
    }

    @Override
    public void show() {
        getTopbarView().show();
    }

    private TopBarView getTopbarView() {
        // The first bar call builds the frame and the bar; later calls return the same view.
        if (mTopBarView == null)
            initTopBarView();
        return mTopBarView;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The first call builds base_screen; later calls clear the frame so a new layout replaces
        // the old one instead of stacking on it.
        if (mContentFrame == null) {
            initContentFrame();
        } else {
            mContentFrame.removeAllViews();
        }
        // Inflating with attachToRoot true adds the layout straight into the frame.
        mActivity.getLayoutInflater().inflate(layoutResID, mContentFrame, true);

        // Tells the window callback that the content changed, as a normal Activity.setContentView
        // would, so onContentChanged still fires.
        @SuppressWarnings("deprecation")
        Window.Callback cb = mActivity.getWindow().getCallback();
        if (null != cb)
            cb.onContentChanged();

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mContentFrame == null) {
            initContentFrame();
        } else {
            mContentFrame.removeAllViews();
        }
        // Same flow as the layout version, except the given view is added with the given params.
        mContentFrame.addView(view, params);
        @SuppressWarnings("deprecation")
        Window.Callback cb = mActivity.getWindow().getCallback();
        if (null != cb) {
            cb.onContentChanged();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        getTopbarView().setBackgroundColor(color);
    }

    @Override
    public void setBackground(Drawable background) {
        getTopbarView().setBackground(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        getTopbarView().setBackgroundResource(resid);
    }

    @Override
    public void setActionImageResource(int resId) {
        getTopbarView().setActionImageResource(resId);
    }

    @Override
    public void setActionImageDrawable(Drawable drawable) {
        getTopbarView().setActionImageDrawable(drawable);
    }

    @Override
    public void setBackImageResource(int resId) {
        getTopbarView().setBackImageResource(resId);
    }

    @Override
    public void setBackImageDrawable(Drawable drawable) {
        getTopbarView().setBackImageDrawable(drawable);
    }

    /**
     * 初始化内容
     */
    private void initContentFrame() {
        // Looks up the window's content container and discards whatever it held.
        mDecorView = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        mDecorView.removeAllViews();
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Inflated with no parent and then added, so base_screen becomes the container's only
        // child.
        View screenLayout = inflater.inflate(R.layout.base_screen, null);
        mDecorView.addView(screenLayout);
        // Moves the content id from the outer container to screen_content. Clearing it first
        // leaves a single view with that id, so later findViewById(android.R.id.content) lookups
        // reach the inner frame.
        mDecorView.setId(View.NO_ID);
        mContentFrame = (ViewGroup) screenLayout.findViewById(R.id.screen_content);
        mContentFrame.setId(android.R.id.content);
    }

    /**
     * 初始化顶部浮层
     */
    void initTopBarView() {
        // base_screen must exist first, because top_bar lives inside it.
        if (mContentFrame == null) {
            initContentFrame();
        }

        mTopBarView = (TopBarView) mDecorView.findViewById(R.id.top_bar);
        // Copies the activity's current title and registers this object so back, action and click
        // reach the callbacks below.
        mTopBarView.setTitle(mActivity.getTitle());
        mTopBarView.setOnActionListener(this);

    }

    @Override
    public void onBack() {
        // Forwards a back press to the listener inherited from TopBar as code 1; action sends 2
        // and click sends 3, and nothing happens when no listener is set.
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(1);
        }
    }

    @Override
    public void onAction() {
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(2);
        }
    }

    @Override
    public void onClick() {
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(3);
        }
    }

}
