/*
 * Gives the home screen one shared instance whose two calls forward to the app-update classes; the
 * instance holds no state of its own.
 */
package com.dalmelia.dialogdemo;

import android.content.Context;

import com.dalmelia.appUpdate.util.AppUpdate;
import com.dalmelia.appUpdate.util.AppUpdateThreadUtils;

/**
 * The store's own update, as the home screen uses it: the check when it starts, and taking the
 * download's notification away when the app is left.
 */
public class ShowDialog {

	private static ShowDialog dialog;

	private ShowDialog() {
	}

	public static ShowDialog getDialog() {
		// Created lazily on the first call and kept for the life of the process, so later calls
		// get the same object.
		if (dialog == null) {
			dialog = new ShowDialog();
		}
		return dialog;
	}

	/**
	 * Asks the update server about this app's package and version code; a newer version opens the
	 * update dialog with its notes.
	 */
	public void loadVersion(Context context) {
		AppUpdate.getInstance().init(context);
	}

	/** Removes the progress notification of a running update download. */
	public void cancelDownNotification() {
		AppUpdateThreadUtils.cancelNotification();
	}
}
