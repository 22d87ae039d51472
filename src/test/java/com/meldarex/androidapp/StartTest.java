package com.meldarex.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.meldarex.androidapp.db.DatabaseManager;
import com.meldarex.androidapp.server.SiteServer;
import com.meldarex.androidapp.ui.activity.HomeActivity;
import com.meldarex.androidapp.ui.activity.LeadPageActivity;
import com.meldarex.androidapp.ui.activity.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private SiteServer server;

	@Before
	public void setUp() throws Exception {
		server = SiteServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).close();
	}

	/** Runs the splash until it starts the next screen, and returns that screen's intent. */
	static Intent throughSplash() throws Exception {
		final ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
		Wait.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return splash.get().isFinishing();
		});
		assertTrue(splash.get().isFinishing());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsLeadPageThenLaterLaunchGoesHome() throws Exception {
		Intent first = throughSplash();
		assertEquals(LeadPageActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("1", DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).queryInstall().get(0).getItype());

		Intent second = throughSplash();
		assertEquals(HomeActivity.class.getName(), second.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(HomeActivity.class, second).setup().get();
		assertNotNull(home.findViewById(R.id.bottom_bar));
	}
}
