/*
 * Drives DownloadService with startService-style commands and checks the files under
 * Constants.APK_CACHE and the broadcasts it sends. command creates the service on its first call
 * and delivers every command to that same instance with a rising start id, so task state carries
 * from one command to the next; tearDown sends command 7 after each test. A download counts as
 * whole when the final file matches the server's bytes and no ".tmp" part is left.
 */
package com.meldarex.androidapp.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.server.SiteServer;
import com.meldarex.androidapp.utils.Constants;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private static final String ACTION = "com.meldarex.download.services.IDownloadService";
	private static final String HOST = "http://img.gamehub.example";
	@Rule
	public final Site site = new Site();
	private Application app;
	private ServiceController<DownloadService> service;
	private int startId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		command(7, null);
	}

	/** Starts the service with a command, as Android delivers startService(intent). */
	private void command(int type, String url) {
		Intent intent = new Intent(ACTION).putExtra("type", type).putExtra("url", url);
		// The assertion fails unless the manifest declares a service for ACTION.
		assertNotNull(app.getPackageManager().resolveService(intent, 0));
		// The first intent also creates the service; later commands reuse the instance so its
		// tasks and files persist.
		if (service == null) {
			service = Robolectric.buildService(DownloadService.class, intent).create();
		}
		// Start ids run 1, 2, 3 within a test because startId rises on every command.
		service.withIntent(intent).startCommand(0, ++startId);
	}

	private static File file(String path) {
		// Only the last path segment is kept: "/apk/added.apk" becomes added.apk in APK_CACHE, and
		// part adds ".tmp".
		return new File(Constants.APK_CACHE, path.substring(path.lastIndexOf('/') + 1));
	}

	private static File part(String path) {
		return new File(file(path).getPath() + ".tmp");
	}

	private static boolean whole(String path) throws Exception {
		return file(path).exists() && !part(path).exists()
				&& java.util.Arrays.equals(SiteServer.apkBytes(path), Files.readAllBytes(file(path).toPath()));
	}

	/** The manager's broadcasts about one URL, by type (0 progress, 1 complete, 6 added, 9 error). */
	private List<Intent> broadcasts(int type, String path) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Broadcasts match on both the type extra and the full URL, HOST plus path.
			if (i.getIntExtra("type", -1) == type && (HOST + path).equals(i.getStringExtra("url"))) {
				found.add(i);
			}
		}
		return found;
	}

	@Test
	public void addDownloadsWholeFileOnceAndAnExistingFileIsAnError() throws Exception {
		String path = "/apk/added.apk";
		command(6, HOST + path);
		// The second add of the same URL still yields one added broadcast and one completion, as
		// asserted below.
		command(6, HOST + path);
		assertTrue(Wait.until(() -> broadcasts(1, path).size() == 1));
		assertTrue(whole(path));
		assertEquals(1, broadcasts(6, path).size());
		// The last progress broadcast reports 100.
		assertEquals(100, broadcasts(0, path).get(broadcasts(0, path).size() - 1).getIntExtra("process_progress", -1));

		// Adding again once the file is whole must end in an error broadcast saying the file
		// exists.
		command(6, HOST + path);
		assertTrue(Wait.until(() -> broadcasts(9, path).size() == 1));
		assertTrue(broadcasts(9, path).get(0).getStringExtra("error_info").startsWith("File already exists"));
	}

	@Test
	public void pauseKeepsThePartAndContinueCompletesIt() throws Exception {
		String path = "/apk/paused.apk";
		command(6, HOST + path);
		assertTrue(Wait.until(() -> part(path).length() > 0));
		command(3, HOST + path);
		// The 300 ms sleep lets a download still running grow the part, so its length is read
		// after any late writes.
		Thread.sleep(300);
		long kept = part(path).length();
		assertTrue(kept > 0 && kept < SiteServer.apkBytes(path).length);
		assertFalse(file(path).exists());

		// The finished file must match the server's bytes, so the download resumes from the kept
		// part to the end.
		command(5, HOST + path);
		assertTrue(Wait.until(() -> broadcasts(1, path).size() == 1));
		assertTrue(whole(path));
	}

	@Test
	public void deleteRemovesTaskAndFiles() throws Exception {
		String path = "/apk/deleted.apk";
		command(6, HOST + path);
		assertTrue(Wait.until(() -> part(path).length() > 0));
		command(4, HOST + path);
		Thread.sleep(300);
		// Broadcasts are cleared so the check below sees only what command 2 sends.
		shadowOf(app).clearBroadcastIntents();
		command(2, null);
		shadowOf(Looper.getMainLooper()).idle();
		// After command 2 no added broadcast names the deleted URL, and neither its part nor its
		// file remains.
		assertTrue(broadcasts(6, path).isEmpty());
		assertFalse(part(path).exists());
		assertFalse(file(path).exists());
	}
}
