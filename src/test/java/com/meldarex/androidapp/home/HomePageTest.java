/*
 * Robolectric tests of the home page tab. They cover its head menu buttons, news list paging, and
 * taps that open article, tag and gift screens. They also cover the error page and its retry when
 * the server refuses. setUp deletes the API cache directory so every list comes from the server.
 * openHomeTab builds HomePageActivity with a HomeActivity parent, and items counts news rows only.
 */
package com.meldarex.androidapp.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.ui.activity.ArticlePageActivity;
import com.meldarex.androidapp.ui.activity.HomeActivity;
import com.meldarex.androidapp.ui.activity.HomePageActivity;
import com.meldarex.androidapp.ui.activity.TagActivity;
import com.meldarex.androidapp.ui.widget.TagGroup;
import com.meldarex.androidapp.utils.IOUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	@Rule
	public final Site site = new Site();

	@Before
	public void setUp() throws Exception {
		IOUtils.deleteDirectory(JoymeApp.getContext().getApiCachePath());
	}

	/**
	 * Starts the home tab as HomeActivity's tab host does, as its child. (Robolectric's TabActivity stand-in starts no
	 * tab activities itself.)
	 */
	private static HomePageActivity openHomeTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ActivityController<HomePageActivity> tab = Robolectric.buildActivity(HomePageActivity.class);
		// The parent is set before setup(), so onCreate already sees HomeActivity as its parent.
		shadowOf(tab.get()).setParent(home);
		return tab.setup().get();
	}

	private static ListView list(HomePageActivity page) {
		return ((PullToRefreshListView) page.findViewById(R.id.home_pull_refresh_lv)).getRefreshableView();
	}

	/** Items of the news list, without the pull header, the head menu and the pull footer frame. */
	private static int items(HomePageActivity page) {
		ListView list = list(page);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Intent next() {
		// Returns and removes the oldest start recorded on the application, so each call sees the
		// next screen started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void headMenuAndNewsPagesShowAndTapsOpenTheirScreens() throws Exception {
		HomePageActivity page = openHomeTab();
		// The first page is expected to load ten items.
		assertTrue(Wait.until(() -> items(page) == 10));
		assertEquals("新游", ((Button) page.findViewById(R.id.home_head_recom_btn_1)).getText().toString());
		assertEquals("专题", ((Button) page.findViewById(R.id.home_head_recom_btn_4)).getText().toString());
		ListView list = list(page);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("星海远征 资讯第1期", ((TextView) row.findViewById(R.id.home_new_game_title)).getText().toString());

		// Calls the pull-up handler directly, as a pull at the list's end would, then waits for
		// the second ten items to append, 20 in all.
		page.onPullUpToRefresh(null);
		assertTrue(Wait.until(() -> items(page) == 20));

		// The item click passes a null view. The first news item is chosen by position after the
		// header views.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(ArticlePageActivity.class.getName(), next().getComponent().getClassName());

		((TagGroup) row.findViewById(R.id.tag_group)).getChildAt(0).performClick();
		// The first tag in the first news row opens TagActivity with "100" as its tid extra.
		Intent tag = next();
		assertEquals(TagActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("100", tag.getStringExtra("tid"));

		// The second head button goes to the gift tab by starting HomeActivity with check_id
		// naming R.id.gift.
		page.findViewById(R.id.home_head_recom_btn_2).performClick();
		Intent gifts = next();
		assertEquals(HomeActivity.class.getName(), gifts.getComponent().getClassName());
		assertEquals(R.id.gift, gifts.getIntArrayExtra("check_id")[0]);
	}

	@Test
	public void refusingServerShowsErrorPageAndTapRetries() throws Exception {
		site.server.refusing = true;
		HomePageActivity page = openHomeTab();
		// lr_refresh exists only while the error page is in the view tree, so the wait accepts
		// neither a missing nor a hidden button.
		assertTrue(Wait.until(() -> page.findViewById(R.id.lr_refresh) != null && page.findViewById(R.id.lr_refresh).isShown()));

		site.server.refusing = false;
		page.findViewById(R.id.lr_refresh).performClick();
		// After the retry succeeds, the ten items load and the error page is removed from the view
		// tree.
		assertTrue(Wait.until(() -> items(page) == 10 && page.findViewById(R.id.lr_refresh) == null));
	}
}
