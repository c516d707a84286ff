/*
 * Holds the steps the browsing tests share. setUp starts the stubs, empties their records and sets
 * the robot statics, and tearDown puts those statics back. Navigation runs home(), then search(),
 * then rows(), then details(); each step builds the next screen from the intent the previous one
 * started, through started(), so a test reaches the details screen the way a user would. Waiting
 * happens by turning the main looper, either until a condition holds or for a set amount of looper
 * time.
 */
package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalmelia.application.MyApplication;
import com.dalmelia.apdemo.control.ClientDataProcess;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.appsphone.R;
import com.dalmelia.contants.Contants;
import com.dalmelia.stub.BrowseStub;
import com.dalmelia.stub.StoreStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What the browsing tests share: the store stand-in, a chosen robot, waiting for replies, the search to details path. */
final class BrowseTestSupport {

    /**
     * The app's curActivity as it was before the test; tearDown restores it.
     */
    private static String curActivity;

    private BrowseTestSupport() {
    }

    /** Starts the store stand-in with its browsing paths and chooses the Cubo robot, model "1" (as CheckRobotTypeActivity does). */
    static void setUp() throws Exception {
        curActivity = MyApplication.curActivity;
        StoreStub.start();
        BrowseStub.start();
        // Clearing the stub's records means requests() and STARS only see what the current test
        // sent.
        BrowseStub.REQUESTS.clear();
        BrowseStub.STARS.clear();
        BrowseStub.REMARKS.clear();
        // Every test starts with the same robot choice (type 2, menu 1, scan 9), and tearDown
        // empties these fields again.
        MyApplication.NOW_ROBOT_TYPE_STR = "Cubo One";
        MyApplication.NOW_ROBOT_TYPE = "2";
        MyApplication.NOW_ROBOT_MENU_TYPE = "1";
        MyApplication.NOW_ROBOT_MENU_TYPE_SCAN = "9";
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front, so the screens' permission checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the download folder is fixed when Contants is first loaded, in the first test's storage
        new File(Contants.FILE_DOWNLOAD_PATH).mkdirs();
    }

    /** Puts back the app's statics that the screens set (they outlive a test in the shared sandbox). */
    static void tearDown() {
        MyApplication.NOW_ROBOT_TYPE_STR = "";
        MyApplication.NOW_ROBOT_TYPE = "";
        MyApplication.NOW_ROBOT_MENU_TYPE = "";
        MyApplication.NOW_ROBOT_MENU_TYPE_SCAN = "";
        MyApplication.ismainactivity = false;
        // the screens name themselves here, and robot events after the test are dispatched by it
        MyApplication.curActivity = curActivity;
    }

    /** The home screen, as the robot choice starts it. */
    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isAlive", "isAlive")).setup().get();
    }

    /** Runs the main looper until the condition holds (replies come from the request threads), at most 60 s. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, and an exception it throws ends the wait.
        // After the condition holds, the looper is idled once more so that work posted by the last
        // step has run before the test asserts.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            // The 10 ms of real sleep gives request threads time to post their replies.
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass on the main looper (double-click guards, delayed messages). */
    static void pass(long millis) {
        // Advances only the looper's clock and runs whatever falls due. No real time passes, so
        // this does not wait for request threads.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The requests the stand-in answered on path whose parameters include part. */
    static List<String> requests(String path, String part) {
        List<String> found = new ArrayList<String>();
        // The loop holds the list's lock, which is the rule for iterating a synchronized list that
        // other threads may change.
        synchronized (BrowseStub.REQUESTS) {
            for (String r : BrowseStub.REQUESTS) {
                // Each entry is the path, a space and its parameters, so the path must match right
                // up to that space. For example, "/api/v2/apps/user/star star=4" matches path
                // /api/v2/apps/user/star with part "star=4", but a longer path that merely starts
                // the same way does not.
                if (r.startsWith(path + " ") && r.contains(part)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /** Types keyword in the home search box and opens the search it starts. */
    static SearchActivity search(String keyword) {
        MainActivity main = home();
        ((EditText) main.findViewById(R.id.et_search)).setText(keyword);
        main.findViewById(R.id.tv_button_search).performClick();
        return (SearchActivity) started(main, SearchActivity.class);
    }

    /** Waits for the search's rows and returns the list. */
    static ListView rows(final SearchActivity search) throws Exception {
        final ListView list = (ListView) search.findViewById(R.id.content_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    /** Searches for keyword, taps the first row and opens the details screen it starts. */
    /** Hands the app a robot's app list frame (A3 02) as the message link does, and waits until the list is redrawn. */
    static void robotAppList(ListView list, byte robotType, String applist) throws Exception {
        // The observer is registered before the frame is handed over, so a change made while it is
        // processed is not missed. The one-element array lets the anonymous observer set the flag.
        final boolean[] changed = new boolean[1];
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // buildProtocol wraps the UTF-8 bytes of applist in a frame for robotType with command
        // bytes A3 02, and messageData processes that frame.
        ClientDataProcess.getDataProcess().messageData(DataProcess.buildProtocol(robotType, (byte) 0xA3, (byte) 0x02,
                applist.getBytes(StandardCharsets.UTF_8)));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return changed[0];
            }
        });
    }

    /**
     * Row 0 is built from the adapter, and 1.1 s of looper time passes before its rl_app is
     * tapped, so a click guard in the row cannot swallow the tap.
     */
    static AppDetailsActivity details(String keyword) throws Exception {
        SearchActivity search = search(keyword);
        ListView list = rows(search);
        View row = list.getAdapter().getView(0, null, list);
        pass(1100);
        row.findViewById(R.id.rl_app).performClick();
        return (AppDetailsActivity) started(search, AppDetailsActivity.class);
    }

    /** Builds and shows the activity of type that from started next. */
    static Activity started(Activity from, Class<? extends Activity> type) {
        // Consumes the next started intent. It fails with a NullPointerException if nothing was
        // started, and with an assertion error if a different activity was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
