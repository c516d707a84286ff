package com.dalmelia.apdemo.qt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.dalmelia.apdemo.activity.ScanActivity;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.stub.QtHost;
import com.dalmelia.stub.RobotStandIn;
import com.dalmelia.stub.UpdateServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Plays the Qt app that drives the robot link through QTInterface's static methods, beside the robot and
 * update stand-ins: it prints what each call returns and the signals that QTJni.SendSignal hands to the Qt
 * side (read through the QtHost stand-in). Run: mvn -B test -Dtest=QtHostExample (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QtHost.class)
public class QtHostExample {

    /**
     * Index of the first signal not yet printed, so that each signal is printed once.
     */
    private int signalsShown;

    @Test
    public void run() throws Exception {
        // Type 1, the same value passed to setType below.
        RobotStandIn robot = new RobotStandIn(1).start();
        UpdateServer.start();
        // On the JVM, LogMgr's caller lookup overruns the short stack of a thread's own run(): the Qt app's
        // log level setting turns the debug log off.
        QTInterface.setLogLevel(5);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Called before init, so the app finds the hotspot and the bound service from its start.
        phone(activity, "PartnerX-C-01");

        QTInterface.init(activity);
        print("isPad", QTInterface.isPad(activity));
        QTInterface.setType(1);
        // Starts the scan screen, which the test builds from the host's recorded start.
        QTInterface.startScan(1, "1.0");
        // the camera's part: the scan screen reads the robot's code
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        // The code's text begins with the SSID given to phone above. It is handed over as a QR
        // result with a scale of 1.
        scan.get().handleDecode(new Result("PartnerX-C-01,12345678", null, null, BarcodeFormat.QR_CODE), null, 1f);
        scan.pause();
        await(QTInterface::getKeepLiveConnetState);
        await(() -> QTInterface.getRobotSN() != null && !QTInterface.getRobotSN().isEmpty());
        print("getKeepLiveConnetState", QTInterface.getKeepLiveConnetState());
        print("getRobotIP", QTInterface.getRobotIP());
        print("getType", QTInterface.getType());
        print("getConnectedRobotType", QTInterface.getConnectedRobotType());
        print("getBrainVersion", QTInterface.getBrainVersion());
        print("getRobotSN", QTInterface.getRobotSN());

        File file = new File(activity.getFilesDir(), "dance.mp3");
        Files.write(file.toPath(), new byte[2500]);
        QTInterface.sendFile2C0(3, 1, file.getPath(), file.getName());
        await(() -> robot.files.containsKey("dance.mp3"));
        print("sendFile2C0", "robot holds " + robot.files.keySet());

        File live = new File(activity.getFilesDir(), "live.wav");
        Files.write(live.toPath(), new byte[2500]);
        QTInterface.playAudio(live.getPath());
        // Done once a signal whose name or value starts with onEnd: has been recorded.
        await(() -> shown("onEnd:"));
        QTInterface.getRobotJsonPath();
        await(() -> shown("onGetJsonPath"));

        // Its outcome shows up only as signals printed by later calls.
        QTInterface.checkUpdate("C0", "2.8.0.59");
        print("openApp", QTInterface.openApp(activity, "com.dalmelia.learn.hbrain", "hbrain", "{}"));
        QTInterface.closeScan();
        // closeScan is expected to drop the keep-alive link, and the wait watches the state turn
        // false.
        await(() -> !QTInterface.getKeepLiveConnetState());
        print("getKeepLiveConnetState", QTInterface.getKeepLiveConnetState());
        robot.stop();
    }

    private void print(String call, Object result) {
        System.out.println(call + " -> " + result);
        List<String[]> signals = QtHost.getSignals();
        // Prints from the first unprinted signal up to the current end. Signals recorded after
        // that wait for the next print.
        for (; signalsShown < signals.size(); signalsShown++) {
            System.out.println("  signal " + signals.get(signalsShown)[0] + " / " + signals.get(signalsShown)[1]);
        }
    }

    private static boolean shown(String prefix) {
        for (String[] s : QtHost.getSignals()) {
            // Matches the prefix on the name or, when present, on the value. Any recorded signal
            // counts, not only new ones.
            if (s[0].startsWith(prefix) || (s[1] != null && s[1].startsWith(prefix))) {
                return true;
            }
        }
        return false;
    }

    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Moves the looper clock 50 ms per pass alongside a 50 ms real sleep, so timed posts
            // fire at about real pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Prints the final state, so a timeout shows as false in the output without failing the
        // run.
        print("(waited)", done.getAsBoolean());
    }

    /** The phone: on the robot's hotspot (its broadcast address the robot stand-in's), storage mounted, the robot link's service bound. */
    private static void phone(Activity activity, String ssid) {
        Application app = activity.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 127 | 2 << 24;
        dhcp.netmask = -1;
        shadowOf(wm).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected, so the app sees a network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As in ConnectedRobot, binding hands out this already created service.
        DalmeliaService service = Robolectric.buildService(DalmeliaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DalmeliaService.class),
                service.onBind(new Intent(app, DalmeliaService.class)));
    }
}
