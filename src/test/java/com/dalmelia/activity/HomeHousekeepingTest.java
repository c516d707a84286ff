/*
 * Exercises MainActivity's behaviour apart from its lists, with Robolectric and the servers
 * StoreStub and UpdateStub start once for the class. Each test starts home through startHome,
 * which sets the static robot-type fields on MyApplication, and nothingChosen clears them and
 * ismainactivity after every test, since static values would carry into the next one. Background
 * work is waited on with waitFor, which idles the main looper in slices so posted callbacks run.
 * Several tests seed a download by adding a DatabaseHelper row and starting FileDownloader on
 * APK_URL, then send package broadcasts and check what remains.
 */
package com.dalmelia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dalmelia.apdemo.activity.FragmentDialogActivity;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.stub.StoreStub;
import com.dalmelia.stub.UpdateStub;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the home screen does besides its lists: the update check and the permission requests at its
 * start, the wipe after an old saved version code, the broadcasts that refresh it, and the double back
 * that leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeHousekeepingTest {

    /**
     * The seeded records use mbrain-5.apk, the last path segment of this URL, as their file name,
     * and tests look them up by that name.
     */
    private static final String APK_URL = "http://admin.updates.example:81/update/apk/mbrain-5.apk";

    /**
     * Runs once before all tests of the class, so the servers are shared by every test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StoreStub.start();
        UpdateStub.start();
    }

    @After
    public void nothingChosen() {
        // Cleared to empty strings after each test, so a test that does not call startHome starts
        // with no robot type chosen.
        MyApplication.NOW_ROBOT_TYPE_STR = "";
        MyApplication.NOW_ROBOT_TYPE = "";
        MyApplication.NOW_ROBOT_MENU_TYPE = "";
        MyApplication.NOW_ROBOT_MENU_TYPE_SCAN = "";
        MyApplication.ismainactivity = false;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The home screen with a robot type chosen, started without extras as startHomeActivity does. */
    private static MainActivity startHome() {
        // Set before buildActivity so the values are in place when the activity is created.
        MyApplication.NOW_ROBOT_TYPE_STR = "Cubo Zero";
        MyApplication.NOW_ROBOT_TYPE = "2";
        MyApplication.NOW_ROBOT_MENU_TYPE = "0";
        MyApplication.NOW_ROBOT_MENU_TYPE_SCAN = "8";
        return Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most 60 s. */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 60000 ms from now; the condition is checked first, so one that already
        // holds returns without idling.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // Each round runs 100 ms of main looper time, then sleeps 10 ms of real time so other
            // threads can progress; fail() throws, which ends the loop.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than letting the loop continue.
                throw new AssertionError(e);
            }
        }
    }

    private static void back(MainActivity home) {
        // A down and an up event together make one full back press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startAsksForTheThreePermissionsAndOpensTheUpdateDialogOfThisApp() {
        MainActivity home = startHome();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // assertArrayEquals also checks order, so the three permissions must be requested in
        // exactly this order under code 101.
        assertEquals(101, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}, asked.requestedPermissions);

        // A one-element array lets the lambda keep the intent it read; each poll consumes one
        // started activity, so other started screens are skipped until the FragmentDialogActivity
        // appears.
        Intent[] dialog = new Intent[1];
        waitFor(() -> (dialog[0] = shadowOf(home).getNextStartedActivity()) != null
                && FragmentDialogActivity.class.getName().equals(dialog[0].getComponent().getClassName()));
        assertTrue(dialog[0].getStringExtra("dialog_fragment_data")
                .contains("Version 25: faster app lists and a clearer download page."));
    }

    @Test
    public void anOldSavedVersionCodeWipesTheDownloadsOnceAndTheNewCodeIsSaved() throws Exception {
        File downloaded = new File(Contants.FILE_DOWNLOAD_PATH, "mbrain-5.apk");
        File brain = new File(Environment.getExternalStorageDirectory(), "dalmelia/brain/braind/M/com.dalmelia.learn.mbrain");
        // A saved versioncode of 23 is older than the 24 the app is expected to save; the file,
        // the unpacked folder with Config.ini, the database row and the downloader task are all
        // seeded so the wipe can be seen on each.
        app().getSharedPreferences("appversion", Context.MODE_PRIVATE).edit().putInt("versioncode", 23).commit();
        downloaded.getParentFile().mkdirs();
        assertTrue(downloaded.createNewFile());
        brain.mkdirs();
        assertTrue(new File(brain, "Config.ini").createNewFile());
        DatabaseHelper.add("u1", "mbrain-5.apk", "1", "1", "2", "5", "", "com.dalmelia.learn.mbrain", "Orbit brain",
                "0", APK_URL, "0", "5");
        FileDownloader.createAndStart(APK_URL, null, null);

        startHome();
        // Starting with 23 saved removes all four and saves 24.
        assertFalse(downloaded.exists());
        assertFalse(brain.exists());
        assertNull(DatabaseHelper.query("mbrain-5.apk"));
        assertTrue(FileDownloader.getDownloadFiles().isEmpty());
        assertEquals(24, app().getSharedPreferences("appversion", Context.MODE_PRIVATE).getInt("versioncode", 0));

        // with the current code saved, the next start keeps what is downloaded
        downloaded.getParentFile().mkdirs();
        assertTrue(downloaded.createNewFile());
        startHome();
        assertTrue(downloaded.exists());
    }

    @Test
    public void removedPackageDropsItsDownloadAndANetworkChangeReloadsTheHomeList() {
        MainActivity home = startHome();
        ViewGroup grid = home.findViewById(R.id.gv_content_view);
        // 12 tiles is the first page; loading more below brings the count to 14.
        waitFor(() -> grid.getChildCount() == 12);
        DatabaseHelper.add("u1", "mbrain-5.apk", "1", "1", "2", "5", "", "com.dalmelia.learn.mbrain", "Orbit brain",
                "0", APK_URL, "0", "5");
        FileDownloader.createAndStart(APK_URL, null, null);
        waitFor(() -> new File(Contants.FILE_DOWNLOAD_PATH, "mbrain-5.apk").exists());

        // PACKAGE_REMOVED without EXTRA_REPLACING must drop the task, the file and the database
        // row, and set isupdateInfo.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.dalmelia.learn.mbrain")));
        waitFor(() -> FileDownloader.getDownloadFile(APK_URL) == null);
        assertFalse(new File(Contants.FILE_DOWNLOAD_PATH, "mbrain-5.apk").exists());
        waitFor(() -> DatabaseHelper.query("mbrain-5.apk") == null);
        assertTrue(MyApplication.isupdateInfo);

        // a second page is shown; a change of the network starts the list again from its first page
        home.onLoadMore((PullToRefreshLayout) home.findViewById(R.id.refresh_view));
        waitFor(() -> grid.getChildCount() == 14);
        // After the connectivity broadcast the grid is back to the first page's 12 tiles.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> grid.getChildCount() == 12);
    }

    @Test
    public void updatedPackageKeepsItsDownloadAndRecord() {
        startHome();
        DatabaseHelper.add("u1", "mbrain-5.apk", "1", "1", "2", "5", "", "com.dalmelia.learn.mbrain", "Orbit brain",
                "0", APK_URL, "0", "5");
        FileDownloader.createAndStart(APK_URL, null, null);
        waitFor(() -> new File(Contants.FILE_DOWNLOAD_PATH, "mbrain-5.apk").exists());

        // Cleared first, so the assertion below shows this broadcast set it again.
        MyApplication.isupdateInfo = false;
        // an update removes the old package with EXTRA_REPLACING before it adds the new one
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.dalmelia.learn.mbrain"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // Idling the main looper once runs the receiver; everything checked afterwards must still
        // be present.
        ShadowLooper.idleMainLooper();
        assertTrue(MyApplication.isupdateInfo);
        assertNotNull(FileDownloader.getDownloadFile(APK_URL));
        assertTrue(new File(Contants.FILE_DOWNLOAD_PATH, "mbrain-5.apk").exists());
        assertNotNull(DatabaseHelper.query("mbrain-5.apk"));
    }

    @Test
    public void aFileMadeInTheDownloadFolderMarksTheListsForAReload() throws Exception {
        startHome();
        // Cleared before the file is made, so only the new file can set it; it is polled with
        // waitFor rather than checked once.
        MyApplication.isupdateInfo = false;
        new File(Contants.FILE_DOWNLOAD_PATH).mkdirs();
        assertTrue(new File(Contants.FILE_DOWNLOAD_PATH, "copied.apk").createNewFile());
        waitFor(() -> MyApplication.isupdateInfo);
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity home = startHome();
        back(home);
        // The first back only shows the exitagain toast; the second finishes the activity and
        // kills the process, which ShadowProcess records.
        assertEquals(home.getString(R.string.exitagain), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        back(home);
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
