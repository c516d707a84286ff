/*
 * Checks that QTInterface.openUrl returns false when no activity on the phone can handle the url,
 * with Robolectric set to check that activities resolve.
 */
package com.dalmelia.apdemo.qt;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the Qt app asks of QTInterface beside the robot link. */
@RunWith(RobolectricTestRunner.class)
public class QTInterfaceTest {

    @Test
    public void aUrlNoAppCanOpenIsNotOpened() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the phone has no app for the url
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, and openUrl must report that as false.
        assertFalse(QTInterface.openUrl(host, "market://details?id=com.dalmelia.learn.hbrain"));
    }
}
