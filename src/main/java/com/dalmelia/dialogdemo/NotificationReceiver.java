/*
 * Handles a broadcast carrying an id extra by flagging the download thread to stop and cancelling
 * its notification.
 */
package com.dalmelia.dialogdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("quhw", "进入监听");
		 int id = intent.getIntExtra("id", -1); 
		 // -1 is the default, so broadcasts without an id do nothing.
		 if(id!=-1){
			 Log.e("quhw", "进入关闭事件");
			 DownFileThread.interupted = true;
			 ShowDialog.getDialog().cancelDownNotification();
		 }
	}

}
