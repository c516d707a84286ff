/*
 * Schedules activity.finish on the main looper five minutes ahead, and each onActivity call pushes
 * that deadline back. onPause and shutdown drop the pending finish, and onResume starts a fresh
 * count.
 */
package com.dalmelia.zxing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a decode, so an open camera does not drain the
 * battery. The count runs only while the activity is resumed.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	/** Restarts the count. */
	public void onActivity() {
		// Removing first keeps at most one finish pending, so repeated calls move the deadline
		// instead of stacking.
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void onPause() {
		handler.removeCallbacks(finishTask);
	}

	public void onResume() {
		onActivity();
	}

	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
