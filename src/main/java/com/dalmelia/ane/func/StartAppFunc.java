/*
 * Opens a view intent whose data URI is the second argument followed by the third. The intent
 * carries an "action" extra made of the first argument plus "://". Returns the url prefixed by "1"
 * if startActivity returned, or by "0" if building or starting the intent threw.
 */
package com.dalmelia.ane.func;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class StartAppFunc implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {
                LogMgr.d("#### FREFunction:StartAppFunc ");
                String bundleid = args[0].getAsString();
                String brainV = args[1].getAsString();
                String url = args[2].getAsString();
                String status="0";
                try {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    String data = brainV + url;
                    i.setData(Uri.parse(data));
                    // This flag brings an existing instance of the target activity in the task to
                    // the front instead of stacking a new one.
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.putExtra("action",bundleid+"://");
                    flashAct.startActivity(i);
                    status="1";
                }catch(Exception e){
                }
                // For example, a successful launch with url "x" yields "1x".
                result = FREObject.newObject(status+url);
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
