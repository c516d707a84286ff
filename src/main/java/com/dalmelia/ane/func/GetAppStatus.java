/*
 * Answers a Flash query about the app's foreground state, turning the boolean from
 * Utils.isAppOnForeground into a string, because only strings are returned to the caller.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * Native function that returns "1" when the app is in the foreground and "0" otherwise.
 */
public class GetAppStatus implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                // Checked on every call with the Flash activity as context; this class caches
                // nothing.
                boolean isOnForeground = Utils.isAppOnForeground(flashAct);
                LogMgr.d("#### FREFunction:GetAppStatus isOnForeground = " + isOnForeground);
                // The caller gets a string, so it has to compare against "1" and "0" rather than
                // test a boolean.
                result = FREObject.newObject(isOnForeground ? "1" : "0");

            } else {
                // This text is separate from the null result that follows a caught exception.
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
