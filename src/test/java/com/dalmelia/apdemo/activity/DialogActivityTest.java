/*
 * Drives DialogActivity and FragmentDialogActivity under Robolectric and checks what each dialog
 * button does, with a real DalmeliaService bound in place of the app's own. A test either builds
 * the dialog intent by hand or takes the one the app started, using started() to skip unrelated
 * launches. It then opens the dialog through open(), which keeps the controller so tearDown can
 * destroy it. GlobalConfig fields and the ScanQRAsyncTask singleton live across tests, so tearDown
 * puts back the values the tests change. The Wi-Fi join test waits in real time because the join
 * completes asynchronously.
 */
package com.dalmelia.apdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.ActivityConfigs;
import com.dalmelia.apdemo.util.DialogFragmentConstants;
import com.dalmelia.apdemo.util.DialogFragmentUtils;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J5/J6: DialogActivity's Wi-Fi password, prompt and rescan dialogs and FragmentDialogActivity's
 * Wi-Fi prompt do what their buttons say.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    private Application app;
    /**
     * Controllers of every activity opened through open(), destroyed by tearDown in the order they
     * were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @After
    public void tearDown() {
        // Stopped activities unregister their receivers from the process-wide LocalBroadcastManager.
        for (ActivityController<?> c : opened) {
            // Takes each activity through the rest of its lifecycle so onDestroy runs, even for
            // dialogs that had already finished.
            c.pause().stop().destroy();
        }
        // Static settings outlive the test instance, so the values the rescan test and the connect
        // path may change are put back before the next test.
        GlobalConfig.APP_TYPE = 0;
        GlobalConfig.APP_VERSION = "";
        GlobalConfig.BRAIN_TYPE = 0;
        GlobalConfig.IS_CONNECT_AGAIN = true;
        GlobalConfig.IS_CANCEL_CONNECT = false;
        // The singleton task keeps its auto-reconnect flag between tests, so it is switched back
        // on here.
        ScanQRAsyncTask.getAsyncTask().setAutoReconnect(true);
    }

    /**
     * Runs the activity through setup() with the given intent, records its controller for tearDown
     * and returns the live activity.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Any bindService for DalmeliaService is answered with this service's binder, so the
        // dialogs and the scan task all talk to the same instance.
        DalmeliaService service = Robolectric.buildService(DalmeliaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DalmeliaService.class), service.onBind(null));
        // The scan task must be initialised with the application before a code is sent or a dialog
        // opened.
        ScanQRAsyncTask.getAsyncTask().init(app);
    }

    /** The next activity the app started of the given class. */
    private Intent started(Class<?> type) {
        // Pops intents off the shadow's started-activity queue, dropping those with no component
        // or another class, and returns null once the queue is empty. Skipped intents are
        // consumed, so a later call cannot see them.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !type.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    @Test
    public void wifiPasswordDialogJoinsTheRoutersWifi() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult router = new ScanResult();
        router.SSID = "HomeNet";
        // Only SSID and capabilities are set; the capabilities mark a WPA2-PSK network, so a
        // password is needed to join it.
        router.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Arrays.asList(router));
        // The robot type is set on the singleton before the code arrives, as the scanner would do.
        ScanQRAsyncTask.getAsyncTask().setType(RobotEnum.C.getValue());
        // A code of a robot on a router while the phone is on no Wi-Fi: the service asks for the
        // router's password.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(DalmeliaService.SEND_QR_MESSAGE).putExtra("result", "Dalmelia-C-0001,12345678,HomeNet"));
        // Advances one second of looper time so the service handles the broadcast and the activity
        // start it posts goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = started(DialogActivity.class);
        // Skips DialogActivity starts of other types; if none has type 2 the loop ends on null and
        // the next line fails.
        while (intent != null && intent.getIntExtra("type", 0) != 2) {
            intent = started(DialogActivity.class); // prompts left by earlier connects
        }
        assertEquals(2, intent.getIntExtra("type", 0));
        DialogActivity dialog = open(DialogActivity.class, intent);
        // The password dialog is filled in with the SSID taken from the code's third field.
        assertEquals("HomeNet", ((TextView) dialog.findViewById(Utils.getResourceIdByName("R.id.et_wifi_name"))).getText().toString());
        ((EditText) dialog.findViewById(Utils.getResourceIdByName("R.id.et_wifi_pas"))).setText("routerpass");
        dialog.findViewById(Utils.getResourceIdByName("R.id.btn_next")).performClick();
        assertTrue(dialog.isFinishing());
        // Waits in real time for at most 60 s, sleeping 20 ms and running posted main-looper work
        // on each pass; if no match turns up, joined stays null and the last assertion throws.
        long deadline = System.currentTimeMillis() + 60000;
        WifiConfiguration joined = null;
        while (joined == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
                // WifiConfiguration keeps the SSID and the pre-shared key wrapped in double
                // quotes, so both comparisons include them.
                if ("\"HomeNet\"".equals(c.SSID)) {
                    joined = c;
                }
            }
        }
        assertEquals("\"routerpass\"", joined.preSharedKey);
    }

    @Test
    public void rescanDialogConfirmOpensTheRobotList() {
        // The brain type is set to C0 before the dialog opens and reset in tearDown.
        GlobalConfig.BRAIN_TYPE = RobotEnum.C0.getValue();
        Bundle extras = new Bundle();
        extras.putInt("type", 4);
        extras.putString(ActivityConfigs.BUNDLE_KEY_MESSAGE, "R.string.is_break_connect");
        // Version and app type travel in the extras; after the confirm click they must appear in
        // GlobalConfig, as asserted below.
        extras.putString(ActivityConfigs.BUNDLE_KEY_APP_VERSION, "1.1.0.44");
        extras.putInt(ActivityConfigs.BUNDLE_KEY_APP_TYPE, 8);
        DialogActivity dialog = open(DialogActivity.class, new Intent(app, DialogActivity.class).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(Utils.getResourceIdByName("R.string.is_break_connect")),
                ((TextView) dialog.findViewById(Utils.getResourceIdByName("R.id.tv_confirm_content"))).getText().toString());
        dialog.findViewById(Utils.getResourceIdByName("R.id.btn_confirm")).performClick();
        Intent next = started(ScanC0Activity.class);
        // 1003 is ScanC0Activity's robot-list action.
        assertEquals(1003, next.getIntExtra("activity_action", 0));
        assertEquals(8, GlobalConfig.APP_TYPE);
        assertEquals("1.1.0.44", GlobalConfig.APP_VERSION);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void promptDialogOkCloses() {
        // Type 3 is the plain prompt; here the message is plain text and is shown unchanged.
        DialogActivity dialog = open(DialogActivity.class, new Intent(app, DialogActivity.class).putExtra("type", 3).putExtra("message", "Connection failed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connection failed",
                ((TextView) dialog.findViewById(Utils.getResourceIdByName("R.id.tv_confirm_content"))).getText().toString());
        dialog.findViewById(Utils.getResourceIdByName("R.id.btn_confirm")).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void promptDialogOkClosesBeforeTheServiceIsBound() {
        // the service binding has not come yet
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DalmeliaService.class));
        // With binding refused, the OK button must still finish the dialog without a service
        // connection.
        DialogActivity dialog = open(DialogActivity.class, new Intent(app, DialogActivity.class).putExtra("type", 3).putExtra("message", "Connection failed"));
        dialog.findViewById(Utils.getResourceIdByName("R.id.btn_confirm")).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void wifiPromptOpensTheWifiSettings() {
        // Started from the application context, as ScanQRAsyncTask does when the phone is on no Wi-Fi.
        DialogFragmentUtils.startActivity(DialogFragmentConstants.FRAGMENT_WIFI_SETING, app);
        Intent intent = started(FragmentDialogActivity.class);
        FragmentDialogActivity prompt = open(FragmentDialogActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm must open the system Wi-Fi settings and close the prompt.
        prompt.findViewById(Utils.getResourceIdByName("R.id.seting_wifi_confirm")).performClick();
        // The started() call above left this start in the queue, so the next started activity is
        // the settings intent.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(prompt.isFinishing());
    }
}
