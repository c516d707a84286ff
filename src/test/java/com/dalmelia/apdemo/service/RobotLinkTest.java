/*
 * Drives the app's robot link end to end under Robolectric, against a RobotStandIn that listens on
 * the address given as the Wi-Fi DHCP address. setUp fakes the DHCP info, starts the robot, and
 * binds a created DalmeliaService so that ScanQRAsyncTask.init reaches it. Each test then calls
 * findAndConnect, which sends UDP discovery, builds a RobotBean from the reply and opens the
 * message link through the service. The anonymous callbacks append strings to the shared events
 * list, and await pumps the main looper until a condition on that list or on the robot's logs
 * holds. tearDown closes the app's singleton tasks, waits for both link threads to end and resets
 * GlobalConfig, so the next test starts unconnected.
 */
package com.dalmelia.apdemo.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.api.RobotMediaPlayer;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.control.ClientDataProcess;
import com.dalmelia.apdemo.control.FileThread;
import com.dalmelia.apdemo.control.MessageThread;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.control.SendMessageAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.enums.MediaTypeEnum;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.interfaced.ConnectStateChangeCallback;
import com.dalmelia.apdemo.interfaced.RobotPlayerListener;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.stub.RobotStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The robot link against the robot stand-in on 127.0.0.2: DalmeliaService is created and bound
 * as ScanQRAsyncTask.init binds it, and every step runs through the app's own tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class RobotLinkTest {

    private RobotStandIn robot;
    private Application app;
    /**
     * Written by callbacks on other threads while the test thread reads it, which is why it is a
     * CopyOnWriteArrayList. Entry order matters, because some tests compare indexOf positions.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    /**
     * Registered with ScanQRAsyncTask in setUp. Each state adds one entry, and failures carry
     * their code so a test can check that one code, such as 11, never came.
     */
    private final ConnectStateChangeCallback connectCallback = new ConnectStateChangeCallback() {
        public void onStartConnect() {
            events.add("startConnect");
        }

        public void onSuccess(int port, String msg) {
            events.add("success");
        }

        public void onFailure(int code, String msg) {
            events.add("failure:" + code);
        }

        public void onDiscontinue(int port) {
            events.add("discontinue");
        }

        public void onKeepLive(byte[] msg) {
            events.add("keepLive");
        }
    };

    /**
     * On success it records bytes 5 and 6 of the reply as two hex digits each. A reply with 0xA0
     * at index 5 and 0x03 at index 6 gives "file:A003", which is the string the tests wait on.
     */
    private final SendFileAsyncTask.SendFileCallBack fileCallback = new SendFileAsyncTask.SendFileCallBack() {
        public void onSuccess(byte[] data) {
            events.add(String.format("file:%02X%02X", data[5] & 0xFF, data[6] & 0xFF));
        }

        public void onFailure(int type, String msg) {
            events.add("fileFailure:" + type);
        }

        public void updateProgress(float progress) {
        }
    };

    /**
     * Records start with its duration, and also stop, end, upload success, errors with their code
     * and a missing file. Pause, continue, transfer start and progress add nothing.
     */
    private final RobotPlayerListener playerListener = new RobotPlayerListener() {
        public void onStart(int duration) {
            events.add("start:" + duration);
        }

        public void onStop() {
            events.add("stop");
        }

        public void onPause() {
        }

        public void onContinue() {
        }

        public void onEnd() {
            events.add("end");
        }

        public void onTransforStart() {
        }

        public void onTransforSuccess() {
            events.add("uploaded");
        }

        public void onError(int code, String msg) {
            events.add("error:" + code);
        }

        public void onFileNotExist() {
            events.add("fileNotExist");
        }

        public void onProgress(int progress) {
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The Wi-Fi network's broadcast address is the stand-in's own address.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0200007F; // 127.0.0.2, low byte first
        // The broadcast address is ipAddress | ~netmask. Because ~0xFFFFFFFF is 0, it stays
        // 0x0200007F.
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Started before any app task, so it is already listening when the first packet is sent.
        robot = new RobotStandIn(RobotEnum.C0.getValue()).start();

        DalmeliaService service = Robolectric.buildService(DalmeliaService.class).create().get();
        // Robolectric does not bind services on its own. Registering this instance's binder under
        // DalmeliaService's ComponentName lets the bind in ScanQRAsyncTask.init connect to it, so
        // this line must come before init.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DalmeliaService.class), service.onBind(null));
        ScanQRAsyncTask.getAsyncTask().init(app);
        ScanQRAsyncTask.setScanQRCallBack(connectCallback);
        // Matches the type the robot was started with.
        ScanQRAsyncTask.getAsyncTask().setType(RobotEnum.C0.getValue());
    }

    @After
    public void tearDown() throws Exception {
        // These tasks are singletons whose state outlives the test, so they are closed before the
        // robot stops.
        TCPAsyncTask.getAsyncTask().close();
        UDPAsyncTask.getAsyncTask().closeAllSocket();
        UDPAsyncTask.getAsyncTask().clear();
        ClientDataProcess.getDataProcess().closeTimer();
        robot.stop();
        // Waits until both link threads report closed, so a thread from this test cannot act
        // during the next one.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !MessageThread.isOpen() && !FileThread.isOpen();
            }
        });
        // Static fields: without this reset, the robot address and the cancel flag from this test
        // would carry into the next one.
        GlobalConfig.ROBOT_IP = "";
        GlobalConfig.IS_CANCEL_CONNECT = false;
    }

    /** Runs the main looper, its clock kept with real time, until the condition holds (at most 60 s). */
    private void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        long last = System.currentTimeMillis();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                // The message lists the events and the robot's requests, to show how far the
                // exchange got.
                throw new AssertionError("timed out; events " + events + ", robot got " + robot.requests);
            }
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // The paused main looper's clock advances by the real time since the last pass, so
            // main-thread timers fire at about their real times while other threads do real I/O.
            // For example, 20 ms of sleep plus 3 ms of work advances it 23 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    private void awaitEvent(final String event) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    /**
     * Fills size bytes from a Random seeded with size, so the same size always gives the same
     * content. The file goes in the cache directory and overwrites any earlier file of that name.
     */
    private File file(String name, int size) throws IOException {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        File f = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(b);
        out.close();
        return f;
    }

    private static byte[] bytes(File f) throws IOException {
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    /** J2: the discovery reply gives the robot; choosing it opens the message link. */
    private void findAndConnect() throws Exception {
        final List<RobotBean> found = new CopyOnWriteArrayList<RobotBean>();
        UDPAsyncTask.getAsyncTask().addUDPResultCallback(new UDPAsyncTask.UDPResultCallback() {
            public void onSuccess(InetAddress from, int port, byte[] data) {
                // Only valid packets with 0xA0 at byte 5 and 5 at byte 6 count as the robot's
                // reply. In the payload, the first four bytes are the version and byte 4 is passed
                // on as the bean's second argument.
                if (Utils.isValidateData(data) && data[5] == (byte) 0xA0 && data[6] == 5) {
                    byte[] p = DataProcess.getData(data);
                    byte[] ver = new byte[4];
                    System.arraycopy(p, 0, ver, 0, 4);
                    found.add(new RobotBean(from.getHostAddress(), p[4], DataProcess.byte4ToVersionFomart(ver),
                            "C0", data[4]));
                }
            }

            public void onFailure(String msg) {
            }
        });
        // The robot's answer to this discovery arrives on the callback above, on another thread.
        UDPAsyncTask.getAsyncTask().sendMore(RobotStandIn.HOST, 7777, 9999, Utils.getLocalIp(),
                RobotEnum.C0.getValue(), 0, 5);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !found.isEmpty();
            }
        });
        // byte4ToVersionFomart turns the four version bytes into dotted text.
        assertEquals("1.2.3.4", found.get(0).version);
        // Connecting with the found bean opens the message link, and connectCallback reports
        // "success".
        DalmeliaService.service.sendHeartBeatMessage(found.get(0));
        awaitEvent("success");
    }

    @Test
    public void findsBrainDRobotAndConnects() throws Exception {
        findAndConnect();
        assertEquals(RobotStandIn.HOST, GlobalConfig.ROBOT_IP);
        // After connecting, the robot's host is the stored address and the message thread is open.
        // The first answered heartbeat then fills the STM32 and brain json versions the robot
        // reports.
        assertTrue(MessageThread.isOpen());
        awaitEvent("keepLive"); // the first D-brain heartbeat is answered
        assertTrue(robot.received("tcp10086 00/07"));
        assertEquals("1.0.0.5", GlobalConfig.STM32_VERSION);
        assertEquals("7_9", GlobalConfig.BRAIN_JSON_VERSION);
    }

    @Test
    public void silentRobotIsDroppedByTheWatchdogAndReconnected() throws Exception {
        findAndConnect();
        awaitEvent("keepLive");
        // With heartbeats unanswered the link is dropped. Answering again lets the reconnect
        // succeed, and the robot counts a second message connection.
        robot.answerHeartbeats = false;
        awaitEvent("discontinue");
        robot.answerHeartbeats = true;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return robot.messageConnections == 2 && MessageThread.isOpen();
            }
        });
        assertTrue(robot.received("udp7777 00/05")); // the reconnect asked the robot first
        // Code 11 never being reported shows that the reconnect did not end in a failure.
        assertFalse(events.contains("failure:11"));
    }

    @Test
    public void disconnectClosesBothLinks() throws Exception {
        findAndConnect();
        File f = file("check.bin", 100);
        // init must run before checkFileExist. The reply tagged A007 shows that the check went
        // over the file link, which is now open.
        SendFileAsyncTask.getAsyncTask().init();
        SendFileAsyncTask.getAsyncTask().checkFileExist(8, 1, f.getPath(), "check.bin", false, fileCallback);
        awaitEvent("file:A007");
        assertTrue(FileThread.isOpen());

        // closeScan must close both threads, and the robot must log the request it answers on
        // 9999.
        ScanQRAsyncTask.getAsyncTask().closeScan();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !MessageThread.isOpen() && !FileThread.isOpen() && robot.received("udp9999 00/40");
            }
        });
        Thread.sleep(300);
        // Advances the clock 6 s so that any timer-driven reconnect would have run before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, robot.messageConnections); // no reconnect after a disconnect
    }

    @Test
    public void fileOverFileLinkArrivesWholeAlsoAtAnExactChunkMultiple() throws Exception {
        findAndConnect();
        // The first size is exactly two chunks of TCP_BAG_MAX_SIZE, testing the boundary; 25000
        // bytes tests an uneven size.
        File[] files = {file("a.apk", 2 * GlobalConfig.TCP_BAG_MAX_SIZE), file("b.apk", 25000)};
        for (File f : files) {
            // Cleared per file, so awaitEvent waits for this file's reply rather than the previous
            // one.
            events.clear();
            TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, f.getPath(), f.getName(), fileCallback);
            awaitEvent("file:A003");
            assertArrayEquals(bytes(f), robot.files.get(f.getName()));
        }
    }

    @Test
    public void fileIsRefusedWithoutLinkOrWithoutRobotSpace() throws Exception {
        File f = file("c.apk", 3000);
        TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, f.getPath(), f.getName(), fileCallback);
        // Checked with no await, so the failure for a missing link is reported before
        // sendFileMessage returns.
        assertTrue(events.contains("fileFailure:6")); // no link yet

        findAndConnect();
        robot.freeMb = 20; // the robot keeps 21 MB free
        TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, f.getPath(), f.getName(), fileCallback);
        // When the robot reports too little space, failure 4 comes and the file never reaches the
        // robot.
        awaitEvent("fileFailure:4");
        assertFalse(robot.files.containsKey("c.apk"));
    }

    @Test
    public void brainDTransferOnMessageLinkEndsWithCrcReply() throws Exception {
        findAndConnect();
        File f = file("robot.json", 3000);
        TCPAsyncTask.getAsyncTask().sendFile2BrainD(17, 2, f.getPath(), f.getName(), fileCallback);
        awaitEvent("file:A003");
        assertArrayEquals(bytes(f), robot.files.get("robot.json"));
        // sendFile2BrainD sends everything over the message link, so the file thread never opens.
        assertFalse(FileThread.isOpen()); // all of it went over 10086
    }

    @Test
    public void robotAppListAndOpenApp() throws Exception {
        // The app entry must exist before connecting. Its fields are the values the robot reports
        // for "Dance".
        robot.apps.put("Dance", new String[]{"3", "1.2", "com.robot.dance"});
        findAndConnect();
        final List<byte[]> replies = new CopyOnWriteArrayList<byte[]>();
        SendMessageAsyncTask.SendMessageCallBack cb = new SendMessageAsyncTask.SendMessageCallBack() {
            public void onSuccess(byte[] result) {
                replies.add(result);
            }

            public void onFailure(String msg) {
            }

            public void channelInactive(int port) {
            }
        };
        // An empty payload with 9 and 1 asks for the app list. The reply has 0xA3 at byte 5, and
        // its payload is JSON holding the package name.
        TCPAsyncTask.getAsyncTask().sendMessage(new byte[0], 9, 1, cb);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !replies.isEmpty();
            }
        });
        byte[] list = replies.get(0);
        assertEquals((byte) 0xA3, list[5]);
        assertTrue(new String(DataProcess.getData(list), StandardCharsets.UTF_8)
                .contains("\"packagename\":\"com.robot.dance\""));

        // The package name with 9 and 2 opens the app. The reply holds 0x09 and 0, and the robot
        // records the opened package.
        TCPAsyncTask.getAsyncTask().sendMessage("com.robot.dance".getBytes(StandardCharsets.UTF_8), 9, 2, cb);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return replies.size() == 2;
            }
        });
        assertEquals(0x09, replies.get(1)[5]);
        assertEquals(0, replies.get(1)[6]);
        assertEquals("com.robot.dance", robot.openedApps.get(0));
    }

    @Test
    public void mediaMissingOnRobotIsUploadedThenPlayedAndStopped() throws Exception {
        findAndConnect();
        File song = file("song.mp3", 4000);
        RobotMediaPlayer player = ScanQRAsyncTask.getAsyncTask().getRobotMediaPlayer();
        player.setRobotPlayerListener(playerListener);
        player.play(MediaTypeEnum.AUDIO, "", song.getPath());
        // The robot lacks the file, so it is reported missing, uploaded under "audio/", and only
        // then started with duration 30.
        awaitEvent("start:30");
        assertTrue(events.indexOf("fileNotExist") < events.indexOf("uploaded"));
        assertArrayEquals(bytes(song), robot.files.get("audio/song.mp3"));
        player.stop();
        awaitEvent("stop");
    }

    @Test
    public void liveAudioIsStreamedToTheRobot() throws Exception {
        findAndConnect();
        File pcm = file("live.wav", 2500);
        DalmeliaConnector.getConnector().getRobotLivePlayer().setRobotPlayerListener(playerListener);
        DalmeliaConnector.getConnector().getRobotLivePlayer().play(pcm.getPath());
        awaitEvent("end");
        // A live stream starts with duration 0 before it ends, and the robot ends up holding the
        // exact bytes of the source file.
        assertTrue(events.indexOf("start:0") >= 0 && events.indexOf("start:0") < events.indexOf("end"));
        assertArrayEquals(bytes(pcm), robot.files.get("live.wav"));
    }

    @Test
    public void serialNumberIsReadAfterConnect() throws Exception {
        robot.serialNumber = "C0-778899";
        findAndConnect();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // ROBOT_SN is set by a request after connecting rather than by the connect itself,
                // so the test waits for it.
                return "C0-778899".equals(GlobalConfig.ROBOT_SN);
            }
        });
        assertTrue(robot.received("udp9999 11/0F"));
    }
}
