/*
 * Helpers shared by the Robolectric login tests. setUp must run first in each test: it installs
 * the stub user server, grants storage and camera permissions, and registers a created
 * MapLocationService so that bindService calls reach its binder. After that, waitUntil, pass and
 * click drive the main looper. Server replies arrive on other threads and only run on the main
 * thread once the looper is idled or its clock is advanced.
 */
package com.dalmelia.learn.loginmodule;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.widget.EditText;

import com.dalmelia.learn.loginmodule.service.MapLocationService;
import com.dalmelia.stub.UserServerStub;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** What the login tests share: the user server stand-in, storage permission, waiting for replies, typing. */
public final class LoginTestSupport {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private LoginTestSupport() {
    }

    /** Starts the user server stand-in, grants storage and camera, and lets bindService reach MapLocationService. */
    public static MapLocationService setUp() throws Exception {
        UserServerStub.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        MapLocationService service = Robolectric.buildService(MapLocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MapLocationService.class), service.onBind(null));
        return service;
    }

    /**
     * Runs the main looper until the condition holds (replies come from OkHttp's threads), at most 60 s; its
     * clock moves on with the time waited, so a reply's delayed message comes due however late the reply came.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // This is a wall-clock deadline, not looper time, because pass pushes the looper clock
        // ahead and it cannot show how long the test really waited.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            pass(10);
            // The real sleep lets the reply threads make progress between polls, and each round
            // advances both clocks by 10 ms.
            Thread.sleep(10);
        }
        // Drains whatever the last reply posted for now, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    public static void waitFinished(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Lets time pass on the main looper (the double-click guard, delayed messages). */
    public static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        // Advancing 1100 ms of looper time first keeps any two clicks in a test at least that far
        // apart.
        pass(1100);
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main thread before returning.
        ShadowLooper.idleMainLooper();
    }

}
