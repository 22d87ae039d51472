/*
 * Shows a paged, pull-to-refresh list of guide articles for one archive id taken from the
 * launching intent, and opens an article when its row is tapped. onCreate derives mId from the url
 * extra and starts the first page load. onRefresh, onPullDownToRefresh and onPullUpToRefresh all
 * send requests through the one lazily built request from getRequest, and every callback of that
 * request feeds into bindData. bindData reads the page number back from the request url, replaces
 * or extends mGuideList, then sets the pull mode, footer, title and error page. The adapter only
 * reads mGuideList, so each change to it has to be followed by notifyDataSetChanged.
 */
package com.meldarex.androidapp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.app.TopBarFragmentActivity;
import com.meldarex.androidapp.bean.GuideList;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.TextUtils;
import com.meldarex.androidapp.utils.UIUtils;
import com.meldarex.androidapp.utils.View_Finder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldarex.androidapp.utils.UrlUtils;

public class GuideListActivity extends TopBarFragmentActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener, ErrorPage.OnRefreshListener,
        PullToRefreshBase.OnPullEventListener<ListView>
{
    private ListView mListView = null;
    private BaseAdapter baseAdapter = null;
    private JoyMeRequest mJoyMeRequest = null;
    /**
     * Archive id rather than a full url after onCreate; every request places it between the
     * archive list prefix and the "_<page>.html" suffix.
     */
    private String mId = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private final String TAG = "GuideListActivity";
    /**
     * Page of the latest bound result; bindData sets it from the request url, and pull-up asks for
     * the page after it.
     */
    private int currentPage = 1;
    /**
     * Footer that marks the end of the list; it is shown only when the server reports no next
     * page.
     */
    View mFootView = null;
    private ErrorPage mErrorPage;

    /**
     * Launches the list with a title, which stays in the top bar until a loaded page replaces it
     * with one built from its nav levels.
     */
    public static void Setup(Activity context, String url, String title)
    {
        Intent intent = new Intent(context, GuideListActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Launches without a title, so the default title set in onCreate stays until data arrives.
     */
    public static void Setup(Activity context, String url)
    {
        Intent intent = new Intent(context, GuideListActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mPullToRefreshListView = new PullToRefreshListView(this);
        // Default title; the title extra replaces it below, and bindData replaces it again once a
        // non-empty page loads.
        getTopBar().setTitle("乐玩攻略");

        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setBackgroundColor(Color.WHITE);
        mFootView = LayoutInflater.from(this).inflate(R.layout.home_foot, null);
        setContentView(mPullToRefreshListView);

        mListView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        mListView.setDividerHeight(1);
        mListView.setSelector(R.drawable.list_selector);
        mListView.setOnItemClickListener(this);

        mId = getIntent().getStringExtra("url");
        // A missing or empty url leaves nothing to load, so the activity closes without wiring the
        // list.
        if (TextUtils.isEmpty(mId))
        {
            finish();
        }
        else
        {
            // An article-page address is rewritten to the json form of the same path.
            if (mId.contains("http://marticle.gamehub.example/marticle"))
            {
                mId = mId.replace("http://marticle.gamehub.example/marticle", "http://marticle.gamehub.example/json");
            }
            // For an archive list address only the id is kept: the prefix followed by "42_3.html"
            // leaves "42". Requests then begin at page 1 whatever page the address named.
            if (mId.contains(UrlUtils.ARCHIVELIST))
            {
                try
                {
                    mId = mId.replaceAll(UrlUtils.ARCHIVELIST, "");
                    mId = mId.split("_")[0];
                }
                catch (Exception e)
                {
                }
            }
            String title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title))
            {
                getTopBar().setTitle(title);
            }

            mErrorPage = new ErrorPage(this);
            mErrorPage.setOnRefreshListener(this);

            initAdapter();
            mListView.setAdapter(baseAdapter);
            mPullToRefreshListView.setOnRefreshListener(this);
            mPullToRefreshListView.setOnPullEventListener(this);

            // The error page is the empty view, so it shows the loading state set next for as long
            // as the adapter has no rows; onRefresh then starts the load.
            mPullToRefreshListView.setEmptyView(mErrorPage);
            mErrorPage.setLoading();

            onRefresh();
        }
    }

    void initAdapter()
    {
        // getCount reports zero while the list or its articles are null, so getItem is only
        // reached when data is present.
        baseAdapter = new BaseAdapter()
        {

            @Override
            public int getCount()
            {
                return mGuideList != null && mGuideList.getArticlelist() != null ? mGuideList.getArticlelist().size() : 0;
            }

            @Override
            public GuideList.Article getItem(int position)
            {
                return mGuideList.getArticlelist().get(position);
            }

            @Override
            public long getItemId(int position)
            {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                GuideList.Article item = getItem(position);
                View_Finder holder;
                // A recycled row already carries its holder in its tag; a new row inflates the
                // item layout through ItemHolder.
                if (convertView != null)
                {
                    holder = View_Finder.fromViewTag(convertView);
                }
                else
                {
                    holder = new ItemHolder(GuideListActivity.this, R.layout.guide_detail_list_item);
                }
                ((TextView) holder.parent).setText("" + item.getTitle());
                return holder.parent;
            }

            class ItemHolder extends View_Finder
            {

                public ItemHolder(Context context, int layout_id)
                {
                    super(context, layout_id);
                }

            }
        };
    }

    private GuideList mGuideList;

    /**
     * Built once and reused for every page request, so bindData parses the page from getUrl of
     * this one shared request.
     */
    JoyMeRequest getRequest()
    {
        if (mJoyMeRequest == null)
        {
            mJoyMeRequest = new JoyMeRequest<GuideList>()
            {
                // Shared handler for success and for every failure callback; on failure, data is
                // the cached copy and may be null.
                void bindData(GuideList data, String msg, int rs, PageInfo pageInfo)
                {
                    // Stores the refresh time under TAG for the last-updated label that
                    // onPullEvent shows.
                    JoymeApp.saveCurrentTime(TAG);
                    mErrorPage.onRefreshComplete();
                    mPullToRefreshListView.onRefreshComplete();
                    // The error page comes off here and is set as the empty view again below only
                    // when nothing can be shown.
                    mPullToRefreshListView.removeView(mErrorPage);
                    // The page is parsed from this url: the prefix plus "42_3.html" strips to
                    // "42_3.html", splits at "_" to "3.html", and gives page 3.
                    final String url = getUrl();
                    // page number is taken from the "<id>_<page>.html" part of the request url
                    currentPage = Integer.parseInt(url.replaceAll(UrlUtils.ARCHIVELIST, "").split("_")[1].replace(".html", ""));

                    // Page 1, from a pull down or the first load, replaces the list. Later pages
                    // are appended to it. A later page that failed with no cached copy adds
                    // nothing, and the next pull-up asks for it again.
                    if (currentPage == 1)
                    {
                        // A first page replaces the list even when data is null after a failed
                        // load with no cache; the empty branch below then shows the error page.
                        mGuideList = data;
                    }
                    else if (data == null)
                    {
                        currentPage--;
                    }
                    else
                    {
                        // A later page is merged only if a first page is already held, and the
                        // next-page flag takes the newest page's value.
                        if (mGuideList != null)
                        {
                            if (mGuideList.getArticlelist() == null)
                            {
                                mGuideList.setArticlelist(data.getArticlelist());
                            }
                            else
                            {
                                mGuideList.getArticlelist().addAll(data.getArticlelist());
                            }

                            mGuideList.setHasnextpage(data.isHasnextpage());
                        }
                    }

                    // With rows present this branch sets pull mode, footer and title; with none,
                    // the error page returns as the empty view.
                    if (mGuideList != null && mGuideList.getArticlelist() != null && mGuideList.getArticlelist().size() != 0)
                    {
                        // Removed first so the footer is never added twice across successive
                        // pages.
                        mListView.removeFooterView(mFootView);
                        if (mGuideList.isHasnextpage())
                        {
                            // BOTH enables pull-up, which loads currentPage + 1.
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        else
                        {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            // On the last page, pull-up is turned off and the footer marks the
                            // end; false makes the footer unselectable.
                            mListView.addFooterView(mFootView, null, false);
                        }
                        // The title is level one, the guide word, then "-" and level two; levels
                        // "A" and "B" give "A攻略-B", and a missing level adds nothing.
                        String navlevel1 = StringUtils.isEmpty(mGuideList.getNavlevel1()) ? "" : mGuideList.getNavlevel1();
                        String navlevel2 = StringUtils.isEmpty(mGuideList.getNavlevel2()) ? "" : "-" + mGuideList.getNavlevel2();
                        getTopBar().setTitle(navlevel1 + "攻略" + navlevel2);
                        mPullToRefreshListView.onRefreshComplete();
                        baseAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // Resets the error page before it is shown again as the empty view, as
                        // after a failed first load with no cache.
                        mErrorPage.reset();
                        mPullToRefreshListView.setEmptyView(mErrorPage);
                    }
                }

                @Override
                public void onResponse(GuideList data, String msg, int rs, PageInfo pageInfo)
                {
                    bindData(data, msg, rs, pageInfo);
                }

                // Error, timeout, server and network failures all pass on the cached copy, so
                // paging and empty handling are decided in bindData alone.
                @Override
                public void onError(VolleyError volleyError, GuideList mCacheData, String msg, int rs, PageInfo pageInfo)
                {
                    bindData(mCacheData, msg, rs, pageInfo);
                }

                @Override
                public void onTimeout(GuideList mCacheData, String msg, int rs, PageInfo pageInfo)
                {
                    bindData(mCacheData, msg, rs, pageInfo);
                }

                @Override
                public void onServerError(GuideList mCacheData, String msg, int rs, PageInfo pageInfo)
                {
                    bindData(mCacheData, msg, rs, pageInfo);
                }

                @Override
                public void onNetworkError(GuideList mCacheData, String msg, int rs, PageInfo pageInfo)
                {
                    bindData(mCacheData, msg, rs, pageInfo);
                }

            };
        }
        return mJoyMeRequest;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The list position is one above the adapter index; the url is trimmed before the article
        // is opened.
        Object itemAtPosition = baseAdapter.getItem(position - 1);
        if (itemAtPosition instanceof GuideList.Article)
        {
            UIUtils.SetUp(false,1, this, ((GuideList.Article) itemAtPosition).getUrl().trim(), ((GuideList.Article) itemAtPosition).getTitle());
        }
    }

    @Override
    public void onRefresh()
    {
        // Retry from the error page reloads page 1 with fromCache(false), the same request a pull
        // down sends.
        getRequest().fromCache(false).get(GuideList.class, UrlUtils.ARCHIVELIST + mId + "_1.html");
    }

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction)
    {
        // While pulling, the label shows a friendly form of the time bindData last saved under
        // TAG.
        mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getFriendlyRefTime(JoymeApp.getSavedTime(TAG)));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView)
    {
        getRequest().fromCache(false).get(GuideList.class, UrlUtils.ARCHIVELIST + mId + "_1.html");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView)
    {
        // Asks for the page after the last one bound; after page 2 it requests "<id>_3.html".
        getRequest().fromCache(false).get(GuideList.class, UrlUtils.ARCHIVELIST + mId + "_" + (currentPage + 1) + ".html");
    }

}
