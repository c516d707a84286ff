/*
 * Passes the language string from Utils.getLanguage straight back to Flash, with the same
 * missing-activity and exception handling as the other extension functions.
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
 * Native function that returns the language of the device's locale (for example "zh" or "en").
 */
public class GetCurrentLang implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                // Passed on unchanged; any mapping of the locale happens inside Utils.getLanguage.
                String lang = Utils.getLanguage(flashAct);
                LogMgr.d("#### FREFunction:GetCurrentLang lang = " + lang);
                result = FREObject.newObject(lang);

            } else {
                // A missing activity yields this text rather than a language code, so the caller
                // must check for it before using the value as a language.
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
