/*
 * Reacts to locale changes and to screen-on, screen-off and unlock broadcasts. A locale change
 * runs an asynchronous network check. Offline, it sets the JSON file name from the connected
 * robot's name and the new language, but only when the media version is 0. Online, it asks for
 * service update info. Screen events are handled only while the app is in the foreground. They
 * write shared GlobalConfig flags, close the QR scan on screen off, and try an offline reconnect
 * on screen on or unlock unless IS_CARRY_OUT_OFF is set.
 */
package com.dalmelia.apdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.sri.util.DownLoadPath;
import com.dalmelia.apdemo.sri.util.ServiceCtrl;
import com.dalmelia.apdemo.sri.util.ServiceUtils;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.ActivityUtils;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.util.WIFIUtils;

public class ScreenBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.LOCALE_CHANGED")) {
            final String lang = ServiceCtrl.getLang(context);
            LogMgr.d("切换语言" + lang);
            // The anonymous Comparable works as the result callback: compareTo is handed a
            // Boolean, where false takes the offline branch and true the online one.
            WIFIUtils.isNetWorkAvailableOfGet(new Comparable<Boolean>() {
                @Override
                public int compareTo(@NonNull Boolean aBoolean) {
                    if (!aBoolean) {
                        int robotType = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
                        String name = RobotEnum.getRobotType(robotType).getName();//机器人名称
                        String brainmedia= ScanQRAsyncTask.getAsyncTask().getBrainDMediaVersion(context);
                        // The version string must parse as an integer; a non-numeric value throws
                        // NumberFormatException here, and a null value skips the call.
                        if(brainmedia!=null&&Integer.parseInt(brainmedia)==0){
                            DownLoadPath.setJsonFileName(context,name.toLowerCase(),lang.toLowerCase(),"1");
                        }
                    } else {
                        ServiceUtils.getServiceUpdateInfo(context, null);
                    }
                    return 0;
                }
            });
        }
        // Only the screen and unlock events depend on the foreground check; the locale branch
        // above runs regardless.
        if (Utils.isAppOnForeground(context)) {
            if ("android.intent.action.SCREEN_ON".equals(action)) {
                LogMgr.d("开屏");
                GlobalConfig.IS_SCREEN_OFF = true;
                reconnect(context);
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                LogMgr.d("锁屏");
                GlobalConfig.IS_SCREEN_OFF = false;
                // Clearing IS_CARRY_OUT_OFF on screen off lets the next screen-on or unlock reach
                // offLineConnect in reconnect unless something sets the flag again in between.
                GlobalConfig.IS_CARRY_OUT_OFF = false;
                // Sends the event that KillActivityReceiver compares its action against.
                ActivityUtils.sendBroadCast(context, ActivityConfigs.BROADCAST_EVENT_KILL_DIALOGACTIVITY, null);
                ScanQRAsyncTask.getAsyncTask().closeScan();
                LogMgr.d("GlobalConfig.IS_SCREEN_OFF:" + GlobalConfig.IS_SCREEN_OFF);
            } else if ("android.intent.action.USER_PRESENT".equals(action)) {
                LogMgr.d("解锁");
                GlobalConfig.IS_SCREEN_OFF = true;
                reconnect(context);
            }
        }
    }

    /**
     * Shared by the screen-on and unlock branches; returns without connecting while
     * IS_CARRY_OUT_OFF is true, otherwise sets IS_SCREEN_OFF to true and starts offLineConnect.
     */
    private void reconnect(Context mContext) {
        if (GlobalConfig.IS_CARRY_OUT_OFF) {
            LogMgr.d("GlobalConfig.IS_CARRY_OUT_OFF:" + GlobalConfig.IS_CARRY_OUT_OFF);
            return;
        }
        GlobalConfig.IS_SCREEN_OFF = true;

        ScanQRAsyncTask.getAsyncTask().offLineConnect(mContext);
    }
}
