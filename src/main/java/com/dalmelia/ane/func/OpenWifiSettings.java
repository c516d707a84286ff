/*
 * Opens the device's Wi-Fi settings when Flash asks, using the shared ScanQRAsyncTask and the
 * Flash activity. It reports back only whether the request was passed on.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * Native function that opens the system's Wi-Fi settings from the Flash activity.
 */
public class OpenWifiSettings implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                LogMgr.d("#### FREFunction:OpenWifiSettings ");
                // The Flash activity is passed as the context for opening the settings screen.
                ScanQRAsyncTask.getAsyncTask().openWifiSettings(flashAct);
                // Returned as soon as the request is made; the user's choice in settings is not
                // reported back here.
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
