package com.dalmelia.apdemo.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.dalmelia.apdemo.interfaced.DownloadEventCallback;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.PathUtils;
import com.dalmelia.stub.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

/**
 * The firmware download keeps a file only when its CRC is the one the update server announced, and reports
 * a body cut short as an error.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadTaskTest {

    /**
     * The name the task saves under, which both URLs also end with.
     */
    private static final String NAME = "C0_V02.08.00.60.bin";

    @Test
    public void aMatchingCrcHandsTheFileOutAndAMismatchIsRefused() throws Exception {
        UpdateServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] served = Files.readAllBytes(new File("stubs/update/stm/C0/" + NAME).toPath());
        CRC32 crc = new CRC32();
        // The CRC32 over the whole file, which is what a correct server announcement carries.
        crc.update(served);

        // On the JVM, LogMgr's caller lookup (stack index 3) overruns the short stack of a thread's own
        // run(); the host's log level setting turns the debug log off.
        int level = GlobalConfig.LOG_LEVEL;
        GlobalConfig.LOG_LEVEL = 5;
        try {
            Result good = download(crc.getValue());
            // On success, the path passed to the callback is the task's own file.
            assertEquals(good.task.getApkFile().getAbsolutePath(), good.path);
            assertArrayEquals(served, Files.readAllBytes(new File(good.path).toPath()));

            // Adding one makes the check fail while everything else stays the same.
            Result bad = download(crc.getValue() + 1);
            assertEquals(DownloadEventCallback.DWON_EVENT_CRC_ERROR, bad.error);
            assertNull(bad.path);
            // After a mismatch the task holds no file.
            assertNull(bad.task.getApkFile());
        } finally {
            GlobalConfig.LOG_LEVEL = level;
        }
    }

    @Test
    public void aBodyShorterThanItsContentLengthIsAnError() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int level = GlobalConfig.LOG_LEVEL;
        GlobalConfig.LOG_LEVEL = 5;
        // a server whose connection breaks off after 10 of the 100 bytes it announced
        try (final ServerSocket server = new ServerSocket(0)) {
            Thread serving = new Thread(() -> {
                try (Socket s = server.accept()) {
                    // Reads and ignores the request, up to 4096 bytes in a single read, before
                    // replying.
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    // Announces 100 bytes but writes only 10 before the socket closes, so the
                    // client reaches end of stream early.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[10]);
                    out.flush();
                } catch (Exception e) {
                    // the task sees the body end early either way
                }
            });
            serving.start();
            // The CRC is 0 here because the body never completes.
            Result cut = download("http://127.0.0.1:" + server.getLocalPort() + "/stmfile/" + NAME, 0L);
            // Shows the join returned because the thread ended, not because the 20 s ran out.
            assertFalse(cut.task.isAlive());
            assertEquals(DownloadEventCallback.DWON_EVENT_ERROR, cut.error);
            assertNull(cut.path);
        } finally {
            GlobalConfig.LOG_LEVEL = level;
        }
    }

    private static Result download(long serverCrc) throws InterruptedException {
        // The firmware's address on the update server, which the first test starts before
        // downloading.
        return download("http://files.vendor.example:81/stmfile/" + NAME, serverCrc);
    }

    private static Result download(String url, long serverCrc) throws InterruptedException {
        final Result r = new Result();
        // The task saves into PathUtils.BRAIN_D_UPGRADE under NAME and compares the result against
        // serverCrc.
        r.task = new DownLoadTask(RuntimeEnvironment.getApplication(), url, NAME, serverCrc, PathUtils.BRAIN_D_UPGRADE);
        // The listener is set before start, so no event is missed. The callbacks write into r from
        // the task's thread.
        r.task.setDownloadListener(new DownloadEventCallback() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onError(int errorcode) {
                r.error = errorcode;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String filepath) {
                r.path = filepath;
            }
        });
        r.task.start();
        // Waits 20 s at most. If the task is still running, the fields may hold only their
        // defaults, which the callers' assertions then reject.
        r.task.join(20000);
        return r;
    }

    /**
     * The fields path and error are volatile because they are written on the task's thread and
     * read on the test thread. Without a callback, error stays 0 and path stays null.
     */
    private static class Result {
        DownLoadTask task;
        volatile String path;
        volatile int error;
    }
}
