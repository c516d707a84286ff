package com.dalmelia.apdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.braind.EsptouchTask;
import com.dalmelia.apdemo.braind.fragments.AddRobotInputWifiInfoFragment;
import com.dalmelia.apdemo.braind.fragments.ScanResultFragment;
import com.dalmelia.apdemo.control.ClientDataProcess;
import com.dalmelia.apdemo.control.MessageThread;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.stub.EspTouchDevice;
import com.dalmelia.stub.RobotStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The brain-D screens in ScanC0Activity: add a robot by Wi-Fi through ESP-Touch (1004, 1005).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanC0ActivityTest {

    private static final String HOME_SSID = "HomeNet";
    private static final String HOME_BSSID = "aa:bb:cc:dd:ee:ff";

    private Application app;
    private RobotStandIn robot;
    private ScanC0Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0200007F;
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(HOME_SSID);
        shadowOf(info).setBSSID(HOME_BSSID);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        robot = new RobotStandIn(RobotEnum.C0.getValue()).start();
        DalmeliaService service = Robolectric.buildService(DalmeliaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DalmeliaService.class), service.onBind(null));
        ScanQRAsyncTask.getAsyncTask().init(app);
        ScanQRAsyncTask.getAsyncTask().setType(RobotEnum.C0.getValue());
        GlobalConfig.BRAIN_TYPE = RobotEnum.C0.getValue();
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
        GlobalConfig.ROBOT_IP = "";
    }

    /** Runs the main looper with real time until the condition holds (at most 20 s). */
    private void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        long last = System.currentTimeMillis();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; robot got " + robot.requests);
            }
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** Opens the screen as ScanQRAsyncTask.startScanBrainD does. */
    private void open(int action) {
        Intent intent = new Intent(app, ScanC0Activity.class).putExtra("activity_action", action);
        activity = Robolectric.buildActivity(ScanC0Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(
                Utils.getResourceIdByName("R.id.id_main_frame_layout"));
    }

    private void click(String id) {
        current().getView().findViewById(Utils.getResourceIdByName(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the robot list: Add robot, Next, the password, Next. */
    private void addRobotWithPassword(String password) {
        open(1003);
        click("R.id.id_btn_add_robot");
        click("R.id.id_btn_next");
        assertTrue(current() instanceof AddRobotInputWifiInfoFragment);
        TextView ssid = current().getView().findViewById(Utils.getResourceIdByName("R.id.id_et_wifi_name"));
        assertEquals(HOME_SSID, ssid.getText().toString());
        ((EditText) current().getView().findViewById(Utils.getResourceIdByName("R.id.id_et_wifi_pas")))
                .setText(password);
        click("R.id.id_btn_next");
    }

    @Test
    public void addRobotByWifiSelectsTheRobotThatAnswers() throws Exception {
        try (EspTouchDevice module = new EspTouchDevice("18:fe:34:01:02:03", RobotStandIn.HOST)) {
            addRobotWithPassword("secret123");
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return current() instanceof ScanResultFragment;
                }
            });
            assertEquals(HOME_SSID, module.ssid);
            assertEquals("secret123", module.password);
            assertEquals(HOME_BSSID, module.routerBssid);
            assertEquals(RobotStandIn.HOST, activity.robotMap.get(ActivityConfigs.BUNDLE_KEY_ROBOT_IP));
        }
    }

    @Test
    public void aTaskThatCannotRunAsksToConfigureAgain() throws Exception {
        // The answer port is taken, so the ESP-Touch task cannot listen and gives no result list.
        try (DatagramSocket taken = new DatagramSocket(EsptouchTask.LISTEN_PORT)) {
            addRobotWithPassword("secret123");
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null;
                }
            });
            TextView text = ShadowToast.getLatestToast().getView().findViewById(
                    Utils.getResourceIdByName("R.id.toast_text"));
            assertEquals(app.getString(Utils.getResourceIdByName("R.string.txt_c_please_anew_config")),
                    text.getText().toString());
            assertTrue(current() instanceof AddRobotInputWifiInfoFragment);
        }
    }
}
