/*
 * Checks the reading screens (guide index, archive list, article and its picture rows) against
 * pages under PAGES, with the API cache cleared before each test. Each test opens a screen with a
 * "url" extra through open, waits with Wait.until for its list to fill, reads data rows through
 * row, which adds the header count, and checks what a click started through opened, which also
 * asserts the screen's type. One test sets the server's refusing flag to make a page request fail
 * and then lets it succeed.
 */
package com.meldarex.androidapp.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.app.JoymeApp;
import com.meldarex.androidapp.ui.activity.ArticlePageActivity;
import com.meldarex.androidapp.ui.activity.GuideDetailActivity;
import com.meldarex.androidapp.ui.activity.GuideListActivity;
import com.meldarex.androidapp.ui.activity.ImageViewerActivity;
import com.meldarex.androidapp.ui.activity.VideoPlayerActivity;
import com.meldarex.androidapp.utils.IOUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
	/**
	 * Every page URL a test opens and every link it expects to be opened is built on this base.
	 */
	private static final String PAGES = "http://marticle.gamehub.example/marticle/";
	@Rule
	public final Site site = new Site();

	@Before
	public void setUp() throws Exception {
		IOUtils.deleteDirectory(JoymeApp.getContext().getApiCachePath());
	}

	private static <T extends Activity> T open(Class<T> type, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", url);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view the list shows for a data row. */
	private static View row(ListView list, int index) {
		// The view is built with no convert view, so it is a fresh copy and not the child the list
		// is showing; index 0 with one header asks for adapter position 1.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The given extra of the screen the activity started, which must be of the given type. */
	private static String opened(Activity activity, Class<? extends Activity> type, String extra) {
		// Reading the next started activity removes it from the shadow's queue, so each call sees
		// the next start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra(extra);
	}

	@Test
	public void guideIndexShowsSectionsNavAndOpensItems() throws Exception {
		GuideDetailActivity activity = open(GuideDetailActivity.class, PAGES + "guide/2000.html");
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertTrue(Wait.until(() -> rows(list) > 0));
		// sections of 4 and 2 articles, each with its header row
		assertEquals(8, rows(list));
		assertEquals("新手入门", text(row(list, 0).findViewById(R.id.text)));
		assertEquals("幻境传说攻略文章1", text(row(list, 1)));
		assertEquals("职业选择", text(row(list, 5).findViewById(R.id.text)));
		assertEquals("剑影江湖攻略文章2", text(row(list, 7)));
		ViewGroup nav = (ViewGroup) activity.findViewById(R.id.nav_content);
		assertEquals(1, nav.getChildCount());
		assertEquals("职业选择", text(nav.findViewById(R.id.nav_2)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.img_frame).getVisibility());

		// The position passed is the adapter position of data row 1, so the click lands on the
		// same article row that row(list, 1) built.
		list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
		assertEquals(PAGES + "article/5100.html", opened(activity, ArticlePageActivity.class, "url"));
		nav.findViewById(R.id.nav_2).performClick();
		// The second section's nav entry opens its archive list at page one.
		assertEquals(PAGES + "archivelist/2003_1.html", opened(activity, GuideListActivity.class, "url"));
	}

	@Test
	public void archiveListShowsPageOneThenPageTwo() throws Exception {
		GuideListActivity activity = open(GuideListActivity.class, PAGES + "archivelist/2001_1.html");
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertTrue(Wait.until(() -> rows(list) == 10));
		// The footer count is taken before paging because paging adds a view after them.
		int footers = list.getFooterViewsCount();

		activity.onPullUpToRefresh(null);
		// With two footers before paging the wait ends when 17 items follow the headers: 14 rows,
		// the two earlier footers and one more.
		assertTrue(Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 14 + footers + 1));
		// Index 13 is the fourteenth article, the fourth of page two, and its click opens article
		// 5113.
		assertEquals("幻境传说攻略文章14", text(row(list, 13)));
		list.performItemClick(row(list, 13), list.getHeaderViewsCount() + 13, 0);
		assertEquals(PAGES + "article/5113.html", opened(activity, ArticlePageActivity.class, "url"));
	}

	@Test
	public void articleShowsEachBlockAndOpensPicturesVideoAndGame() throws Exception {
		ArticlePageActivity activity = open(ArticlePageActivity.class, PAGES + "article/3000.html");
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertTrue(Wait.until(() -> rows(list) > 0));
		assertEquals("星海远征 资讯第1期", text(activity.findViewById(R.id.title)));
		assertEquals("作者：攻略组　2026-12-14", text(activity.findViewById(R.id.author)));
		// the blank text block is dropped: text, picture, video, picture, text, game
		int[] types = new int[rows(list)];
		for (int i = 0; i < types.length; i++) {
			types[i] = list.getAdapter().getItemViewType(list.getHeaderViewsCount() + i);
		}
		assertArrayEquals(new int[] { 1, 2, 3, 2, 1, 4 }, types);
		// Text rows may carry whitespace around their content, so the text is trimmed before
		// comparing.
		assertEquals("星海远征的最新内容一览。", text(row(list, 0)).trim());
		assertEquals("星海远征 实机演示", text(row(list, 2).findViewById(R.id.video_desc)));
		View game = row(list, 5);
		assertEquals("星海远征", text(game.findViewById(R.id.game_name)));
		assertEquals("30.5M", text(game.findViewById(R.id.size)));
		assertEquals("WIKI", text(game.findViewById(R.id.cms)));

		// Row 3 is the second picture of the article, so the viewer gets both picture URLs in
		// order and position 1.
		row(list, 3).findViewById(R.id.img).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(Arrays.asList("http://img.gamehub.example/upapp/xhyz/3000_1.png", "http://img.gamehub.example/upapp/xhyz/3000_2.png"),
				Arrays.asList(viewer.getStringArrayExtra("urls")));
		assertEquals(1, viewer.getIntExtra("position", -1));
		// The play button of the video row starts the player with the video's URL under "uri".
		row(list, 2).findViewById(R.id.play).performClick();
		assertEquals("http://img.gamehub.example/video/xhyz_3000.mp4", opened(activity, VideoPlayerActivity.class, "uri"));
		// The game row's download button starts an ACTION_VIEW intent for the package URL and not
		// a screen of the app.
		game.findViewById(R.id.download).performClick();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://img.gamehub.example/apk/xhyz.apk", download.getDataString());
	}

	@Test
	public void guideWithoutSpecOpensItsSections() throws Exception {
		GuideDetailActivity activity = open(GuideDetailActivity.class, PAGES + "guide/2020.html");
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertTrue(Wait.until(() -> rows(list) > 0));
		activity.findViewById(R.id.nav_1).performClick();
		// Guide 2020's first nav entry opens an archive list, and the title extra it passes is
		// checked.
		assertEquals("攻略-新手入门", opened(activity, GuideListActivity.class, "title"));
	}

	@Test
	public void failedPageTwoIsAskedForAgain() throws Exception {
		GuideListActivity activity = open(GuideListActivity.class, PAGES + "archivelist/2001_1.html");
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertTrue(Wait.until(() -> rows(list) == 10));
		// While refusing is set the page-two request fails and the screen shows its server-error
		// toast.
		site.server.refusing = true;
		activity.onPullUpToRefresh(null);
		assertTrue(Wait.until(() -> "服务器错误!".equals(ShadowToast.getTextOfLatestToast())));
		site.server.refusing = false;
		activity.onPullUpToRefresh(null);
		// Fourteen rows means the failed page two was requested again and added once, the same
		// total the archive test gets from one successful page two.
		assertTrue(Wait.until(() -> rows(list) == 14));
	}

	@Test
	public void pictureAlreadyInMemoryTakesItsOwnShape() throws Exception {
		// The screen is opened twice so the second pass finds the picture already loaded from the
		// first.
		for (int i = 0; i < 2; i++) {
			ArticlePageActivity activity = open(ArticlePageActivity.class, PAGES + "article/3000.html");
			final ListView list = (ListView) activity.findViewById(android.R.id.list);
			// declared 640x360, the picture served is square; the row the list itself shows, since a
			// second view of the same row may find the size already stored and keep the declared shape
			assertTrue(Wait.until(() -> {
				// A list child's index is its adapter position minus the first visible position;
				// headers + 1 is the first picture row, and null means it is not on screen yet.
				View row = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
				ViewGroup.LayoutParams size = row == null ? null : row.findViewById(R.id.img).getLayoutParams();
				// The picture counts as shaped once its laid-out width is positive and its height
				// equals that width.
				return size != null && size.width > 0 && size.height == size.width;
			}));
		}
	}

	@Test
	public void unknownArticleShowsErrorPage() throws Exception {
		// Article 9999 has no data, so the screen must end on its refresh view.
		ArticlePageActivity activity = open(ArticlePageActivity.class, PAGES + "article/9999.html");
		final View refresh = activity.findViewById(R.id.lr_refresh);
		assertTrue(Wait.until(() -> refresh.getVisibility() == View.VISIBLE));
		// The loading view must be gone, so the refresh view is not shown alongside a spinner.
		assertEquals(View.GONE, activity.findViewById(R.id.lr_loading).getVisibility());
		assertEquals(0, rows((ListView) activity.findViewById(android.R.id.list)));
	}
}
