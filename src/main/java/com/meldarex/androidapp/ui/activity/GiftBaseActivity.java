/*
 * Shared base for gift detail screens that builds the detail layout, fills it with server data and
 * routes taps to subclasses. onCreate inflates the layout and then runs the four init steps, which
 * look up views and attach this activity as the click listener. A subclass calls request to start
 * two network loads: the other-likes list fills the inner list or shows the error page, and the
 * share-info load stores mShareInfo for the share-provider getters. The remaining protected
 * setters fill the header, the owned or handsel code panels and the description area. The get-code
 * and tao-code buttons and other-likes rows are passed to the abstract onClick(int) and
 * onItemClick(GiftHandselItem).
 */
package com.meldarex.androidapp.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.app.TopBar;
import com.meldarex.androidapp.app.TopBarFragmentActivity;
import com.meldarex.androidapp.bean.GiftDescInfo;
import com.meldarex.androidapp.bean.GiftShareInfo;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.item.GiftHandselItem;
import com.meldarex.androidapp.ui.adapter.GiftCodeAdapter;
import com.meldarex.androidapp.ui.adapter.GiftHandselAdapter;
import com.meldarex.androidapp.ui.widget.BorderImageView;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.ui.widget.InnerListView;
import com.meldarex.androidapp.ui.widget.ProgressText;
import com.meldarex.androidapp.utils.SavePv;
import com.meldarex.androidapp.utils.ShareUtils;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.UIUtils;
import com.meldarex.androidapp.utils.ViewUtils;
import com.meldarex.androidapp.utils.View_Finder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import com.meldarex.androidapp.utils.UrlUtils;

public abstract class GiftBaseActivity extends TopBarFragmentActivity implements PageHolders,View.OnClickListener, AdapterView.OnItemClickListener, ErrorPage.OnRefreshListener, ShareUtils.ShareContentProvider {

    /**
     * Code-type value passed to setHandselData and showCodeRoot; it picks the explanation text and
     * the panel background for codes taken from other players.
     */
    public static final int TAO_CODE = 1;
    /**
     * Code-type value for a freshly claimed code; also picks its own description text and
     * background in setHandselData and showCodeRoot.
     */
    public static final int GET_CODE = 2;
    /**
     * Created lazily on the first vaild call and then reused for every later date format.
     */
    private SimpleDateFormat sdf;
    private DisplayImageOptions mOptions;
    /**
     * Sent as the "sid" parameter by loadShare, so it must be set before that request is built.
     */
    protected String mShareID;
    protected LinearLayout mRoot,mOwnedCodeShowRoot,mOwnedCodeRoot,mHandselCodeRoot,mHandselShowCode,mGiftDescRoot,mHandselCodeShowRoot;
    protected ScrollView mScrollView;
    protected TopBar mTopBar;
    protected String mTitle,mDownUrl;
    protected ProgressText mHeadRemnant;
    protected ErrorPage mFailPage;
    protected ImageView mHeadIcon;
    protected ProgressBar mHandselProgress;
    protected TextView mHeadTitle,mHeadValid;
    private TextView mHandselCodeDesc;
    protected GiftCodeAdapter mGiftOwnedCodeAdapter,mGiftHandselCodeAdapter;
    /**
     * Null until the share request answers; every share-provider getter returns null while it is
     * null.
     */
    protected GiftShareInfo mShareInfo;
    protected ImageView mBtnTaoCode,mBtnGetCode;
    protected ImageButton mBtnGiftGameDown,mBtnGiftShare;
    protected View mFootView;
    protected JoyMeRequest<ArrayList<GiftHandselItem>> mOtherLikesRequest;
    protected JoyMeRequest<GiftShareInfo> mShareRequest;
    protected InnerListView mOtherLikesListView;
    protected GiftHandselAdapter mOtherLikesAdapter;
    /**
     * Image URLs from the description in display order, rebuilt by bindData; the image viewer gets
     * the whole list plus the tapped image's index in it.
     */
    protected ArrayList<String> mPicUrls = new ArrayList<>();
    /**
     * Values for showOptionRoot, choosing between the panel of codes the user already owns and the
     * panel for claiming new ones.
     */
    public static final int OWNED_ROOT = 1;
    public static final int HANDSEL_ROOT = 2;

