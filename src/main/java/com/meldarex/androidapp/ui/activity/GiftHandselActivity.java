/*
 * Shows one gift giveaway and lets the user either claim a code or draw from the shared pool of
 * codes, the "tao" code. onCreate reads the "aid" extra and starts the detail request. showData
 * fills the page and stores the gift's mGid, which both code requests send. onClick first makes
 * sure a uno is known: it fetches one through mHandler and replays the click when the answer
 * arrives. It then applies a per-gift cooldown held in the app-wide JoymeApp.mCodeTimeMap. Each
 * request object is built once and reused, with fresh signed parameters set before every get.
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
import com.meldarex.androidapp.bean.GiftCodeTimeInfo;
import com.meldarex.androidapp.bean.GiftGetCodeInfo;
import com.meldarex.androidapp.bean.GiftHandselDetailInfo;
import com.meldarex.androidapp.bean.GiftTaoCodeInfo;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.item.GiftHandselItem;
import com.meldarex.androidapp.utils.Constants;
import com.meldarex.androidapp.utils.SavePv;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.ToastUtil;
import com.meldarex.androidapp.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import com.meldarex.androidapp.utils.UrlUtils;

/**
 * 礼包放送详情页
 */

public class GiftHandselActivity extends GiftBaseActivity {
    /**
     * Minimum gap in milliseconds between two tao-code requests for the same gift; isRightCodeTime
     * measures it from the time setCodeTime saved on the last success.
     */
    public static final int TAO_CODE_OUT_TIME = 15 * 1000;

    /**
     * Same 15-second gap, applied to claiming a code for the same gift.
     */
    public static final int GET_CODE_OUT_TIME = 15 * 1000;

    /**
     * Built on the first loadHandselDetail call and reused; only its parameters change between
     * calls.
     */
    private JoyMeRequest<GiftHandselDetailInfo> mHandselDetailRequest;

    private JoyMeRequest<GiftTaoCodeInfo> mTaoCodeRequest;

    private JoyMeRequest<GiftGetCodeInfo> mGetCodeRequest;

    /**
     * Taken from the "aid" extra and sent to the detail request under the key "gid".
     */
    private String mAid;

    /**
     * Gift id read from the detail response in showData; it is the "gid" of both code requests and
     * the key of the cooldown map, and stays 0 until the detail has loaded.
     */
    private long mGid;

    /**
     * Reread from JoymeApp at every click and when the uno request answers, so the code requests
     * always carry the latest value.
     */
    private String uno;

    /**
     * Number of uno fetches started in a row; with the check "<= 3", counts 0 to 3 each start a
     * fetch, so a fifth consecutive attempt goes on without a uno.
     */
    private int mNOUnoCount = 0;

    /**
     * View id of the click held back while a uno is fetched, so mHandler can replay it.
     */
    private int mCurrClickId;

    /**
     * Seconds of cooldown left, written by isRightCodeTime and shown in the toast; for example
     * 4200 ms elapsed gives (15000 - 4200) / 1000 = 10.
     */
    private long mWaitSeconds;

    /**
     * Wiki button this screen last added to the top bar, kept so the next showData can remove it
     * first.
     */
    private ImageView mAreaView;

    /**
     * Gets the answer to getUnoRequest. Success and failure are handled alike: read uno, drop the
     * loading page and replay the held-back click. The click then checks uno and the counter
     * again, so an empty result starts another fetch until the limit is reached.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.UNO_REQUEST:
                    switch (msg.arg1){
                        case Constants.UNO_FAIL:
                        case Constants.UNO_OK:
                            uno = JoymeApp.getContext().getUno();
                            removeError();
                            onClick(mCurrClickId);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts this screen; the aid string becomes the detail request's "gid" parameter.
     */
    public static void SetUp(Activity context, String aid) {
        Intent intent = new Intent();
        intent.setClass(context, GiftHandselActivity.class);
        intent.putExtra("aid", aid);
        context.startActivity(intent);
    }

