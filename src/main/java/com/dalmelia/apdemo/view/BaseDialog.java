/*
 * A Dialog whose theme is the BaseDialog style, looked up by name at run time; destroy dismisses
 * it only while it is shown.
 */
package com.dalmelia.apdemo.view;

import android.app.Dialog;
import android.content.Context;

import com.dalmelia.apdemo.util.Utils;

/**
 * A plain dialog in the BaseDialog style, for content views set by the caller.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        // When the style is not found the id is 0, and Dialog then uses the context's default
        // dialog theme.
        super(context, Utils.getResourceIdByName("R.style.BaseDialog"));
    }

    /** Dismisses the dialog if it is showing. */
    public void destroy() {
        if (isShowing()) {
            dismiss();
        }
    }
}
