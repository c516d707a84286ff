/*
 * Checks the downloaded files screen against real files. StoreScreens.download puts an item's apk
 * into Contants.FILE_DOWNLOAD_PATH, then the screen is built and its rows are read back by their
 * tv_apkname labels. The tests cover label display and the pad filter, the running downloads tab,
 * and how the screen's first scan of the folder drops empty files and the file of a download
 * without a version. StoreScreens.reset runs after each test and puts the shared state back.
 */
package com.dalmelia.activity;

import static com.dalmelia.download.StoreScreens.await;
import static com.dalmelia.download.StoreScreens.download;
import static com.dalmelia.download.StoreScreens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.AppIntent;
import com.dalmelia.download.StoreScreens;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** The downloaded files screen (reachable by its intent): the apks in the download folder, and the running downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DownloadActivityTest {

    @After
    public void tearDown() {
        StoreScreens.reset();
    }

    /**
     * Builds every row from the adapter, so rows that are off screen count too. A null adapter
     * gives an empty set, and duplicate labels collapse into one entry.
     */
    private static Set<String> names(ListView list) {
        Set<String> names = new HashSet<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            names.add(((TextView) a.getView(i, null, list).findViewById(R.id.tv_apkname)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsTheDownloadedApksByTheirLabelsAndTheRunningDownloads() throws Exception {
        MainActivity main = StoreScreens.startHome();
        download(main, item("org.example.store.mazerunner"));
        download(main, item("org.example.store.storyteller"));
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(main, DownloadActivity.class)).setup().get();
        ListView downloaded = screen.findViewById(R.id.content_view);
        // Rows show app labels, not apk file names.
        assertEquals(new HashSet<>(java.util.Arrays.asList("Maze Runner", "Story Teller")), names(downloaded));
        // the pad filter keeps the apps installed on a pad (install position "2")
        screen.tv_pad.performClick();
        assertEquals(new HashSet<>(java.util.Arrays.asList("Maze Runner")), names(downloaded));

        final GameDetailItem app = item("org.example.store.colorblocks");
        final CountDownLatch release = new CountDownLatch(1);
        // The color blocks apk is held on the latch, so its download is still running when the
        // downloading tab is checked. The wait below is for that download's status to become 4.
        StoreScreens.stallFile("/file/apk/org.example.store.colorblocks.apk", release);
        try {
            AppIntent.downStart(screen, app, null, null);
            await(() -> FileDownloader.getDownloadFile(app.getApk_url()).getStatus() == 4);
            screen.findViewById(R.id.tv_downloading).performClick();
            // The downloading fragment and its view may appear only after the tab tap has been
            // processed. The check therefore repeats until a DownloadingFragment has a view whose
            // list holds exactly Color Blocks.
            await(() -> {
                for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
                    if (f instanceof com.dalmelia.fragment.DownloadingFragment && f.getView() != null) {
                        return names((ListView) f.getView().findViewById(R.id.content_view))
                                .equals(new HashSet<>(java.util.Arrays.asList("Color Blocks")));
                    }
                }
                return false;
            });
        } finally {
            // Runs even when a wait fails: it releases the held transfer and removes its route
            // from the stub server.
            release.countDown();
            StubServer.start().removeContext("/file/apk/org.example.store.colorblocks.apk");
        }
    }

    @Test
    public void emptyFilesAreDroppedAndTheFilesAfterThemListed() throws Exception {
        MainActivity main = StoreScreens.startHome();
        download(main, item("org.example.store.mazerunner"));
        download(main, item("org.example.store.storyteller"));
        // Two zero-length apks are placed in the folder before the screen starts. The scan must
        // delete both and still list the other files.
        File empty1 = new File(Contants.FILE_DOWNLOAD_PATH, "org.example.store.colorblocks.apk");
        File empty2 = new File(Contants.FILE_DOWNLOAD_PATH, "org.example.store.soundlab.apk");
        assertTrue(empty1.createNewFile());
        assertTrue(empty2.createNewFile());
        // started, not resumed: the list of the screen's first scan of the folder (a resume scans
        // again only when a change in the folder was noted meanwhile)
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(main, DownloadActivity.class)).create().start().get();
        assertFalse(empty1.exists());
        assertFalse(empty2.exists());
        assertEquals(new HashSet<>(java.util.Arrays.asList("Maze Runner", "Story Teller")),
                names((ListView) screen.findViewById(R.id.content_view)));
    }

    @Test
    public void aDownloadWithoutVersionHasItsFileDeletedAndNotRecreated() throws Exception {
        MainActivity main = StoreScreens.startHome();
        download(main, item("org.example.store.mazerunner"));
        GameDetailItem noVersion = item("org.example.store.storyteller");
        // The apk is first confirmed to be non-empty, so its deletion comes from the missing
        // version and not from the empty-file rule.
        noVersion.setVersion(null);
        download(main, noVersion);
        File apk = new File(Contants.FILE_DOWNLOAD_PATH, "org.example.store.storyteller.apk");
        assertTrue(apk.length() > 0);
        // the screen's first scan, as above
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(main, DownloadActivity.class)).create().start().get();
        // After the scan the file is gone, and the list built from that scan holds only Maze
        // Runner.
        assertFalse(apk.exists());
        assertEquals(new HashSet<>(java.util.Arrays.asList("Maze Runner")),
                names((ListView) screen.findViewById(R.id.content_view)));
    }
}
