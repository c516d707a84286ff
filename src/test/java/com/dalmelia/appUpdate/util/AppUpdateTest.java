/*
 * Checks the app-update flow under Robolectric: UpdateStub answers the version requests, each test
 * starts a check through ShowDialog, the AIR extension function or AppUpdate.init, then waits for
 * the FragmentDialogActivity it starts and drives that dialog's views. The check and the download
 * run off the main thread, so the helpers poll within a deadline, idling or stepping the main
 * looper between short sleeps until an activity, notification or toast appears. Installed versions
 * are set through the shadow package manager, so the server's answer is compared with a
 * versionCode the test chooses.
 */
package com.dalmelia.appUpdate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalmelia.apdemo.activity.FragmentDialogActivity;
import com.dalmelia.apdemo.util.PathUtils;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.ane.threeExtensionContext;
import com.dalmelia.dialogdemo.NotificationReceiver;
import com.dalmelia.dialogdemo.ShowDialog;
import com.dalmelia.stub.UpdateStub;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;

/**
 * The update check against the update server stand-in: the dialog with the new version's notes, the
 * download with its progress notification ending at the package installer, the forced update, the
 * answer that nothing is newer, and a download that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Robolectric application whose shadow records started activities and installed packages.
     */
    private Application app;
    /**
     * Plain activity passed to every update check as its host.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Started before any check so the update requests have a server to answer them.
        UpdateStub.start();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers the package with this versionCode so the check reads it as the installed version;
     * the second check in anotherPackageIsCheckedWithItsOwnVersionCode relies on a later call for
     * the same name taking the place of the earlier one.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until an activity is started, for at most millis; null if none is. */
    private Intent awaitStarted(long millis) throws InterruptedException {
        // Wall-clock deadline, because the update work runs on background threads that idling the
        // looper alone does not wait for.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling first lets posted callbacks, such as the one starting the dialog, run before
            // the started activities are read.
            ShadowLooper.idleMainLooper();
            // Reading the next started activity consumes it, so each started intent is returned
            // once.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            // With 60000 ms this polls at most about 3000 times, fewer when idling takes time.
            Thread.sleep(20);
        }
        // Null means the deadline passed; tests use a 1500 ms window to assert that nothing
        // starts.
        return null;
    }

    /** Runs one task of the main looper, or waits a little when it has none. */
    private static void step() throws InterruptedException {
        // Unlike idleMainLooper, this runs at most one task per call, so callers can check
        // notifications and finishing state between tasks.
        if (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(10);
        } else {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private FragmentDialogActivity openDialog(Intent started) {
        // The dialog is then built from the very intent the update code started, so it reads the
        // extras that code put there.
        assertEquals(FragmentDialogActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FragmentDialogActivity.class, started).setup().get();
    }

    private View view(Activity activity, String id) {
        // Views are looked up by name through Utils.getResourceIdByName with the "R.id." prefix.
        return activity.findViewById(Utils.getResourceIdByName("R.id." + id));
    }

    @Test
    public void newerVersionShowsItsNotesAndAcceptingDownloadsWithProgressAndOpensTheInstaller() throws Exception {
        ShowDialog.getDialog().loadVersion(host);
        // A visible cancel button marks the update as optional, in contrast with
        // forcedUpdateCannotBeDismissed.
        FragmentDialogActivity dialog = openDialog(awaitStarted(60000));
        assertEquals("Version 25: faster app lists and a clearer download page.",
                ((TextView) view(dialog, "tv_content")).getText().toString());
        assertEquals(View.VISIBLE, view(dialog, "tv_cancel_show").getVisibility());

        view(dialog, "tv_update_show").performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = null;
        Intent installer = null;
        long end = System.currentTimeMillis() + 60000;
        // Each pass runs one task, then keeps the last notification carrying a progress maximum of
        // 100, since the progress notification can be gone by the time the installer opens.
        while (installer == null && System.currentTimeMillis() < end) {
            step();
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // Notifications without that extra read 0 from getInt, so only progress
                // notifications match.
                if (n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 100) {
                    progress = n;
                }
            }
            installer = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("a progress notification while downloading", progress);
        assertNotNull("the installer is opened", installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Compared as File objects so only the path matters; the apk name carries the version 25
        // named in the notes.
        assertEquals(new File(PathUtils.APP_UPGRADE, "appsphone-25.apk"), new File(installer.getData().getPath()));
        assertTrue(new File(PathUtils.APP_UPGRADE, "appsphone-25.apk").isFile());
        // Once the installer opens, the dialog is finishing and no notification is left.
        assertTrue(dialog.isFinishing());
        assertEquals(0, shadowOf(nm).size());
    }

    /** The AIR extension's F2A_CheckAppUpdate checks another package: AppUpdate.init(activity, package). */
    @Test
    public void anotherPackageIsCheckedWithItsOwnVersionCode() throws Exception {
        threeExtensionContext air = threeExtensionContext.Instance();
        // The extension context needs its activity set before the function is called.
        air.setActivity(host);
        FREFunction check = air.getFunctions().get("F2A_CheckAppUpdate");
        // Version 3 is installed, older than the version the notes name, so the dialog appears.
        install("com.dalmelia.learn.mbrain", 3);
        check.call(air, new FREObject[] {FREObject.newObject("com.dalmelia.learn.mbrain")});
        FragmentDialogActivity dialog = openDialog(awaitStarted(60000));
        assertEquals("Orbit brain 5: new lessons.",
                ((TextView) view(dialog, "tv_content")).getText().toString());

        // Now version 5, the one the notes name, is installed, so this check must start nothing
        // within 1.5 s.
        install("com.dalmelia.learn.mbrain", 5);
        check.call(air, new FREObject[] {FREObject.newObject("com.dalmelia.learn.mbrain")});
        assertNull("nothing is shown when no newer version is there", awaitStarted(1500));
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        install("com.dalmelia.learn.hbrain", 7);
        AppUpdate.getInstance().init(host, "com.dalmelia.learn.hbrain");
        FragmentDialogActivity dialog = openDialog(awaitStarted(60000));
        // For this package both buttons are gone and only ll_update_show is shown, the forced
        // layout.
        assertEquals(View.GONE, view(dialog, "tv_cancel_show").getVisibility());
        assertEquals(View.GONE, view(dialog, "tv_update_show").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "ll_update_show").getVisibility());
        // Back is sent as a full down and up pair, and the looper is idled so any posted finish
        // would already have run.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isFinishing());

        // re-created by the system (a turn, or a return after the process was ended), it shows the same update
        ActivityController<FragmentDialogActivity> again = Robolectric.buildActivity(FragmentDialogActivity.class,
                dialog.getIntent()).setup();
        // Built from the shown dialog's intent and then recreated, so both paths must restore the
        // forced layout.
        dialog = again.recreate().get();
        assertEquals(View.VISIBLE, view(dialog, "ll_update_show").getVisibility());
    }

    @Test
    public void dismissingTheDownloadNotificationStopsTheDownload() throws Exception {
        ShowDialog.getDialog().loadVersion(host);
        FragmentDialogActivity dialog = openDialog(awaitStarted(60000));
        view(dialog, "tv_update_show").performClick();
        long end = System.currentTimeMillis() + 60000;
        // the notification is set up when the download is prepared, and the dialog closes
        while (!dialog.isFinishing() && System.currentTimeMillis() < end) {
            step();
        }
        assertTrue(dialog.isFinishing());
        // Delivers the deletion broadcast directly; the test expects the download notification to
        // use id 1.
        new NotificationReceiver().onReceive(app,
                new Intent("del_action").setClass(app, NotificationReceiver.class).putExtra("id", 1));
        // After the dismissal nothing opens the installer, the partial apk is removed, and
        // FileDownloader no longer knows the url.
        assertNull("no installer", awaitStarted(1500));
        assertFalse(new File(PathUtils.APP_UPGRADE, "appsphone-25.apk").exists());
        assertNull(FileDownloader.getDownloadFile("http://admin.updates.example:81/update/apk/appsphone-25.apk"));
    }

    /** The store's apps are checked with the update stand-in too; their apks are served by no stand-in. */
    @Test
    public void anUpdateWhoseApkIsNotServedTellsTheUser() throws Exception {
        // Version 1 is installed, so the check offers an update for this store app.
        install("org.example.store.mazerunner", 1);
        AppUpdate.getInstance().init(host, "org.example.store.mazerunner");
        FragmentDialogActivity dialog = openDialog(awaitStarted(60000));
        view(dialog, "tv_update_show").performClick();
        long end = System.currentTimeMillis() + 60000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            step();
        }
        // Only asserts that some toast appeared, not its text.
        assertNotNull("the user is told the download failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherDownloadFailingMeanwhileDoesNotEndTheUpdate() throws Exception {
        ShowDialog.getDialog().loadVersion(host);
        FragmentDialogActivity dialog = openDialog(awaitStarted(60000));
        view(dialog, "tv_update_show").performClick();
        // a store app's download, as the store starts it, whose apk is not served
        String other = "http://file.store.example:81/file/apk/org.example.store.mazerunner.apk";
        // Started right after accepting the update, so its failure arrives while the update's
        // download runs.
        FileDownloader.start(other);
        long end = System.currentTimeMillis() + 60000;
        // its failure is queued before the update's download gets going
        while (FileDownloader.getDownloadFile(other).getStatus() != 7 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The installer must still open and no toast appear, so the update's own listener ignores
        // the other url's failure.
        Intent installer = awaitStarted(60000);
        assertNotNull("the update still opens the installer", installer);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertNull("no failure shown", ShadowToast.getLatestToast());
    }
}
