/*
 * Broadcast receiver that logs each action it receives with the class of the delivering context,
 * then checks it against the kill-dialog-activity event that ScreenBroadcastReceiver sends when
 * the screen turns off.
 */
package com.dalmelia.apdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.LogMgr;

/**
 * 关闭DialogActivity的广播接收者
 *
 */
public class KillActivityReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        LogMgr.d(">>>> KillActivityReceiver action = " + action + "  context = " + context.getClass());

        if (ActivityConfigs.BROADCAST_EVENT_KILL_DIALOGACTIVITY.equals(action))
        {

        }
    }
}
