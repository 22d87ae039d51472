/*
 * Robolectric tests of the wiki page screen, which saves pages to local storage and loads them
 * from there. setUp reports external storage as mounted and deletes WIKI_BASE, so every test
 * starts with no saved copy. open() asks UIUtils.SetUp for the home screen's intent, starts
 * WebPageActivity with it, and returns the WebView. cached() waits until a saved file is complete
 * before reading it. The tests check link rewriting, asset saving, the one-day freshness rule,
 * link interception, a download no app can open, empty image sources, and the offline case with no
 * copy.
 */
package com.meldarex.androidapp.wiki;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.WebView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.ui.activity.WebPageActivity;
import com.meldarex.androidapp.utils.Constants;
import com.meldarex.androidapp.utils.FileUtils;
import com.meldarex.androidapp.utils.UIUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	private static final String INDEX = Constants.URL_HOST + "longzhigu/index.shtml";
	@Rule
	public final Site site = new Site();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(new File(Constants.WIKI_BASE));
	}

	/**
	 * Children are removed first because File.delete fails on a directory that is not empty.
	 * listFiles gives null for a plain file or a missing path, which ends the recursion. Failed
	 * deletes are ignored.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Opens a wiki page as the home screen's type-4 item does, and returns its WebView. */
	private static WebView open(String url) {
		// A bare Activity is enough as the caller, since only the intent that SetUp starts is
		// used. That intent is then launched as a separate activity.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		UIUtils.SetUp(false, UIUtils.TYPE_GUIDE_WIKI_INDEX, home, url, "龙之谷地百科");
		Intent intent = shadowOf(home).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
		return (WebView) page.findViewById(R.id.webview);
	}

	/** The cached file once it is completely written. */
	private static String cached(final String name) throws Exception {
		final String path = Constants.WIKI_BASE + "/longzhigu/" + name;
		// The file is saved in the background, so it is polled until it holds the closing tag.
		// This keeps a half-written file from being read, and a timeout fails the assertion.
		assertTrue(Wait.until(() -> FileUtils.readFromFile(path).contains("</html>")));
		return FileUtils.readFromFile(path);
	}

	@Test
	public void wikiPageIsSavedWithLocalLinksAndNextVisitLoadsTheCopy() throws Exception {
		// With no copy on disk, the first visit loads the live URL.
		assertEquals(INDEX, shadowOf(open(INDEX)).getLastLoadedUrl());

		String html = cached("index.shtml");
		// Links are rewritten to ./ paths relative to the page's folder, and the canonical link is
		// removed, so the copy loads its assets from disk.
		assertTrue(html.contains("href=\"./style/style.css\""));
		assertTrue(html.contains("src=\"./wiki/longzhigu/banner.png\""));
		assertTrue(html.contains("src=\"./appwiki/longzhigu/images/logo.png\""));
		assertFalse(html.contains("canonical"));
		String base = Constants.WIKI_BASE + "/longzhigu/";
		// Each asset is saved under the page's folder at the path of its rewritten link; for
		// example ./style/style.css becomes WIKI_BASE/longzhigu/style/style.css.
		assertTrue(FileUtils.readFromFile(base + "style/style.css").contains("#4a8a00"));
		assertTrue(new File(base + "wiki/longzhigu/banner.png").length() > 0);
		assertTrue(new File(base + "appwiki/longzhigu/images/logo.png").length() > 0);

		// A copy older than a day is fetched and saved again; a fresh one is loaded from disk.
		final File page = new File(base + "index.shtml");
		// Twice the cache time puts the copy surely past the limit. With a one-day limit, stale is
		// two days ago.
		final long stale = System.currentTimeMillis() - 2 * Constants.WIKI_CACHE_TIME;
		page.setLastModified(stale);
		assertEquals(INDEX, shadowOf(open(INDEX)).getLastLoadedUrl());
		// Saving again is detected by the file's modification time moving past the stale time that
		// was set.
		assertTrue(Wait.until(() -> page.lastModified() > stale));

		WebView again = open(INDEX);
		assertEquals("file://" + base + "index.shtml", shadowOf(again).getLastLoadedUrl());

		// A relative link in the local copy to a page not yet cached goes to the wiki host and is saved.
		// The app loads the link itself, so the WebView must not load it too.
		assertTrue(shadowOf(again).getWebViewClient().shouldOverrideUrlLoading(again, "file://" + base + "zhiye.shtml"));
		// The local path after the page folder is mapped back onto the wiki host: base +
		// zhiye.shtml becomes URL_HOST + longzhigu/zhiye.shtml.
		assertEquals(Constants.URL_HOST + "longzhigu/zhiye.shtml", shadowOf(again).getLastLoadedUrl());
		assertTrue(cached("zhiye.shtml").contains("src=\"./wiki/longzhigu/zhiye.png\""));
	}

	@Test
	public void downloadNoAppCanOpenIsToldOf() {
		WebView web = open("http://img.gamehub.example/down.html");
		// With activity checking on, Robolectric throws ActivityNotFoundException when no activity
		// resolves a started intent, so the app's no-app branch runs.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The arguments are URL, user agent, content disposition, MIME type and content length,
		// with the two middle strings left empty.
		shadowOf(web).getDownloadListener().onDownloadStart("http://img.gamehub.example/apk/lzg.apk", "", "", "application/vnd.android.package-archive", 65536);
		assertEquals("没有可以打开此下载的应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageWithRelativeAndEmptyImageSourcesIsSaved() throws Exception {
		open(Constants.URL_HOST + "longzhigu/fuben.shtml");
		String html = cached("fuben.shtml");
		assertTrue(html.contains("src=\"./appwiki/longzhigu/images/fuben.png\""));
		// An empty image source stays empty in the saved copy.
		assertTrue(html.contains("src=\"\""));
		// The relative image is fetched and saved under the same ./ path that the page now uses.
		assertTrue(new File(Constants.WIKI_BASE + "/longzhigu/appwiki/longzhigu/images/fuben.png").length() > 0);
	}

	@Test
	public void offlineWithoutCacheShowsErrorPage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is reported as disconnected Wi-Fi, so the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

		WebView web = open(INDEX);
		// With no connection and no copy, the WebView loads nothing, the refresh view shows, and
		// the no-network toast appears.
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertTrue(((Activity) web.getContext()).findViewById(R.id.lr_refresh).isShown());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.un_network), ShadowToast.getTextOfLatestToast());
		// No folder for the wiki is created when nothing could be fetched.
		assertFalse(new File(Constants.WIKI_BASE + "/longzhigu").exists());
	}
}
