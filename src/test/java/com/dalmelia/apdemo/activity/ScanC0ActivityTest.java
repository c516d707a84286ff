package com.dalmelia.apdemo.activity;

import static org.junit.Assert.assertArrayEquals;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.braind.EsptouchTask;
import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.braind.adapters.RobotIpAdapter;
import com.dalmelia.apdemo.braind.fragments.AddRobotInputWifiInfoFragment;
import com.dalmelia.apdemo.braind.fragments.AddRobotUpdatingFragment;
import com.dalmelia.apdemo.braind.fragments.UpgrageRobotSuccessFragment;
import com.dalmelia.apdemo.braind.fragments.ScanResultFragment;
import com.dalmelia.apdemo.control.ClientDataProcess;
import com.dalmelia.apdemo.control.MessageThread;
import com.dalmelia.apdemo.dialog.ShowMessagAllDialog;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.stub.EspTouchDevice;
import com.dalmelia.stub.LanBroadcast;
import com.dalmelia.stub.RobotStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The brain-D screens in ScanC0Activity: find robots on the LAN and connect or be offered a reconnect (1003), add a robot by Wi-Fi through ESP-Touch (1004, 1005) and
 * the upgrade progress pages (1011, 1012).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanC0ActivityTest {

    /**
     * Home network the phone is on; the add-robot flow must pass both values to the ESP-Touch
     * module.
     */
    private static final String HOME_SSID = "HomeNet";
    private static final String HOME_BSSID = "aa:bb:cc:dd:ee:ff";

    private Application app;
    private RobotStandIn robot;
    /**
     * The most recently started screen; start() replaces it, and current() and click() act on it.
     */
    private ScanC0Activity activity;
    /**
     * Every controller started by start(), so tearDown can destroy screens that a test left open.
     */
    private final List<ActivityController<ScanC0Activity>> opened = new ArrayList<ActivityController<ScanC0Activity>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // With an all-ones netmask the broadcast address equals ipAddress, so LAN broadcasts reach
        // that single address.
        dhcp.ipAddress = 0x0200007F;
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(HOME_SSID);
        shadowOf(info).setBSSID(HOME_BSSID);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        // A connected Wi-Fi NetworkInfo makes the connectivity checks see the phone as on Wi-Fi,
        // matching the connection info above.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        robot = new RobotStandIn(RobotEnum.C0.getValue()).start();
        DalmeliaService service = Robolectric.buildService(DalmeliaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DalmeliaService.class), service.onBind(null));
        ScanQRAsyncTask.getAsyncTask().init(app);
        ScanQRAsyncTask.getAsyncTask().setType(RobotEnum.C0.getValue());
        // The C0 type goes on both the scan task and GlobalConfig; tearDown resets only
        // GlobalConfig.BRAIN_TYPE.
        GlobalConfig.BRAIN_TYPE = RobotEnum.C0.getValue();
    }

    @After
    public void tearDown() throws Exception {
        // Stopped activities unregister their receivers from the process-wide LocalBroadcastManager.
        for (ActivityController<ScanC0Activity> c : opened) {
            c.pause().stop().destroy();
        }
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
        GlobalConfig.BRAIN_TYPE = 0;
        GlobalConfig.IS_CANCEL_CONNECT = false;
    }

    /** Runs the main looper with real time until the condition holds (at most 60 s). */
    private void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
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
        // The action code picks the first page: 1003 the robot list, 1011 the upgrade page.
        Intent intent = new Intent(app, ScanC0Activity.class).putExtra("activity_action", action);
        start(intent);
        // Idles so the first fragment is attached before current() is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(Intent intent) {
        ActivityController<ScanC0Activity> c = Robolectric.buildActivity(ScanC0Activity.class, intent).setup();
        opened.add(c);
        activity = c.get();
    }

    /**
     * The fragment now in the main frame container; null before one has been added.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(
                Utils.getResourceIdByName("R.id.id_main_frame_layout"));
    }

    private void click(String id) {
        // Clicks a view of the current fragment by resource name, then idles so any fragment
        // change the click posts takes effect before the next lookup.
        current().getView().findViewById(Utils.getResourceIdByName(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the robot list: Add robot, Next, the password, Next. */
    private void addRobotWithPassword(String password) {
        // From the robot list, the add button and one Next lead to the Wi-Fi form, which the
        // assertion below confirms.
        open(1003);
        click("R.id.id_btn_add_robot");
        click("R.id.id_btn_next");
        assertTrue(current() instanceof AddRobotInputWifiInfoFragment);
        TextView ssid = current().getView().findViewById(Utils.getResourceIdByName("R.id.id_et_wifi_name"));
        // The SSID field is filled in from the faked connection info, not typed.
        assertEquals(HOME_SSID, ssid.getText().toString());
        ((EditText) current().getView().findViewById(Utils.getResourceIdByName("R.id.id_et_wifi_pas")))
                .setText(password);
        click("R.id.id_btn_next");
    }

    @Test
    public void findsTheRobotOnTheLanFlashesItAndConnects() throws Exception {
        // The LAN announcer on port 7777 stays open for the whole test and is closed by
        // try-with-resources.
        try (LanBroadcast lan = new LanBroadcast(7777)) {
            open(1003);
            final ScanResultFragment list = (ScanResultFragment) current();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getRobotByIp(RobotStandIn.HOST) != null;
                }
            });
            assertEquals("1.2.3.4", list.getRobotByIp(RobotStandIn.HOST).version);
            ListView rows = list.getView().findViewById(Utils.getResourceIdByName("R.id.id_robot_list"));
            shadowOf(rows).populateItems();
            TextView name = rows.getChildAt(0).findViewById(Utils.getResourceIdByName("R.id.id_robot_name"));
            // The row shows the name resource for a C robot, not its IP.
            assertEquals(app.getString(Utils.getResourceIdByName("R.string.txt_brain_d_robot_c")), name.getText());
            // a free robot is not marked "In use"
            assertEquals(View.GONE, rows.getChildAt(0).findViewById(Utils.getResourceIdByName("R.id.id_text_used")).getVisibility());

            rows.getChildAt(0).findViewById(Utils.getResourceIdByName("R.id.id_robot_checkbox")).performClick();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return robot.received("udp7777 00/06");
                }
            });
            // The rows are rebuilt after the tick, so the list is populated again before the
            // connect button is looked up.
            shadowOf(rows).populateItems();
            rows.getChildAt(0).findViewById(Utils.getResourceIdByName("R.id.id_btn_connect")).performClick();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return activity.isFinishing();
                }
            });
            assertEquals(RobotStandIn.HOST, GlobalConfig.ROBOT_IP);
            assertTrue(MessageThread.isOpen());
        }
    }

    @Test
    public void aRefusedConnectOffersToReconnect() throws Exception {
        try (LanBroadcast lan = new LanBroadcast(7777)) {
            open(1003);
            final ScanResultFragment list = (ScanResultFragment) current();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getRobotByIp(RobotStandIn.HOST) != null;
                }
            });
            robot.stop(); // the robot no longer takes the link
            ListView rows = list.getView().findViewById(Utils.getResourceIdByName("R.id.id_robot_list"));
            shadowOf(rows).populateItems();
            rows.getChildAt(0).findViewById(Utils.getResourceIdByName("R.id.id_robot_checkbox")).performClick();
            // The rows are populated again after the tick, as in the connecting test.
            shadowOf(rows).populateItems();
            rows.getChildAt(0).findViewById(Utils.getResourceIdByName("R.id.id_btn_connect")).performClick();
            // A refused connect must show the message dialog offering a reconnect while the screen
            // stays open.
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof ShowMessagAllDialog
                            && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            TextView reconnect = ShadowDialog.getLatestDialog().findViewById(
                    Utils.getResourceIdByName("R.id.show_message_confirm"));
            assertEquals(app.getString(Utils.getResourceIdByName("R.string.txt_reconnect")),
                    reconnect.getText().toString());
            assertTrue(!activity.isFinishing());
        }
    }

    /** Finds the stand-in by its discovery answer and opens the message link to it. */
    private void connectRobot() throws Exception {
        // Answers are kept only if they pass Utils.isValidateData and carry the expected values at
        // offsets 5 and 6. Each one becomes a RobotBean built from the sender's address, with byte
        // 4 in the slot other tests fill with the robot type.
        final List<RobotBean> found = new CopyOnWriteArrayList<RobotBean>();
        UDPAsyncTask.getAsyncTask().addUDPResultCallback(new UDPAsyncTask.UDPResultCallback() {
            public void onSuccess(InetAddress from, int port, byte[] data) {
                if (Utils.isValidateData(data) && data[5] == (byte) 0xA0 && data[6] == 5) {
                    found.add(new RobotBean(from.getHostAddress(), 0, "", "C0", data[4]));
                }
            }

            public void onFailure(String msg) {
            }
        });
        UDPAsyncTask.getAsyncTask().sendMore(RobotStandIn.HOST, 7777, 9999, Utils.getLocalIp(),
                RobotEnum.C0.getValue(), 0, 5);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !found.isEmpty();
            }
        });
        DalmeliaService.service.sendHeartBeatMessage(found.get(0));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return robot.received("tcp10086 00/07");
            }
        });
    }

    @Test
    public void upgradePagesFollowTheFirmwareTransfer() throws Exception {
        connectRobot();
        File firmware = new File(app.getCacheDir(), "C0_V2.bin");
        byte[] content = new byte[20000];
        new Random(7).nextBytes(content);
        FileOutputStream out = new FileOutputStream(firmware);
        out.write(content);
        out.close();
        // Starting the transfer must make the app start ScanC0Activity with action 1011, which the
        // loop below finds among the started activities.
        DalmeliaConnector.getConnector().sendFile2BrainD(10, 2, firmware.getPath(), firmware.getName());
        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !ScanC0Activity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(1011, started.getIntExtra("activity_action", 0));
        start(started);
        // The updating page shows at once; the success page replaces it when the transfer ends.
        assertTrue(current() instanceof AddRobotUpdatingFragment);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return current() instanceof UpgrageRobotSuccessFragment;
            }
        });
        assertArrayEquals(content, robot.files.get("C0_V2.bin"));
        // OK on the success page closes the screen.
        click("R.id.id_btn_ok");
        assertTrue(activity.isFinishing());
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
            // The module must receive the home SSID, the typed password and the router BSSID.
            assertEquals(HOME_SSID, module.ssid);
            assertEquals("secret123", module.password);
            assertEquals(HOME_BSSID, module.routerBssid);
            // The robot that answered is stored in the activity's robotMap under the robot-IP key.
            assertEquals(RobotStandIn.HOST, activity.robotMap.get(ActivityConfigs.BUNDLE_KEY_ROBOT_IP));
        }
    }

    @Test
    public void aTaskThatCannotRunAsksToConfigureAgain() throws Exception {
        // The answer port is taken, so the ESP-Touch task cannot listen and gives no result list.
        try (DatagramSocket taken = new DatagramSocket(EsptouchTask.LISTEN_PORT)) {
            // Expected result: a toast asking to configure again, the Wi-Fi form still shown and
            // the configuring dialog dismissed.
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
            assertTrue(!ShadowDialog.getLatestDialog().isShowing()); // the configuring dialog
        }
    }

    @Test
    public void aRowReusedForAnotherRobotLeavesTheRobotItShowed() {
        // Checks the adapter's row reuse: drawing robot 1 into robot 0's view must not fire the
        // checked listener or change either robot's selection.
        open(1003);
        ListView rows = current().getView().findViewById(Utils.getResourceIdByName("R.id.id_robot_list"));
        RobotIpAdapter adapter = (RobotIpAdapter) rows.getAdapter();
        final List<RobotBean> checked = new ArrayList<RobotBean>();
        adapter.setOnItemCheckedListener(new ScanResultFragment.OnItemCheckedListener() {
            public void onItemChecked(RobotBean clickedRobot) {
                checked.add(clickedRobot);
            }
        });
        RobotBean free = new RobotBean("127.0.0.3", 0, "1.2.3.4", "", RobotEnum.C0.getValue());
        // the robot that answered the configuration, in use by another phone
        RobotBean inUse = new RobotBean("127.0.0.4", 1, "1.2.3.4", "", RobotEnum.C0.getValue());
        // Only the second robot starts selected; binding it into the reused row must keep it
        // selected and leave the first unselected.
        inUse.isSelected = true;
        adapter.addRobot(free);
        adapter.addRobot(inUse);
        // getView with a null convertView builds a new row, which is then passed back as the
        // convertView for position 1.
        View row = adapter.getView(0, null, rows);
        adapter.getView(1, row, rows);
        assertTrue(checked.isEmpty());
        assertTrue(!free.isSelected);
        assertTrue(inUse.isSelected);
    }
}
