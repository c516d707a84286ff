/*
 * Prepares the robot link from Flash by handing the Flash activity to QTInterface and recording
 * the app type and version for later scans. Later scan calls read these values, so this function
 * has to run before them.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.qt.QTInterface;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * Native function that initializes the robot link with the Flash activity and sets the app type
 * (int args[0]) and app version (String args[1]) that F2A_startSweep scans with.
 */
public class InitPadDataFunc implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                // args[0] must be a Flash int and args[1] a string. A mismatch throws before any
                // of the three setup calls below run, so nothing is set.
                int appType = args[0].getAsInt();
                String appVersion = args[1].getAsString();
                LogMgr.d("#### FREFunction:InitPadDataFunc appType = " + appType + " appVersion = " + appVersion);
                // Runs on every call, so calling again repeats all three steps with the new
                // arguments and the latest activity.
                QTInterface.init(flashAct);
                QTInterface.reSetAppType(appType);
                ScanQRAsyncTask.getAsyncTask().setAppVersion(appVersion);
                result = FREObject.newObject("OK");

            } else {
                result = FREObject.newObject("Activity null");
            }
        } catch (FREWrongThreadException e) {

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when an exception was caught.
        return result;
    }

}
