/*
 * Marks the global platform as Flash, then asks the shared connector to start scanning. Returns
 * "OK", or "Activity null" when there is no activity.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class StartScanFunc implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                // This is a static, process-wide field, so other code reading
                // GlobalConfig.PLATFORM sees Flash from here on. It is set before startScan runs.
                GlobalConfig.PLATFORM = GlobalConfig.PLATFORM_FLASH;
                LogMgr.d("#### FREFunction:StartScanFunc  GlobalConfig.PLATFORM = " + GlobalConfig.PLATFORM);
                DalmeliaConnector.getConnector().startScan();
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
