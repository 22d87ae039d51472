/*
 * Robolectric tests of guide search. They cover opening search from the guide tab's top bar,
 * searching with the keyboard's search key, and the result rows being laid out. They also cover
 * the keyword history offered as completion and then cleared, and the no-result and empty-keyword
 * cases. search sets the text and fires the IME search action directly, as a keyboard would.
 */
package com.meldarex.androidapp.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.ui.activity.HomeActivity;
import com.meldarex.androidapp.ui.activity.SearchActivity;
import com.meldarex.androidapp.ui.widget.AutoCompleteTv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public final Site site = new Site();

	private static AutoCompleteTextView box(SearchActivity activity) {
		// AutoCompleteTv wraps the edit box. The inner AutoCompleteTextView is what receives text
		// and editor actions.
		return ((AutoCompleteTv) activity.findViewById(R.id.search_et)).getAutoCompleteTextView();
	}

	/** Types the keyword and presses the keyboard's search key. */
	private static void search(SearchActivity activity, String keyword) {
		box(activity).setText(keyword);
		// onEditorAction with IME_ACTION_SEARCH calls the box's editor action listener, as
		// pressing the keyboard's search key would.
		box(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchFromGuideTabShowsMatchesAndOffersKeywordNextTime() throws Exception {
		// check_id names the tab to select. R.id.strategy opens HomeActivity on the guide tab,
		// where the top bar's search action is visible.
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("check_id", new int[] { R.id.strategy, 0 });
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tab).setup().get();
		// The search action is the top bar's third child.
		View action = ((ViewGroup) home.findViewById(R.id.top_bar)).getChildAt(2);
		assertEquals(View.VISIBLE, action.getVisibility());
		action.performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());

		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
		search(activity, "星海");
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.search_lv)).getRefreshableView();
		// Waits for at least one row beyond the header and footer. The next line then expects
		// exactly two matches.
		assertTrue(Wait.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The rows are laid out and drawn under the top bar, not only held by the adapter.
		assertTrue(Wait.until(() -> list.getHeight() > 0 && list.getChildCount() == list.getHeaderViewsCount() + 2 + list.getFooterViewsCount()));
		for (int i = 0; i < 2; i++) {
			// Child indices skip the header views to reach the two result rows.
			TextView title = (TextView) list.getChildAt(list.getHeaderViewsCount() + i).findViewById(R.id.guide_recom_title_tv);
			assertTrue(title.isShown() && title.getHeight() > 0);
			assertTrue(title.getText().toString().startsWith("星海远征攻略"));
		}

		// A second, fresh SearchActivity reads the stored history, so typing one character offers
		// the earlier keyword.
		SearchActivity next = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final AutoCompleteTextView box = box(next);
		box.setText("星");
		// AutoCompleteTextView filters on a worker thread, so the adapter count is polled.
		assertTrue(Wait.until(() -> box.getAdapter().getCount() == 1));
		assertEquals("星海", box.getAdapter().getItem(0));

		next.findViewById(R.id.search_history_clear_btn).performClick();
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
		// Clearing also removes the search_history property.
		assertNull(JoymeApp.getContext().getProperty("search_history"));
	}

	@Test
	public void searchWithoutMatchListsNoEarlierResult() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.search_lv)).getRefreshableView();
		// Header and footer count before any search, used as the size of an empty result list.
		final int around = list.getHeaderViewsCount() + list.getFooterViewsCount();
		search(activity, "星海");
		assertTrue(Wait.until(() -> list.getAdapter().getCount() == around + 2));
		// A keyword with no matches must remove the two earlier rows, not keep them under the
		// no-result message.
		search(activity, "不存在的游戏");
		final View noMsg = activity.findViewById(R.id.search_no_msg);
		assertTrue(Wait.until(() -> noMsg.getVisibility() == View.VISIBLE));
		assertEquals(around, list.getAdapter().getCount());
	}

	@Test
	public void emptyKeywordIsRefusedAndNoMatchShowsEmptyResult() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// An empty keyword is expected to be refused before any request, so neither the progress
		// view nor the no-result message appears.
		search(activity, "");
		Wait.until(() -> true);
		assertEquals(View.GONE, activity.findViewById(R.id.search_progress).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.search_no_msg).getVisibility());

		search(activity, "不存在的游戏");
		final TextView noMsg = (TextView) activity.findViewById(R.id.search_no_msg);
		assertTrue(Wait.until(() -> noMsg.getVisibility() == View.VISIBLE));
		assertEquals("没有找到“不存在的游戏”的相关结果", noMsg.getText().toString());
		// Neither search stored a keyword, so the search_history property is still absent.
		assertNull(JoymeApp.getContext().getProperty("search_history"));
	}
}
