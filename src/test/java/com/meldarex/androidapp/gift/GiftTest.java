/*
 * Robolectric tests of the gift screens. They cover the gift list pager with its slides, the
 * detail screen's get-code and tao-code buttons with their cooldown, the owned-gifts tab and its
 * detail, a failed pull-to-refresh, and empty code pools. Helpers find a pager page's list through
 * the fragment tag FragmentPagerAdapter assigns, open a detail screen and wait for its title, and
 * read the first code row. JoymeApp.mCodeTimeMap is static and holds get-code times per gift, so
 * setUp clears it to keep one test's cooldown out of the next.
 */
package com.meldarex.androidapp.gift;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldarex.androidapp.R;
import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.ui.activity.GiftHandselActivity;
import com.meldarex.androidapp.ui.activity.GiftOwnedActivity;
import com.meldarex.androidapp.ui.activity.GiftsActivity;
import com.meldarex.androidapp.ui.widget.ErrorPage;
import com.meldarex.androidapp.ui.widget.ProgressText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {
	@Rule
	public final Site site = new Site();

	@Before
	public void setUp() throws Exception {
		JoymeApp.mCodeTimeMap.clear();
	}

	static void until(Callable<Boolean> condition) throws Exception {
		// Up to 200 steps of 100 ms looper time, about 20 s of posted delays, with Wait's 50 ms
		// real sleep between steps.
		assertTrue(Wait.advancing(100, condition));
	}

	static ListView list(FragmentActivity gifts, int page) {
		// FragmentPagerAdapter tags each fragment "android:switcher:" + pager id + ":" + position.
		// This finds only pages the pager has already created.
		Fragment f = gifts.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		// The page root's first child is the PullToRefreshListView, and getRefreshableView returns
		// its inner ListView.
		return ((PullToRefreshListView) ((ViewGroup) f.getView()).getChildAt(0)).getRefreshableView();
	}

	static GiftHandselActivity detail(String gid) throws Exception {
		// The detail screen reads the gift id from the "aid" extra, the same key the list puts on
		// its intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftHandselActivity.class).putExtra("aid", gid);
		GiftHandselActivity a = Robolectric.buildActivity(GiftHandselActivity.class, intent).setup().get();
		// The title is filled only when the detail request answers, so a non-empty title means the
		// data has arrived.
		until(() -> ((TextView) a.findViewById(R.id.gift_detail_title_tv)).getText().length() > 0);
		return a;
	}

	static int left(Activity a) {
		// Reads the remaining-amount bar on the detail screen. The tests expect 75 before one code
		// is taken and 50 after.
		return ((ProgressText) a.findViewById(R.id.gift_detail_remnant_pb)).getProgress();
	}

	static String firstCode(Activity a, int root) {
		ViewGroup codes = (ViewGroup) a.findViewById(root);
		// Returns null instead of throwing when no code row has been added yet, so until can poll
		// it.
		return codes.getChildCount() == 0 ? null : ((TextView) codes.getChildAt(0).findViewById(R.id.gift_no_content)).getText().toString();
	}

	static void tapAndToast(Activity a, int button, String toast) throws Exception {
		a.findViewById(button).performClick();
		// String.valueOf turns a missing toast into "null", so the comparison never throws before
		// the toast appears.
		until(() -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void listShowsGiftsWithWhatIsLeftAndOpensDetail() throws Exception {
		FragmentActivity gifts = Robolectric.buildActivity(GiftsActivity.class).setup().get();
		ListView lv = list(gifts, 0);
		// Waits until the adapter holds more than its header and footer rows, that is, at least
		// one gift.
		until(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		ViewPager slides = (ViewPager) gifts.findViewById(R.id.handsel_page);
		until(() -> slides.getAdapter().getCount() == 2);
		assertEquals(2, slides.getChildCount());
		int first = lv.getHeaderViewsCount();
		// Two header views come before the first gift row, and the row lookups below rely on that
		// position.
		assertEquals(2, first);
		View row = lv.getAdapter().getView(first, null, lv);
		assertEquals("星海远征 新手礼包", ((TextView) row.findViewById(R.id.gift_handsel_title_tv)).getText().toString());
		// 75 is gift 301's remaining amount, the same value its detail screen shows before a code
		// is taken.
		assertEquals(75, ((ProgressText) row.findViewById(R.id.gift_handsel_remnant_pt)).getProgress());

		// Clicking the row starts the detail screen with gift id 301 as its aid extra.
		lv.performItemClick(row, first, 0);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GiftHandselActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("301", next.getStringExtra("aid"));
	}

	@Test
	public void titleNamesThePageShown() throws Exception {
		FragmentActivity gifts = Robolectric.buildActivity(GiftsActivity.class).setup().get();
		// Waits for the second page's fragment to exist before the title checks.
		until(() -> list(gifts, 1) != null);
		assertEquals("礼包放送", gifts.getTitle().toString());
		ViewPager pager = (ViewPager) gifts.findViewById(R.id.pager);
		// setCurrentItem changes the title at once, so no looper wait is needed before the assert.
		pager.setCurrentItem(1);
		assertEquals("我的礼包", gifts.getTitle().toString());
		pager.setCurrentItem(0);
		assertEquals("礼包放送", gifts.getTitle().toString());
	}

	@Test
	public void getCodeShowsItLowersCountThenWaitsThenAlreadyGot() throws Exception {
		GiftHandselActivity a = detail("301");
		assertEquals(75, left(a));
		a.findViewById(R.id.gift_handsel_detail_getcode).performClick();
		// A successful get adds a code row, and the first row holds the code text.
		until(() -> firstCode(a, R.id.gift_handsel_detail_code_root) != null);
		assertEquals("XHYZ-7K2P-0001", firstCode(a, R.id.gift_handsel_detail_code_root));
		((ViewGroup) a.findViewById(R.id.gift_handsel_detail_code_root)).getChildAt(0).findViewById(R.id.gift_no_btn).performClick();
		// The row's button put the code on the clipboard, which the shadow clipboard service keeps
		// for this check.
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("XHYZ-7K2P-0001", cm.getPrimaryClip().getItemAt(0).getText().toString());
		a.findViewById(R.id.gift_handsel_detail_getcode).performClick();
		// A second tap inside the cooldown only toasts the seconds left. The regex accepts 0 to 19
		// seconds, since some real time has passed.
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).matches("距离下次可以领取还有 1?[0-9]秒"));
		// A freshly opened detail reads 50: the count dropped once, and the second tap took
		// nothing.
		assertEquals(50, left(detail("301")));

		// Moves the stored get time back past GET_CODE_OUT_TIME by 1 ms, so the next tap falls
		// outside the cooldown without waiting.
		JoymeApp.mCodeTimeMap.get("301").setOldGetCodeTime(System.currentTimeMillis() - GiftHandselActivity.GET_CODE_OUT_TIME - 1);
		// Outside the cooldown the tap toasts gift_code_msg_2, and the count stays at 50.
		tapAndToast(a, R.id.gift_handsel_detail_getcode, a.getString(R.string.gift_code_msg_2));
		assertEquals(50, left(detail("301")));

		a.findViewById(R.id.gift_handsel_detail_taocode).performClick();
		// The tao code is placed as the first row, above the earlier code, giving two rows.
		until(() -> "XHYZ-TAO-9001".equals(firstCode(a, R.id.gift_handsel_detail_code_root)));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.gift_handsel_detail_code_root)).getChildCount());
	}

	@Test
	public void myGiftsListsTheGiftAndItsOwnedDetailShowsTheCode() throws Exception {
		FragmentActivity before = Robolectric.buildActivity(GiftsActivity.class).setup().get();
		// Before any code is taken, the owned tab's empty view is a LinearLayout whose first child
		// holds the no-gifts text.
		until(() -> list(before, 1).getEmptyView() instanceof LinearLayout);
		assertEquals("您还没有领取过礼包", ((TextView) ((ViewGroup) list(before, 1).getEmptyView()).getChildAt(0)).getText().toString());

		GiftHandselActivity a = detail("302");
		a.findViewById(R.id.gift_handsel_detail_getcode).performClick();
		until(() -> firstCode(a, R.id.gift_handsel_detail_code_root) != null);

		// A new GiftsActivity loads the owned list afresh, now including gift 302.
		FragmentActivity gifts = Robolectric.buildActivity(GiftsActivity.class).setup().get();
		ListView lv = list(gifts, 1);
		until(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		int first = lv.getHeaderViewsCount();
		View row = lv.getAdapter().getView(first, null, lv);
		assertEquals("龙骑之心 限量礼包", ((TextView) row.findViewById(R.id.gift_owned_title_tv)).getText().toString());
		lv.performItemClick(row, first, 0);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GiftOwnedActivity.class.getName(), next.getComponent().getClassName());

		Activity owned = Robolectric.buildActivity(GiftOwnedActivity.class, next).setup().get();
		// The owned detail fetches its codes, and the first should be the code just taken.
		until(() -> firstCode(owned, R.id.gift_owned_detail_code_root) != null);
		assertEquals("LQZX-5521-0001", firstCode(owned, R.id.gift_owned_detail_code_root));
		assertEquals("龙骑之心 限量礼包", ((TextView) owned.findViewById(R.id.gift_detail_title_tv)).getText().toString());
	}

	/** Drags the list down from its top, as a user pulls to refresh. */
	static void pullDown(View v) {
		// All events share one timestamp. y runs from 0 to 1000 in steps of 10: one DOWN, then 100
		// MOVEs, then UP at 1000.
		long t = SystemClock.uptimeMillis();
		for (int y = 0; y <= 1000; y += 10) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	@Test
	public void myGiftsPullDownStopsItsSpinnerWhenTheUserNumberLookupFails() throws Exception {
		// Refusing before the screen opens makes the first load fail, so the owned tab shows an
		// ErrorPage as its empty view.
		site.server.refusing = true;
		FragmentActivity gifts = Robolectric.buildActivity(GiftsActivity.class).setup().get();
		ListView lv = list(gifts, 1);
		until(() -> lv.getEmptyView() instanceof ErrorPage);
		// The ListView sits two levels inside the PullToRefreshListView.
		PullToRefreshListView ptr = (PullToRefreshListView) lv.getParent().getParent();
		pullDown(ptr);
		// The pull has started a refresh. The next line checks that the failed lookup ends it
		// rather than leaving the spinner running.
		assertTrue(ptr.isRefreshing());
		until(() -> !ptr.isRefreshing());
	}

	@Test
	public void emptyPoolsShowTheirMessages() throws Exception {
		GiftHandselActivity a = detail("302");
		// The tao pool of gift 302 is expected to be empty, so the tap only toasts
		// gift_code_msg_1.
		tapAndToast(a, R.id.gift_handsel_detail_taocode, a.getString(R.string.gift_code_msg_1));

		// another user takes the last code while this screen is open
		String ts = "1700000000000";
		// Requests a code directly as a different user number with a signed fixed timestamp. The
		// body is read to the end, so the request has finished before the tap below.
		try (InputStream in = new URL("http://api.gamehub.example/hubapp/activitygift/getcode?uno=99999&gid=302&timestamp=" + ts
				+ "&sign=" + JoymeApp.getContext().getSign(ts)).openStream()) {
			while (in.read() != -1) {
			}
		}
		// With the pool now empty, the tap toasts gift_code_clear and adds no code row.
		tapAndToast(a, R.id.gift_handsel_detail_getcode, a.getString(R.string.gift_code_clear));
		assertNull(firstCode(a, R.id.gift_handsel_detail_code_root));
	}
}
