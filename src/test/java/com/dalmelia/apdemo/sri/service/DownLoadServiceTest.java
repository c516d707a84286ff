/*
 * Checks that DownLoadService, while it exists, logs each status a FileDownloader download passes
 * through, and that it stops logging once it is destroyed. The downloader saves into a folder
 * under the app's files directory and fetches from UpdateServer. The test polls ShadowLog, pumping
 * the main looper, until the success line for the file appears or 60 s pass. It then destroys the
 * service and clears the log, and a second download must leave no service line for its file.
 */
package com.dalmelia.apdemo.sri.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dalmelia.stub.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;

/** While it runs, the download service logs each status a download goes through. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {

    @Test
    public void logsTheStatusChangesOfADownloadWhileItRuns() throws Exception {
        UpdateServer.start();
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "downloads");
        // FileDownloader must be initialised before the service is created and before any download
        // starts.
        FileDownloader.init(new FileDownloadConfiguration.Builder(app).configFileDownloadDir(dir.getPath()).build());
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, new Intent()).create();

        String url = "http://update-server.example:81/stmfile/dance_en.mp3";
        FileDownloader.createAndStart(url, dir.getPath(), null);
        long deadline = System.currentTimeMillis() + 60000;
        // Ends on the success line or at the deadline. If the deadline is reached, the asserts
        // below fail.
        while (!logged("---service-成功->", "dance_en.mp3") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(logged("---service-等待下载->", "dance_en.mp3"));
        assertTrue(logged("---service-已准备好->", "dance_en.mp3"));
        assertTrue(logged("---service-成功->", "dance_en.mp3"));
        assertTrue(new File(dir, "dance_en.mp3").isFile());

        // After destroy and a cleared log, any "---service" line naming song_en.mp3 could only
        // come from a listener that was still registered.
        service.destroy();
        ShadowLog.clear();
        FileDownloader.createAndStart("http://update-server.example:81/stmfile/song_en.mp3", dir.getPath(), null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!logged("---service", "song_en.mp3"));
    }

    private static boolean logged(String status, String fileName) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The file name must end the message, right after "---filename". A status label plus a
            // name anywhere else in the line does not match.
            if (item.msg != null && item.msg.contains(status) && item.msg.endsWith("---filename" + fileName)) {
                return true;
            }
        }
        return false;
    }
}
