/*
 * Keeps the activity and an enabled flag. setStatusBarTintResource does nothing until
 * setStatusBarTintEnabled(true) has been called, nor below API 21, where Window.setStatusBarColor
 * does not exist.
 */
package com.dalmelia.other;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

/**
 * Colours the status bar of an activity's window: once enabled, with the given colour resource, or
 * transparent for 0.
 */
public class SystemStatusManager {

	private Activity activity;
	private boolean enabled;

	public SystemStatusManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setStatusBarTintResource(int res) {
		if (!enabled || Build.VERSION.SDK_INT < 21) {
			return;
		}
		// A res of 0 means no colour resource and gives a transparent bar.
		int color = res == 0 ? Color.TRANSPARENT : activity.getResources().getColor(res);
		activity.getWindow().setStatusBarColor(color);
	}
}
