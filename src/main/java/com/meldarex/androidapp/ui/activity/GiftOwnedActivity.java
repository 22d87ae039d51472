/*
 * Shows a gift the user has already claimed, together with the codes they got for it. SetUp passes
 * uno, aid and gid as extras. onCreate loads the detail at once when uno is present; otherwise it
 * fetches a uno, and mHandler starts the load when the answer arrives. Every outcome of the single
 * reused request ends in showData, which fills the header, the owned code list, the description,
 * an optional wiki button and the footer. The code buttons do nothing here; only recommended items
 * navigate away.
 */
package com.meldarex.androidapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.GiftOwnedDetailInfo;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.item.GiftHandselItem;
import com.meldarex.androidapp.utils.Constants;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.UIUtils;

import java.util.HashMap;
import com.meldarex.androidapp.utils.UrlUtils;

/**
 * 已经领取的礼包
 */

public class GiftOwnedActivity extends GiftBaseActivity {
    /**
     * Comes from the "uno" extra, or from JoymeApp after a fetch, and is sent with the detail
     * request.
     */
    private String uno;

    private String mAid;

    /**
     * Kept as the text it arrived as and passed straight into the request parameters.
     */
    private String mGid;

    private JoyMeRequest<GiftOwnedDetailInfo> mOwnedRequest;

    /**
     * Wiki button last added to the top bar, removed before a reload adds another.
     */
    private ImageView mAreaView;

    /**
     * Starts the load on either success or failure of the uno fetch. There is only one attempt
     * here, so the load may go out with an empty uno.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.UNO_REQUEST:
                    switch (msg.arg1) {
                        case Constants.UNO_OK:
                        case Constants.UNO_FAIL:
                            uno = JoymeApp.getContext().getUno();
                            removeError();
                            loadOwnedDetail(true).get(GiftOwnedDetailInfo.class,
                                    UrlUtils.GIFT_OWNED_DETAIL_URL);
                            break;
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public static void SetUp(Activity context, String uno, String aid, String gid) {
        Intent intent = new Intent();
        intent.setClass(context, GiftOwnedActivity.class);
        intent.putExtra("uno", uno);
        intent.putExtra("aid", aid);
        intent.putExtra("gid", gid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showOptionRoot(OWNED_ROOT);
        Intent it = getIntent();
        mGid = it.getStringExtra("gid");
        mAid = it.getStringExtra("aid");
        uno = it.getStringExtra("uno");
        // Without a uno the loading page is shown and the detail load waits for mHandler.
        if (StringUtils.isEmpty(uno)) {
            showError();
            mFailPage.setLoading();
            JoymeApp.getContext().getUnoRequest(mHandler);
        } else {
            loadOwnedDetail(true).get(GiftOwnedDetailInfo.class,
                    UrlUtils.GIFT_OWNED_DETAIL_URL);
        }
    }

    /**
     * The code buttons have no action on this screen.
     */
    @Override
    void onClick(int viewId) {

    }

    /**
     * Opens the chosen gift's detail screen and closes this one; a null item does nothing.
     */
    @Override
    void onItemClick(GiftHandselItem gift) {
        if (gift != null) {
            UIUtils.SetUp(false, UIUtils.TYPE_GIFT_DETAIL, this, String.valueOf(gift.getGid()));
            finish();
        }
    }

    @Override
    public void onRefresh() {
        loadOwnedDetail(true).get(GiftOwnedDetailInfo.class,
                UrlUtils.GIFT_OWNED_DETAIL_URL);
    }

    /**
     * Shows the loading page, builds the request once, and each time sets uno, aid, gid and a
     * fresh timestamp with its sign; refresh true skips the cache.
     */
    private JoyMeRequest<GiftOwnedDetailInfo> loadOwnedDetail(boolean refresh) {
        showError();
        mFailPage.setLoading();
        if (mOwnedRequest == null) {
            mOwnedRequest = new JoyMeRequest<GiftOwnedDetailInfo>() {

                @Override
                public void onResponse(GiftOwnedDetailInfo ownedDetailInfo, String msg,
                                       int rs, PageInfo pageInfo) {
                    showData(ownedDetailInfo, rs);
                }

                @Override
                public void onError(VolleyError error, GiftOwnedDetailInfo ownedDetailInfo,
                                    String msg, int rs, PageInfo pageInfo) {
                    showData(ownedDetailInfo, rs);
                }

                @Override
                public void onTimeout(GiftOwnedDetailInfo ownedDetailInfo, String msg,
                                      int rs, PageInfo pageInfo) {
                    showData(ownedDetailInfo, rs);
                }

                @Override
                public void onServerError(GiftOwnedDetailInfo ownedDetailInfo, String msg,
                                          int rs, PageInfo pageInfo) {
                    showData(ownedDetailInfo, rs);
                }

                @Override
                public void onNetworkError(GiftOwnedDetailInfo ownedDetailInfo, String msg,
                                           int rs, PageInfo pageInfo) {
                    showData(ownedDetailInfo, rs);
                }

            };
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uno", uno);
        map.put("aid", mAid);
        map.put("gid", mGid);
        map.put("timestamp", timestamp);
        map.put("sign", JoymeApp.getContext().getSign(timestamp));

        mOwnedRequest.setParams(map);
        mOwnedRequest.fromCache(!refresh);
        return mOwnedRequest;
    }

    private void showData(GiftOwnedDetailInfo ownedDetailInfo, int rs) {
        // A missing body or missing gift detail leaves the error page that loadOwnedDetail put up.
        if (ownedDetailInfo == null || ownedDetailInfo.getGiftdetail() == null) {
            showError();
        } else {
            removeError();
            GiftOwnedDetailInfo.GiftDetail giftdetail = ownedDetailInfo.getGiftdetail();
            setHeadTitle(giftdetail.getTitle());
            setHeadValid(vaild(giftdetail.getEndTime()));
            setHeadRemNant(remnent(giftdetail.getCn(), giftdetail.getRn()));
            setHeadIcon(giftdetail.getGipic());
            // The codes the user owns come from the outer value list, not from giftdetail.
            setOwnedData(ownedDetailInfo.getValuelist());
            setDescData(giftdetail.getTextJsonItemsList());

            // Added only when the top bar exists and a wiki URL is present; a reload without one
            // keeps the earlier button.
            if (mTopBar != null && !StringUtils.isEmpty(giftdetail.getWikiUrl())) {
                final String wikiUrl = giftdetail.getWikiUrl();
                final String shortTitle = giftdetail.getTitle();
                ImageView areaView = new ImageView(this);
                areaView.setImageResource(R.drawable.gift_area_selector);
                RelativeLayout.LayoutParams areaPrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                areaPrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                areaPrams.addRule(RelativeLayout.CENTER_VERTICAL);
                areaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.SetUp(false, UIUtils.TYPE_GUIDE_WIKI_INDEX, GiftOwnedActivity.this, wikiUrl, shortTitle);
                    }
                });

                // A reload replaces the wiki button it added before rather than adding another.
                if (mAreaView != null) {
                    ((ViewGroup) mAreaView.getParent()).removeView(mAreaView);
                }
                mAreaView = areaView;
                mTopBar.addView(areaView, areaPrams);

            }

            // true when there is nothing to share or download, i.e. that part of the foot is hidden
            boolean noShare = giftdetail.getShareId() <= 0;
            boolean noDownload = StringUtils.isEmpty(giftdetail.getAndroidUrl());
            hideFoot(noShare && noDownload, noDownload, noShare);
            request(String.valueOf(giftdetail.getShareId()), giftdetail.getAndroidUrl());
        }
    }

}
