/*
 * Passes the asset directory and the target directory, the first two string arguments, to the
 * connector's releaseFile2SdCard. Returns "OK" once that call comes back, or "Activity null"
 * without an activity.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class ReleaseAsset2SD implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                LogMgr.d("#### FREFunction:SetAutoReconnectFunc ");
                String assetDir = args[0].getAsString();
                String targetDir = args[1].getAsString();

                // The result is set only after this call returns without throwing. Any exception
                // leaves it null.
                DalmeliaConnector.getConnector().releaseFile2SdCard(assetDir, targetDir);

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

        return result;
    }

}
