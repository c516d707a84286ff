/*
 * Tests ScanUtils sending a robot apk: connect() sets the Wi-Fi DHCP info, starts a RobotStandIn,
 * binds DalmeliaService, discovers the robot over UDP and waits for the TCP keep-alive link, after
 * which one test downloads an app on the download screen and taps its install label, checking the
 * bytes the robot received and its app list. Two further tests call ScanUtils with no link,
 * checking cleanup after failed sends and the robot type after a scan start. Because the UDP and
 * TCP tasks and GlobalConfig are static, tearDown closes the sockets, stops the robot and resets
 * that state.
 */
package com.dalmelia.scan;

import static com.dalmelia.download.StoreScreens.await;
import static com.dalmelia.download.StoreScreens.clickInLatestDialog;
import static com.dalmelia.download.StoreScreens.download;
import static com.dalmelia.download.StoreScreens.item;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalmelia.activity.DownloadAllActivity;
import com.dalmelia.activity.MainActivity;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.StoreScreens;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.stub.RobotStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A robot app sent from the download manager to a connected robot (the robot stand-in on 127.0.0.2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ScanUtilsTest {

    /**
     * One model value used for the RobotStandIn, the scan type and the discovery request.
     */
    private static final int ROBOT = RobotEnum.C1_2.getValue();
    /**
     * Null in tests that never call connect, hence the check in tearDown.
     */
    private RobotStandIn robot;

    @After
    public void tearDown() throws Exception {
        // The async tasks are reached through static getAsyncTask, so sockets or callbacks left
        // behind would carry into the next test.
        TCPAsyncTask.getAsyncTask().close();
        UDPAsyncTask.getAsyncTask().closeAllSocket();
        UDPAsyncTask.getAsyncTask().clear();
        if (robot != null) {
            robot.stop();
        }
        // Restores the static config to empty IP, type 0 and version -1.
        GlobalConfig.ROBOT_IP = "";
        GlobalConfig.BRAIN_TYPE = 0;
        GlobalConfig.BRAIN_VERSION = -1;
        StoreScreens.reset();
    }

    /** Finds the robot on the Wi-Fi network (its broadcast address is the stand-in's) and opens the link. */
    private void connect() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0200007F; // 127.0.0.2
        // With an all-ones netmask the broadcast address ip | ~mask equals the ip itself, since
        // ~0xFFFFFFFF is 0, so broadcasts go to 127.0.0.2.
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Started before discovery so it is listening when the request goes out.
        robot = new RobotStandIn(ROBOT).start();
        DalmeliaService service = Robolectric.buildService(DalmeliaService.class).create().get();
        // Registers the service's binder so a bindService from the app code connects to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DalmeliaService.class), service.onBind(null));
        // The scan task gets the application and the robot type before discovery starts.
        ScanQRAsyncTask.getAsyncTask().init(app);
        ScanQRAsyncTask.getAsyncTask().setType(ROBOT);
        final List<RobotBean> found = new CopyOnWriteArrayList<RobotBean>();
        UDPAsyncTask.getAsyncTask().addUDPResultCallback(new UDPAsyncTask.UDPResultCallback() {
            public void onSuccess(InetAddress from, int port, byte[] data) {
                // Keeps only frames that pass Utils.isValidateData and carry 0xA0 at offset 5 and
                // 5 at offset 6; the payload's first four bytes give the version string, its byte
                // 4 and the frame's byte 4 fill the other RobotBean fields.
                if (Utils.isValidateData(data) && data[5] == (byte) 0xA0 && data[6] == 5) {
                    byte[] p = DataProcess.getData(data);
                    byte[] ver = new byte[4];
                    System.arraycopy(p, 0, ver, 0, 4);
                    found.add(new RobotBean(from.getHostAddress(), p[4], DataProcess.byte4ToVersionFomart(ver),
                            "C1_2", data[4]));
                }
            }

            public void onFailure(String msg) {
            }
        });
        // Answers arrive through the callback above, which fills found.
        UDPAsyncTask.getAsyncTask().sendMore(RobotStandIn.HOST, 7777, 9999, Utils.getLocalIp(), ROBOT, 0, 5);
        await(() -> !found.isEmpty());
        // The heartbeat to the first robot found opens the TCP link; the wait after it makes every
        // test start with that link up.
        DalmeliaService.service.sendHeartBeatMessage(found.get(0));
        await(() -> TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
    }

    @Test
    public void robotApkSentToTheConnectedRobotIsInstalledThereAndInItsAppList() throws Exception {
        // Home starts before connecting, so its screens exist when the link comes up.
        MainActivity main = StoreScreens.startHome();
        connect();
        // an app installed on the robot, for every robot model
        GameDetailItem app = item("org.example.store.mazerunner");
        app.setInstall_position("1");
        app.setModel_id("0");
        // The menu click only records the start of DownloadAllActivity, which the test builds from
        // that intent.
        main.findViewById(R.id.rl_menu_download).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        DownloadAllActivity down = Robolectric.buildActivity(DownloadAllActivity.class, started).setup().get();
        download(down, app);
        // Refreshing after the download makes row 0 show the finished state, so its label reads
        // down_success.
        down.refresh();
        ListAdapter list = down.mListView.getAdapter();
        TextView label = list.getView(0, null, down.mListView).findViewById(R.id.tv_install);
        assertEquals(down.getString(R.string.down_success), label.getText().toString());

        // Tapping the finished label sends the file; the robot stores it under the path in
        // onRobot.
        label.performClick();
        final String onRobot = "/Dalmelia/Debug/org.example.store.mazerunner.apk";
        await(() -> robot.files.containsKey(onRobot));
        // The robot's copy must equal, byte for byte, the apk under Contants.FILE_DOWNLOAD_PATH.
        assertArrayEquals(Files.readAllBytes(new File(Contants.FILE_DOWNLOAD_PATH,
                "org.example.store.mazerunner.apk").toPath()), robot.files.get(onRobot));

        // the robot installed it: its app list (what it answers to the app's list request) names it
        await(() -> robot.apps.containsKey("Maze Runner"));
        // The entry holds, in order, "10", "1.0.0" and the package name.
        assertArrayEquals(new String[]{"10", "1.0.0", "org.example.store.mazerunner"}, robot.apps.get("Maze Runner"));
    }

    /**
     * Sends that fail at once (no robot is linked), in a row and so within the 1.5 s in which a repeated failure is
     * not shown again, with both send commands (8 for robots with a brain version, 9 for the rest): each leaves the
     * screen free to dim and its progress dialog closed.
     */
    @Test
    public void failedSendsInARowCloseTheirProgressAndReleaseTheScreen() {
        // A bare activity with no robot linked, so each transFile fails at once.
        ScanUtils utils = new ScanUtils(Robolectric.buildActivity(Activity.class).setup().get());
        // The second 1 repeats the same failure within the window, and 0 reaches the other send
        // command.
        for (int brainVersion : new int[]{1, 1, 0}) {
            utils.transFile("org.example.store.mazerunner.apk", "1.0.0", brainVersion, null, null, null,
                    "org.example.store.mazerunner");
            // The latest wake lock must be released after every failed send.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            // Any shown dialog containing progress_txt must be closed.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                assertFalse(shown.findViewById(R.id.progress_txt) != null && shown.isShowing());
            }
        }
    }

    /** A scan from a robot row with scan id 9 whose C1 sub-type was never saved starts with no type set. */
    @Test
    public void scanOfARowWhoseSubTypeWasNeverSavedStartsWithTheTypeUnchanged() {
        // Row type "1" and scan id "9" are set with BRAIN_TYPE preset to ROBOT; after scanStart it
        // must still equal ROBOT.
        MyApplication.NOW_ROBOT_TYPE = "1";
        MyApplication.NOW_ROBOT_MENU_TYPE_SCAN = "9";
        GlobalConfig.BRAIN_TYPE = ROBOT;
        new ScanUtils(Robolectric.buildActivity(Activity.class).setup().get()).scanStart();
        assertEquals(ROBOT, GlobalConfig.BRAIN_TYPE);
    }
}
