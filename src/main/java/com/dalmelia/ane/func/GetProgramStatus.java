/*
 * Reads the program-run state held by the ScanQRAsyncTask singleton and returns it to Flash as a
 * decimal string.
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
 * Native function that returns whether the robot runs a program: "1" running, "0" stopped, "-1" not
 * known yet.
 */
public class GetProgramStatus implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                // Read at call time from the singleton, so the value is only as fresh as the last
                // update the task received.
                int programmeRun = ScanQRAsyncTask.getAsyncTask().getProgrammeRun();
                LogMgr.d("#### FREFunction:GetProgramStatus programmeRun = " + programmeRun);
                // String.valueOf keeps the sign, so -1 reaches Flash as "-1".
                result = FREObject.newObject(String.valueOf(programmeRun));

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
