/*
 * Each call fills a new DisplayMetrics from the default display, so the numbers follow the current
 * orientation; width and height are read separately.
 */
package com.dalmelia.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the window the activity shows in, in pixels.
 */
public class DeviceUtils {

	public static int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getWindowHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
