/*
 * Carries out a native-extension call from ActionScript on the shared robot live player. The first
 * argument picks the action: play a file path, or stop. The call returns a status string. Before
 * each play, the listener field is set on the player, so start, end and progress events go back to
 * Flash through the extension context's NotifyFlash. On any exception the stack trace is printed
 * and null is returned, because the result is assigned last.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.ane.threeExtensionContext;
import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.interfaced.RobotPlayerListener;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;

public class PlayAudioFunc implements FREFunction {
    /**
     * These two action codes are matched against the first argument. Any other value leaves the
     * status as "start".
     */
    public final static int ACTION_PLAY = 1001;
    public final static int ACTION_STOP = 1002;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        // This stays "start" when the action is neither play nor stop, so a caller can tell an
        // unknown code from "OK".
        String statusResult = "start";
        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {
                LogMgr.d("#### FREFunction:PlayAudioFunc ");
                int action=args[0].getAsInt();

                if (action == ACTION_PLAY) {
                    String path = args[1].getAsString();
                    File f = new File(path);
                    // Only a path that exists is handed to the player. A missing file returns a
                    // message that contains the path instead of throwing.
                    if (f.exists()) {
                        // The listener is registered before play is called, so callbacks raised
                        // once play begins are routed through it.
                        DalmeliaConnector.getConnector().getRobotLivePlayer().setRobotPlayerListener(robotPlayerListener);
                        DalmeliaConnector.getConnector().getRobotLivePlayer().play(path);
                        statusResult="OK";
                    }else{
                        statusResult = "file not exists path = " + path;
                    }
                }else if(action == ACTION_STOP){
                    DalmeliaConnector.getConnector().getRobotLivePlayer().stop();
                    statusResult="OK";
                }
                // Both known actions and an unknown action all reach this line, so a string is
                // returned in each of those cases.
                result = FREObject.newObject(statusResult);
            } else {
                result = FREObject.newObject("Activity null");
            }
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Every play call on this instance shares this listener. Only onStart, onEnd and onProgress
     * notify Flash; the other callbacks do nothing.
     */
    private RobotPlayerListener robotPlayerListener = new RobotPlayerListener() {

        @Override
        public void onTransforStart() {
        }
        @Override
        public void onTransforSuccess() {
        }
        @Override
        public void onStart(int duration) {
            threeExtensionContext.Instance().NotifyFlash("onStart","");
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onContinue() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onEnd() {
            threeExtensionContext.Instance().NotifyFlash("onEnd","");
        }

        @Override
        public void onError(int errorType, String str) {
        }

        @Override
        public void onProgress(int percent) {
            // The event carries the literal text "progress", not the percent value received.
            threeExtensionContext.Instance().NotifyFlash("onProgress", "progress");
        }

        @Override
        public void onFileNotExist() {

        }
    };
}
