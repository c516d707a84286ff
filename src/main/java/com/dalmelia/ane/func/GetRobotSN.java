/*
 * Reads the serial number cached in the ScanQRAsyncTask singleton and returns it to Flash, with
 * the same missing-activity and exception handling as the other extension functions.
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
 * Native function that returns the serial number of the connected robot (asked for on connecting);
 * null while none has come back.
 */
public class GetRobotSN implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                // Only reads the stored value; this call sends no request to the robot.
                String sn = ScanQRAsyncTask.getAsyncTask().getRobotSN();
                LogMgr.d("#### FREFunction:GetRobotSN sn = " + sn);
                result = FREObject.newObject(sn);

            } else {
                // The caller must compare against this text exactly, since it arrives through the
                // same string channel as a serial number.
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
