/*
 * Hands the path from the first argument, together with the host activity, to Utils.reScanFile.
 * Returns "OK" after that call, or "Activity null" when the context has no activity.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class RefreshFilesFunc implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                // A missing argument throws an out-of-bounds error. That error is not one of the
                // caught types, so it propagates out of call.
                String path = args[0].getAsString();
                Utils.reScanFile(flashAct, path);
                LogMgr.d("#### FREFunction:RefreshFilesFunc path = " + path);
                result = FREObject.newObject("OK");

            } else {
                result = FREObject.newObject("Activity null");
            }
        } catch (FREWrongThreadException e) {

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FRETypeMismatchException e) {
            e.printStackTrace();
        } catch (FREInvalidObjectException e) {
            e.printStackTrace();
        }

        return result;
    }

}
