/*
 * Drives the download manager screen through Robolectric. setUp starts the home screen with
 * StoreScreens, taps its download menu entry and builds DownloadAllActivity from the intent that
 * tap queued, so every test shares one home activity (main) and one download screen (down). Tests
 * create downloads through a home tile, StoreScreens.download or AppIntent.downStart, then call
 * down.refresh() before reading rows from down.mListView's adapter. tearDown calls
 * StoreScreens.reset() after every test.
 */
package com.dalmelia.activity;

import static com.dalmelia.download.StoreScreens.await;
import static com.dalmelia.download.StoreScreens.clickInLatestDialog;
import static com.dalmelia.download.StoreScreens.download;
import static com.dalmelia.download.StoreScreens.item;
import static com.dalmelia.download.StoreScreens.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.download.StoreScreens;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.stub.StubServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** The download manager (home menu): its list, swipe-to-delete, cancel, install and open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DownloadAllActivityTest {

    @After
    public void tearDown() {
        // An @After method runs even when the test failed, so the reset happens after every test.
        StoreScreens.reset();
    }

    /**
     * These package names are looked up with item(...) and also form the folder and file names the
     * tests check on disk.
     */
    private static final String MAZE = "org.example.store.mazerunner";
    private static final String BUGHUNT = "org.example.store.bughunt";

    /**
     * main is kept so tests can still tap home tiles after setUp; down is built from the intent
     * that home actually started.
     */
    private MainActivity main;
    private DownloadAllActivity down;

    @Before
    public void setUp() throws Exception {
        main = StoreScreens.startHome();
        main.findViewById(R.id.rl_menu_download).performClick();
        // The click only queues the intent on the shadow; the assertion below fails setup if the
        // menu entry stops pointing at DownloadAllActivity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadAllActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the create, start and resume steps, so the list view exists before any test
        // reads it.
        down = Robolectric.buildActivity(DownloadAllActivity.class, started).setup().get();
    }

    /**
     * Reads the adapter on every call instead of caching it, so each read sees what the list view
     * holds after the latest refresh().
     */
    private ListAdapter list() {
        return down.mListView.getAdapter();
    }

    /**
     * Builds a detached row view for the position by calling getView with no recycled view; tests
     * click children of this view.
     */
    private View row(int position) {
        View v = list().getView(position, null, down.mListView);
        return v;
    }

    @Test
    public void listsThisModelsDownloadsNewestFirstAndSwipeDeleteRemovesTaskRowAndUnzippedFolder() throws Exception {
        // BUGHUNT is the robot package (its file names end in .zip below), while MAZE downloads an
        // .apk through its home tile.
        GameDetailItem zip = item(BUGHUNT);
        // a home tile's download, as a user taps it
        await(() -> tile(main, "Maze Runner") != null);
        tile(main, "Maze Runner").findViewById(R.id.detail_download).performClick();
        // The null check comes first, so getStatus is never called on a record that does not exist
        // yet.
        await(() -> FileDownloader.getDownloadFile(item(MAZE).getApk_url()) != null
                && FileDownloader.getDownloadFile(item(MAZE).getApk_url()).getStatus() == 5);
        // Started only after MAZE's download finished, which is why it is expected at position 0
        // once the list is newest first.
        download(down, zip);
        // the robot package is unpacked under the robot folder of its model
        final File folder = new File(Environment.getExternalStorageDirectory(),
                "dalmelia/brain/braind/C/" + BUGHUNT);
        // The folder must exist before the delete, otherwise the later wait for it to vanish would
        // pass without proving anything.
        await(() -> new File(folder, "Config.ini").isFile());

        down.refresh();
        // Two rows, with the later BUGHUNT download on top.
        assertEquals(2, list().getCount());
        assertEquals(zip.getApk_url(), ((DownloadFileInfo) list().getItem(0)).getUrl());
        // a robot model that the robot package is not for does not list it
        StoreScreens.chooseMenu(0, 1);
        down.refresh();
        assertEquals(1, list().getCount());
        assertEquals(item(MAZE).getApk_url(), ((DownloadFileInfo) list().getItem(0)).getUrl());
        StoreScreens.chooseMenu(0, 0);
        down.refresh();

        // Tapping ll_dele only opens a confirm dialog; the delete runs on tv_submit, and the
        // checks below expect the unpacked folder, the task, the database row and the downloaded
        // zip all gone.
        row(0).findViewById(R.id.ll_dele).performClick();
        clickInLatestDialog(R.id.tv_submit);
        await(() -> !folder.exists());
        assertNull(FileDownloader.getDownloadFile(zip.getApk_url()));
        assertNull(DatabaseHelper.query("org.example.store.bughunt.zip"));
        assertFalse(new File(Contants.FILE_DOWNLOAD_PATH, "org.example.store.bughunt.zip").exists());
        assertEquals(1, list().getCount());
        // the tile's download goes the same way
        row(0).findViewById(R.id.ll_dele).performClick();
        clickInLatestDialog(R.id.tv_submit);
        await(() -> FileDownloader.getDownloadFile(item(MAZE).getApk_url()) == null);
        assertEquals(0, list().getCount());
    }

    @Test
    public void cancelsARunningDownload() throws Exception {
        final GameDetailItem app = item("org.example.store.colorblocks");
        // The latch is handed to stallFile with the apk's path and is released only in the finally
        // block, after the cancel checks.
        final CountDownLatch release = new CountDownLatch(1);
        StoreScreens.stallFile("/file/apk/org.example.store.colorblocks.apk", release);
        try {
            com.dalmelia.download.AppIntent.downStart(down, app, null, null);
            await(() -> FileDownloader.getDownloadFile(app.getApk_url()).getStatus() == 4);
            down.refresh();
            View row = row(0);
            // The row's rl_install must be visible before it is tapped; together with the confirm
            // it removes the task, its database row, its row in the list and the partial .temp
            // file.
            assertEquals(View.VISIBLE, row.findViewById(R.id.rl_install).getVisibility());
            row.findViewById(R.id.rl_install).performClick();
            clickInLatestDialog(R.id.tv_submit);
            await(() -> FileDownloader.getDownloadFile(app.getApk_url()) == null);
            assertNull(DatabaseHelper.query("org.example.store.colorblocks.apk"));
            assertEquals(0, list().getCount());
            assertFalse(new File(Contants.FILE_DOWNLOAD_PATH, "org.example.store.colorblocks.apk.temp").exists());
        } finally {
            // Runs even when an assertion failed; the path's context is then removed from the
            // server StubServer.start() returns, so later tests do not share this route.
            release.countDown();
            StubServer.start().removeContext("/file/apk/org.example.store.colorblocks.apk");
        }
    }

    @Test
    public void downloadedApkOpensTheInstallerAndOnceInstalledItsLabelOpensIt() throws Exception {
        download(down, item(MAZE));
        down.refresh();
        TextView label = row(0).findViewById(R.id.tv_install);
        assertEquals(down.getString(R.string.down_success), label.getText().toString());
        // The label reads down_success once the apk is there; tapping it and confirming must start
        // ACTION_VIEW on the apk's file URI with the package-archive MIME type.
        label.performClick();
        clickInLatestDialog(R.id.tv_submit);
        File apk = new File(Contants.FILE_DOWNLOAD_PATH, MAZE + ".apk");
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file://" + apk.getPath()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the installer put the package on the phone, with its launcher screen
        PackageManager pm = down.getPackageManager();
        // Registers the archive's package plus a launcher activity with a MAIN/LAUNCHER filter,
        // then broadcasts PACKAGE_ADDED and idles the main looper so receivers run before the
        // refresh.
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
        shadowOf(pm).installPackage(info);
        ComponentName launcher = new ComponentName(MAZE, MAZE + ".MainActivity");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        down.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MAZE)));
        shadowOf(Looper.getMainLooper()).idle();

        down.refresh();
        label = row(0).findViewById(R.id.tv_install);
        // Once installed the same label reads open, and tapping it starts the launcher component
        // registered above.
        assertEquals(down.getString(R.string.open), label.getText().toString());
        label.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(launcher, open.getComponent());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}
