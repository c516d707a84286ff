package com.dalmelia.apdemo.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.braind.fragments.UpgrageRobotSuccessFragment;
import com.dalmelia.apdemo.enums.RobotEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * D-brain firmware: the first heartbeat of a connection checks the update server, downloads the newer
 * firmware (its CRC checked), asks the user and sends it to the robot over the message link.
 */
@RunWith(RobolectricTestRunner.class)
public class BrainDUpdateTest {

    /**
     * Kept in a field so that stop can close it after the test, whether the test passed or failed.
     */
    private ConnectedRobot app;

    /**
     * Closes the links and restores the log level even after a failed assertion, so the next test
     * does not find an open connection.
     */
    @After
    public void stop() throws Exception {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void theFirstHeartbeatFindsNewerFirmwareThatTheUserSendsToTheRobot() throws Exception {
        app = new ConnectedRobot(RobotEnum.C0.getValue());
        // This is the brain version the heartbeat reports, and the server's firmware is expected
        // to be offered against it.
        app.connect("01.02.03.04");

        View update = app.awaitDialogView("R.id.id_btn_update");
        assertNotNull("the new version dialog", update);
        update.performClick();

        Intent upgrade = app.startedActivity(ScanC0Activity.class);
        assertNotNull("the upgrade screen", upgrade);
        // Robolectric only records started activities, so the upgrade screen is built here from
        // the recorded intent.
        final ScanC0Activity screen = Robolectric.buildActivity(ScanC0Activity.class, upgrade).setup().get();
        assertTrue(ConnectedRobot.await(
                () -> ConnectedRobot.currentFragment(screen) instanceof UpgrageRobotSuccessFragment));
        String firmware = "C0_V02.08.00.60.bin";
        assertArrayEquals(Files.readAllBytes(new File("stubs/update/stm/C0/" + firmware).toPath()),
                app.robot.files.get(firmware));
    }
}
