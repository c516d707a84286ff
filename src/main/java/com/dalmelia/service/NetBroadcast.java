/*
 * On any broadcast it receives, it ignores the intent and reloads data on the screen named by
 * MyApplication.curActivity, calling a method on that screen's static instance.
 */
package com.dalmelia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalmelia.activity.AppDetailsActivity;
import com.dalmelia.activity.DownloadAllActivity;
import com.dalmelia.activity.MainActivity;
import com.dalmelia.activity.MoreActivity;
import com.dalmelia.activity.SearchActivity;
import com.dalmelia.application.MyApplication;

public class NetBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context content, Intent intent) {
		
		String curActivity = MyApplication.curActivity;
		
		
		// A null or unlisted name does nothing. These short names differ from the NOW_ACTIVITY
		// names used by GetBroadcast.
		if (curActivity != null) {
			
			if (curActivity.equals("search")) {
				SearchActivity.search.getDataThread();

			} else if (curActivity.equals("main")) {
				MainActivity.main.refresh1();

			} else if (curActivity.equals("down")) {
				DownloadAllActivity.down.getDownloadThread();

			} else if (curActivity.equals("more")) {
				MoreActivity.more.getDataThread();

			} else if (curActivity.equals("detail")) {
				AppDetailsActivity.detail.refresh1();

			}
		}
		
	}

}
