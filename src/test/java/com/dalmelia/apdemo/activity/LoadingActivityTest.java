/*
 * Opens LoadingActivity and checks that its progress view carries an animation set to repeat
 * without end. It then sends the connect-ended local broadcast and checks that the activity
 * finishes, and finally destroys it so its receiver is unregistered.
 */
package com.dalmelia.apdemo.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.ActivityUtils;
import com.dalmelia.apdemo.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J11: the connecting spinner turns until the connect-ended broadcast closes it. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void spinsUntilTheConnectEnds() {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity activity = controller.get();
        View spinner = activity.findViewById(Utils.getResourceIdByName("R.id.progressBar"));
        assertNotNull(spinner.getAnimation());
        // A negative repeat count is Animation.INFINITE, so the spinner never stops on its own.
        assertTrue(spinner.getAnimation().getRepeatCount() < 0);

        ActivityUtils.sendBroadCast(activity, ActivityConfigs.BROADCAST_EVENT_SHOW_LOADINGACTIVITY, null);
        // The local broadcast is handled through the main looper, so the looper is idled before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
