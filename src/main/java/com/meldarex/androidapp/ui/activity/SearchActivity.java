/*
 * Runs a keyword search for guide items from a search box placed in the top bar, with a paged
 * pull-up list of results and a comma-separated search history offered as autocomplete
 * suggestions. Typing toggles the search and cancel buttons and the clear-history row; pressing
 * search or the keyboard's search action calls searching(), which clears the list and posts page 1
 * through loadRecomGuide(). Every response, error and timeout callback of the single shared
 * request ends in showSearchData(), which fills the list, sets the current page for pull-up paging
 * and saves a query that found results. The history is kept in the app property "search_history",
 * newest first, and the suggestion adapter is rebuilt from it after each change.
 */
package com.meldarex.androidapp.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.app.TopBarFragmentActivity;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.item.GuideRecomItem;
import com.meldarex.androidapp.ui.adapter.AutoCompleteAdapter;
import com.meldarex.androidapp.ui.adapter.SearchGuideAdapter;
import com.meldarex.androidapp.ui.widget.AutoCompleteTv;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.ToastUtil;
import com.meldarex.androidapp.utils.UIUtils;
import com.meldarex.androidapp.utils.ViewUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import com.meldarex.androidapp.utils.UrlUtils;

public class SearchActivity extends TopBarFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2,
        TextView.OnEditorActionListener{


    /**
     * Shown only while the box has text, in place of the cancel button.
     */
    private TextView mBtnSearch;

    private TextView mBtnCancel;

    /**
     * Row holding the clear-history button, shown only while the search box is empty.
     */
    private LinearLayout mClearSearch;

    private TextView mSearchNoMsg;

    private RelativeLayout mSearchProgress;

    private AutoCompleteTv mAutoCompleteSearch;

    /**
     * The search widget itself; onTextChanged tells it whether the box holds text.
     */
    private AutoTextChangeListener mAutoTextChangeListener;

    private PullToRefreshListView mPullToRefreshListView;

    private ListView mSearchListView;

    private SearchGuideAdapter mSearchGuideAdapter;

    /**
     * Text of the last query sent; pull-up paging and history saving both reuse it.
     */
    private String mSearchMsg;

    /**
     * Page number from the last successful response, so pull-up asks for the next one.
     */
    private int mCurrPage;

    View searchView;

    /**
     * Built once on first use and reused for each page and each new query; only its params change.
     */
    private JoyMeRequest<ArrayList<GuideRecomItem>> mSearchRequest;

    /**
     * Makes setDropWidth() size the dropdown only on the first text change.
     */
    private boolean isSetDropWidth = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		initTopBar();
		initView();
    }

    private void initView() {
        mSearchNoMsg = (TextView) findViewById(R.id.search_no_msg);

        mSearchProgress = (RelativeLayout) findViewById(R.id.search_progress);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_lv);

        // Only pulling from the end is allowed, which loads the next page; showSearchData() may
        // later disable it on the last page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshListView.setOnRefreshListener(this);

        mSearchListView = mPullToRefreshListView.getRefreshableView();

        mSearchListView.setDivider(getResources().getDrawable(R.drawable.line_div));
        mSearchListView.setDividerHeight(1);

        mClearSearch = (LinearLayout) findViewById(R.id.search_history_clear);

        TextView btnClearSearchHistory = (TextView) findViewById(R.id.search_history_clear_btn);



        mSearchGuideAdapter = new SearchGuideAdapter(null);

        mSearchListView.setAdapter(mSearchGuideAdapter);

        btnClearSearchHistory.setOnClickListener(this);

        mSearchListView.setOnItemClickListener(this);
    }

    private void initTopBar() {
        // The inflated search bar replaces the top bar's content, so its views are found through
        // searchView and not the activity.
        searchView = getLayoutInflater().inflate(R.layout.search_top, null);
        mAutoCompleteSearch = (AutoCompleteTv) searchView.findViewById(R.id.search_et);
        mAutoTextChangeListener = mAutoCompleteSearch;

        mBtnSearch = (TextView) searchView.findViewById(R.id.search_search_btn);

        mBtnCancel = (TextView) searchView.findViewById(R.id.search_cancel_btn);

        getTopBar().setCustomView(searchView);

        mBtnSearch.setOnClickListener(this);

        mBtnCancel.setOnClickListener(this);

        mAutoCompleteSearch.getAutoCompleteTextView().addTextChangedListener(new SearchWatcher());

        mAutoCompleteSearch.getAutoCompleteTextView().setOnEditorActionListener(this);

        initAutoCompleteSearch(mAutoCompleteSearch);

        // The box starts empty, so cancel is shown first.
        showCancelBtn();
    }

    private void initAutoCompleteSearch(AutoCompleteTv search) {

		 if (search != null) {

			 // Upper limit on how many saved queries become suggestions.
			 int nor_cache_size = 30;

			 String searchHistory = JoymeApp.getContext().getProperty(
					 "search_history");

			 ArrayList<String> values = new ArrayList<String>();
			 String[] searchHistoryArr;
			 // Without this branch an empty property would split into one blank suggestion.
			 if (StringUtils.isEmpty(searchHistory)) {
				 searchHistoryArr = new String[] {};
			 } else {
				 // The stored string ends in a comma, which split drops, so "a,b," gives two
				 // entries.
				 searchHistoryArr = searchHistory.split(",");
			 }

			 Collections.addAll(values, searchHistoryArr);

			 // keep only the newest entries
			 if (searchHistoryArr != null && searchHistoryArr.length > nor_cache_size) {
				 String[] newHistoryArr = new String[nor_cache_size];
				 System.arraycopy(searchHistoryArr, 0, newHistoryArr, 0, nor_cache_size);
				 values.clear();
				 Collections.addAll(values, newHistoryArr);
			 }

			 AutoCompleteAdapter adapter = new AutoCompleteAdapter(this,
					 values, 10);

			 search.setAdapter(adapter);
			 search.getAutoCompleteTextView().setDropDownBackgroundResource(R.color.white);

			 // Suggestions show once a single character is typed.
			 search.setThreshold(1);
		 }
    }


    private void showClearBtn() {
        ViewUtils.setGone(mClearSearch, false);
    }

    private void hideClearBtn() {
        ViewUtils.setGone(mClearSearch, true);
    }

    private void showContent() {

        ViewUtils.setGone(mSearchNoMsg, true);
        ViewUtils.setGone(mSearchProgress, true);
    }

    private void showNoSearch() {

        if (mSearchNoMsg != null) {

            mSearchNoMsg.setText("没有找到“" + mSearchMsg + "”的相关结果");
        }
        ViewUtils.setGone(mSearchNoMsg, false);
        ViewUtils.setGone(mSearchProgress, true);
    }

    private void showProgress() {
        ViewUtils.setGone(mSearchNoMsg, true);
        ViewUtils.setGone(mSearchProgress, false);
    }

    private void showSearchBtn() {
        ViewUtils.setGone(mBtnSearch, false);
        ViewUtils.setGone(mBtnCancel, true);
    }

    private void showCancelBtn() {

        ViewUtils.setGone(mBtnSearch, true);
        ViewUtils.setGone(mBtnCancel, false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.search_history_clear_btn:

                // Removing the property and rebuilding the adapter leaves no suggestions.
                JoymeApp.getContext().removeProperty("search_history");

                initAutoCompleteSearch(mAutoCompleteSearch);

                ToastUtil.show(this, "清除完成", 1000);
                break;
            case R.id.search_cancel_btn:
                finish();
                break;
            case R.id.search_search_btn:

                searching();

                break;
            default:
                break;
        }
    }

    /**
     * Reads the query from the box, closes the dropdown and keyboard, and sends page 1 only if the
     * text is not empty. Pressing search on an empty box leaves the list and view as they were.
     */
    private void searching() {

        if (mAutoCompleteSearch != null) {
            AutoCompleteTextView autoTv = mAutoCompleteSearch.getAutoCompleteTextView();
            autoTv.dismissDropDown();

            mSearchMsg = autoTv.getText().toString();
            hideKeyboard(autoTv);
        }

        if (!StringUtils.isEmpty(mSearchMsg)) {

            // The last query's results go, so none stay listed under this one's answer.
            mSearchGuideAdapter.setGuideRecomItems(new ArrayList<GuideRecomItem>(), false);
            mSearchGuideAdapter.notifyDataSetChanged();

            // Passing true makes fromCache(false), so the request skips the cache.
            loadRecomGuide(mSearchMsg, 1, true).
                    post(new TypeToken<ArrayList<GuideRecomItem>>(){}.getType(),
                            UrlUtils.SEARCH_LIST);

            showProgress();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The item comes from the list's adapter, which the pull-to-refresh list may wrap, so the
        // position is not looked up in mSearchGuideAdapter.
        GuideRecomItem item = (GuideRecomItem) parent.getAdapter().getItem(position);
        if (item != null) {
            // Opened items are added to the seen-guide history before the guide screen opens.
            JoymeApp.getContext().insertSeenGuideHostry(item);

            String link = item.getLink();

            UIUtils.SetUp(false, item.getType(), this, link, item.getTitle());
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Reuses the last query and asks for the page after the last one shown; this listener is
        // only active while the mode is pull-from-end.
        loadRecomGuide(mSearchMsg, mCurrPage + 1, true).
                post(new TypeToken<ArrayList<GuideRecomItem>>(){}.getType(),
                        UrlUtils.SEARCH_LIST);
    }

    /**
     * Carried out by the search widget, which learns whether the box now holds text.
     */
    public interface AutoTextChangeListener {
        void onAutoTextChange(boolean isChange);
    }

    private class SearchWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            setDropWidth();

            // Any text hides the clear-history row and the no-results message and shows the search
            // button; clearing the box brings back the row and the cancel button.
            if (s.length() > 0) {

                hideClearBtn();

                showContent();

                showSearchBtn();
                mAutoTextChangeListener.onAutoTextChange(true);
            } else {
                showClearBtn();
                showCancelBtn();
                mAutoTextChangeListener.onAutoTextChange(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(v != null){
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean checkKeyboardShowing(View v) {
        mBtnCancel.requestFocus();
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean ret = imm.isActive(v);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        v.clearFocus();
        return ret;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the keyboard's search action starts a search; returning false still leaves the
        // event to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            searching();

        }
        return false;
    }

    /**
     * Runs on the first text change, when the bar has been measured. The dropdown is the bar's
     * width less twice its left padding, for example 720 - 16 - 16 = 688 pixels.
     */
    private void setDropWidth() {

        if(!isSetDropWidth && searchView != null) {
            isSetDropWidth = true;

            final int paddingLeft = searchView.getPaddingLeft();
            final int measuredWidth = searchView.getMeasuredWidth();

            mAutoCompleteSearch.getAutoCompleteTextView().setDropDownWidth(measuredWidth - paddingLeft
                    - paddingLeft);

        }
    }

    private JoyMeRequest<ArrayList<GuideRecomItem>> loadRecomGuide(String search,int pnum, boolean isRefrsh) {

        if (mSearchRequest == null) {
            mSearchRequest = new JoyMeRequest<ArrayList<GuideRecomItem>>(){
                @Override
                public void onResponse(ArrayList<GuideRecomItem> data, String msg, int rs, PageInfo pageInfo) {
                    showSearchData(data, pageInfo);
                }

                @Override
                public void onError(VolleyError volleyError, ArrayList<GuideRecomItem> data, String msg, int rs, PageInfo pageInfo) {
                    showSearchData(data, pageInfo);
                }

                @Override
                public void onTimeout(ArrayList<GuideRecomItem> data, String msg, int rs, PageInfo pageInfo) {
                    showSearchData(data, pageInfo);
                }

                @Override
                public void onServerError(ArrayList<GuideRecomItem> data, String msg, int rs, PageInfo pageInfo) {
                    showSearchData(data, pageInfo);
                }

                @Override
                public void onNetworkError(ArrayList<GuideRecomItem> data, String msg, int rs, PageInfo pageInfo) {
                    showSearchData(data, pageInfo);
                }
            };
        }

        // Each request asks for 15 items of page pnum matching the query in cond.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("pnum", String.valueOf(pnum));
        params.put("count", "15");
        params.put("cond", search);

        mSearchRequest.setParams(params);
        // Both callers pass true, so these requests never read from the cache.
        mSearchRequest.fromCache(!isRefrsh);
        return mSearchRequest;
    }

    /**
     * Shared end of all five request callbacks, so a failure with no data shows the no-results
     * message just like an empty result. Page 1 sets the list with flag false, the same flag
     * searching() uses to clear it, and later pages set it with true. The last page turns off
     * pulling; otherwise pull-from-end stays on.
     */
    private void showSearchData(ArrayList<GuideRecomItem> data, PageInfo page) {

        // Touching the box no longer gives it focus once results arrive.
        mAutoCompleteSearch.getAutoCompleteTextView().setFocusableInTouchMode(false);

        if (mPullToRefreshListView != null) {
            // Ends the pull-up spinner on every outcome, including errors.
            mPullToRefreshListView.onRefreshComplete();
        }

        if (data != null && data.size() > 0) {

            if (page != null && mSearchGuideAdapter != null) {

                int curPage = page.getCurPage();

                if (curPage == 1) {
                    mSearchGuideAdapter.setGuideRecomItems(data, false);

                } else if (curPage > 1) {
                    mSearchGuideAdapter.setGuideRecomItems(data, true);
                }

                if (page.isLastPage()) {

                    if (mPullToRefreshListView != null) {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } else {
                    if (mPullToRefreshListView != null) {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }
                }

                mCurrPage = curPage;

                // Only queries that returned items are saved.
                saveSearchHistory(mSearchMsg);

                showContent();

                mSearchGuideAdapter.notifyDataSetChanged();
            }
        } else {
            showNoSearch();
        }

    }

    /**
     * Moves s to the front of the stored history, dropping any earlier copy, and rebuilds the
     * suggestions. For example, with "b,a," saving "a" first removes the old entry to leave "b,"
     * and then gives "a,b,".
     */
    private void saveSearchHistory(String s) {

        if (mAutoCompleteSearch != null) {


            if (!StringUtils.isEmpty(s)) {

                String searchHistory = JoymeApp.getContext().getProperty("search_history");

                if (!StringUtils.isEmpty(searchHistory)) {

                    String[] split = searchHistory.split(",");

                    for (String aSplit : split) {
                        if (s.equals(aSplit)) {
                            // Removing ",s," from the history with a comma put in front drops the
                            // old copy and its trailing comma, and no other entry that ends in s.
                            searchHistory = ("," + searchHistory).replace("," + s + ",", ",").substring(1);
                        }
                    }

                    StringBuilder sb = new StringBuilder(searchHistory);

                    sb.insert(0, s + ",");

                    JoymeApp.getContext().setProperty("search_history", sb.toString());
                } else {
                    // The trailing comma keeps the format that the replace and split steps above
                    // rely on.
                    JoymeApp.getContext().setProperty("search_history", s + ",");
                }

                initAutoCompleteSearch(mAutoCompleteSearch);

            }
        }
    }
}
