/*
 * Uploads a local file through the connector's sendFile2BrainD. The path and media type come from
 * ActionScript, and the app type is fixed at 3. A callback is registered first, and it forwards
 * progress, success and failure to Flash as named events. The call returns "OK" once
 * sendFile2BrainD returns, or a message naming the path when the file does not exist. A helper
 * turns a file or content Uri into a file-system path.
 */
package com.dalmelia.ane.func;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalmelia.ane.threeExtensionContext;
import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;

public class UploadFile2BrainDFunc implements FREFunction {

	@Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;

        try {
            Activity flashAct = context.getActivity();
            if (flashAct != null) {
                LogMgr.d("#### FREFunction:UploadFile2BrainDFunc ");
                String path = args[0].getAsString();
                int mediaType = args[1].getAsInt();
                // This is the fixed app type passed on every upload, whatever the arguments are.
                int appType = 3;
                File f = new File(path);
                String statusResult = "";
                if (f.exists()) {
                    // The callback is registered before the send, so events from this upload reach
                    // mSendFileCallback.
                    DalmeliaConnector.getConnector().setSendFileListener(mSendFileCallback);
                    // getName gives the last path segment; for example, "/sdcard/a/song.mp3" gives
                    // "song.mp3".
                    DalmeliaConnector.getConnector().sendFile2BrainD(appType, mediaType, path, f.getName());
                    statusResult="OK";
                } else {
                    statusResult = "file not exists path = " + path;
                }
                result = FREObject.newObject(statusResult);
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

    /**
     * Progress is sent as the float's string form, so 0.5f becomes "0.5". A failure is sent as
     * "code,message"; for example, 404 with "not found" becomes "404,not found".
     */
    private SendFileAsyncTask.SendFileCallBack mSendFileCallback = new SendFileAsyncTask.SendFileCallBack() {

        @Override
        public void updateProgress(float f) {
            threeExtensionContext.Instance().NotifyFlash("onUploadFile2BrainDProgress", f+"");
        }

        @Override
        public void onSuccess(byte[] message) {
            threeExtensionContext.Instance().NotifyFlash("onUploadFile2BrainDSuccess", "");
        }

        @Override
        public void onFailure(int statusCode, String errorResponse) {
            threeExtensionContext.Instance().NotifyFlash("onUploadFile2BrainDFailure", statusCode+","+errorResponse);
        }

    };
    
    /**
     * A null uri returns null. With no scheme or the file scheme, the result is the uri's path.
     * With the content scheme, the result is the DATA column of the first row. Any other scheme
     * returns null.
     */
    private String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            // This queries only the DATA column. An empty result or a missing column leaves data
            // null. Whenever a cursor is returned, it is closed.
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
}
