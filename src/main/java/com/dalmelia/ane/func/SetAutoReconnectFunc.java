/*
 * Initializes the shared connector with the host activity, then sets its auto-reconnect flag from
 * the first, boolean, argument and returns "OK". Without an activity it returns "Activity null".
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class SetAutoReconnectFunc implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                boolean isAutoReconnect = args[0].getAsBool();
                LogMgr.d("#### FREFunction:SetAutoReconnectFunc isAutoReconnect = " + isAutoReconnect);
                // getConnector is called once and its result is ignored. initialize then receives
                // the activity before the flag is applied.
                DalmeliaConnector.getConnector();
                DalmeliaConnector.initialize(flashAct);
                DalmeliaConnector.getConnector().setAutoReconnect(isAutoReconnect);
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