    @Override
    void onClick(int viewId) {
        // Read once, so the cooldown check and its wait message use the same moment.
        long currTime = System.currentTimeMillis();

        // Stays true for any other view id, so no toast appears.
        boolean right = true;
        uno = JoymeApp.getContext().getUno();
        // No uno yet: remember the click, show the loading page and ask for a uno; the click
        // resumes from mHandler.
        if (StringUtils.isEmpty(uno)&&mNOUnoCount<=3) {
            mNOUnoCount++;
            mCurrClickId = viewId;
            showError();
            mFailPage.setLoading();
            JoymeApp.getContext().getUnoRequest(mHandler);
            return;
        }
        // A click that gets past the uno check resets the retry budget for the next time uno is
        // missing.
        mNOUnoCount=0;
        switch (viewId) {
            case R.id.gift_handsel_detail_getcode:
                // The request goes out only once the cooldown has passed. The code panel opens
                // before the response arrives, and showGetCode closes it again on failure. The
                // page-view event is recorded either way.
                right = isRightCodeTime(mGid, currTime, GET_CODE);
                if (right) {
                    showCodeRoot(true, GET_CODE);
                    loadGetCode().get(GiftGetCodeInfo.class,
                            UrlUtils.GIFT_GET_CODE_URL);
                }
                SavePv.getInstance(GiftHandselActivity.this).setParam("礼包放送详情页", "礼包领号", 2, 1);
                break;
            case R.id.gift_handsel_detail_taocode:
                // Same flow as claiming a code, but with the tao-code cooldown and request.
                right = isRightCodeTime(mGid, currTime, TAO_CODE);
                if (right) {
                    showCodeRoot(true, TAO_CODE);
                    loadTaoCode().get(GiftTaoCodeInfo.class,
                            UrlUtils.GIFT_TAO_CODE_URL);
                }
                SavePv.getInstance(GiftHandselActivity.this).setParam("礼包放送详情页", "礼包淘号", 2, 1);
                break;
        }

        // Shown only when a cooldown check refused the click.
        if (!right) {
            ToastUtil.show(getApplicationContext(), "距离下次可以领取还有 " + mWaitSeconds + "秒", 1500);
        }

    }

    /**
     * Opens the detail screen of the chosen recommended gift and closes this one; the click event
     * is recorded even for a null item.
     */
    @Override
    void onItemClick(GiftHandselItem gift) {
        SavePv.getInstance(GiftHandselActivity.this).setParam("礼包放送详情页", "其他你感兴趣的礼包列表", 2, 3);
        if (gift != null) {
            UIUtils.SetUp(false, UIUtils.TYPE_GIFT_DETAIL, this, String.valueOf(gift.getGid()));
            finish();
        }
    }

