/*
 * Checks, one job per test, the extension functions a host app can call, through the same
 * FREContext interface the host uses. A plain Activity serves as the host's activity; call turns
 * Java values into FREObjects and returns each result as a string; events() reads the context's
 * status events from eventsBefore onward. The helpers play Android's and the host's part: joinWifi
 * sets the phone's WiFi through Robolectric shadows, startService makes DalmeliaService bindable,
 * init and scan follow the host's start and a camera read, and connect chains them into a linked
 * type-1 robot. When a test starts a robot server, tearDown closes the extension's sockets and
 * stops the server. Asynchronous results are awaited by pumping the main looper until a 60-second
 * deadline.
 */
package com.dalmelia.ane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalmelia.apdemo.activity.FragmentDialogActivity;
import com.dalmelia.apdemo.activity.ScanActivity;
import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.DialogFragmentConstants;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.PathUtils;
import com.dalmelia.stub.RobotStandIn;
import com.dalmelia.stub.UpdateServer;
import com.dalmelia.stub.UpdateStub;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The extension's jobs as the AIR host runs them: functions called by their registered names with
 * FREObject arguments, results read back, and the status events the context dispatches to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class HostFunctionsTest {

    private Activity activity;
    private FREContext context;
    private Map<String, FREFunction> functions;
    /**
     * Null unless the test starts a robot; tearDown uses this to decide whether there is a link to
     * close.
     */
    private RobotStandIn robot;
    /** The context is the extension's one for the whole run: the events before this test are not its. */
    private int eventsBefore;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new Extension().createContext("");
        context.setActivity(activity);
        functions = context.getFunctions();
        // Taken last, before any call, so events() counts only this test's events.
        eventsBefore = context.getStatusEvents().size();
    }

    @After
    public void tearDown() throws Exception {
        if (robot != null) {
            // The sockets are closed through the extension before the robot server stops, so the
            // next test starts with no open link.
            call("F2A_CloseAllSocket");
            robot.stop();
        }
    }

    @Test
    public void scanConnectsToARobotOfTheChosenTypeAndRefusesAnother() throws Exception {
        robot = new RobotStandIn(1).start();
        joinWifi("PartnerX-C-01");
        init();
        // ChangeRobot answers by echoing the chosen type.
        assertEquals("robotType: 1", call("ChangeRobot", 1));

        // A code of a different type is refused while type 1 is chosen, and the refusal arrives as
        // an Error event with data 9.
        scan("PartnerX-M-01,12345678");
        waitFor("Error/9");

        scan("PartnerX-C-01,12345678");
        // The event data is the robot's address from joinWifi's DHCP setup, followed by ",1".
        waitFor("ConnectSucess/127.0.0.2,1");
        // the robot's serial number is asked for on connecting, and its program state came with the link
        waitUntil(() -> "SN0001".equals(GlobalConfig.ROBOT_SN));
        assertEquals("SN0001", call("F2A_GetRobotSN"));
        assertEquals("0", call("F2A_GetProgramStatus"));

        // a D-brain robot is looked for on the network instead of by its code
        assertEquals("robotType: 8", call("ChangeRobot", 8));
        // Choosing type 8 drops the kept-alive link; the sweep waits until the link is down.
        waitUntil(() -> !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
        assertEquals("OK", call("F2A_startSweep"));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanC0Activity.class.getName(), search.getComponent().getClassName());
        // The D-brain search screen is started with action code 1003 instead of the scan screen.
        assertEquals(1003, search.getIntExtra("activity_action", 0));
    }

    @Test
    public void reconnectsOnlyWhenAskedAndClosesOnRequest() throws Exception {
        connect();
        assertEquals("OK", call("F2A_SetAutoReconnect", true));
        robot.dropLinks();
        // With auto reconnect on, dropping the links makes the extension open a second message
        // connection, so the count goes from 1 to 2.
        waitUntil(() -> robot.messageConnections == 2 && TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());

        assertEquals("OK", call("F2A_SetOperationState", 2));
        assertEquals("sucess", call("F2A_CloseAllSocket"));
        assertEquals("sucess", call("F2A_CloseUdpSocket"));
        waitUntil(() -> !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
        // Six seconds of looper time plus real time for the threads: any reconnect timer would
        // have fired by now, yet the count stays at 2, so closing on request does not reconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(500);
        assertEquals(2, robot.messageConnections);

        scan("PartnerX-C-01,12345678");
        // A new scan opens the third connection.
        waitUntil(() -> robot.messageConnections == 3 && TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
        assertEquals("OK", call("F2A_SetAutoReconnect", false));
        robot.dropLinks();
        waitUntil(() -> !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
        // The same 6-second window, this time with auto reconnect off: the dropped link stays down
        // and the count stays at 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(500);
        assertFalse(TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
        assertEquals(3, robot.messageConnections);
    }

    @Test
    public void sendsRawUdpToTheRobot() throws Exception {
        connect();
        byte[] frame = DataProcess.buildProtocol((byte) 1, (byte) 0x22, (byte) 0x05, new byte[]{7});
        String hex = call("F2A_UdpSend", FREByteArray.newByteArray(frame));
        // The function returns the sent frame as comma-separated hex bytes, which begin with
        // buildProtocol's two header bytes.
        assertTrue(hex, hex.startsWith("aa,55,"));
        // The robot logs the command and subcommand it received on port 9999.
        waitUntil(() -> robot.received("udp9999 22/05"));
        // An empty byte array is refused with a message and sends nothing.
        assertEquals("data is null", call("F2A_UdpSend", FREByteArray.newByteArray(new byte[0])));
    }

    @Test
    public void sendsAFileToTheBrainWithProgressAndSuccessEvents() throws Exception {
        connect();
        File file = new File(activity.getFilesDir(), "dance.mp3");
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            // The repeating 0 to 255 pattern makes a misordered or truncated upload differ from
            // the original byte by byte.
            bytes[i] = (byte) i;
        }
        Files.write(file.toPath(), bytes);
        // A missing file is answered at once with its path in the message, and no upload starts.
        assertEquals("file not exists path = /nowhere.mp3", call("F2A_SendDownloadFile", "/nowhere.mp3", 1));

        assertEquals("OK", call("F2A_SendDownloadFile", file.getPath(), 1));
        waitFor("onUploadFile2BrainDSuccess/");
        // Progress events come before the success event.
        assertTrue(events().toString(), events().toString().contains("onUploadFile2BrainDProgress/"));
        // The robot stores each upload under its file name.
        assertArrayEquals(bytes, robot.files.get("dance.mp3"));
    }

    @Test
    public void checksTheBrainFirmwareAndDownloadsANewerOne() throws Exception {
        UpdateServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        init();
        hostListens();
        // The check takes three arguments; none and two give different error strings.
        assertEquals("arguments num error", call("F2A_CheckeBrainDUpdate"));
        assertEquals("param num error", call("F2A_CheckeBrainDUpdate", 102, "C0"));
        // On the JVM, LogMgr's caller lookup (stack index 3) overruns the short stack of a thread's own
        // run(); the host's log level setting turns the debug log off.
        int level = GlobalConfig.LOG_LEVEL;
        GlobalConfig.LOG_LEVEL = 5;
        try {
            assertEquals("call success", call("F2A_CheckeBrainDUpdate", 102, "C0", "2.8.0.59"));
            // The event data after the prefix is the path of the downloaded file; it must equal
            // the stubs' C0 image one build newer than the version passed.
            String path = waitFor("onDownloadSuccess/").substring("onDownloadSuccess/".length());
            assertArrayEquals(Files.readAllBytes(new File("stubs/update/stm/C0/C0_V02.08.00.60.bin").toPath()),
                    Files.readAllBytes(new File(path).toPath()));
        } finally {
            // Restored in finally, so a failure here does not leave the debug log off for later
            // tests.
            GlobalConfig.LOG_LEVEL = level;
        }
    }

    @Test
    public void checksAnAppForAnUpdateAndLoadsAnApk() throws Exception {
        UpdateStub.start();
        // Version code 4 is installed, so the newer build UpdateStub offers counts as an update,
        // and the host is shown the update dialog.
        install("com.dalmelia.learn.mbrain", 4);
        assertEquals("Start", call("F2A_CheckAppUpdate", "com.dalmelia.learn.mbrain"));
        Intent dialog = waitForStart(FragmentDialogActivity.class);
        assertEquals(DialogFragmentConstants.FRAGMENT_APP_UPDATE, dialog.getIntExtra("dialog_fragment_action", 0));

        // The APK is downloaded to external storage, which is used only when it is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        assertEquals("OK", call("F2A_LoadApk", "http://admin.updates.example:81/update/apk/mbrain-5.apk", "mbrain-5.apk"));
        // The installer is started by an implicit intent with no component, so any started
        // activity is accepted.
        Intent installer = waitForStart(null);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/update/files/apk/mbrain-5.apk").toPath()),
                Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    @Test
    public void findsInstalledAppsAndStartsOne() throws Exception {
        install("com.dalmelia.learn.hbrain", 7);
        // Existence is answered as the strings "1" and "0".
        assertEquals("1", call("F2A_CheckAppExist", "com.dalmelia.learn.hbrain"));
        assertEquals("0", call("F2A_CheckAppExist", "com.dalmelia.learn.none"));

        assertEquals("1lesson?id=3", call("F2A_StartApp", "com.dalmelia.learn.hbrain", "hbrain://", "lesson?id=3"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("hbrain://lesson?id=3"), started.getData());
        assertEquals("com.dalmelia.learn.hbrain://", started.getStringExtra("action"));
    }

    @Test
    public void rescansFilesAndReleasesAssets() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "dalmelia/scratch");
        dir.mkdirs();
        File project = new File(dir, "walk.sb3");
        Files.write(project.toPath(), new byte[]{1});
        assertEquals("OK", call("F2A_RefreshFiles", "dalmelia/scratch"));
        // walk.sb3 is the only file in the folder, so the first broadcast must be the
        // media-scanner request for it.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(project), scan.getData());

        // the copy keeps the asset's path under the target folder
        File target = new File(Environment.getExternalStorageDirectory(), "ane_assets");
        // The target folder is made beforehand, down to the asset's own subfolder.
        new File(target, "images").mkdirs();
        assertEquals("OK", call("F2A_ReleaseAsset2SD", "images", "ane_assets"));
        File released = new File(target, "images/android-logo-mask.png");
        // The copy runs asynchronously. Waiting for a nonzero length and then 200 ms more lets the
        // write finish before the sizes are compared.
        waitUntil(() -> released.length() > 0);
        Thread.sleep(200);
        // The buffer is one byte larger than the copy, so an asset longer than the copy would read
        // back more bytes than the copy's length.
        byte[] asset = new byte[(int) released.length() + 1];
        int n = activity.getAssets().open("images/android-logo-mask.png").read(asset);
        assertEquals(released.length(), n);
    }

    @Test
    public void answersDeviceQuestions() throws Exception {
        joinWifi("Home");
        init();
        hostListens();
        // The qualifiers set the locale to French (France); GetLocalLg returns only the language
        // part.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals("fr", call("GetLocalLg"));
        assertEquals("Home", call("F2A_GetDeviceWifi"));
        assertEquals("1", call("F2A_IsAppInForeground"));

        File fw = new File(PathUtils.F_UPGRADE + "F1", "PartnerX_F1_V1.0.5_2019_03_01.pnx");
        fw.getParentFile().mkdirs();
        Files.write(fw.toPath(), new byte[]{1});
        // The file's name carries version 1.0.5. Asked with 01.00.04 it is returned as newer;
        // asked with 01.00.05 it is equal, so the answer is null.
        assertEquals(fw.getAbsolutePath(), call("F2A_GetFireWareFile", 43, "01.00.04"));
        assertNull(call("F2A_GetFireWareFile", 43, "01.00.05"));

        assertEquals("OK", call("F2A_GetJsonPath"));
        // The call answers "OK" at once and the outcome arrives as an event; no JSON file exists
        // here, so it is a failure.
        waitFor("onGetJsonFileFailure/");

        assertEquals("OK", call("F2A_OpenWifiSettings"));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    // ---- the host's side ----

    private String call(String name, Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            // Integers, Booleans and FREObjects are handled explicitly, and everything else is
            // cast to String.
            objects[i] = a instanceof FREObject ? (FREObject) a
                    : a instanceof Integer ? FREObject.newObject((Integer) a)
                    : a instanceof Boolean ? FREObject.newObject((Boolean) a)
                    : FREObject.newObject((String) a);
        }
        FREObject result = functions.get(name).call(context, objects);
        return result == null ? null : result.getAsString();
    }

    private List<String> events() {
        List<String> list = new ArrayList<>();
        List<String[]> all = context.getStatusEvents();
        // Each event is flattened to "name/data", the form that waitFor's prefixes match.
        for (String[] e : all.subList(eventsBefore, all.size())) {
            list.add(e[0] + "/" + e[1]);
        }
        return list;
    }

    /** Events reach the host once it has swept for a robot (the extension then knows its host is Flash). */
    private void hostListens() throws Exception {
        call("F2A_startSweep");
        // Removes the started screen from the queue, so later start checks do not see it.
        shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper until an event starting with prefix has been dispatched; returns it. */
    private String waitFor(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (String e : events()) {
                if (e.startsWith(prefix)) {
                    return e;
                }
            }
            Thread.sleep(50);
        }
        // fail always throws; the return is there because Java needs one on every path.
        fail("no " + prefix + " in " + events());
        return null;
    }

    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; events " + events());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private Intent waitForStart(Class<?> activityClass) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // idle() runs the tasks already due without moving the clock. Starts made from the
            // application context land on the application's shadow, so both queues are checked.
            shadowOf(Looper.getMainLooper()).idle();
            Intent i = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (i == null) {
                i = shadowOf(activity).getNextStartedActivity();
            }
            if (i != null && (activityClass == null
                    || (i.getComponent() != null && i.getComponent().getClassName().equals(activityClass.getName())))) {
                return i;
            }
            Thread.sleep(50);
        }
        fail("nothing started");
        return null;
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // The shadow package manager then reports this version code to the extension.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The phone's WiFi: on ssid, with the robot stand-in's address as its broadcast address. */
    private void joinWifi(String ssid) {
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 127 | 2 << 24;
        dhcp.netmask = -1;
        shadowOf(wm).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Android's part in the robot link's bindService: the service, created and handed to whoever binds. */
    private void startService() {
        Application app = activity.getApplication();
        DalmeliaService service = Robolectric.buildService(DalmeliaService.class).create().get();
        // Registers the binder, so the extension's bindService connects to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DalmeliaService.class),
                service.onBind(new Intent(app, DalmeliaService.class)));
    }

    /** The AIR app's start: the robot link's service runs, and the extension is initialised with the app's type and version. */
    private void init() throws Exception {
        startService();
        // The robot link's service has to be bindable before InitPadData runs.
        assertEquals("OK", call("InitPadData", 1, "1.0"));
    }

    /** Sweeps and lets the scan screen read code, as the camera would. */
    private void scan(String code) throws Exception {
        assertEquals("OK", call("F2A_startSweep"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Only a type whose robot is found by its code starts ScanActivity; type 8 starts
        // ScanC0Activity instead.
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        screen.get().handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null, 1f);
        screen.pause();
    }

    /** A C robot, connected by its code. */
    private void connect() throws Exception {
        robot = new RobotStandIn(1).start();
        joinWifi("PartnerX-C-01");
        init();
        assertEquals("robotType: 1", call("ChangeRobot", 1));
        scan("PartnerX-C-01,12345678");
        // Matches the ConnectSucess prefix whatever address follows it.
        waitFor("ConnectSucess/");
    }
}
