/*
 * Raises the static MyApplication.isupdateInfo on each create, delete or move in or out under the
 * watched path; nothing is watched until startWatching is called.
 */
package com.dalmelia.service;

import android.os.FileObserver;

import java.io.File;

import com.dalmelia.application.MyApplication;

/**
 * Watches the download folder (made when missing, so that there is a folder to watch): when a file
 * there is made, moved or deleted, the lists that show downloaded files are marked for a refresh
 * (MyApplication.isupdateInfo).
 */
public class SDCardListener extends FileObserver {

	public SDCardListener(String path) {
		super(path, FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_FROM
				| FileObserver.MOVED_TO);
		new File(path).mkdirs();
	}

	@Override
	public void onEvent(int event, String path) {
		// Events with no file name are ignored.
		if (path != null) {
			MyApplication.isupdateInfo = true;
		}
	}
}
