/*
 * Robolectric tests of app launch and the home screen's tab bar. throughSplash drives
 * StartActivity by moving the main looper's clock until the splash finishes, then reads the
 * activity it started from the application's shadow. The first test calls it twice, so the install
 * record written on the first launch decides where the second launch goes. The tab test clicks
 * each bottom-bar button and checks the top bar, its title and the TabHost's current tab spec. It
 * then checks the two-step exit on finish.
 */
package com.meldarex.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meldarex.androidapp.db.DatabaseManager;
import com.meldarex.androidapp.ui.activity.HomeActivity;
import com.meldarex.androidapp.ui.activity.GameActivity;
import com.meldarex.androidapp.ui.activity.GiftsActivity;
import com.meldarex.androidapp.ui.activity.GuideActivity;
import com.meldarex.androidapp.ui.activity.HomePageActivity;
import com.meldarex.androidapp.ui.activity.LeadPageActivity;
import com.meldarex.androidapp.ui.activity.SearchActivity;
import com.meldarex.androidapp.ui.activity.SettingActivity;
import com.meldarex.androidapp.ui.activity.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final Site site = new Site();

	/** Runs the splash until it starts the next screen, and returns that screen's intent. */
	static Intent throughSplash() throws Exception {
		final ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
		// Moves the looper clock 200 ms per step for up to 200 steps (40 s of looper time), so
		// delayed posts from the splash can run. The result is asserted on the next line rather
		// than here.
		Wait.advancing(200, () -> splash.get().isFinishing());
		assertTrue(splash.get().isFinishing());
		// getNextStartedActivity removes the entry it returns, so the second call in the first
		// test sees only the second launch's intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsLeadPageThenLaterLaunchGoesHome() throws Exception {
		Intent first = throughSplash();
		assertEquals(LeadPageActivity.class.getName(), first.getComponent().getClassName());
		// The first launch writes an install row with itype "1". The test expects that row to make
		// the second launch skip the lead page.
		assertEquals("1", DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).queryInstall().get(0).getItype());

		Intent second = throughSplash();
		assertEquals(HomeActivity.class.getName(), second.getComponent().getClassName());
		// HomeActivity is built from the intent the splash sent, so any extras it carries reach
		// onCreate.
		Activity home = Robolectric.buildActivity(HomeActivity.class, second).setup().get();
		assertNotNull(home.findViewById(R.id.bottom_bar));
	}

	/** Robolectric's TabHost starts no tab activity: the current tab's intent names it. */
	static Class<?> currentTab(HomeActivity home) throws Exception {
		// Two shadows are needed: the TabHost shadow gives the current TabSpec, and that spec's
		// shadow exposes the intent set as its content.
		Intent intent = shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Class.forName(intent.getComponent().getClassName());
	}

	@Test
	public void bottomBarSwitchesTabsAndTopBar() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View bar = home.findViewById(R.id.top_bar);
		assertEquals(HomePageActivity.class, currentTab(home));
		// The home page tab comes first and hides the top bar. Every other tab shows it.
		assertEquals(View.GONE, bar.getVisibility());

		// The three arrays are parallel: index i pairs a bottom-bar button with the title string
		// and the tab activity it should bring up.
		int[] buttons = { R.id.game, R.id.strategy, R.id.gift, R.id.set };
		int[] titles = { R.string.joyme_game, R.string.joyme_guide, R.string.joyme_gift, R.string.joyme_setting };
		Class<?>[] screens = { GameActivity.class, GuideActivity.class, GiftsActivity.class, SettingActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// Idles the looper once with no time advance, so work posted by the click runs before
			// the checks.
			Wait.until(() -> true);
			assertEquals(View.VISIBLE, bar.getVisibility());
			assertEquals(home.getString(titles[i]), home.getTopBar().getTitle().toString());
			assertEquals(screens[i], currentTab(home));
		}

		// Goes back to the guide tab, whose top bar carries the search action found below by its
		// content description.
		home.findViewById(R.id.strategy).performClick();
		java.util.ArrayList<View> search = new java.util.ArrayList<View>();
		// Collects views whose content description contains the text. get(0) throws if none
		// matched.
		bar.findViewsWithText(search, "搜索", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		search.get(0).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The first finish only shows the exit-prompt toast and leaves the activity running. The
		// second call really finishes it.
		home.finish();
		assertFalse(home.isFinishing());
		assertEquals(home.getString(R.string.more_click_exit), ShadowToast.getTextOfLatestToast());
		home.finish();
		assertTrue(home.isFinishing());
	}
}
