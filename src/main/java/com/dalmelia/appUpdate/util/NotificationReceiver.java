package com.dalmelia.appUpdate.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The update download's notification was removed ("del_action" with its "id"): it is forgotten, so the
 * next progress step does not show it again.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("del_action".equals(intent.getAction()) && intent.getIntExtra("id", -1) != -1) {
            AppUpdateThreadUtils.cancelNotification();
        }
    }
}
