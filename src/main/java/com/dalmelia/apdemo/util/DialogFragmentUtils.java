/*
 * Opens FragmentDialogActivity with the caller's data. All three methods build an explicit intent
 * and add FLAG_ACTIVITY_NEW_TASK only when the context is not an Activity, because Android refuses
 * to start an activity from such a context without it.
 */
package com.dalmelia.apdemo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalmelia.apdemo.activity.FragmentDialogActivity;

public class DialogFragmentUtils {

    /**
     * Opens FragmentDialogActivity with only the fragment selector. A non-Activity context gets
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startActivity(int fragmeType,Context context){
        Intent intent = new Intent(context,FragmentDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(DialogFragmentConstants.DIALOG_FRAGMENT_ACTION, fragmeType);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 开始同步语音
     * @param bundle
     * @param context
     */
    public static void startActivityToSyncFile(Bundle bundle,Context context){
        // The whole caller Bundle becomes the extras, so any selector under DIALOG_FRAGMENT_ACTION
        // has to be put in it by the caller.
        Intent intent = new Intent(context,FragmentDialogActivity.class);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    
    public static void startActivity(Bundle bundle,Context context){
        // Same steps as startActivityToSyncFile; the two differ only in name.
        Intent intent = new Intent(context,FragmentDialogActivity.class);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
