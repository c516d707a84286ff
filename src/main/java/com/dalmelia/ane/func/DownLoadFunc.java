/*
 * Bridges a Flash call to a background APK download and answers with a status string before the
 * download ends.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.download.DownFileThread;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * Native function that downloads the APK at the URL args[0] under the file name args[1] and then
 * opens it for installing; the download runs on its own thread, so the call returns at once.
 */
public class DownLoadFunc implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {

                // Expects at least two arguments. With fewer, the array access throws, the last
                // catch swallows it, and the result stays null.
                String url = args[0].getAsString();
                String fileName = args[1].getAsString();
                LogMgr.d("#### FREFunction:DownLoadFunc url = " + url + " fileName = " + fileName);
                // The returned "OK" only means the thread was started. The download's outcome
                // never reaches the caller through this return value.
                new DownFileThread(flashAct, url, fileName).start();
                result = FREObject.newObject("OK");

            } else {
                // A missing activity is reported as text, so the caller can tell it apart from the
                // null that a caught exception leaves.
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
