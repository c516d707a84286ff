/*
 * Reads a robot type and model from Flash, looks up the firmware file path through the shared
 * ScanQRAsyncTask singleton, and returns it as a string.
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
 * Native function that returns the path of the firmware upgrade file for the robot type (int
 * args[0]) and robot model (String args[1]).
 */
public class GetFUpdatePath implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                // args[0] must be a Flash int and args[1] a string. A type mismatch or a missing
                // argument throws, and a catch below leaves the result null.
                int robotType = args[0].getAsInt();
                String robotModel = args[1].getAsString();
                // The lookup runs synchronously on the calling thread, unlike GetJsonPath, which
                // answers later through events.
                String path = ScanQRAsyncTask.getAsyncTask().getFUpdatePath(robotType, robotModel);
                LogMgr.d("#### FREFunction:GetFUpdatePath path = " + path);
                result = FREObject.newObject(path);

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
