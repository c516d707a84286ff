/*
 * Creates a spinner dialog that cannot be cancelled and is already showing, and dismisses it only
 * when it exists and is still up.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The loading dialog shown while a request runs.
 */
public class LoadingDialogUtils {

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        // A back press can't close it; only closeDialog does.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // Null or already dismissed dialogs are ignored, so calling this twice does nothing extra.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
