/*
 * Returns to Flash whatever SSID WIFIUtils.getWiFiSSID reports, using the same missing-activity
 * and exception handling as the other extension functions.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.WIFIUtils;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * Native function that returns the SSID of the Wi-Fi network the device is on.
 */
public class GetDeviceWifi implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                // Passed through as is, so any quoting or empty value from WIFIUtils reaches Flash
                // unchanged.
                String ssid = WIFIUtils.getWiFiSSID(flashAct);
                LogMgr.d("#### FREFunction:GetDeviceWifi ssid = " + ssid);
                result = FREObject.newObject(ssid);

            } else {
                // A caller cannot tell this text from a network that happens to have the same
                // name, except by comparing for it exactly.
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
