package com.dalmelia.apdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalmelia.ane.threeExtensionContext;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.control.ClientDataProcess;
import com.dalmelia.apdemo.control.MessageThread;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.interfaced.ConnectStateChangeCallback;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.stub.RobotStandIn;
import com.dalmelia.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J1: the camera shows the robot's QR code ("ssid,password"); ScanActivity decodes it, and
 * DalmeliaService joins that Wi-Fi or, already on it, finds and connects the robot stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Preview size of the fake frames; frameWithQr sizes its buffer and centres the code from
     * these.
     */
    private static final int W = 640, H = 480;
    /**
     * Hotspot name used in the codes, and the SSID the phone is put on in the already-connected
     * test.
     */
    private static final String HOTSPOT = "Dalmelia-C-0001";

    private Application app;
    private RobotStandIn robot;
    /**
     * Written by the connect callback and read by await while polling; the copy-on-write list lets
     * both happen without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    /**
     * Records only the success and the failure code; the other callbacks are left empty.
     */
    private final ConnectStateChangeCallback callback = new ConnectStateChangeCallback() {
        public void onStartConnect() {
        }

        public void onSuccess(int port, String msg) {
            events.add("success");
        }

        public void onFailure(int code, String msg) {
            events.add("failure:" + code);
        }

        public void onDiscontinue(int port) {
        }

        public void onKeepLive(byte[] msg) {
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0200007F; // the Wi-Fi's broadcast address is the stand-in's, 127.0.0.2
        // With an all-ones netmask, broadcast = (ip & mask) | ~mask = ip, so the broadcast address
        // equals ipAddress.
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf(wifiManager()).setDhcpInfo(dhcp);
        robot = new RobotStandIn(RobotEnum.C.getValue()).start();
        DalmeliaService service = Robolectric.buildService(DalmeliaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DalmeliaService.class), service.onBind(null));
        ScanQRAsyncTask.getAsyncTask().init(app);
        // Registers the callback on the static scan task so results from the service reach events.
        ScanQRAsyncTask.setScanQRCallBack(callback);
        ScanQRAsyncTask.getAsyncTask().setType(RobotEnum.C.getValue());
    }

    @After
    public void tearDown() throws Exception {
        TCPAsyncTask.getAsyncTask().close();
        UDPAsyncTask.getAsyncTask().closeAllSocket();
        UDPAsyncTask.getAsyncTask().clear();
        ClientDataProcess.getDataProcess().closeTimer();
        robot.stop();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !MessageThread.isOpen();
            }
        });
        // Puts back the static robot address, platform and cancel flag that the tests change.
        GlobalConfig.ROBOT_IP = "";
        GlobalConfig.PLATFORM = GlobalConfig.PLATFORM_NATIVE;
        GlobalConfig.IS_CANCEL_CONNECT = false;
    }

    private WifiManager wifiManager() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone is on the named Wi-Fi. */
    private void onWifi(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiManager()).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper with real time until the condition holds (at most 60 s). */
    private void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        long last = System.currentTimeMillis();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; events " + events + ", robot got " + robot.requests);
            }
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** An NV21 preview frame, white, with the QR code of the text in its middle. */
    private static byte[] frameWithQr(String text) throws Exception {
        // The 200×200 module bitmap is centred: x0 = (640-200)/2 = 220, y0 = (480-200)/2 = 140.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes: 640*480*3/2 =
        // 460800.
        byte[] frame = new byte[W * H * 3 / 2];
        // All bytes start white; dark modules set only luma bytes in the first W*H to 0.
        Arrays.fill(frame, (byte) 0xFF);
        int x0 = (W - qr.getWidth()) / 2, y0 = (H - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    frame[(y0 + y) * W + x0 + x] = 0;
                }
            }
        }
        // The chroma plane gets 0x80, the neutral value, so the frame has no colour.
        Arrays.fill(frame, W * H, frame.length, (byte) 0x80);
        return frame;
    }

    /** Opens the scanner as the app does, lets the surface come up and waits for the decoder. */
    private ActivityController<ScanActivity> openScanner() throws Exception {
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        final ScanActivity activity = controller.get();
        SurfaceView preview = activity.findViewById(Utils.getResourceIdByName("R.id.preview_view"));
        // The fake holder's callbacks are called by hand to stand for the surface appearing;
        // looping over a copy keeps a callback that changes the list from breaking the loop.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        // Frames are held back until getHandler is non-null, which the test takes as the decoder
        // being ready.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getHandler() != null;
            }
        });
        return controller;
    }

    /** Hands the camera's preview callback one frame holding the code, as the camera would. */
    private void showCode(final ActivityController<ScanActivity> controller, String text) throws Exception {
        // CameraManager keeps its Camera in a non-public field named camera, read here by
        // reflection so the shadow camera can deliver the frame.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(controller.get().getCameraManager());
        shadowOf(camera).invokePreviewCallback(frameWithQr(text));
        // A good decode finishes the activity; the controller is then taken through destroy before
        // the test goes on.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return controller.get().isFinishing();
            }
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void scannedHotspotCodeConnectsTheRobot() throws Exception {
        onWifi(HOTSPOT);
        showCode(openScanner(), HOTSPOT + ",12345678");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("success");
            }
        });
        assertTrue(robot.received("udp7777 00/00"));
        assertEquals(RobotStandIn.HOST, GlobalConfig.ROBOT_IP);
        assertTrue(MessageThread.isOpen());
    }

    @Test
    public void scannedCodeJoinsTheRobotsWifi() throws Exception {
        // The phone is on no Wi-Fi and the hotspot is in the scan results, so the code should make
        // the app add a configuration for it.
        ScanResult hotspot = new ScanResult();
        hotspot.SSID = HOTSPOT;
        hotspot.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifiManager()).setScanResults(Arrays.asList(hotspot));
        showCode(openScanner(), HOTSPOT + ",12345678");
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (WifiConfiguration c : wifiManager().getConfiguredNetworks()) {
                    // Configured SSIDs are stored in double quotes, so the match adds them.
                    if (("\"" + HOTSPOT + "\"").equals(c.SSID)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void codeWhoseHotspotNameHasNoRobotTypeIsRejected() throws Exception {
        // The hotspot name carries no robot type, and the test expects failure code 6 in events.
        showCode(openScanner(), "Dalmelia,12345678");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("failure:6");
            }
        });
    }

    @Test
    public void leavingWithoutACodeTellsTheHost() throws Exception {
        // In the Flash platform mode the host is told through threeExtensionContext's status
        // events.
        GlobalConfig.PLATFORM = GlobalConfig.PLATFORM_FLASH;
        ActivityController<ScanActivity> controller = openScanner();
        // The button leaves the scanner without a code; the status event is read after destroy.
        controller.get().findViewById(Utils.getResourceIdByName("R.id.button")).performClick();
        controller.pause().stop().destroy();
        List<String[]> sent = threeExtensionContext.Instance().getStatusEvents();
        // Only the newest status event is checked, so events left by earlier tests do not matter.
        assertEquals("SweepError", sent.get(sent.size() - 1)[0]);
    }
}
