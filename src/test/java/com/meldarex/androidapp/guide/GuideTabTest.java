/*
 * Robolectric test of the guide tab's two pages: recommended guides and the seen history. Tapping
 * a recommended row that opens a guide records it. The activity is then cycled through stop and
 * restart so the seen page reloads the history. That page lists the newest first and keeps each
 * guide once, until the clear button empties both the list and the stored object.
 */
package com.meldarex.androidapp.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.ui.activity.GuideActivity;
import com.meldarex.androidapp.ui.activity.GuideDetailActivity;
import com.meldarex.androidapp.ui.activity.GuideListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideTabTest {
	@Rule
	public final Site site = new Site();

	private static View page(GuideActivity activity, int position) {
		// Finds a pager page by the tag FragmentPagerAdapter gives it and returns the fragment's
		// view.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	private static int rows(ListView list) {
		// Counts data rows only, because the adapter also counts header and footer views.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The seen tab's empty view (no_guide) is shown as the first child of its root. */
	private static boolean showsNoGuide(ListView seen) {
		// Looks for the empty-history text in the first child of the list's parent, where this
		// screen puts its empty view.
		View first = ((ViewGroup) seen.getParent()).getChildAt(0);
		return first instanceof TextView && "您还没有看过攻略".equals(((TextView) first).getText().toString());
	}

	private static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.guide_recom_title_tv)).getText().toString();
	}

	@Test
	public void tappedRecommendedGuideOpensAndShowsInSeenTabUntilCleared() throws Exception {
		ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
		GuideActivity activity = controller.get();
		final ListView recom = (ListView) page(activity, 0).findViewById(android.R.id.list);
		// The recommended list is expected to show 15 rows once its first page loads.
		assertTrue(Wait.until(() -> rows(recom) == 15));
		ListView seen = (ListView) page(activity, 1).findViewById(R.id.seen_guide_lv);
		assertTrue(showsNoGuide(seen));

		int first = recom.getHeaderViewsCount();
		// The first row opens GuideDetailActivity with the guide's url, and the second opens
		// GuideListActivity, so rows open different screens by type.
		recom.performItemClick(recom.getAdapter().getView(first, null, recom), first, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuideDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://marticle.gamehub.example/marticle/guide/2000.html", opened.getStringExtra("url"));
		recom.performItemClick(recom.getAdapter().getView(first + 1, null, recom), first + 1, 0);
		assertEquals(GuideListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// back from the guide, on the seen tab
		controller.pause().stop().restart().start().resume();
		((ViewGroup) activity.findViewById(R.id.tab)).getChildAt(1).performClick();
		// Lets work posted by the tab click run once before the rows are counted.
		Wait.until(() -> true);
		assertEquals(2, rows(seen));
		assertFalse(showsNoGuide(seen));
		// The titles are expected in this order, most recently opened first.
		assertEquals("幻境传说攻略", title(seen, 0));
		assertEquals("星海远征攻略", title(seen, 1));
		// opening a seen guide again moves it to the top, kept once
		seen.performItemClick(seen.getAdapter().getView(1, null, seen), 1, 0);
		assertEquals(GuideDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Cycling again reloads the history: the reopened guide is now at position 0, and there
		// are still only two rows.
		controller.pause().stop().restart().start().resume();
		assertEquals(2, rows(seen));
		assertEquals("星海远征攻略", title(seen, 0));

		page(activity, 1).findViewById(R.id.seen_guide_clear_btn).performClick();
		// Runs 100 ms of main-looper time so any work posted by the clear button completes before
		// the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, rows(seen));
		assertTrue(showsNoGuide(seen));
		// The stored object under "seen_guide_hostry" is removed too, so a restart would not bring
		// the history back.
		assertNull(JoymeApp.getContext().readObject("seen_guide_hostry"));
	}
}
