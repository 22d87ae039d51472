/*
 * JUnit rule that starts a SiteServer before each test, then stops it and closes the app's
 * database singleton once the test ends.
 */
package com.meldarex.androidapp;

import com.meldarex.androidapp.db.DatabaseManager;
import com.meldarex.androidapp.server.SiteServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Runs the server replacement around each test, and closes the app's database after it. */
public class Site extends ExternalResource {
	/**
	 * A new server is set in before(). Tests set its refusing flag directly.
	 */
	public SiteServer server;

	@Override
	protected void before() throws Throwable {
		server = SiteServer.start();
	}

	@Override
	protected void after() {
		server.stop();
		DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).close();
	}
}
