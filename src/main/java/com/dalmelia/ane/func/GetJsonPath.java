/*
 * Starts a JSON file lookup on the shared ScanQRAsyncTask and returns at once. The outcome arrives
 * later through a listener that forwards it to Flash via threeExtensionContext, so the return
 * value only confirms that the request was made.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.ane.threeExtensionContext;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.sri.domain.GetJsonFileInterface;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * Native function that asks for the robot's json file; the path comes back to Flash as the status
 * event onGetJsonFileSuccess, an error as onGetJsonFileFailure.
 */
public class GetJsonPath implements FREFunction {

    /**
     * One listener per function object, reused for every call. The events carry only a path or an
     * error text, so overlapping requests cannot be told apart by what Flash receives.
     */
    private GetJsonFileInterface getJsonFileInterface = new GetJsonFileInterface() {

        @Override
        public void onSuccess(String path) {
            // Goes through the threeExtensionContext singleton rather than the context passed to
            // call, so the event reaches whatever context Instance returns when the lookup
            // finishes.
            threeExtensionContext.Instance().NotifyFlash("onGetJsonFileSuccess", path);
        }

        @Override
        public void onFailure(String error) {
            threeExtensionContext.Instance().NotifyFlash("onGetJsonFileFailure", error);
        }
    };

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                LogMgr.d("#### FREFunction:GetJsonPath ");
                // Not waited on. The "OK" below means only that the request was handed over, and a
                // result may still come back as a failure event.
                ScanQRAsyncTask.getAsyncTask().getRobotJsonPath(getJsonFileInterface);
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
