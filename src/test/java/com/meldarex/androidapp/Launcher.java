/*
 * Robolectric test that runs the app's first launch end to end against SiteServer and takes a
 * screenshot at each step. It opens the splash screen, then the activity the splash starts, taps
 * lead_enter and checks that HomeActivity is next. It then builds the home tab's activity by hand
 * and waits for its news list. next() takes started intents in order, open() builds and sets up
 * the activity for an intent, and shot() draws its decor view into a PNG. The server is stopped in
 * finally, so a failed assertion still releases it.
 */
package com.meldarex.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldarex.androidapp.server.SiteServer;
import com.meldarex.androidapp.ui.activity.HomeActivity;
import com.meldarex.androidapp.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as a user starts it (splash, lead page, home) against the server replacement, and saves a
 * screenshot of each screen into target/screens/. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void start() throws Exception {
		SiteServer server = SiteServer.start();
		try {
			StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
			shot(splash, "1-splash");
			// The splash must have finished itself before its started intent is taken from the
			// queue.
			Wait.advancing(200, () -> splash.isFinishing());
			Activity lead = open(next());
			shot(lead, "2-lead");
			// The click only records a started intent; the home activity is built from that intent
			// by open below.
			lead.findViewById(R.id.lead_enter).performClick();
			Intent toHome = next();
			assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
			HomeActivity home = (HomeActivity) open(toHome);
			shot(home, "3-home");
			// Robolectric's TabHost shows no tab activity: the home tab is opened from its own intent.
			Intent tab = shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			ActivityController<? extends Activity> tabController = Robolectric.buildActivity(
					Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab);
			// Makes getParent() of the tab activity return home, as it would inside a real
			// TabHost.
			shadowOf(tabController.get()).setParent(home);
			Activity homeTab = tabController.setup().get();
			ListView news = ((PullToRefreshListView) homeTab.findViewById(R.id.home_pull_refresh_lv)).getRefreshableView();
			// More than ten rows appear only after the list has been filled from the server.
			assertTrue(Wait.until(() -> news.getCount() > 10));
			Wait.until(() -> false);
			shot(homeTab, "4-home-tab");
		} finally {
			server.stop();
		}
	}

	private static Intent next() {
		// Each call removes the oldest started intent from the queue and returns null when the
		// queue is empty, so calls must follow the order in which the activities were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible, so the window is laid out
		// before shot draws it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void shot(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		// createBitmap needs a non-zero size, which the decor view has only after setup. With the
		// qualifiers above, 360 by 640 dp at xhdpi is 720 by 1280 pixels.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// A relative path, so the files land under the working directory, and shots from an
		// earlier run are overwritten.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