    /**
     * Holder for one inflated code row; its parent view is added to a code container, and its
     * button is tagged with the code string for copying.
     */
    private class ViewHolder extends View_Finder{
        TextView gift_no_content;
        ImageButton gift_no_btn;
        public ViewHolder(Context context, int layout_id) {
            super(context, layout_id);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, and initContent needs mScrollView,
        // so the lookups and init calls keep this order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_detail_layout);

        mRoot = (LinearLayout) findViewById(R.id.gift_detail_layout);
        mTopBar = getTopBar();

        mTopBar.setTitle("礼包详情");
        mScrollView = (ScrollView) findViewById(R.id.gift_detail_pull_sl);
        mFailPage = new ErrorPage(this);
        mFailPage.setOnRefreshListener(this);
        // The same placeholder drawable is used for loading, empty and failed images in the header
        // icon and description images.
        mOptions = JoymeApp.getContext().setOptionsDefaultImage(R.drawable.default_load, R.drawable.default_load, R.drawable.default_load);

        initHead();
        initOptionRoot();
        initContent();
        initFoot();
    }


    protected void initHead() {
        mHeadIcon = (ImageView)findViewById(R.id.gift_detail_icon_iv);
        mHeadTitle = (TextView)findViewById(R.id.gift_detail_title_tv);
        mHeadValid = (TextView)findViewById(R.id.gift_detail_valid_tv);
        mHeadRemnant = (ProgressText)findViewById(R.id.gift_detail_remnant_pb);
    }

    protected void initOptionRoot() {
        // Both adapters start with no data; code rows are added as views by setOwnedData and
        // setHandselData.
        mGiftHandselCodeAdapter = new GiftCodeAdapter(null);
        mGiftOwnedCodeAdapter = new GiftCodeAdapter(null);
        mHandselShowCode = (LinearLayout) findViewById(R.id.gift_handsel_detail_code);
        mHandselCodeRoot = (LinearLayout)findViewById(R.id.gift_handsel_detail_option);
        mOwnedCodeRoot = (LinearLayout)findViewById(R.id.gift_owned_detail_layout);
        mHandselProgress = (ProgressBar)findViewById(R.id.gift_handsel_detail_code_loading);
        mHandselCodeShowRoot = (LinearLayout)findViewById(R.id.gift_handsel_detail_code_root);
        mOwnedCodeShowRoot = (LinearLayout)findViewById(R.id.gift_owned_detail_code_root);
        mHandselCodeDesc = (TextView)findViewById(R.id.gift_handsel_detail_code_desc);
        mBtnTaoCode = (ImageView)findViewById(R.id.gift_handsel_detail_taocode);
        mBtnGetCode = (ImageView)findViewById(R.id.gift_handsel_detail_getcode);
        // Both buttons go through onClick(View), which hands their ids to the subclass's
        // onClick(int).
        mBtnTaoCode.setOnClickListener(this);
        mBtnGetCode.setOnClickListener(this);
    }

    protected void initContent() {
        mGiftDescRoot = (LinearLayout) findViewById(R.id.gift_detail_desc_root);
        mOtherLikesListView = (InnerListView) findViewById(R.id.gift_detail_other_likes_lv);
        mOtherLikesListView.setSelector(R.drawable.list_selector);
        mOtherLikesListView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        mOtherLikesListView.setDividerHeight(1);
        // The list sits inside the scroll view, so it is given its parent and a height cap of
        // 1200.
        mOtherLikesListView.setParentScrollView(mScrollView);
        mOtherLikesListView.setMaxHeight(1200);
        mOtherLikesAdapter = new GiftHandselAdapter(null);
        // Row taps reach onItemClick(AdapterView...), which casts the row to GiftHandselItem for
        // the subclass.
        mOtherLikesListView.setOnItemClickListener(this);
        mOtherLikesListView.setAdapter(mOtherLikesAdapter);
    }

    protected void initFoot() {
        mFootView = findViewById(R.id.include_gift_down_bot);
        // Both buttons are looked up inside the included footer view, which hideFoot shows or
        // hides as a unit.
        mBtnGiftGameDown = (ImageButton)mFootView.findViewById(R.id.btn_gift_game_download);
        mBtnGiftShare = (ImageButton)mFootView.findViewById(R.id.btn_gift_share);
        mBtnGiftGameDown.setOnClickListener(this);
        mBtnGiftShare.setOnClickListener(this);
    }


    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Description images all share the id R.id.img and carry their URL as a tag, so
            // indexOf finds the tapped image's place in mPicUrls.
            case R.id.img:
                String[] arr = mPicUrls.toArray(new String[mPicUrls.size()]);
                int position = mPicUrls.indexOf(v.getTag());
                ImageViewerActivity.Setup(this, arr, position,mTitle);
                break;
            case R.id.gift_no_btn:
                // Code-row buttons are tagged with their code string in setOwnedData and
                // setHandselData; only a String tag is copied.
                Object vTag = v.getTag();
                if(vTag instanceof String){
                    String no = (String)vTag;
                    JoymeApp.copy(no, this);
                }

