/*
 * Lists the articles for one tag id passed in the Intent, paging through them with a
 * pull-to-refresh list. onCreate builds the list and an ErrorPage as its empty view, then calls
 * onRefresh for page 1. Page requests from onRefresh, pull-down and pull-up all go through the
 * single JoyMeRequest from getRequest, and every callback, success or failure, ends in bindData,
 * which merges the page into mTag and sets whether pulling up is allowed. The adapter reads mTag
 * on each call, so notifyDataSetChanged is enough to redraw.
 */
package com.meldarex.androidapp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.app.TopBarFragmentActivity;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.Tag;
import com.meldarex.androidapp.bean.TagInfo;
import com.meldarex.androidapp.bean.item.NewGameNewestItem;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.ui.widget.TagGroup;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.UIUtils;
import com.meldarex.androidapp.utils.View_Finder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import com.meldarex.androidapp.utils.UrlUtils;

public class TagActivity extends TopBarFragmentActivity implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2, ErrorPage.OnRefreshListener,
		TagGroup.OnTagClickListener,
		PullToRefreshBase.OnPullEventListener<ListView> {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private Tag mTag;
	private String tid;
	private String tname = null;
	private BaseAdapter mAdapter = null;
	private JoyMeRequest<Tag> mRequest;
	private List<NewGameNewestItem> mNewGameNewestItems = null;
	int currentPage = 1;
	View mFootView = null;
	private final String TAG = "TagActivity";

	/**
	 * Starts this screen; tid may be a bare id or a tag page URL, which onCreate reduces to the
	 * id.
	 */
	public static void Setup(Activity context, String tid, String tname) {
		Intent intent = new Intent(context, TagActivity.class);
		intent.putExtra("tid", tid);
		intent.putExtra("tname", tname);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placeholder title, replaced below by the tname extra.
		tname = getString(R.string.tag);
		getTopBar().setTitle(tname);
		getTopBar().showAction(false);
		tid = getIntent().getStringExtra("tid");

		try {
			// Turns a tag URL into its id: TAG_URL + "42_3.html" loses the prefix, then the text
			// before the first underscore gives "42". A null tid throws here and is left as it is
			// by the empty catch.
			if (tid.contains(UrlUtils.TAG_URL)) {
				tid = tid.replaceAll(UrlUtils.TAG_URL, "");
				tid = tid.split("_")[0];
			}
		} catch (Exception e) {
		}

		tname = getIntent().getStringExtra("tname");
		getTopBar().setTitle(tname);
		setTitle("TAG-" + tname);
		mPullToRefreshListView = new PullToRefreshListView(this);
		setContentView(mPullToRefreshListView);
		mFootView = LayoutInflater.from(this).inflate(R.layout.home_foot, null);
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);// 一开始只有下拉刷新
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnPullEventListener(this);

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.setCacheColorHint(0);
		mListView.setDividerHeight(0);
		/**
		 * 修改背景色
		 */
		mListView.setSelector(R.drawable.joyme_list_selector_holo_light);
		errorPage = new ErrorPage(this);
		initAdapter();
		mListView.setAdapter(mAdapter);
		errorPage.setOnRefreshListener(this);
		// Starts in the loading state so the empty view shows progress until bindData runs.
		showError();
		errorPage.setLoading();
		onRefresh();
	}

	JoyMeRequest<Tag> getRequest() {
		if (mRequest == null) {
			// Created once and reused, so every page request shares these callbacks.
			mRequest = new JoyMeRequest<Tag>() {
				void bindData(Tag data, String msg, int rs, PageInfo pageInfo) {
					JoymeApp.saveCurrentTime(TAG);
					errorPage.onRefreshComplete();
					mPullToRefreshListView.onRefreshComplete();
					// Null means neither a response nor cached data arrived; mTag is left as it
					// was.
					if (data == null) {
						showError();
					} else {
						String url = getUrl();
						// The page number comes from the request URL: "42_3.html" splits to
						// "3.html", giving 3.
						currentPage = Integer.parseInt(url.replaceAll(
								UrlUtils.TAG_URL, "").split("_")[1]
								.replace(".html", ""));

						// Page 1 replaces everything; later pages are appended to the existing
						// list.
						if (currentPage == 1) {
							mTag = data;
						} else {
							mTag.getList().addAll(data.getList());
							mTag.setHasnextpage(data.isHasnextpage());
						}
						getTopBar().setTitle("" + mTag.getTag());
						// The footer is removed before it is conditionally added back, so it never
						// appears twice.
						mListView.removeFooterView(mFootView);
						if (mTag.isHasnextpage()) {// 是否有下一页
							// BOTH enables pull-up, which onPullUpToRefresh uses to fetch the next
							// page.
							mPullToRefreshListView.setMode(Mode.BOTH);
						} else {
							mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
							mListView.addFooterView(mFootView, null, false);
						}
					}
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onResponse(Tag data, String msg, int rs,
						PageInfo pageInfo) {
					bindData(data, msg, rs, pageInfo);
				}

				@Override
				public void onError(VolleyError volleyError, Tag mCacheData,
						String msg, int rs, PageInfo pageInfo) {
					// Failures and timeouts bind the cached copy, so old content can still show.
					bindData(mCacheData, msg, rs, pageInfo);
				}

				@Override
				public void onTimeout(Tag mCacheData, String msg, int rs,
						PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}

				@Override
				public void onServerError(Tag mCacheData, String msg, int rs,
						PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}

				@Override
				public void onNetworkError(Tag mCacheData, String msg, int rs,
						PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}
			};
		}
		return mRequest;
	}

	void initAdapter() {
		mAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// Returns 0 before the first page loads or when the list is null, so the empty
				// view shows.
				if (mTag != null && mTag.getList() != null)
					return mTag.getList().size();
				return 0;
			}

			@Override
			public Tag.TagItem getItem(int position) {
				return mTag.getList().get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			// Row 0 gets a light grey background, row 1 white; both darken when pressed. The
			// pressed state is added before the empty state set, because a StateListDrawable uses
			// the first matching entry and the empty set matches every state.
			Drawable getDrawable(int i) {
				StateListDrawable drawables = new StateListDrawable();
				if (i == 0) {
					drawables.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#DBDBDB")));
					drawables.addState(new int[] {}, new ColorDrawable(Color.parseColor("#99F5F5F5")));
				} else {
					drawables.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#DBDBDB")));
					drawables.addState(new int[] {}, new ColorDrawable(Color.parseColor("#99FFFFFF")));
				}
				return drawables;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// A new row is inflated only when no recycled view is given; otherwise its holder
				// is taken from the view's tag.
				if (convertView == null) {
					holder = new ViewHolder(parent.getContext(),
							R.layout.news_game_item2);
				} else {
					holder = (ViewHolder) View_Finder.fromViewTag(convertView);
				}
				Tag.TagItem info = getItem(position);
				holder.title.setText(info.getTitle());
				holder.desc.setText(info.getDesc());
				JoymeApp.mImageLoader.displayImage(info.getPicurl(),
						holder.img, ArticlePageActivity.defaultOptions);
				List<TagInfo> tags = info.getTags();
				holder.tag_group.setTags(tags);
				holder.tag_group.setOnTagClickListener(TagActivity.this);
				holder.date.setText(StringUtils.toStrDate(info.getDate()));
				// Alternates backgrounds: even positions use variant 0, odd use variant 1.
				if (position % 2 == 0) {
					holder.parent.setBackgroundDrawable(getDrawable(0));
				} else {
					holder.parent.setBackgroundDrawable(getDrawable(1));
				}
				return holder.parent;
			}

			class ViewHolder extends View_Finder {
				public TextView title;
				public TextView desc;
				public ImageView img;
				public TextView date;
				public TagGroup tag_group;

				public ViewHolder(Context context, int layout_id) {
					super(context, layout_id);
				}
			}

		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracting one maps the list position to an index in mTag's list, so position 1 opens
		// the first item.
		Tag.TagItem item = (Tag.TagItem) mAdapter.getItem(position - 1);
		UIUtils.SetUp(false,1, this, item.getUrl(), item.getTitle());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down always bypasses the cache and reloads page 1.
		getRequest().fromCache(false).get(
				Tag.class,
				UrlUtils.TAG_URL + tid + "_1.html");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Requests the page after the last one bound: with currentPage 2 the URL ends in
		// "_3.html".
		getRequest().fromCache(false).get(
				Tag.class,
				UrlUtils.TAG_URL + tid + "_"
						+ (currentPage + 1) + ".html");
	}

	@Override
	public void onRefresh() {
		// Used for the first load and the error page's retry, so cached data may be shown.
		getRequest().fromCache(true).get(
				Tag.class,
				UrlUtils.TAG_URL + tid + "_1.html");
	}

	void showError() {// 错误界面
		errorPage.reset();
		mPullToRefreshListView.setEmptyView(errorPage);// 出错的界面
		// Pull-up is disabled while the error page is shown.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
	}

	ErrorPage errorPage = null;

	@Override
	public void onTagClick(TagInfo info) {
		if (info != null && tid != null) {
			// Clicking the tag already shown does nothing; another tag opens its own screen and
			// this one closes.
			if (!tid.equals("" + info.getTid())) {//如果和当前tag进行对比
				UIUtils.SetUp(false, UIUtils.TYPE_TAG_PAGE, this, String.valueOf(info.getTid()), info.getTname());
				this.finish();
			}
		}

	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			PullToRefreshBase.State state,
			Mode direction) {
		// Shows the time saved by bindData on each response as the last-updated label while
		// pulling.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getFriendlyRefTime(JoymeApp.getSavedTime(TAG)));
		
	}
}
