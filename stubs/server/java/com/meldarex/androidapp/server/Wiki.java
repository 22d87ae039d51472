/*
 * Part of the replacement for the site's servers (see SiteServer): the wiki host's pages, style sheets and images.
 */
package com.meldarex.androidapp.server;

final class Wiki {

	private Wiki() {
	}

	/** The bytes at a wiki host path, or null where there is none. */
	static byte[] answer(SiteServer s, String path) {
		return null;
	}
}
