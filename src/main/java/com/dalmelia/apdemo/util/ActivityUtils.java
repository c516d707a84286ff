/*
 * Sends an app-local broadcast synchronously: sendBroadcastSync runs every matching registered
 * receiver before it returns, so the caller continues only after they have handled the intent.
 */
package com.dalmelia.apdemo.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class ActivityUtils {
    public static void sendBroadCast(Context context,String action,Bundle data){
        Intent intent = new Intent(action);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // A null Bundle sends the bare action with no extras.
        if (data!=null) {
            intent.putExtras(data);
        }
        localBroadcastManager.sendBroadcastSync(intent);
    }
}
