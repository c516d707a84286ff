package com.dalmelia.service;

import android.os.FileObserver;

import com.dalmelia.application.MyApplication;

/**
 * Watches the download folder: when a file there is made, moved or deleted from outside, the lists
 * that show downloaded files are marked for a refresh (MyApplication.isupdateInfo).
 */
public class SDCardListener extends FileObserver {

	public SDCardListener(String path) {
		super(path, FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_FROM
				| FileObserver.MOVED_TO);
	}

	@Override
	public void onEvent(int event, String path) {
		if (path != null) {
			MyApplication.isupdateInfo = true;
		}
	}
}
