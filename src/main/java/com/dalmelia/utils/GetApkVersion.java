/*
 * Asks the PackageManager for a package's PackageInfo and returns its version fields, with a
 * fallback value instead of an exception.
 */
package com.dalmelia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version of an installed package, read from the package manager.
 */
public class GetApkVersion {

	/**
	 * @return the installed versionCode of pkg, or -1 when it is not installed
	 */
	public static int getAppVersionCode(Context context, String pkg) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
			return info.versionCode;
		} catch (Exception e) {
			// Any exception, not just a missing package, gives -1.
			return -1;
		}
	}

	/**
	 * @param which 0 gives this app's versionName, anything else its versionCode as text
	 */
	public static String getAppVersionCodeorName(Context context, int which) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return which == 0 ? info.versionName : String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string if this app's own package info cannot be found.
			return "";
		}
	}
}
