/*
 * Checks the app's background reporting and message polling against the test server, waiting in
 * real time with within because the services' timers keep their real delays. homeWithTab builds
 * HomeActivity and attaches a HomePageActivity as its child, which binds the services; bound then
 * takes the matching intent from the application's started-service queue and creates that service
 * from it. The first test fills the install, page-view and error tables through a launch, two tab
 * taps and a crash on another thread, then expects the mutual service to upload and empty them.
 * The second expects one notification whose intent leads to an article.
 */
package com.meldarex.androidapp.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.Wait;
import com.meldarex.androidapp.db.DatabaseManager;
import com.meldarex.androidapp.Site;
import com.meldarex.androidapp.ui.activity.ArticlePageActivity;
import com.meldarex.androidapp.ui.activity.HomeActivity;
import com.meldarex.androidapp.ui.activity.HomePageActivity;
import com.meldarex.androidapp.ui.activity.StartActivity;
import com.meldarex.androidapp.utils.Constants;
import com.meldarex.androidapp.utils.SavePv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The services' timers keep their delays, so these tests wait for them in real time. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	@Rule
	public final Site site = new Site();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds or the seconds have passed. */
	private static boolean within(int seconds, Callable<Boolean> condition) throws Exception {
		// The deadline is fixed once; each pass idles the main looper, checks and sleeps 50 ms, so
		// 40 seconds allows about 800 passes, and 1000L keeps the product in long arithmetic.
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
		}
		return false;
	}

	/** Home with its home tab, which binds the services (Robolectric's tab host starts no child activity itself). */
	private static HomeActivity homeWithTab(Intent intent) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		ActivityController<HomePageActivity> tab = Robolectric.buildActivity(HomePageActivity.class);
		// The parent is set before setup so the tab runs its lifecycle as a child of home and
		// binds the services from there.
		shadowOf(tab.get()).setParent(home);
		tab.setup();
		return home;
	}

	/** The service that the home tab bound, created as Android would. */
	private <T extends android.app.Service> ServiceController<T> bound(Class<T> service) {
		// Each read removes an intent from the queue, so intents for other services ahead of the
		// match are dropped, and an empty queue ends in the AssertionError.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				return Robolectric.buildService(service, i).create();
			}
		}
		throw new AssertionError(service.getSimpleName() + " was not bound");
	}

	@Test
	public void firstLaunchScreensAndCrashAreReportedAndTablesEmptied() throws Exception {
		// A new process: no page view recorded before this launch.
		Field pv = SavePv.class.getDeclaredField("instance");
		pv.setAccessible(true);
		pv.set(null, null);
		final ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
		assertTrue(Wait.advancing(200, () -> splash.get().isFinishing()));
		HomeActivity home = homeWithTab(null);
		home.findViewById(R.id.game).performClick();
		home.findViewById(R.id.gift).performClick();
		// The exception is left uncaught on its own thread, and the assertion on the error table
		// below expects it to be recorded.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("background crash");
		});
		crash.start();
		crash.join();
		DatabaseManager db = DatabaseManager.getInstance(app);
		assertEquals(1, db.queryInstall().size());
		// The launch, the game tab and the gift tab give at least three page views.
		assertTrue(db.queryPV().size() >= 3);
		assertEquals(0, new JSONObject(db.queryPV().get(0).getParam()).getInt("rtime"));
		assertFalse(db.queryError().isEmpty());

		// Two packages are installed so the ria report can be checked for one app listed and one
		// left out.
		for (String pkg : new String[] { "com.android.vending", "com.example.puzzle" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		ServiceController<MutualService> mutual = bound(MutualService.class);
		// All three tables must be empty at once, which happens only after every report has been
		// sent.
		assertTrue(within(40, () -> db.queryInstall().isEmpty() && db.queryPV().isEmpty() && db.queryError().isEmpty()));
		assertEquals("1", site.server.reports("report/install").get(0).get("itype"));
		assertTrue(site.server.reports("report/pageview").get(0).get("pvlist").contains("礼包首页"));
		assertTrue(site.server.reports("report/errorlog").get(0).get("errorinfo").contains("background crash"));
		// The ria report is waited for separately, since it may arrive after the tables are empty.
		assertTrue(within(5, () -> site.server.reports("report/ria").size() == 1));
		String apps = site.server.reports("report/ria").get(0).get("apps");
		assertTrue(apps.contains("com.example.puzzle"));
		assertFalse(apps.contains("com.android.vending"));
		assertTrue(new File(Constants.NO_MEDIA, ".nomedia").exists());
		mutual.destroy();
	}

	@Test
	public void newMessageNotifiesOnceAndItsIntentOpensTheScreen() throws Exception {
		homeWithTab(null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		ServiceController<PollMessageService> poll = bound(PollMessageService.class);
		assertTrue(within(20, () -> shadowOf(nm).size() == 1));
		// The service is destroyed before reading the notification so its timer cannot post
		// another.
		poll.destroy();
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		// Earlier starts are cleared so the next read returns only what the notification's intent
		// makes HomeActivity start.
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildActivity(HomeActivity.class, intent).setup();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ArticlePageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://marticle.gamehub.example/marticle/article/1001.html", opened.getStringExtra("url"));

		// The notification was tapped away; the next poll (a new start of the service) sends the id it saw.
		nm.cancelAll();
		// The service is built without an intent, as a new start would create it, so the second
		// poll is its own.
		poll = Robolectric.buildService(PollMessageService.class).create();
		assertTrue(within(20, () -> site.server.reports("message/getlastmsg").size() == 2));
		// The second poll sends msgid "3", the id the first poll saw.
		assertEquals("3", site.server.reports("message/getlastmsg").get(1).get("msgid"));
		// Within two seconds no notification must appear, so this waits the full two seconds
		// before passing.
		assertFalse(within(2, () -> shadowOf(nm).size() > 0));
		poll.destroy();
	}
}
