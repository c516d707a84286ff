/*
 * Registers a global layout listener on the host's decor view. The listener judges from the
 * visible frame whether the soft keyboard is up, and when the keyboard goes down it restores the
 * system UI flags captured at registration. It remembers the last state, so only a change from
 * shown to hidden acts.
 */
package com.dalmelia.apdemo.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the soft keyboard of the host activity: when it closes, the full-screen system UI the
 * host set before is put back.
 */
public class SoftKeyboardUtil {

    public static boolean bSoftKeyInited = false;

    public static void observeSoftKeyboard(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        // Read once here, so the host must set its full-screen flags before making this call.
        final int uiFlags = decorView.getSystemUiVisibility();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean shown = false;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = decorView.getRootView().getHeight();
                // Counted as shown when more than a quarter of the root height is hidden: a height
                // of 2000 with a bottom of 1400 leaves 600, which is more than 500.
                boolean nowShown = height - rect.bottom > height / 4;
                if (shown && !nowShown) {
                    decorView.setSystemUiVisibility(uiFlags);
                }
                shown = nowShown;
            }
        });
        bSoftKeyInited = true;
    }
}