    /**
     * Always passes true, so a pull-to-refresh never reads the cached detail.
     */
    @Override
    public void onRefresh() {
        loadHandselDetail(true).get(GiftHandselDetailInfo.class,
                UrlUtils.GIFT_HANDSEL_DETAIL_URL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the giveaway buttons and keeps the code panel closed until a code request starts.
        showOptionRoot(HANDSEL_ROOT);
        showCodeRoot(false, -1);
        // Must be set before loadHandselDetail, which reads mAid when it builds its parameters.
        mAid = getIntent().getStringExtra("aid");
        loadHandselDetail(true).get(GiftHandselDetailInfo.class,
                UrlUtils.GIFT_HANDSEL_DETAIL_URL);
    }

    /////
    // 加载淘号
    /////

    private JoyMeRequest<GiftTaoCodeInfo> loadTaoCode() {
        // Every outcome, whether success, error, timeout, server or network failure, goes to
        // showTaoCode.
        if (mTaoCodeRequest == null) {
            mTaoCodeRequest = new JoyMeRequest<GiftTaoCodeInfo>() {

                @Override
                public void onResponse(GiftTaoCodeInfo taoCodeInfo, String msg, int rs,
                                       PageInfo pageInfo) {
                    showTaoCode(taoCodeInfo, msg);
                }

                @Override
                public void onError(VolleyError error, GiftTaoCodeInfo taoCodeInfo,
                                    String msg, int rs, PageInfo pageInfo) {
                    showTaoCode(taoCodeInfo, msg);
                }

                @Override
                public void onTimeout(GiftTaoCodeInfo taoCodeInfo, String msg,
                                      int rs, PageInfo pageInfo) {
                    showTaoCode(taoCodeInfo, msg);
                }

                @Override
                public void onServerError(GiftTaoCodeInfo taoCodeInfo, String msg,
                                          int rs, PageInfo pageInfo) {
                    showTaoCode(taoCodeInfo, msg);
                }

                @Override
                public void onNetworkError(GiftTaoCodeInfo taoCodeInfo, String msg,
                                           int rs, PageInfo pageInfo) {
                    showTaoCode(taoCodeInfo, msg);
                }
            };
        }

        // Parameters are rebuilt on every call, so the timestamp, the sign made from it, and the
        // current uno and mGid all match this request.
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uno", uno);
        map.put("gid", String.valueOf(mGid));
        map.put("timestamp", timestamp);
        map.put("sign", JoymeApp.getContext().getSign(timestamp));

        mTaoCodeRequest.setParams(map);
        // Neither stored in nor read from the cache, so every click reaches the server.
        mTaoCodeRequest.cached(false);
        mTaoCodeRequest.fromCache(false);
        return mTaoCodeRequest;
    }

    /**
     * A non-empty code list fills the panel and starts the cooldown. Anything else closes the
     * panel and shows a toast only when the server sent a message.
     */
    private void showTaoCode(GiftTaoCodeInfo taoCodeInfo, String msg) {
        if (taoCodeInfo != null && taoCodeInfo.getValue().size() > 0) {
            setHandselData(taoCodeInfo.getValue(), TAO_CODE);

            // The cooldown starts only after a success, so a failed attempt can be retried at
            // once.
            setCodeTime(mGid, System.currentTimeMillis(), TAO_CODE);
        } else {
            showCodeRoot(false, -1);
            if ("taocode.is.null".equals(msg)) {
                ToastUtil.show(getApplicationContext(), R.string.gift_code_msg_1, 2000);
            } else if (!StringUtils.isEmpty(msg)){
                ToastUtil.show(getApplicationContext(), R.string.gift_code_msg_1, 2000);
            }
        }
    }

    /////
    // 加载领取码
    /////

    private JoyMeRequest<GiftGetCodeInfo> loadGetCode() {
        // Built once; all five callbacks funnel into showGetCode.
        if (mGetCodeRequest == null) {
            mGetCodeRequest = new JoyMeRequest<GiftGetCodeInfo>() {

                @Override
                public void onResponse(GiftGetCodeInfo getCodeInfo, String msg, int rs,
                                       PageInfo pageInfo) {
                    showGetCode(getCodeInfo, msg);
                }

                @Override
                public void onError(VolleyError error, GiftGetCodeInfo getCodeInfo,
                                    String msg, int rs, PageInfo pageInfo) {
                    showGetCode(getCodeInfo, msg);
                }

                @Override
                public void onTimeout(GiftGetCodeInfo getCodeInfo, String msg,
                                      int rs, PageInfo pageInfo) {
                    showGetCode(getCodeInfo, msg);
                }

                @Override
                public void onServerError(GiftGetCodeInfo getCodeInfo, String msg,
                                          int rs, PageInfo pageInfo) {
                    showGetCode(getCodeInfo, msg);
                }

                @Override
                public void onNetworkError(GiftGetCodeInfo getCodeInfo, String msg,
                                           int rs, PageInfo pageInfo) {
                    showGetCode(getCodeInfo, msg);
                }


            };
        }

        // Same fresh, signed parameter set as the tao-code request.
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uno", uno);
        map.put("gid", String.valueOf(mGid));
        map.put("timestamp", timestamp);
        map.put("sign", JoymeApp.getContext().getSign(timestamp));

        mGetCodeRequest.setParams(map);
        // Not cached, for the same reason as the tao code: each claim must hit the server.
        mGetCodeRequest.cached(false);
        mGetCodeRequest.fromCache(false);
        return mGetCodeRequest;
    }

    /**
     * The single claimed code is wrapped in a one-item list so setHandselData takes the same shape
     * as for tao codes. On failure, known server message keys pick the toast, and any other
     * non-empty message gets a generic one.
     */
    private void showGetCode(GiftGetCodeInfo getCodeInfo, String msg) {
        if (getCodeInfo != null && !StringUtils.isEmpty(getCodeInfo.getValue())) {
            ArrayList<String> items = new ArrayList<String>();
            items.add(getCodeInfo.getValue());
            setHandselData(items, GET_CODE);

            setCodeTime(mGid, System.currentTimeMillis(), GET_CODE);
        } else {
            showCodeRoot(false, -1);
            if ("user.gift.getcode.one".equals(msg)) {
                ToastUtil.show(getApplicationContext(), R.string.gift_code_msg_2, 2000);
            } else if ("user.gift.getcode.by.day".equals(msg)) {
                ToastUtil.show(getApplicationContext(), R.string.gift_code_msg_2, 2000);
            } else if ("time.is.out".equals(msg)) {
                // The giveaway has ended, so both code buttons are disabled for the rest of this
                // screen's life.
                ToastUtil.show(getApplicationContext(), R.string.gift_time_out, 2000);
                if (mBtnGetCode!=null) {
                    mBtnGetCode.setEnabled(false);
                }
                if (mBtnTaoCode!=null) {
                    mBtnTaoCode.setEnabled(false);
                }
            } else if (!StringUtils.isEmpty(msg)){
                ToastUtil.show(getApplicationContext(), R.string.gift_code_clear, 2000);
            }
        }
    }

    /////
    // 加载详情数据
    /////

    private JoyMeRequest<GiftHandselDetailInfo> loadHandselDetail(boolean refresh) {
        // The loading page covers the screen until showData either removes it or leaves it as the
        // error page.
        showError();
        mFailPage.setLoading();
        // All callbacks, including failures, hand the possibly null body to showData.
        if (mHandselDetailRequest == null) {
            mHandselDetailRequest = new JoyMeRequest<GiftHandselDetailInfo>() {

                @Override
                public void onResponse(GiftHandselDetailInfo detailInfo, String msg, int rs,
                                       PageInfo pageInfo) {
                    showData(detailInfo);
                }

                @Override
                public void onError(VolleyError error, GiftHandselDetailInfo detailInfo,
                                    String msg, int rs, PageInfo pageInfo) {
                    showData(detailInfo);
                }

                @Override
                public void onTimeout(GiftHandselDetailInfo detailInfo, String msg,
                                      int rs, PageInfo pageInfo) {
                    showData(detailInfo);
                }

                @Override
                public void onServerError(GiftHandselDetailInfo detailInfo, String msg,
                                          int rs, PageInfo pageInfo) {
                    showData(detailInfo);
                }

                @Override
                public void onNetworkError(GiftHandselDetailInfo detailInfo, String msg,
                                           int rs, PageInfo pageInfo) {
                    showData(detailInfo);
                }

            };
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<String, String>();
        // The activity's aid is what this request sends as "gid"; mGid is learned from the
        // response.
        map.put("gid", mAid);
        map.put("timestamp", timestamp);
        map.put("sign", JoymeApp.getContext().getSign(timestamp));

        mHandselDetailRequest.setParams(map);
        // refresh true skips the cache; both callers pass true.
        mHandselDetailRequest.fromCache(!refresh);
        return mHandselDetailRequest;
    }

    /**
     * A null body keeps the error page up. Otherwise the header, description, optional wiki button
     * and footer are filled, and mGid is set for later code requests.
     */
    private void showData(GiftHandselDetailInfo detailInfo) {
        if (detailInfo == null) {
            showError();
        } else {
            removeError();
            setHeadTitle(detailInfo.getTitle());
            setHeadValid(vaild(detailInfo.getEndTime()));
            setHeadRemNant(remnent(detailInfo.getCn(), detailInfo.getRn()));
            setHeadIcon(detailInfo.getGipic());
            setDescData(detailInfo.getDescInfos());

            // The wiki button is added only when the top bar exists and a wiki URL came back; a
            // load without a URL leaves any earlier button in place.
            if (mTopBar != null && !StringUtils.isEmpty(detailInfo.getWikiUrl())) {
                // Copied into finals so the click listener can use them after showData returns.
                final String wikiUrl = detailInfo.getWikiUrl();
                final String shortTitle = detailInfo.getTitle();
                ImageView areaView = new ImageView(this);
                areaView.setImageResource(R.drawable.gift_area_selector);
                RelativeLayout.LayoutParams areaPrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                areaPrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                areaPrams.addRule(RelativeLayout.CENTER_VERTICAL);
                areaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.SetUp(false, UIUtils.TYPE_GUIDE_WIKI_INDEX, GiftHandselActivity.this, wikiUrl, shortTitle);
                    }
                });

                // A reload replaces the wiki button it added before rather than adding another.
                if (mAreaView != null) {
                    ((ViewGroup) mAreaView.getParent()).removeView(mAreaView);
                }
                mAreaView = areaView;
                mTopBar.addView(areaView, areaPrams);

            }

            // From here on, code requests and cooldown keys use this gift id.
            mGid = detailInfo.getGid();

            // true when there is nothing to share or download, i.e. that part of the foot is hidden
            boolean noShare = detailInfo.getShareId() <= 0;
            boolean noDownload = StringUtils.isEmpty(detailInfo.getAndroidUrl());
            // Hides the whole footer when both parts are missing, otherwise each part on its own;
            // for example shareId 0 with a download URL gives hideFoot(false, false, true).
            hideFoot(noShare && noDownload, noDownload, noShare);
            // shareId is passed as text even when it is 0 or below.
            request(String.valueOf(detailInfo.getShareId()), detailInfo.getAndroidUrl());
        }
    }

    /**
     * Saves the success time for one code type in the app-wide map, keyed by the gift id as text.
     * An existing entry is updated so the other type's time is kept. The key comes from a long, so
     * it is never empty. An unknown codeType changes nothing.
     */
    private void setCodeTime(long gid, long currentTime, int codeType) {
        String key = String.valueOf(gid);
        if (!StringUtils.isEmpty(key)) {
            GiftCodeTimeInfo info = JoymeApp.mCodeTimeMap.get(key);
            if (info == null) {
                info = new GiftCodeTimeInfo();
            }
            switch (codeType) {
                case TAO_CODE:
                    info.setKeyGid(key);
                    info.setOldTaoCodeTime(currentTime);
                    JoymeApp.mCodeTimeMap.put(key, info);
                    break;
                case GET_CODE:
                    info.setKeyGid(key);
                    info.setOldGetCodeTime(currentTime);
                    JoymeApp.mCodeTimeMap.put(key, info);
                    break;
            }
        }
    }

    /**
     * Returns true when this gift has no entry or strictly more than 15000 ms have passed; at
     * exactly 15000 ms it returns false with mWaitSeconds 0. The wait is cut down by integer
     * division, so 14500 ms elapsed also shows 0 seconds.
     */
    private boolean isRightCodeTime(long gid, long currentTime, int codeType) {
        String key = String.valueOf(gid);
        boolean right = true;
        switch (codeType) {
            case TAO_CODE:
                GiftCodeTimeInfo taoTimeInfo = JoymeApp.mCodeTimeMap.get(key);
                if (taoTimeInfo == null) {
                    right = true;
                } else {
                    long oldTaoCodeTime = taoTimeInfo.getOldTaoCodeTime();
                    long elapsed = currentTime - oldTaoCodeTime;
                    mWaitSeconds = (TAO_CODE_OUT_TIME - elapsed)/1000;
                    if (elapsed > TAO_CODE_OUT_TIME) {
                        right = true;
                    } else {
                        right = false;
                    }
                }
                break;
            case GET_CODE:
                GiftCodeTimeInfo getTimeInfo = JoymeApp.mCodeTimeMap.get(key);
                if (getTimeInfo == null) {
                    right = true;
                } else {
                    long oldGetCodeTime = getTimeInfo.getOldGetCodeTime();
                    long elapsed = currentTime - oldGetCodeTime;
                    mWaitSeconds = (GET_CODE_OUT_TIME - elapsed)/1000;
                    if (elapsed > GET_CODE_OUT_TIME) {
                        right = true;
                    } else {
                        right = false;
                    }
                }
                break;
        }

        return right;
    }
}
