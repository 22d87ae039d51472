/*
 * Loads one guide from the "url" extra and shows it in a pull-to-refresh list. A header holds a
 * banner image and navigation buttons set two modules to a row. Below it, each Speclist is
 * flattened into one module row followed by one row per item. Every request outcome goes to
 * bindData, which stores the guide, fills the header, sets the title and refreshes the adapter.
 * The adapter walks mGuide on each call. Clicks on the banner, the module buttons and the item
 * rows all open their targets through UIUtils.SetUp.
 */
package com.meldarex.androidapp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.JoyMeRequest;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.app.TopBarFragmentActivity;
import com.meldarex.androidapp.bean.Guide;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.utils.StringUtils;
import com.meldarex.androidapp.utils.TextUtils;
import com.meldarex.androidapp.utils.UIUtils;
import com.meldarex.androidapp.utils.ViewUtils;
import com.meldarex.androidapp.utils.View_Finder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class GuideDetailActivity extends TopBarFragmentActivity implements
		PullToRefreshBase.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, ErrorPage.OnRefreshListener,
		PullToRefreshBase.OnPullEventListener<ListView> {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView = null;

	/**
	 * Holds the header views used by updateNav, bindData and reSizeImageView; parent is the root
	 * view that onCreate adds as the list header.
	 */
	class HeadHolder extends View_Finder {
		public HeadHolder(Context context, int layout_id) {
			super(context, layout_id);
		}

		View head_recom_pic_1;
		ImageView head_recom_iv_1;
		FrameLayout img_frame;
		LinearLayout nav_content;
	}

	private HeadHolder mHeadHolder;

	private BaseAdapter baseAdapter = null;

	private JoyMeRequest mJoyMeRequest = null;

	/**
	 * Builds one request lazily and reuses it. The success path passes fresh data to bindData, and
	 * each failure path passes the cached Guide instead, which may be null.
	 */
	JoyMeRequest getRequest() {
		if (mJoyMeRequest == null) {
			mJoyMeRequest = new JoyMeRequest<Guide>() {
				@Override
				public void onResponse(Guide data, String msg, int rs,
						PageInfo pageInfo) {
					bindData(data, msg, rs, pageInfo);
				}

				@Override
				public void onError(VolleyError e, Guide mCacheData,
						String msg, int rs, PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}

				@Override
				public void onTimeout(Guide mCacheData, String msg, int rs,
						PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}

				@Override
				public void onServerError(Guide mCacheData, String msg,
						int rs, PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}

				@Override
				public void onNetworkError(Guide mCacheData, String msg,
						int rs, PageInfo pageInfo) {
					bindData(mCacheData, msg, rs, pageInfo);
				}
			};
		}
		return mJoyMeRequest;
	}

	private String mUrl = null;

	public static void Setup(Activity activity, String url) {
		Intent intent = new Intent(activity, GuideDetailActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	/**
	 * The title replaces the default top-bar title until bindData finds a spec name.
	 */
	public static void Setup(Activity activity, String url, String title) {
		Intent intent = new Intent(activity, GuideDetailActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPullToRefreshListView = new PullToRefreshListView(this);
		getTopBar().setTitle("着迷攻略");
		mListView = mPullToRefreshListView.getRefreshableView();
		setContentView(mPullToRefreshListView);

		mHeadHolder = new HeadHolder(this, R.layout.strategy_detail_head);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		mListView.addHeaderView(mHeadHolder.parent);
		mListView.setDivider(getResources().getDrawable(
				R.drawable.list_divider));
		mListView.setDividerHeight(1);
		mListView.setSelector(R.drawable.joyme_list_selector_holo_light);
		mListView.setOnItemClickListener(this);

		mUrl = getIntent().getStringExtra("url");
		// With no URL the activity finishes before any listener, adapter or error page is created.
		if (TextUtils.isEmpty(mUrl)) {
			this.finish();
		} else {
			// page links are rewritten to the json endpoint
			if (mUrl.contains("http://marticle.gamehub.example/marticle")) {
				mUrl = mUrl.replace("http://marticle.gamehub.example/marticle",
						"http://marticle.gamehub.example/json");
			}
			String title = getIntent().getStringExtra("title");
			if (!StringUtils.isEmpty(title)) {
				this.getTopBar().setTitle(title);
			}
			// baseAdapter stays null until initAdapter runs, so this must come before setAdapter.
			initAdapter();
			// The error page must exist before onRefresh, because bindData calls it on every
			// response.
			mErrorPage = new ErrorPage(this);
			mErrorPage.setOnRefreshListener(this);
			mListView.setAdapter(baseAdapter);
			mPullToRefreshListView.setOnRefreshListener(this);
			mPullToRefreshListView.setOnPullEventListener(this);
			mPullToRefreshListView.setEmptyView(mErrorPage);
			mErrorPage.setLoading();
			// The first load uses fromCache(true) through the no-argument onRefresh.
			onRefresh();
		}

	}

	/**
	 * Each Speclist adds one header row plus one row per item. For example, lists of 3 and 0 items
	 * give 4 + 1 = 5 rows. With no guide or no speclist the count is 0, so the adapter is empty.
	 */
	int getGuideCount() {
		if (mGuide == null)
			return 0;
		List<Guide.Speclist> list = mGuide.getSpeclist();
		if (list == null)
			return 0;
		int count = 0;
		for (Guide.Speclist speclist : list) {
			count += (speclist.getList().size() + 1);
		}
		return count;
	}

	void initAdapter() {
		baseAdapter = new BaseAdapter() {
			class TagHolder extends View_Finder {
				TextView text;
				TextView more;

				public TagHolder(Context context, int layout_id) {
					super(context, layout_id);
				}
			}

			class ItemHolder extends View_Finder {

				public ItemHolder(Context context, int layout_id) {

					super(context, layout_id);
				}

			}

			@Override
			public int getCount() {
				return getGuideCount();
			}

			@Override
			public Object getItem(int position) {
				return getGuideItem(position);
			}

			// The two types match getGuideType's 0 and 1, so a recycled convertView always comes
			// from the same layout as the row it is reused for.
			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return getGuideType(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Object item = getItem(position);
				View_Finder holder;
				// The cast holder below is right only because the view type keeps item rows and
				// module rows from sharing recycled views.
				if (convertView != null) {
					holder = View_Finder.fromViewTag(convertView);
				} else {
					if (item instanceof Guide.Speclist.SpecItem) {
						holder = new ItemHolder(GuideDetailActivity.this,
								R.layout.guide_detail_list_item);
					} else {
						holder = new TagHolder(GuideDetailActivity.this,
								R.layout.guide_detail_list_tag);
					}
				}
				// An item row's layout root is itself the TextView.
				if (item instanceof Guide.Speclist.SpecItem) {
					((TextView) holder.parent).setText(""
							+ ((Guide.Speclist.SpecItem) item).getTitle().trim());
				} else {
					((TagHolder) holder).text.setText(""
							+ ((Guide.Speclist.Module) item).getName().trim());
					((TagHolder) holder).more.setTag(item);
					((TagHolder) holder).more.setOnClickListener(GuideDetailActivity.this);
				}
				return holder.parent;
			}

		};
	}

	/**
	 * Measures the header at exactly the list's width, with a zero height spec, then scales the
	 * height to keep the bitmap's ratio. For example, a 640x320 bitmap and a measured width of 720
	 * give 720 / 640 * 320 = 360. The clickable overlay gets the same size.
	 */
	void reSizeImageView(int w, int h) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeadHolder.head_recom_iv_1
				.getLayoutParams();
		mHeadHolder.parent.measure(
				View.MeasureSpec.makeMeasureSpec(
						mPullToRefreshListView.getMeasuredWidth(),
						View.MeasureSpec.EXACTLY), 0);
		params.width = mHeadHolder.head_recom_iv_1.getMeasuredWidth();
		params.height = (int) (((float) params.width / (float) w) * h);
		mHeadHolder.head_recom_iv_1.setLayoutParams(params);
		mHeadHolder.head_recom_pic_1.setLayoutParams(params);

	}

	/**
	 * The guide from the last response, or null. The adapter reads it only when getGuideCount is
	 * above 0, which needs a non-null speclist.
	 */
	private Guide mGuide;

	void bindData(Guide guide, String msg, int rs, PageInfo pageInfo) {
		// The saved time is what onPullEvent shows as the last-updated label.
		JoymeApp.saveCurrentTime(TAG);
		mErrorPage.onRefreshComplete();
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.removeView(mErrorPage);
		mGuide = guide;
		// A null guide, for example from a failure with no cache, puts the error page back as the
		// empty view and skips the rest.
		if (mGuide == null) {
			mErrorPage.reset();
			mPullToRefreshListView.setEmptyView(mErrorPage);
			return;
		}
		List<Guide.Image> list = mGuide.getImage();
		if (list == null || list.size() == 0) {
			ViewUtils.setGone(mHeadHolder.img_frame, true);
		} else {
			ViewUtils.setGone(mHeadHolder.img_frame, false);
			// Only the first image is shown; its bitmap sizes the banner when it arrives.
			JoymeApp.mImageLoader.loadImage(list.get(0).getPicurl(),
					ArticlePageActivity.defaultOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String s, View v,
								Bitmap loadedImage) {
							// The size is set before the bitmap so the image shows at the scaled
							// height.
							reSizeImageView(loadedImage.getWidth(),
									loadedImage.getHeight());
							mHeadHolder.head_recom_iv_1
									.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			mHeadHolder.head_recom_pic_1.setTag(list.get(0));
			mHeadHolder.head_recom_pic_1.setOnClickListener(this);
		}
		updateNav();
		if (mGuide.getSpec() != null) {
			String name = mGuide.getSpec().getName();
			if (StringUtils.isEmpty(name))
				name = "";
			// An empty or missing spec name leaves just the suffix in the title.
			this.getTopBar().setTitle(name + "攻略");
		}
		mPullToRefreshListView.onRefreshComplete();
		baseAdapter.notifyDataSetChanged();
	}

	void updateNav() {
		// Clears the previous rows, since every bindData rebuilds the buttons.
		mHeadHolder.nav_content.removeAllViews();
		List<Guide.Speclist> list = mGuide.getSpeclist();
		if (list == null) {
			return;
		}
		List<Guide.Speclist.Module> modules = new ArrayList<Guide.Speclist.Module>();
		for (int index = 0; index < list.size(); index++) {
			Guide.Speclist speclist = list.get(index);
			modules.add(speclist.getModule());
		}
		for (int index = 0; index < modules.size(); index += 2) {
			Guide.Speclist.Module m1 = modules.get(index);
			Guide.Speclist.Module m2 = null;
			if ((index + 1) < modules.size()) {
				m2 = modules.get(index + 1);
			}
			View navRow;
			// Rows alternate layouts. With 5 modules, index 0 uses nav1 for m0 and m1, index 2
			// uses nav2 for m2 and m3, and index 4 uses nav1 for m4 alone.
			if ((index % 4) == 0) {
				navRow = getLayoutInflater().inflate(
						R.layout.strategy_page_nav1, null);
			} else {
				navRow = getLayoutInflater().inflate(
						R.layout.strategy_page_nav2, null);
			}
			TextView nav_1 = ((TextView) navRow.findViewById(R.id.nav_1));
			TextView nav_2 = ((TextView) navRow.findViewById(R.id.nav_2));
			nav_1.setText(m1.getName());
			nav_1.setTag(m1);
			nav_1.setOnClickListener(this);
			if (m2 == null) {
				// Invisible rather than gone, so the lone button keeps its half-width slot.
				ViewUtils.setInvisible(nav_2, true);
			} else {
				nav_2.setTag(m2);
				nav_2.setOnClickListener(this);
				nav_2.setText(m2.getName());
			}

			mHeadHolder.nav_content.addView(navRow);
		}
	}

	// 1 for a module header row, 0 for an item row
	int getGuideType(int position) {
		// Header positions fall at the running total of 1 plus the items of each list. Item counts
		// of 3 and 2 put headers at 0 and 4.
		List<Guide.Speclist> list = mGuide.getSpeclist();
		int start = 0;
		for (int index = 0; index < list.size(); index++) {
			Guide.Speclist speclist = list.get(index);
			if (position == start) {
				return 1;
			}
			start += speclist.getList().size() + 1;
		}
		return 0;
	}

	/**
	 * Uses the same walk as getGuideType. With item counts of 3 and 2, position 2 is the second
	 * item of the first list. A position past the end, or below 0, matches nothing and returns a
	 * boxed 0.
	 */
	Object getGuideItem(int position) {
		List<Guide.Speclist> list = mGuide.getSpeclist();
		int start = 0;
		for (int index = 0; index < list.size(); index++) {
			Guide.Speclist speclist = list.get(index);
			if (position == start) {
				return speclist.getModule();
			}
			start++;
			for (int index2 = 0; index2 < speclist.getList().size(); index2++) {
				if (position == start) {
					return speclist.getList().get(index2);
				}
				start++;
			}
		}
		return 0;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// A pull-down asks with fromCache(false), unlike the first load and the error-page retry.
		getRequest().fromCache(false).get(Guide.class, mUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_recom_pic_1:
			// The banner's tag was set to its Image in bindData.
			Guide.Image image = (Guide.Image) v.getTag();
			UIUtils.SetUp(false, image.getType(), this, image.getValue(),image.getTitle());
			break;
		default:
			// Handles both the nav buttons and the "more" buttons; both carry a Module tag. A guide
			// without a spec, which bindData allows, gives a title without the game's name.
			Guide.Speclist.Module module = (Guide.Speclist.Module) v.getTag();
			UIUtils.SetUp(false, UIUtils.TYPE_GUIDE_ARTICLE_LIST, this, module.getLink(),
					(mGuide.getSpec() == null ? "" : mGuide.getSpec().getName()) + "攻略-" + module.getName());
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count the header views ahead of the adapter rows, and subtracting 2 maps the
		// first adapter row to 0. Header clicks then give a negative index, and module rows are
		// not SpecItems, so the instanceof check skips both.
		position = position - 2;
		Object object = baseAdapter.getItem(position);
		if(object instanceof Guide.Speclist.SpecItem)
		UIUtils.SetUp(false, 1, this, ((Guide.Speclist.SpecItem)object).getUrl().trim(), ((Guide.Speclist.SpecItem)object).getTitle());
		
	}

	@Override
	public void onRefresh() {
		// Used for the first load and for the error page's retry.
		getRequest().fromCache(true).get(Guide.class, mUrl);
	}

	private ErrorPage mErrorPage;

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView,
			PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		// Shows how long ago bindData last saved its time under TAG.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getFriendlyRefTime(JoymeApp
						.getSavedTime(TAG)));
	}
	/**
	 * The key shared by saveCurrentTime and getSavedTime; it is an instance field, so it is set
	 * before onCreate runs.
	 */
	private final String TAG = "GuideDetailActivity";

}
