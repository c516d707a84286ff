package com.dalmelia.dialogdemo;

import android.content.Context;

import com.dalmelia.appUpdate.util.AppUpdate;
import com.dalmelia.appUpdate.util.AppUpdateThreadUtils;

/**
 * The store's own update: the check and its dialog are AppUpdate's, the download and its notification
 * AppUpdateThreadUtils'.
 */
public class ShowDialog {

	private static ShowDialog dialog;

	public static synchronized ShowDialog getDialog() {
		if (dialog == null) {
			dialog = new ShowDialog();
		}
		return dialog;
	}

	/** Asks the update server whether a newer version of this app is out; if so the update dialog opens. */
	public void loadVersion(Context context) {
		AppUpdate.getInstance().init(context);
	}

	/** Removes the notification of a running update download. */
	public void cancelDownNotification() {
		AppUpdateThreadUtils.cancelNotification();
	}
}
