/*
 * Tests JoyMeRequest against the SiteServer replacement. A Probe subclass records which callback
 * fired and with what, and await polls the main looper until one has fired. The cases cover a list
 * unwrapped with its page info, the rs-zero error path, and serving from the on-disk API cache
 * while the server refuses. They also cover cache expiry after the files are aged, a body passed
 * whole, and the install table in DatabaseManager.
 */
package com.meldarex.androidapp.app;

import static org.junit.Assert.*;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.bean.GuideList;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.bean.item.GuideRecomItem;
import com.meldarex.androidapp.bean.server.InstallInfo;
import com.meldarex.androidapp.db.DatabaseManager;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.utils.UrlUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
	@Rule
	public final Site site = new Site();

	/** Records what a request's callbacks received. */
	static class Probe<T> extends JoyMeRequest<T> {
		T data;
		PageInfo page;
		/**
		 * -1 means no rs was received. Only onResponse and onError set it.
		 */
		int rs = -1;
		/**
		 * Null until a callback fires. await waits for it to become non-null, and a later callback
		 * would overwrite it.
		 */
		String outcome;

		@Override
		public void onResponse(T response, String msg, int rs, PageInfo page) {
			this.data = response;
			this.page = page;
			this.rs = rs;
			outcome = "response";
		}

		@Override
		public void onError(VolleyError error, T cacheData, String msg, int rs, PageInfo page) {
			this.rs = rs;
			outcome = "error";
		}

		@Override
		public void onTimeout(T cacheData, String msg, int rs, PageInfo page) {
			outcome = "timeout";
		}

		@Override
		public void onNetworkError(T cacheData, String msg, int rs, PageInfo page) {
			outcome = "network";
		}

		@Override
		public void onServerError(T cacheData, String msg, int rs, PageInfo page) {
			// Keeps the cache copy passed with a server error, so a test can check that none was
			// offered.
			data = cacheData;
			outcome = "server";
		}

		Probe<T> await() throws Exception {
			// The assert sits inside the helper, so a request that never calls back fails after
			// Wait's ten seconds instead of hanging.
			assertTrue(Wait.until(() -> outcome != null));
			return this;
		}
	}

	/**
	 * Builds the pnum/count query parameters as strings, because setParams takes a string map.
	 */
	private static Map<String, String> page(int pnum, int count) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("pnum", String.valueOf(pnum));
		p.put("count", String.valueOf(count));
		return p;
	}

	@Test
	public void listAnswerIsUnwrappedWithItsPageInfo() throws Exception {
		Probe<ArrayList<GuideRecomItem>> probe = new Probe<ArrayList<GuideRecomItem>>();
		probe.setParams(page(2, 15));
		// The anonymous TypeToken subclass keeps the generic ArrayList<GuideRecomItem> type at
		// runtime for Gson. A plain class literal would lose the element type.
		probe.get(new TypeToken<ArrayList<GuideRecomItem>>() {}.getType(), UrlUtils.RECOM_LIST);
		probe.await();
		assertEquals("response", probe.outcome);
		// Page 2 with count 15 is expected to return five items, with page info marking page 2 as
		// the last page but not the first.
		assertEquals(5, probe.data.size());
		assertEquals(2, probe.page.getCurPage());
		assertTrue(probe.page.isLastPage());
		assertFalse(probe.page.isFirstPage());
	}

	@Test
	public void rsZeroReachesOnError() throws Exception {
		Probe<ArrayList<GuideRecomItem>> probe = new Probe<ArrayList<GuideRecomItem>>();
		probe.setParams(page(1, 15));
		// This list is expected to answer with rs 0, which the request routes to onError rather
		// than onResponse.
		probe.get(new TypeToken<ArrayList<GuideRecomItem>>() {}.getType(), UrlUtils.SEARCH_LIST);
		probe.await();
		assertEquals("error", probe.outcome);
		assertEquals(0, probe.rs);
	}

	@Test
	public void secondRequestFromCacheNeedsNoServer() throws Exception {
		Probe<ArrayList<GuideRecomItem>> first = new Probe<ArrayList<GuideRecomItem>>();
		first.setParams(page(1, 15));
		first.get(new TypeToken<ArrayList<GuideRecomItem>>() {}.getType(), UrlUtils.RECOM_LIST);
		first.await();
		// From here on the server refuses, so the second probe can only succeed from the cache the
		// first request wrote.
		site.server.refusing = true;

		Probe<ArrayList<GuideRecomItem>> cached = new Probe<ArrayList<GuideRecomItem>>();
		cached.setParams(page(1, 15));
		// fromCache(true) is set before get, so the request consults the cache first.
		cached.fromCache(true);
		cached.get(new TypeToken<ArrayList<GuideRecomItem>>() {}.getType(), UrlUtils.RECOM_LIST);
		cached.await();
		assertEquals("response", cached.outcome);
		assertEquals(first.data.get(0).getTitle(), cached.data.get(0).getTitle());
		// 15 equals the count requested, showing the whole cached page came back.
		assertEquals(15, cached.data.size());
	}

	/** Moves the files under f the given milliseconds into the past. */
	private static void age(File f, long millis) {
		// listFiles returns null for a plain file, which stops the recursion at the leaves.
		// Directories themselves keep their own times.
		File[] children = f.listFiles();
		if (children == null) {
			f.setLastModified(System.currentTimeMillis() - millis);
		} else {
			for (File c : children) {
				age(c, millis);
			}
		}
	}

	@Test
	public void cacheReadKeepsItsAgeSoItExpires() throws Exception {
		Type type = new TypeToken<ArrayList<GuideRecomItem>>() {}.getType();
		Probe<ArrayList<GuideRecomItem>> first = new Probe<ArrayList<GuideRecomItem>>();
		first.setParams(page(1, 15));
		first.get(type, UrlUtils.RECOM_LIST);
		first.await();
		// Seven hours later, past the list's six hours, a screen shows the copy before expired files are cleared.
		age(new File(JoymeApp.getContext().getApiCachePath()), 7 * 3600 * 1000L);
		Probe<ArrayList<GuideRecomItem>> stale = new Probe<ArrayList<GuideRecomItem>>();
		stale.setParams(page(1, 15));
		stale.fromCache(true);
		stale.get(type, UrlUtils.RECOM_LIST);
		stale.await();
		// Cache(0).clearExpires deletes the aged files. If the stale read above had rewritten or
		// touched a file, its time would be current and the file would survive.
		new JoyMeRequest.Cache(0).clearExpires();

		site.server.refusing = true;
		Probe<ArrayList<GuideRecomItem>> again = new Probe<ArrayList<GuideRecomItem>>();
		again.setParams(page(1, 15));
		again.fromCache(true);
		again.get(type, UrlUtils.RECOM_LIST);
		again.await();
		// With the cache cleared and the server refusing, onServerError fires and no cache copy is
		// offered.
		assertEquals("server", again.outcome);
		assertNull(again.data);
	}

	@Test
	public void articleHostBodyPassesWhole() throws Exception {
		Probe<GuideList> probe = new Probe<GuideList>();
		// A class literal is enough because GuideList is not generic. This archive answer is
		// expected as a whole object, not unwrapped.
		probe.get(GuideList.class, UrlUtils.ARCHIVELIST + "2001_2.html");
		probe.await();
		assertEquals("response", probe.outcome);
		assertEquals(4, probe.data.getArticlelist().size());
		assertFalse(probe.data.isHasnextpage());
	}

	@Test
	public void databaseKeepsInstallRecord() {
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		InstallInfo info = new InstallInfo();
		info.setItype("2");
		// The date is stored as the string given, as the check below shows.
		info.setDate("1700000000000");
		db.insertInstall(info);
		ArrayList<InstallInfo> stored = db.queryInstall();
		// Size 1 relies on each Robolectric test starting with empty app storage.
		assertEquals(1, stored.size());
		assertEquals("2", stored.get(0).getItype());
		assertEquals("1700000000000", stored.get(0).getDate());
	}
}
