/*
 * A runnable walkthrough rather than a check: one test method starts RobotStandIn, UpdateServer
 * and UpdateStub, sets up a phone on the robot's WiFi with the robot link's service bindable, and
 * then drives the extension through its registered functions in the order a host app would. Each
 * call turns plain Java arguments into FREObjects, prints the result and prints the status events
 * queued since the last print. eventsShown keeps printEvents' place, so each event is printed
 * once. Steps that finish asynchronously are followed by await, which pumps the main looper until
 * a named event or a condition appears and carries on without failing if it never does.
 */
package com.dalmelia.ane;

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

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalmelia.apdemo.activity.ScanActivity;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.stub.RobotStandIn;
import com.dalmelia.stub.UpdateServer;
import com.dalmelia.stub.UpdateStub;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/**
 * Plays the AIR app that hosts the native extension, beside the robot and update stand-ins: it creates
 * the extension's context, hands it its running activity, calls functions by their registered names with
 * FREObject arguments and prints what they return and the status events that come back.
 * Run: mvn -B test -Dtest=AirHostExample (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    private FREContext context;
    private Map<String, FREFunction> functions;
    /**
     * Index of the first status event not yet printed; printEvents advances it.
     */
    private int eventsShown;

    @Test
    public void run() throws Exception {
        RobotStandIn robot = new RobotStandIn(1).start();
        UpdateServer.start();
        UpdateStub.start();
        // On the JVM, LogMgr's caller lookup overruns the short stack of a thread's own run(): debug log off.
        GlobalConfig.LOG_LEVEL = 5;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The phone is set up before the first call, so the functions that read WiFi, storage or
        // the service binding find them ready.
        phone(activity, "PartnerX-C-01");

        context = new Extension().createContext("com.dalmelia.ane");
        // The activity is handed over before any function runs, because the functions start
        // screens and read the package through it.
        context.setActivity(activity);
        functions = context.getFunctions();
        System.out.println("registered: " + functions.keySet());

        call("InitPadData", 1, "1.0");
        call("GetLocalLg");
        call("F2A_GetDeviceWifi");
        call("F2A_IsAppInForeground");
        call("F2A_CheckAppExist", activity.getPackageName());
        // Type 1 is the type whose scan codes the scan below must match; F2A_startSweep then
        // starts the scan screen.
        call("ChangeRobot", 1);
        call("F2A_startSweep");
        // the camera's part: the scan screen reads the robot's code
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        // A decoded QR result is fed in by the same handler the camera path uses, carrying the
        // robot's name and a number.
        scan.get().handleDecode(new Result("PartnerX-C-01,12345678", null, null, BarcodeFormat.QR_CODE), null, 1f);
        scan.pause();
        await("ConnectSucess");
        // ROBOT_SN is set only when the robot answers the serial question sent on connecting;
        // waiting for it means F2A_GetRobotSN prints a value instead of null.
        await(() -> GlobalConfig.ROBOT_SN != null);
        call("F2A_GetRobotSN");
        call("F2A_GetProgramStatus");
        call("F2A_UdpSend", FREByteArray.newByteArray(
                DataProcess.buildProtocol((byte) 1, (byte) 0x22, (byte) 0x05, new byte[]{7})));
        File file = new File(activity.getFilesDir(), "hello.mp3");
        // The upload needs only a file that exists; 2500 zero bytes are enough for it to run.
        Files.write(file.toPath(), new byte[2500]);
        call("F2A_SendDownloadFile", file.getPath(), 1);
        await("onUploadFile2BrainDSuccess");
        call("F2A_CheckeBrainDUpdate", 102, "C0", "2.8.0.59");
        await("onDownloadSuccess");
        // Called again with no arguments to show the argument-count error result.
        call("F2A_CheckeBrainDUpdate");
        call("F2A_CloseAllSocket");
        System.out.println("the robot got: " + robot.requests + ", files " + robot.files.keySet());
        robot.stop();
    }

    /**
     * Integers become int FREObjects and everything else is cast to String, so only ints, strings
     * and ready-made FREObjects are passed here.
     */
    private void call(String name, Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            objects[i] = a instanceof FREObject ? (FREObject) a
                    : a instanceof Integer ? FREObject.newObject((Integer) a)
                    : FREObject.newObject((String) a);
        }
        FREObject result = functions.get(name).call(context, objects);
        System.out.println(name + " -> " + (result == null ? null : result.getAsString()));
        printEvents();
    }

    private void printEvents() {
        java.util.List<String[]> events = context.getStatusEvents();
        // The loop resumes at eventsShown, so events already printed are skipped.
        for (; eventsShown < events.size(); eventsShown++) {
            System.out.println("  status event " + events.get(eventsShown)[0] + " / " + events.get(eventsShown)[1]);
        }
    }

    private void await(String event) throws InterruptedException {
        await(() -> {
            for (String[] e : context.getStatusEvents()) {
                if (e[0].equals(event)) {
                    return true;
                }
            }
            return false;
        });
        printEvents();
    }

    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        // The wait gives up after 60 s without failing, so the walkthrough carries on and its
        // output shows what did or did not happen.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor advances the paused main looper's clock by 50 ms so delayed posts run; the
            // sleep lets the socket threads progress in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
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
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Downloads are written to external storage, which is used only when mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The service is created here and its binder registered, so the extension's bindService
        // connects to this instance.
        DalmeliaService service = Robolectric.buildService(DalmeliaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DalmeliaService.class),
                service.onBind(new Intent(app, DalmeliaService.class)));
    }
}
