/*
 * Polls a condition on the main looper, running queued tasks at each step. After 200 failed steps
 * it returns false rather than throwing, so callers assert the result.
 */
package com.meldarex.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds, for at most ten seconds. */
public final class Wait {
	private Wait() {
	}

	public static boolean until(Callable<Boolean> condition) throws Exception {
		return advancing(0, condition);
	}

	/** As until, with the looper's clock moved on by the given milliseconds at each step (for delayed posts). */
	public static boolean advancing(long millis, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
			if (condition.call()) {
				return true;
			}
			// The real sleep lets worker threads deliver their results. 200 steps × 50 ms gives
			// the ten-second limit.
			Thread.sleep(50);
		}
		return false;
	}
}