                break;
            case R.id.gift_handsel_detail_getcode:
            case R.id.gift_handsel_detail_taocode:
                this.onClick(v.getId());
                break;
            case R.id.btn_gift_game_download:
                // Only an http or https download URL opens the download screen and records the
                // page-view event; an empty or other URL is ignored silently.
                if(!StringUtils.isEmpty(mDownUrl) && (mDownUrl.startsWith("http://") || mDownUrl.startsWith("https://"))){
                    UIUtils.SetUp(false, UIUtils.TYPE_DOWNLOAD, this, mDownUrl);
                    SavePv.getInstance(this).setParam("web页面", "礼包下载", 1, 1);
                }
                break;
            case R.id.btn_gift_share:
                new ShareUtils().share(this, this);
                SavePv.getInstance(this).setParam("分享页面", "礼包分享", 2, 1);
                break;
        }
    }

    /**
     * Handles the get-code and tao-code buttons; each subclass decides what a claim or tao does.
     */
    abstract void onClick(int id);

    @Override
    public String getShareContent() {
        return mShareInfo == null ? null : mShareInfo.getShareBody();
    }

    @Override
    public String getWeiXinTitle() {
        // getShareTitle returns null here, so the WeiXin title is null unless a subclass overrides
        // it.
        return getShareTitle();
    }

    @Override
    public String getWiXinContent() {
        return getShareContent();
    }

    @Override
    public String getShareTitle() {
        return null;
    }

    @Override
    public String getShareUrl() {
        return mShareInfo == null ? null : mShareInfo.getShareUrl();
    }

    @Override
    public String getSharePic() {
        return mShareInfo == null ? null : mShareInfo.getPicUrl();
    }

    @Override
    public String getSpecName() {
        return mShareInfo == null ? null : mShareInfo.getShareTopic();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GiftHandselItem item = (GiftHandselItem) parent.getAdapter().getItem(position);
        onItemClick(item);
    }

    abstract void onItemClick(GiftHandselItem item);

    /**
     * Must be called after onCreate, since the callbacks write into views built there.
     */
    protected void request(String shareID,String downUrl) {
        // mShareID is stored before loadShare runs because loadShare copies it into the request
        // parameters.
        mShareID = shareID;
        mDownUrl = downUrl;
        //礼包列表
        loadOtherLikes(true).get(new TypeToken<ArrayList<GiftHandselItem>>() {
        }.getType(), UrlUtils.GIFT_HANDSEL_LIST_URL);

        // Passing true makes both loads skip the cache and hit the network.
        loadShare(true).get(GiftShareInfo.class, UrlUtils.GIFT_SHARE_URL);

    }





    /**
     * Appends one copyable row per non-empty code to the owned panel; existing rows are not
     * cleared, so calling it twice shows the codes twice, and null or empty input changes nothing.
     */
    protected void setOwnedData(ArrayList<String> nos){
        if(nos != null){
            if(nos.size() > 0){
                for(String no : nos){
                    if(!StringUtils.isEmpty(no)){
                        ViewHolder viewHolder = new ViewHolder(this,R.layout.gift_code_layout);
                        viewHolder.gift_no_content.setText(no);
                        viewHolder.gift_no_btn.setOnClickListener(this);
                        viewHolder.gift_no_btn.setTag(no);
                        mOwnedCodeShowRoot.addView(viewHolder.parent);
                    }
                }
            }
        }
    }
    /**
     * Replaces the handsel panel's rows with the given codes and picks the explanation text by
     * codeType; other codeType values keep the old text. Null or empty input leaves the panel and
     * the progress spinner as they were.
     */
    protected void setHandselData(ArrayList<String> nos,int codeType) {
        if (nos != null) {
            if(nos.size() > 0){
                if(codeType == GET_CODE){
                    mHandselCodeDesc.setText(Html.fromHtml("您可以进入【我的礼包】查看已领取的礼包，请在<font color=red>1小时内</font>尽快使用，否则将会进入淘号库被其他用户使用哦！"));
                }else if(codeType == TAO_CODE){
                    mHandselCodeDesc.setText("淘到的号是其它玩家领取过的号码，激活需要碰运气");
                }
                // Old rows are cleared first, so a second claim replaces rather than extends the
                // list.
                mHandselCodeShowRoot.removeAllViews();
                for(String no : nos){
                    if(!StringUtils.isEmpty(no)){
                        ViewHolder viewHolder = new ViewHolder(this,R.layout.gift_code_layout);
                        viewHolder.gift_no_content.setText(no);
                        viewHolder.gift_no_btn.setOnClickListener(this);
                        viewHolder.gift_no_btn.setTag(no);
                        mHandselCodeShowRoot.addView(viewHolder.parent);
                    }
                }
                // Swaps the loading spinner for the freshly filled list.
                showCodeList(true);
            }
        }
    }

    /**
     * Rebuilds the description area from typed entries; null or empty input keeps the current
     * views and picture list.
     */
    public void setDescData(ArrayList<GiftDescInfo> descInfos) {
        if (descInfos != null) {
            if(descInfos.size() > 0) {
                // Runs before the views are built so mPicUrls matches the order of the image views
                // added below.
                bindData(descInfos);
                mGiftDescRoot.removeAllViews();
                for (GiftDescInfo info : descInfos) {
                    if (info != null) {
                        int type = info.getType();
                        // 1 = text paragraph, 2 = image
                        if (type == 1) {
                            String content = info.getItem();
                            // Blank text, or text that is a single tab or newline, adds no view.
                            if (content != null && !content.trim().equals("") && !content.equals("\t") && !content.equals("\n")) {
                                TextView tv = new TextView(this);
                                tv.setLineSpacing(0, 1.2f);
                                tv.setTextColor(getResources().getColor(R.color.item_desc));
                                tv.setTextSize(16);
                                tv.setText(content);
                                mGiftDescRoot.addView(tv);
                            }
                        } else if (type == 2) {
                            BorderImageView iv = new BorderImageView(this);
                            // Shares the id that onClick routes to the image viewer.
                            iv.setId(R.id.img);
                            iv.setOnClickListener(this);
                            setImage(iv, info);
                            mGiftDescRoot.addView(iv);
                        }
                    }
                }
            }
        }
    }
    /**
     * Sizes the view before loading so the layout does not jump when the image arrives; the URL
     * tag is what onClick looks up in mPicUrls.
     */
    private void setImage(BorderImageView iv, GiftDescInfo info) {
        reSizeImageView(iv,info.getWidth(),info.getHeight());
        String imageUrl = info.getItem();
        iv.setTag(imageUrl);
        JoymeApp.mImageLoader.displayImage(imageUrl, iv, mOptions);
    }
    /**
     * Scales the image to the description width while keeping its aspect ratio; if either
     * dimension is 0 it falls back to wrap_content.
     */
    void reSizeImageView(ImageView iv,int w,int h){
        if(iv == null){
            iv = new ImageView(this);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 3;
        params.bottomMargin = 3;
        // The view is measured at exactly the description root's measured width, so the width used
        // below is that width minus the view's own padding.
        iv.measure(View.MeasureSpec.makeMeasureSpec(mGiftDescRoot.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        if(w == 0|| h ==0){
            params.width =  LinearLayout.LayoutParams.WRAP_CONTENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }else{
            int pl = iv.getPaddingLeft();
            int pr = iv.getPaddingRight();
            params.width  = iv.getMeasuredWidth()-pl-pr;
            // For example, measured width 1000 with no padding and a 400x300 image gives width
            // 1000 and height 1000/400*300 = 750.
            params.height = (int) (((float)params.width/w)*h);
        }
        iv.setLayoutParams(params);
    }
    /**
     * Keeps only type-2 entries, so the list index of a URL equals the image's position among the
     * description images.
     */
    void bindData(ArrayList<GiftDescInfo> descInfos) {
        if (descInfos != null && descInfos.size() > 0) {
            mPicUrls.clear();
            for (GiftDescInfo descInfo : descInfos) {
                if (descInfo.getType() == 2) {
                    mPicUrls.add(descInfo.getItem());
                }
            }
        }
    }
    /**
     * Creates the request object once and reuses it; each call refreshes the parameters with a new
     * timestamp and signature, and isRefresh true turns the cache read off.
     */
    protected JoyMeRequest<ArrayList<GiftHandselItem>> loadOtherLikes(boolean isRefresh) {
        if (mOtherLikesRequest == null) {
            mOtherLikesRequest = new JoyMeRequest<ArrayList<GiftHandselItem>>() {
                @Override
                public void onResponse(ArrayList<GiftHandselItem> data, String msg, int rs, PageInfo pageInfo) {
                    // Every failure callback below passes cached data to showData, so a stale list
                    // can still appear; a missing cache ends in the error page.
                    showData(data);
                }

                @Override
                public void onError(VolleyError volleyError, ArrayList<GiftHandselItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
                    showData(mCacheData);
                }

                @Override
                public void onTimeout(ArrayList<GiftHandselItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
                    showData(mCacheData);
                }

                @Override
                public void onServerError(ArrayList<GiftHandselItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
                    showData(mCacheData);
                }

                @Override
                public void onNetworkError(ArrayList<GiftHandselItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
                    showData(mCacheData);
                }
            };
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<>();
        params.put("pnum", "1");
        // Asks for ten items, of which setDataToAdapter shows at most four.
        params.put("count", "10");
        params.put("ordertype", "2");
        params.put("timestamp", timestamp);
        params.put("sign", JoymeApp.getContext().getSign(timestamp));
        mOtherLikesRequest.setParams(params);
        mOtherLikesRequest.fromCache(!isRefresh);
        return mOtherLikesRequest;
    }
    protected void showData(ArrayList<GiftHandselItem> data) {
        // A null or empty list shows the error page instead of clearing the adapter.
        if (data != null && data.size() > 0) {
            setDataToAdapter(data);
        } else {
            showError();
        }
    }

    /**
     * Copies at most the first four items; for example a 10-item response shows items 0 to 3,
     * while a 3-item one shows all three.
     */
    protected void setDataToAdapter(ArrayList<GiftHandselItem> data) {
        if (mOtherLikesAdapter != null) {
            ArrayList<GiftHandselItem> items = new ArrayList<>();
            int count = 4;
            if(data.size() <= 4){
                count = data.size();
            }
            for(int i=0; i<count; i++){
                items.add(data.get(i));
            }
            mOtherLikesAdapter.setGiftHandselItems(items, false);
        }
    }
    /**
     * Same reuse pattern as loadOtherLikes; each callback, including the failure ones, overwrites
     * mShareInfo, possibly with null when nothing is cached.
     */
    protected JoyMeRequest<GiftShareInfo> loadShare(boolean isRefresh){
        if(mShareRequest == null){
            mShareRequest = new JoyMeRequest<GiftShareInfo>() {
                @Override
                public void onResponse(GiftShareInfo data, String msg, int rs, PageInfo pageInfo) {
                    mShareInfo = data;
                }

                @Override
                public void onError(VolleyError volleyError, GiftShareInfo mCacheData, String msg, int rs, PageInfo pageInfo) {
                    mShareInfo = mCacheData;
                }

                @Override
                public void onTimeout(GiftShareInfo mCacheData, String msg, int rs, PageInfo pageInfo) {
                    mShareInfo = mCacheData;
                }

                @Override
                public void onServerError(GiftShareInfo mCacheData, String msg, int rs, PageInfo pageInfo) {
                    mShareInfo = mCacheData;
                }

                @Override
                public void onNetworkError(GiftShareInfo mCacheData, String msg, int rs, PageInfo pageInfo) {
                    mShareInfo = mCacheData;
                }
            };
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String,String> params = new HashMap<>();
        // Reads mShareID at build time, so request must set it before calling this method.
        params.put("sid", mShareID);
        params.put("timestamp", timestamp);
        params.put("sign", JoymeApp.getContext().getSign(timestamp));
        mShareRequest.fromCache(!isRefresh);
        mShareRequest.setParams(params);
        return mShareRequest;
    }

    /**
     * Spinner and code list are opposite states: showing one hides the other.
     */
    protected void showCodeProgress(boolean isShow){
        ViewUtils.setGone(mHandselProgress, !isShow);
        ViewUtils.setGone(mHandselCodeShowRoot, isShow);
    }
    protected void showCodeList(boolean isShow){
        ViewUtils.setGone(mHandselCodeShowRoot, !isShow);
        ViewUtils.setGone(mHandselProgress, isShow);
    }
    /**
     * Showing the panel always starts with the spinner visible and the list hidden until
     * setHandselData calls showCodeList(true); the background depends on statue, and other values
     * keep the current one.
     */
    protected void showCodeRoot(boolean isShow,int statue){
        ViewUtils.setGone(mHandselShowCode,!isShow);
        if(isShow){
            showCodeProgress(isShow);
            if(statue == TAO_CODE){
                if(mHandselShowCode != null){
                    mHandselShowCode.setBackgroundResource(R.drawable.gift_tao_bg);
                }
            }else if(statue == GET_CODE){
                if(mHandselShowCode != null){
                    mHandselShowCode.setBackgroundResource(R.drawable.gift_get_bg);
                }
            }
        }

    }
    protected void setHeadTitle(String title){
        // Stored for the image viewer title as well as shown in the header.
        mTitle = title;
        if(mHeadTitle != null){
            mHeadTitle.setText(title);
        }
    }

    protected void setHeadValid(String valid){
        if(mHeadValid != null){
            mHeadValid.setText(valid);
        }
    }

    protected void setHeadRemNant(int progress){
        if(mHeadRemnant != null){
            mHeadRemnant.setProgress(progress);
        }
    }
    protected ImageView setHeadIcon(String url){
        // Returns the header image view so the caller can adjust it further.
        JoymeApp.mImageLoader.displayImage(url,mHeadIcon,mOptions);
        return mHeadIcon;
    }

    protected void showOptionRoot(int statue){
        if(OWNED_ROOT == statue){
            ViewUtils.setGone(mOwnedCodeRoot,false);
            ViewUtils.setGone(mHandselCodeRoot,true);
            // The owned panel also hides the handsel code area; the handsel branch leaves that
            // area alone so showCodeRoot controls it.
            showCodeRoot(false,-1);
        }else if(HANDSEL_ROOT == statue){
            ViewUtils.setGone(mOwnedCodeRoot,true);
            ViewUtils.setGone(mHandselCodeRoot,false);
        }
    }
    /**
     * Flags mean hide, not show: hide true removes the whole footer, and down or share true makes
     * that button invisible while keeping its space.
     */
    protected void hideFoot(boolean hide,boolean down,boolean share){
        ViewUtils.setGone(mFootView,hide);
        if(!hide){
            ViewUtils.setInvisible(mBtnGiftGameDown,down);
            ViewUtils.setInvisible(mBtnGiftShare,share);
        }
    }
    protected void showError() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Reset runs on every call, even when the page is already shown.
        mFailPage.reset();
        boolean isHave = false;
        // The error page counts as shown only when it is the root's first child; only then does
        // removeError remove it, and only if absent is it inserted at index 0.
        if(mFailPage.equals(mRoot.getChildAt(0))){
            isHave = true;
        }
        if(!isHave){
            mRoot.addView(mFailPage, 0,params);
        }
    }

    protected void removeError() {
        boolean isHave = false;
        if(mFailPage.equals(mRoot.getChildAt(0))){
            isHave = true;
        }
        if(isHave){
            mRoot.removeView(mFailPage);
        }
    }
    /**
     * Turns an epoch-millisecond end time into a header string; when the time is now or past, it
     * also disables both claim buttons.
     */
    protected String vaild(long valid){
        if(sdf == null){
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        }
        long currentTime = System.currentTimeMillis();
        Date endDate = new Date(valid);
        String validTime = sdf.format(endDate);
        String validStr;
        // For example, a valid time one day ahead gives the "valid until" text with that date; any
        // time up to now gives the expired-on text.
        if((valid - currentTime) <= 0){
            validStr = "已于:"+validTime+"过期";
            mBtnGetCode.setEnabled(false);
            mBtnTaoCode.setEnabled(false);
        }else if(valid <= 0){
            validStr = "已过期";
        }else{
            validStr = "有效期到："+validTime;
        }
        return validStr;
    }
    /**
     * Returns sn as a percentage of cn capped at 100, using integer division: cn 200 and sn 50
     * give 25, and sn 300 gives 100.
     */
    protected int remnent(int cn,int sn){
        int remnent = 0;
        try {
            // If cn is 0 the division throws; the exception is swallowed and 0 is returned.
            remnent = sn*100/cn;
            if(remnent > 100){
                remnent = 100;
            }
        }catch (Exception e){

        }
        // No codes left disables only the get-code button; tao-code stays as it was.
        if(sn == 0){
            mBtnGetCode.setEnabled(false);
        }
        return remnent;
    }
}
