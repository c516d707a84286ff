/*
 * One instance must live across presses, since lastBackTime belongs to the instance and both exit
 * methods share it.
 */
package com.dalmelia.utils;

import android.content.Context;

import com.dalmelia.activity.MainActivity;
import com.dalmelia.appsphone.R;

/**
 * BACK twice within two seconds to leave the app: the first press shows a hint, the second one ends it.
 */
public class TwoQuit {

	private static final long INTERVAL = 2000;
	private long lastBackTime = 0;

	/** From the home screen. */
	public void exit(Context context) {
		if (firstPress(context, R.string.exitagain)) {
			return;
		}
		if (MainActivity.main != null) {
			MainActivity.main.finish();
		}
		// Kills the process outright after finishing the main activity, if there is one.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** From the robot type screen before any robot type was chosen. */
	public void exitnorobot(Context context) {
		if (firstPress(context, R.string.exitagainnorobot)) {
			return;
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private boolean firstPress(Context context, int hint) {
		long now = System.currentTimeMillis();
		// Example: a press at 0 shows the hint, one at 1500 quits, but one at 2500 shows the hint
		// again and restarts the window.
		if (now - lastBackTime > INTERVAL) {
			lastBackTime = now;
			ToastUtils.showToast(context, context.getString(hint));
			return true;
		}
		return false;
	}
}
