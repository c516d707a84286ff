package com.dalmelia.apdemo.async;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.control.ClientDataProcess;
import com.dalmelia.apdemo.control.FileThread;
import com.dalmelia.apdemo.control.MessageThread;
import com.dalmelia.apdemo.qt.QTInterface;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.stub.RobotStandIn;
import com.dalmelia.stub.UpdateServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.time.Duration;

/**
 * Test support: the app started by a host activity (QTInterface.init, as the QT host does), with the
 * update server and a D-brain robot stand-in, connected to the robot as the scan screen connects.
 */
public final class ConnectedRobot {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Not final because connectSecondRobot replaces it. Tests read its files to check what the app
     * sent.
     */
    public RobotStandIn robot;
    public final Activity host;
    /**
     * Holds the level found before the constructor lowered it, and stop puts it back.
     */
    private final int logLevel;

    public ConnectedRobot(int robotType) throws Exception {
        UpdateServer.start();
        robot = new RobotStandIn(robotType).start();
        // On the JVM, LogMgr's caller lookup (stack index 3) overruns the short stack of a thread's own
        // run(), as in the firmware download; the host's log level setting turns the debug log off.
        logLevel = GlobalConfig.LOG_LEVEL;
        QTInterface.setLogLevel(5);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as MyApplication.initFileDownloader does at the app's start
        FileDownloader.init(new FileDownloadConfiguration.Builder(app)
                .configFileDownloadDir(new File(app.getFilesDir(), "downloads").getPath()).build());
        // connect reaches this instance through the static DalmeliaService.service.
        DalmeliaService service = Robolectric.buildService(DalmeliaService.class).create().get();
        // binding the service hands out the running one, as on a device
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DalmeliaService.class),
                service.onBind(new Intent(app, DalmeliaService.class)));
        // A bare FragmentActivity stands in for the host. It must exist before init receives it.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QTInterface.init(host);
        QTInterface.setType(robotType);
    }

    /** Connects as ScanResultFragment does with a robot found on the network. */
    public void connect(String brainVersion) {
        DalmeliaService.service.sendHeartBeatMessage(
                new RobotBean(RobotStandIn.HOST, 0, brainVersion, "robot", robot.robotType));
    }

    /** Runs the main looper until the latest dialog shows a view with this id. */
    public View awaitDialogView(String id) throws InterruptedException {
        // Gives up after a fixed 60 s and returns null, which the caller's assertNotNull turns
        // into a failure.
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            // Runs every task already posted to the main looper, so a dialog shown from a
            // background callback gets created.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // The id is given as a name and is resolved on every pass.
                View v = dialog.findViewById(Utils.getResourceIdByName(id));
                if (v != null) {
                    return v;
                }
            }
            // Lets the background threads make progress between passes.
            Thread.sleep(20);
        }
        return null;
    }

    /** The next activity the app started of this class, or null. */
    public Intent startedActivity(Class<?> type) {
        Intent intent;
        // Drains the queue of recorded starts. Intents of other classes are consumed and lost, so
        // a later call will not see them.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the main looper, its clock kept with real time, until the condition holds or 60 s have passed. */
    public static boolean await(Condition condition) throws Exception {
        // Unlike awaitDialogView, this also advances the looper clock, so delayed posts and timers
        // fire.
        long deadline = System.currentTimeMillis() + 60000;
        long last = System.currentTimeMillis();
        boolean holds;
        // The condition is checked first, so one that already holds returns at once without
        // idling. The last evaluation is returned, true or false.
        while (!(holds = condition.holds()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // Advances the paused clock by the real time that passed, so delayed posts fire about
            // when they would on a device. For example, a 20 ms sleep that took 23 ms moves the
            // clock 23 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        return holds;
    }

    /**
     * Returns the last fragment in the manager's list that is added, skipping null and removed
     * entries. Returns null when none is added.
     */
    public static Fragment currentFragment(FragmentActivity activity) {
        Fragment found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded()) {
                found = f;
            }
        }
        return found;
    }

    /** A second robot in this one's place: the links closed, a fresh stand-in on the address connected. */
    public void connectSecondRobot(String brainVersion) throws Exception {
        disconnect();
        robot = new RobotStandIn(robot.robotType).start();
        connect(brainVersion);
    }

    public void stop() throws Exception {
        disconnect();
        QTInterface.setLogLevel(logLevel);
    }

    /** Closes the app's links and stops the robot, as the robot link's own tests do. */
    private void disconnect() throws Exception {
        TCPAsyncTask.getAsyncTask().close();
        UDPAsyncTask.getAsyncTask().closeAllSocket();
        UDPAsyncTask.getAsyncTask().clear();
        ClientDataProcess.getDataProcess().closeTimer();
        robot.stop();
        // Waits up to 60 s for both threads to report closed. The result is not checked.
        await(() -> !MessageThread.isOpen() && !FileThread.isOpen());
        // Clears the shared static state, so the next connection, in this test or the next one,
        // starts with no address and no cancel flag.
        GlobalConfig.ROBOT_IP = "";
        GlobalConfig.IS_CANCEL_CONNECT = false;
    }

    /**
     * Works like a BooleanSupplier but may throw, so conditions can call code with checked
     * exceptions.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }
}
