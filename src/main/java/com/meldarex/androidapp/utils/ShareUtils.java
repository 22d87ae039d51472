package com.meldarex.androidapp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoymeApp;

/**
 * The Class ShareUtils
 *
 */
public class ShareUtils implements View.OnClickListener {
	
	/**
	 * Supplies the share fields. onClick reads them when a button is pressed, not when the popup
	 * opens.
	 */
	public static interface ShareContentProvider {
		String getShareTitle();
		
		String getShareContent();
		
		String getSpecName();
		
		String getSharePic();
		
		String getWeiXinTitle();
		
		String getWiXinContent();
		
		String getShareUrl();
	}
	
	/**
	 * Minimum value returned by getWXAppSupportAPI at which the WeChat button is enabled.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001; //微信分享到朋友圈的版本号（支持功能）
	
	/**
	 * Static, so one popup and one view holder are shared by every ShareUtils instance. They are
	 * built with the Activity passed to share and let go by dismiss, which each sharing screen
	 * calls when it pauses, so the next share builds them for its own screen.
	 */
	private static PopupWindow mPopupWindow;
	private static ViewHolder mViewHolder;
	private ShareContentProvider mShareContentProvider;
	private Activity mActivity;
	
	/**
	 * dismiss
	 */
	public static void dismiss() {
		// Hides the popup if it is showing, and lets go of it and of the screen it was built for.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mPopupWindow = null;
		mViewHolder = null;
	}
	
	boolean supportWX() {
		int wxSdkVersion = JoymeApp.weixin_api.getWXAppSupportAPI();
		if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * share
	 * @param activity
	 * @param shareContentProvider
	 */
	public void share(Activity activity, ShareContentProvider shareContentProvider) {
		share(activity, shareContentProvider, false);
	}
	
	/**
	 * share
	 * @param activity
	 * @param shareContentProvider
	 * @param toWEIXIN
	 */
	public void share(Activity activity, ShareContentProvider shareContentProvider, boolean toWEIXIN) {
		// onClick reads these fields, so the most recent share call decides what gets shared.
		mShareContentProvider = shareContentProvider;
		mActivity = activity;
		if (mPopupWindow == null) {
			mViewHolder = new ViewHolder(activity, R.layout.article_page_share);
			mPopupWindow = new PopupWindow(mViewHolder.parent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setOutsideTouchable(true);
			// PopupWindow needs a background drawable for outside touches to dismiss it.
			mPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.transparent));
			mPopupWindow.setAnimationStyle(R.style.share_anim);
		}
		// Listeners are set again on every call because the holder is shared and this call may
		// come from a different ShareUtils instance.
		mViewHolder.share_qq.setOnClickListener(this);
		mViewHolder.share_sina.setOnClickListener(this);
		mViewHolder.share_cancel.setOnClickListener(this);
		
		if (toWEIXIN) {
			ViewUtils.setGone(mViewHolder.share_weixin, false);
			// The WeChat listener is attached only when supportWX passes. Otherwise the button is
			// disabled.
			if (supportWX()) {
				mViewHolder.share_weixin.setOnClickListener(this);
				mViewHolder.share_weixin.setEnabled(true);
				
			}else{
				mViewHolder.share_weixin.setEnabled(false);
			}
		} else {
			ViewUtils.setGone(mViewHolder.share_weixin, true);
		}
		
		
		// Anchored to the window's root view, at the bottom edge and full width.
		mPopupWindow.showAtLocation(activity.getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
	}
	
	class ViewHolder extends View_Finder {
		View share_qq, share_sina, share_cancel, share_weixin;
		
		public ViewHolder(Context context, int layout_id) {
			super(context, layout_id);
		}
	}

	@Override
	public void onClick(View v) {
        // With no provider, any button only closes the popup.
        if(mShareContentProvider==null)
        {
            mPopupWindow.dismiss();
        }else{
        	String url = mShareContentProvider.getShareUrl();
        	// Links are rewritten only when non-empty. replaceAll treats its first argument as a
        	// regex, so each '.' there matches any character.
        	if(!TextUtils.isEmpty(url))
        	{
        		// mobile and app wiki links are shared as the plain wiki address
        		if(url.contains("http://www.appwiki.example/mwiki/"))
        		{
        			url = url.replaceAll("http://www.appwiki.example/mwiki/", "http://www.appwiki.example/wiki/");
        		}else if(url.contains("http://www.appwiki.example/appwiki/")){
        			url = url.replaceAll("http://www.appwiki.example/appwiki/", "http://www.appwiki.example/wiki/");
        		}
        	}
        	
        	
            // share_cancel has no case here. It only reaches the dismiss below.
            switch (v.getId()) {
                case R.id.share_qq:
                    WeiBoHelper.shareToTencent(mActivity, mShareContentProvider.getShareTitle(), url, mShareContentProvider.getSharePic(),mShareContentProvider.getShareContent(),mShareContentProvider.getSpecName());
                    break;
                case R.id.share_sina:
                    WeiBoHelper.shareToSina(mActivity, mShareContentProvider.getShareTitle(), url,mShareContentProvider.getSharePic(), mShareContentProvider.getShareContent(),mShareContentProvider.getSpecName());
                    break;    
                case R.id.share_weixin:
                	 WeiBoHelper.shareToWeiXin(mActivity, mShareContentProvider.getWeiXinTitle(), url, mShareContentProvider.getSharePic(),mShareContentProvider.getWiXinContent());
                	break;
            }
            // The popup closes after every share button.
            mPopupWindow.dismiss();
        }
	}
}
