/*
 * Shows a pull-to-refresh list of newest-game items, loaded page by page, 15 at a time, from
 * UrlUtils.NEWSET_LIST; tapping an item opens its game page and tapping a tag opens a tag page.
 * onViewCreated wires the list, adapter and error page, then onRefresh loads page 1. Pull-down
 * reloads page 1 and pull-up asks for currentPage + 1, all through one lazily built JoyMeRequest.
 * Its callbacks replace or extend mNewGameNewestItems, toggle the footer and pull mode by whether
 * the page is the last, and save the refresh time under TAG, which the pull label shows. On
 * failure, cached items are used when the request supplies them; otherwise the error page is shown
 * as the list's empty view.
 */
package com.meldarex.androidapp.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.TagInfo;
import com.meldarex.androidapp.bean.item.NewGameNewestItem;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.ui.widget.TagGroup;
import com.meldarex.androidapp.utils.SavePv;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.UIUtils;
import com.meldarex.androidapp.utils.View_Finder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.meldarex.androidapp.utils.UrlUtils;

public class LatestGameFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2, ErrorPage.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnPullEventListener<ListView>, TagGroup.OnTagClickListener {
    private FragmentActivity activity;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private List<NewGameNewestItem> mNewGameNewestItems = null;
    private BaseAdapter mAdapter = null;
    private JoyMeRequest mJoyMeRequest = null;
    /**
     * Page number of the last page applied from a response; pull-up requests the page after it,
     * and it is overwritten with the server's current page on each response that carries page
     * info.
     */
    private int currentPage = 1;
    private View mFootView = null;
    private ErrorPage errorPage = null;
    private String TAG = "LatestGameFragment";
    /**
     * Shared by every row: the logo drawable stands in while an image loads, when its URI is empty
     * and when loading fails, and loaded images are cached in memory and on disc.
     */
    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .showImageOnLoading(R.drawable.logo)
            .showImageForEmptyUri(R.drawable.logo)
            .showImageOnFail(R.drawable.logo).build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the loaded items and currentPage, across configuration
        // changes; the views are still rebuilt in onCreateView.
        setRetainInstance(true);
    }

    /**
     * Builds a fresh selector for row backgrounds: pressed rows show #DBDBDB, and other rows show
     * a semi-transparent (alpha 0x99) light grey for type 0 or white for any other type.
     */
    Drawable getDrawable(int type) {
        StateListDrawable drawables = new StateListDrawable();
        if (type == 0) {
            drawables.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#DBDBDB")));
            drawables.addState(new int[]{}, new ColorDrawable(Color.parseColor("#99F5F5F5")));
        } else {
            drawables.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#DBDBDB")));
            drawables.addState(new int[]{}, new ColorDrawable(Color.parseColor("#99FFFFFF")));
        }
        return drawables;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The list is built in code rather than inflated, and it is the whole fragment view.
        mPullToRefreshListView = new PullToRefreshListView(activity);
        // Inflated once without a parent, so the same footer view can be added and removed
        // repeatedly by the response handlers.
        mFootView = LayoutInflater.from(activity).inflate(R.layout.home_foot, null);
        return mPullToRefreshListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnPullEventListener(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        mListView.setCacheColorHint(0);
        mListView.setDividerHeight(0);
        mListView.setSelector(R.drawable.list_selector);
        errorPage = new ErrorPage(activity);
        initAdapter();
        mListView.setAdapter(mAdapter);
        errorPage.setOnRefreshListener(this);
        // showError must run after initAdapter because it reads mAdapter.getCount(); with no items
        // yet, it limits pulling to pull-down and installs the error page as the empty view, which
        // setLoading then switches into its loading state.
        showError();
        errorPage.setLoading();
        onRefresh();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always restarts from page 1, passing fromCache(false), so a successful
        // response replaces the whole list.
        getRequest(1).fromCache(false).get(new TypeToken<List<NewGameNewestItem>>() {
        }.getType(), UrlUtils.NEWSET_LIST);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Example: after page 2 has been applied, currentPage is 2 and this requests pnum "3"; a
        // response with page above 1 is appended to the existing items.
        getRequest(currentPage + 1).fromCache(false).get(new TypeToken<List<NewGameNewestItem>>() {
        }.getType(), UrlUtils.NEWSET_LIST);
    }

    void initAdapter() {

        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list, as before the first response, counts as empty, so the error page
                // stays visible as the empty view.
                return mNewGameNewestItems == null ? 0 : mNewGameNewestItems.size();
            }

            @Override
            public NewGameNewestItem getItem(int position) {
                return mNewGameNewestItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ViewHolder holder;
                if (convertView == null) {
                    // A new holder inflates news_game_item2; a recycled row's holder is read back
                    // from the view's tag via View_Finder.fromViewTag.
                    holder = new ViewHolder(parent.getContext(), R.layout.news_game_item2);
                } else {
                    holder = (ViewHolder) View_Finder.fromViewTag(convertView);
                }

                NewGameNewestItem item = getItem(position);

                holder.title.setText(item.getTitle());
                holder.desc.setText(item.getDesc());

                JoymeApp.mImageLoader.displayImage(item.getPic(), holder.img, defaultOptions);
                List<TagInfo> tags = item.getTags();
                // The fragment is set as the tag listener on every bind, so recycled rows still
                // report tag taps to onTagClick.
                holder.tag_group.setTags(tags);

                holder.tag_group.setOnTagClickListener(LatestGameFragment.this);
                holder.date.setText(StringUtils.toStrDate(item.getDate()));
                // Rows alternate background by position parity: 0, 2, 4 get type 0 and 1, 3, 5 get
                // type 1; setting it on every bind keeps recycled rows from keeping a stale shade.
                if (position % 2 == 0) {
                    holder.parent.setBackgroundDrawable(getDrawable(0));
                } else {
                    holder.parent.setBackgroundDrawable(getDrawable(1));
                }
                return holder.parent;
            }

            class ViewHolder extends View_Finder {
                public TextView title, desc, date;
                public ImageView img;
                public TagGroup tag_group;

                public ViewHolder(Context context, int layout_id) {
                    super(context, layout_id);
                }
            }
        };

    }

    /**
     * Lazily creates one request object that all loads share; each call overwrites its params with
     * the requested page number and a fixed count of 15, and caching is enabled before it is
     * returned.
     */
    JoyMeRequest getRequest(int pagenum) {
        if (mJoyMeRequest == null) {
            mJoyMeRequest = new JoyMeRequest<List<NewGameNewestItem>>() {

                void parseResponse(List<NewGameNewestItem> data, String msg, int rs, PageInfo pageInfo) {
                    // Both the error page's and the list's refresh indicators are stopped before
                    // the data is applied, and the error page is detached once real data arrives.
                    errorPage.onRefreshComplete();
                    mPullToRefreshListView.onRefreshComplete();
                    JoymeApp.saveCurrentTime(TAG);
                    mPullToRefreshListView.removeView(errorPage);
                    if (pageInfo != null) {
                        // Page 1 replaces the list outright; later pages are appended. Without
                        // page info, the items are left as they were and only the adapter is
                        // notified.
                        if (pageInfo.getCurPage() == 1) {
                            mNewGameNewestItems = data;
                        } else if (pageInfo.getCurPage() > 1) {
                            mNewGameNewestItems.addAll(data);
                        }
                        if (pageInfo.isLastPage()) {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            // Any existing footer is removed first so the footer is never attached
                            // twice; it is re-added as a non-selectable row marking the end of the
                            // data.
                            if (mListView.getFooterViewsCount() >= 1) {
                                mListView.removeFooterView(mFootView);
                            }
                            mListView.addFooterView(mFootView, null, false);
                        } else {
                            // More pages remain, so pull-up is enabled alongside pull-down and the
                            // end footer is taken away.
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            mListView.removeFooterView(mFootView);
                        }
                        currentPage = pageInfo.getCurPage();
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onResponse(List<NewGameNewestItem> data, String msg, int rs, PageInfo pageInfo) {
                    parseResponse(data, msg, rs, pageInfo);
                }

                @Override
                public void onError(VolleyError volleyError, List<NewGameNewestItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
                    parseError(mCacheData, msg, rs, pageInfo);

                }

                @Override
                public void onTimeout(List<NewGameNewestItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
                    parseError(mCacheData, msg, rs, pageInfo);
                }

                @Override
                public void onServerError(List<NewGameNewestItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
                    errorPage.onRefreshComplete();
                    // Stops the error page's refresh indicator here and then again inside
                    // parseError.
                    parseError(mCacheData, msg, rs, pageInfo);
                }

                @Override
                public void onNetworkError(List<NewGameNewestItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
                    parseError(mCacheData, msg, rs, pageInfo);
                }

                // Shared by all four failure callbacks. It saves the refresh time and stops the
                // refresh indicators, then either shows the error page when no cached data came
                // back or applies the cached page using the same replace-or-append and footer
                // rules as parseResponse.
                void parseError(List<NewGameNewestItem> mCacheData, String msg, int rs, PageInfo pageInfo) {
                    JoymeApp.saveCurrentTime(TAG);
                    errorPage.onRefreshComplete();
                    mPullToRefreshListView.onRefreshComplete();
                    if (mCacheData == null) {//网络不给力
                        showError();
                    } else {//去缓存加载数据
                        if (pageInfo != null) {
                            if (pageInfo.getCurPage() == 1) {
                                mNewGameNewestItems = mCacheData;
                            } else if (pageInfo.getCurPage() > 1) {
                                mNewGameNewestItems.addAll(mCacheData);
                            }
                            if (pageInfo.isLastPage()) {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                if (mListView.getFooterViewsCount() >= 1) {
                                    mListView.removeFooterView(mFootView);
                                }
                                mListView.addFooterView(mFootView, null, false);
                            } else {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                mListView.removeFooterView(mFootView);
                            }
                            currentPage = pageInfo.getCurPage();
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            };
        }


        Map<String, String> params = new HashMap<String, String>();
        params.put("pnum", "" + pagenum);
        params.put("count", "15");
        mJoyMeRequest.setParams(params);
        mJoyMeRequest.cached(true);
        return mJoyMeRequest;
    }

    /**
     * Used both at startup and on failure. It resets the error page and, while the list is empty,
     * restricts it to pull-down, since there is nothing to page through.
     */
    void showError() {
        errorPage.reset();
        mPullToRefreshListView.setEmptyView(errorPage);
        // Only narrows the mode when there is nothing to show; a list that already has items keeps
        // its current pull mode after a failure.
        if (mAdapter.getCount() == 0) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onRefresh() {
        // Used for the first load and the error page's retry; unlike the pull handlers it passes
        // fromCache(true).
        getRequest(1).fromCache(true).get(new TypeToken<List<NewGameNewestItem>>() {
        }.getType(), UrlUtils.NEWSET_LIST);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked list position is one higher than the adapter index, so position 1 maps to
        // item 0.
        NewGameNewestItem newGameNewestItem = (NewGameNewestItem) mAdapter.getItem(position - 1);
        UIUtils.SetUp(false, UIUtils.TYPE_NEW_GAME_PAGE, activity, newGameNewestItem.getValue(), newGameNewestItem.getTitle());

    }

    @Override
    public void onClick(View v) {
        // Acts only on views whose tag holds a TagInfo; other clicks are ignored.
        TagInfo tagInfo = (TagInfo) v.getTag();
        if (tagInfo != null) {
            UIUtils.SetUp(false, UIUtils.TYPE_TAG_PAGE, activity, String.valueOf(tagInfo.getTid()), tagInfo.getTname());
            // Records a page view under the tag name with the same arguments that onTagClick uses.
            SavePv.getInstance(activity).setParam(tagInfo.getTname(), "新游最新", 2, 0);
        }
    }

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        if (PullToRefreshBase.Mode.PULL_FROM_START == direction) {
            // Only pull-down shows a last-updated label, computed from the time that the response
            // and error handlers save under TAG.
            mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getFriendlyRefTime(JoymeApp.getSavedTime(TAG)));
        }
    }

    /**
     * Builds a text message for the WeChat timeline scene, sends it through the app-wide API and
     * toasts the boolean result as text.
     */
    void shareToWeiXin() {
        String text = "adadasdasdasdasdasdasdasdsadsadasdasdasdasdsadasd";
        if (text == null || text.length() == 0) {
            return;
        }

        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        // 调用api接口发送数据到微信
        boolean    result = JoymeApp.weixin_api.sendReq(req);
        Toast.makeText(activity, "" + result, Toast.LENGTH_LONG).show();


    }

    private String buildTransaction(final String type) {
        // Prefixes the current time in milliseconds with the type, e.g. "text" followed by the
        // millis, so each request gets a distinct transaction id; a null type yields the bare
        // millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onTagClick(TagInfo info) {
        if (info != null) {
            // Same navigation as onClick, but it receives the TagInfo from TagGroup directly
            // instead of reading it from a view tag.
            UIUtils.SetUp(false, UIUtils.TYPE_TAG_PAGE, getActivity(), String.valueOf(info.getTid()), info.getTname());
            SavePv.getInstance(activity).setParam(info.getTname(), "新游最新", 2, 0);
        }
    }
}
