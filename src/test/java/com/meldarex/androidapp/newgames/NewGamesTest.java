/*
 * Drives the new-games tabs of GameActivity and the tag screen under Robolectric against the site
 * served by the Site rule, with the API cache cleared before each test so every list is fetched
 * afresh. Each test builds an activity, polls with until until a list or view has filled, and
 * pages on by calling onPullUpToRefresh directly. It then checks the Intent that a click queued on
 * the application shadow. Counts come from rows, which strips header and footer views so only data
 * rows are compared.
 */
package com.meldarex.androidapp.newgames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.ui.activity.ArticlePageActivity;
import com.meldarex.androidapp.ui.activity.GameActivity;
import com.meldarex.androidapp.ui.activity.TagActivity;
import com.meldarex.androidapp.ui.fragment.LatestGameFragment;
import com.meldarex.androidapp.ui.widget.SpecialView;
import com.meldarex.androidapp.ui.widget.TagGroup;
import com.meldarex.androidapp.utils.IOUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NewGamesTest {
	@Rule
	public final Site site = new Site();

	@Before
	public void setUp() throws Exception {
		// A cached response could fill a list before the server is asked, so without this the
		// counts and the error case would depend on what an earlier test fetched.
		IOUtils.deleteDirectory(JoymeApp.getContext().getApiCachePath());
	}

	/** Runs the main looper, frames included, until the condition holds. */
	private static boolean until(Callable<Boolean> condition) throws Exception {
		// Every caller asserts the result, so a false here fails the test instead of letting it
		// read a view that has not filled yet.
		return Wait.advancing(20, condition);
	}

	/** The page the tab's pager shows at a position (the pager adapter's own fragment tag). */
	private static Fragment page(GameActivity game, int position) throws Exception {
		// The pager adds its pages only once the main looper runs, so the fragment is waited for
		// before the second lookup returns it.
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		assertTrue(until(() -> game.getSupportFragmentManager().findFragmentByTag(tag) != null));
		return game.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Rows of a pull-to-refresh list, without its pull header and footer frames and the end-of-list footer. */
	private static int rows(ListView list) {
		// For example, an adapter count of 18 with one header view and two footer views gives 15
		// data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Intent next() {
		// The shadow hands each started intent out once, so consecutive calls return consecutive
		// starts and null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void latestListPagesOnAndItsItemAndTagOpenTheirScreens() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		LatestGameFragment latest = (LatestGameFragment) page(game, 0);
		ListView list = (ListView) latest.getView().findViewById(android.R.id.list);
		assertTrue(until(() -> rows(list) == 15));
		// Position 1 is an adapter position, so header views count toward it; the row is built
		// fresh and kept for the tag click below.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("星海远征 新游速递1", ((TextView) row.findViewById(R.id.title)).getText().toString());

		latest.onPullUpToRefresh(null);
		// Waiting for two footers as well as 20 rows lets the test go on only after the list has
		// added its end-of-list footer.
		assertTrue(until(() -> rows(list) == 20 && list.getFooterViewsCount() == 2));

		list.performItemClick(null, 1, 0);
		Intent article = next();
		assertEquals(ArticlePageActivity.class.getName(), article.getComponent().getClassName());

		((TagGroup) row.findViewById(R.id.tag_group)).getChildAt(0).performClick();
		Intent tag = next();
		assertEquals(TagActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("100", tag.getStringExtra("tid"));
	}

	@Test
	public void specialPageShowsTopicsAndATopicOpensItsScreen() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		SpecialView special = (SpecialView) page(game, 1).getView().findViewById(R.id.specialview);
		// The special view gets one child per topic, seven here; child 0 carries the first title
		// and child 1 opens tag "101".
		assertTrue(until(() -> special.getChildCount() == 7));
		assertEquals("年度角色扮演大作盘点", ((TextView) special.getChildAt(0).findViewById(R.id.title)).getText().toString());

		special.getChildAt(1).performClick();
		Intent tag = next();
		assertEquals(TagActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("101", tag.getStringExtra("tid"));
	}

	@Test
	public void tagPageListsThatTagsArticlesAndPagesOn() throws Exception {
		TagActivity tag = open("100");
		ListView list = (ListView) tag.findViewById(android.R.id.list);
		// Tag "100" serves ten rows on its first page and three more once paged on.
		assertTrue(until(() -> rows(list) == 10));
		tag.onPullUpToRefresh(null);
		assertTrue(until(() -> rows(list) == 13 && list.getFooterViewsCount() == 2));
		// The title is checked after loading and differs from the "标签" that open passes, so it
		// comes from the server's data.
		assertEquals("角色扮演", tag.getTopBar().getTitle().toString());
	}

	@Test
	public void unknownTagShowsTheErrorPage() throws Exception {
		TagActivity tag = open("999");
		ListView list = (ListView) tag.findViewById(android.R.id.list);
		// Tag "999" has no data, so the screen shows its refresh view and the list keeps no rows.
		assertTrue(until(() -> tag.findViewById(R.id.lr_refresh).isShown()));
		assertEquals(0, rows(list));
	}

	/**
	 * Both extras are set because TagActivity reads the tag id and a name from its intent.
	 */
	private static TagActivity open(String tid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class);
		intent.putExtra("tid", tid);
		intent.putExtra("tname", "标签");
		return Robolectric.buildActivity(TagActivity.class, intent).setup().get();
	}
}
