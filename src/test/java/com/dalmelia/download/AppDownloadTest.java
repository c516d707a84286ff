/*
 * Runs downloads started from MainActivity's home grid, set up through StoreScreens. The first
 * test clicks a tile's download button, records each distinct label the button shows until
 * success, compares the saved file byte for byte with what the server returns, and checks that
 * DownloadStub records one report even when completion is sent twice. The second marks an app as
 * needing login, follows the login start with request 3000 and answers with a logged-in result,
 * after which the download finishes and a database row exists. tearDown clears the application
 * statics so they do not leak into the next test.
 */
package com.dalmelia.download;

import static com.dalmelia.download.StoreScreens.await;
import static com.dalmelia.download.StoreScreens.item;
import static com.dalmelia.download.StoreScreens.tile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalmelia.activity.MainActivity;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.contants.Contants;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.learn.loginmodule.TransparentActivity;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.stub.DownloadStub;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.wlf.filedownloader.FileDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Downloads started from the home screen's app tiles, against the store and file stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AppDownloadTest {

    @After
    public void tearDown() {
        // MyApplication's statics live on in the shared sandbox, so they are put back after every
        // test.
        StoreScreens.reset();
    }

    private static final String PKG = "org.example.store.mazerunner";

    /**
     * Reads the whole response from url in 8192-byte chunks until read returns no more data; the
     * result is the expected content of the downloaded file.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void tileDownloadEndsInstallableLandsWholeAndIsReportedOnce() throws Exception {
        final MainActivity main = StoreScreens.startHome();
        await(() -> tile(main, "Maze Runner") != null);
        final List<String> labels = new ArrayList<>();
        TextView button = tile(main, "Maze Runner").findViewById(R.id.detail_download);
        assertEquals(main.getString(R.string.download), button.getText().toString());
        button.performClick();
        await(() -> {
            String t = ((TextView) tile(main, "Maze Runner").findViewById(R.id.detail_download)).getText().toString();
            // A label is added only when it differs from the last one recorded, so labels holds
            // the sequence of distinct texts rather than one entry per poll.
            if (labels.isEmpty() || !labels.get(labels.size() - 1).equals(t)) {
                labels.add(t);
            }
            return t.equals(main.getString(R.string.down_success));
        });
        // The first text seen after the click must be the connecting label.
        assertEquals(main.getString(R.string.down_connecting), labels.get(0));
        String url = item(PKG).getApk_url();
        // The file lands in FILE_DOWNLOAD_PATH as the package name plus ".apk", for example
        // org.example.store.mazerunner.apk.
        assertArrayEquals(get(url), Files.readAllBytes(new File(Contants.FILE_DOWNLOAD_PATH, PKG + ".apk").toPath()));
        // Waits for the single report before sending completion again, so the duplicate cannot be
        // mixed up with the first report.
        await(() -> DownloadStub.reports.size() == 1);
        // the same package completing again is not counted again
        main.onFileDownloadStatusCompleted(FileDownloader.getDownloadFile(url));
        // The pause gives a second, asynchronous report time to arrive before the list is checked
        // for exactly one entry.
        Thread.sleep(500);
        assertEquals(Arrays.asList(PKG), DownloadStub.reports);
        // back on the home screen the list is drawn again: the other tiles still offer their download
        final View before = tile(main, "Color Blocks");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        await(() -> tile(main, "Color Blocks") != null && tile(main, "Color Blocks") != before);
        assertEquals(main.getString(R.string.download),
                ((TextView) tile(main, "Color Blocks").findViewById(R.id.detail_download)).getText().toString());
    }

    @Test
    public void appThatNeedsLoginAsksForItAndDownloadsAfterIt() throws Exception {
        MainActivity main = StoreScreens.startHome();
        GameDetailItem app = item("org.example.store.colorblocks");
        // is_login set to 1 makes downClick start the login gate instead of a download, as the
        // assertions below show.
        app.setIs_login(1);
        // The label already carries the download text, as a tile's button does before its first
        // click.
        TextView label = new TextView(main);
        label.setText(main.getString(R.string.download));
        AppIntent.downClick(main, label, null, app);

        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3000, login.requestCode);
        assertEquals(TransparentActivity.class.getName(), login.intent.getComponent().getClassName());
        // No download record exists yet, so nothing was started before the login.
        assertNull(FileDownloader.getDownloadFile(app.getApk_url()));

        // the login screens log the user in and answer with the state the home screen reads
        UserData.setLoginData(main, "1001", "tester", "token-1001");
        try {
            shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("loginState", "1"));
            // Status 5 is the value StoreScreens.download also waits for as finished.
            await(() -> FileDownloader.getDownloadFile(app.getApk_url()) != null
                    && FileDownloader.getDownloadFile(app.getApk_url()).getStatus() == 5);
            // The database row is keyed by the file name, which is the package name plus ".apk".
            assertEquals("org.example.store.colorblocks",
                    DatabaseHelper.query("org.example.store.colorblocks.apk").getPackageName());
        } finally {
            UserData.clearUserToken(main);
        }
    }
}
