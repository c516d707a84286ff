package com.dalmelia.apdemo.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.util.PathUtils;
import com.dalmelia.stub.UpdateServer;
import com.example.mylibrary.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.nio.file.Files;

/** The F1/F2 firmware check downloads a newer .pnx, which getFUpdatePath then hands to the host. */
@RunWith(RobolectricTestRunner.class)
public class FUpdateTest {

    @Test
    public void aNewerFirmwareIsDownloadedAndOfferedOnlyToOlderRobots() throws Exception {
        UpdateServer.start();
        Application app = RuntimeEnvironment.getApplication();
        FileDownloader.init(new FileDownloadConfiguration.Builder(app)
                .configFileDownloadDir(new File(app.getFilesDir(), "downloads").getPath()).build());
        // no F firmware on the phone yet (the folder is shared by every test of the run)
        FileUtils.delete(PathUtils.F_UPGRADE);
        VersionUpdator updator = VersionUpdator.getInstance(app);

        // a check within 1 s of the last one is dropped (Utils.isAllowClick), and the service left by an
        // earlier test may just have checked on a connectivity change
        Thread.sleep(1100);
        // The check returns before the download ends, and the loop below waits for the file.
        updator.checkF12Update();
        String path = null;
        long deadline = System.currentTimeMillis() + 60000;
        // Polled with 01.00.03, which is older than the served firmware, so a path appears as soon
        // as the file is in place. The loop stops after 60 s at most.
        while ((path = updator.getFUpdatePath(RobotEnum.F1.getValue(), "01.00.03")) == null
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A null here means the deadline passed without a file.
        assertNotNull(path);
        assertArrayEquals(Files.readAllBytes(new File("stubs/update/stm/F1/PartnerX_F1_V1.0.5_2019_03_01.bin").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        // The served file's name holds V1.0.5, which is 01.00.05. A robot reporting that same
        // version is therefore offered nothing.
        assertNull(updator.getFUpdatePath(RobotEnum.F1.getValue(), "01.00.05"));
    }
}
