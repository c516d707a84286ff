/*
 * Runs media sync between the app and a robot through ConnectedRobot. Each test picks cloud or
 * default sync with QTInterface.isOpenFileSync, connects with a brain firmware version, and
 * declines the firmware dialog, since sync starts only after that. Cloud sync fetches from
 * UpdateServer the json and the files the robot lacks, while default sync sends the files in the
 * phone's default audio folder. Both end in a FragmentDialogActivity and a toast, and the robot's
 * files are compared with the bytes under stubs/update/media.
 */
package com.dalmelia.apdemo.sri.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalmelia.apdemo.activity.FragmentDialogActivity;
import com.dalmelia.apdemo.async.ConnectedRobot;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.qt.QTInterface;
import com.dalmelia.apdemo.sri.domain.GetJsonFileInterface;
import com.dalmelia.apdemo.sri.util.DownLoadPath;
import com.dalmelia.apdemo.sri.util.ServiceUtils;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.stub.UpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Media files synced to a connected robot: from the cloud, and from the phone's default folder. */
@RunWith(RobolectricTestRunner.class)
public class RobotFileSyncTest {

    private ConnectedRobot app;

    @After
    public void stop() throws Exception {
        // Stopped after every test so the next one starts from a fresh connection.
        if (app != null) {
            app.stop();
        }
    }

    private static byte[] served(String path) throws Exception {
        // The path is relative to the working directory, and these are the bytes the update server
        // serves.
        return Files.readAllBytes(new File("stubs/update/media/" + path).toPath());
    }

    @Test
    public void cloudSyncSendsTheFilesTheRobotLacksOnceAndThePhonesCopiesToASecondRobot() throws Exception {
        app = new ConnectedRobot(RobotEnum.C0.getValue());
        QTInterface.isOpenFileSync(true);
        byte[] held = {1, 2, 3};
        // The robot already holds three bytes under this name. They must survive the sync, which
        // shows that files the robot has are not sent.
        app.robot.files.put("hello_en.mp3", held);
        // a robot whose brain firmware syncs media (C0 from 02.08.00.54 on)
        app.connect("02.08.00.60");
        final List<String> reported = Collections.synchronizedList(new ArrayList<String>());

        // the firmware offer comes first; the user declines it, which starts the media check
        View later = app.awaitDialogView("R.id.id_btn_cancel");
        assertNotNull(later);
        // Registered before the click, so the json path the sync reports is caught.
        ScanQRAsyncTask.getAsyncTask().getRobotJsonPath(new GetJsonFileInterface() {
            @Override
            public void onSuccess(String json) {
                reported.add(json);
            }

            @Override
            public void onFailure(String json) {
            }
        });
        later.performClick();
        syncOffered();

        assertArrayEquals(served("files/dance_en.mp3"), app.robot.files.get("dance_en.mp3"));
        assertArrayEquals(served("files/song_en.mp3"), app.robot.files.get("song_en.mp3"));
        assertArrayEquals(held, app.robot.files.get("hello_en.mp3"));
        assertTrue(app.robot.received("udp9999 00/54"));
        String json = DownLoadPath.getJsonFile(app.app);
        // The last reported path is the json file the phone stores for this robot.
        assertEquals(json, reported.get(reported.size() - 1));
        assertArrayEquals(served("c0_en/10.json"), Files.readAllBytes(new File(json).toPath()));

        // the synced robot reports the version set, and asked again it is offered nothing
        assertTrue(ConnectedRobot.await(() -> "10".equals(ScanQRAsyncTask.getAsyncTask().getBrainDMediaVersion(app.app))));
        // Deleting the json and asking the service again fetches it once more, but no new sync
        // offer opens.
        new File(json).delete();
        ServiceUtils.getServiceJsonInfo(app.app);
        assertTrue(ConnectedRobot.await(new File(json)::exists));
        assertNull(app.startedActivity(FragmentDialogActivity.class));

        // a second robot, of the old media version, gets the files the phone holds: none is downloaded again
        int before = UpdateServer.FILE_REQUESTS.size();
        app.connectSecondRobot("02.08.00.60");
        app.awaitDialogView("R.id.id_btn_cancel").performClick();
        syncOffered();
        List<String> asked = new ArrayList<>(UpdateServer.FILE_REQUESTS);
        for (String name : new String[]{"hello_en.mp3", "dance_en.mp3", "song_en.mp3"}) {
            // All three files, hello_en.mp3 included, reach the second robot with the served
            // bytes, and none was fetched again.
            assertArrayEquals(served("files/" + name), app.robot.files.get(name));
            assertFalse(asked.subList(before, asked.size()).contains(name));
        }
    }

    /** Takes the sync the app offers, as the user does, and waits for it to end with success. */
    private void syncOffered() throws Exception {
        // Reset so that the latest toast belongs to this sync.
        ShadowToast.reset();
        // A one-element array lets the lambda keep the intent it found.
        final Intent[] offer = new Intent[1];
        assertTrue(ConnectedRobot.await(() -> (offer[0] = app.startedActivity(FragmentDialogActivity.class)) != null));
        ActivityController<FragmentDialogActivity> screen = Robolectric.buildActivity(FragmentDialogActivity.class, offer[0]).setup();
        final FragmentDialogActivity dialog = screen.get();
        // Tapping this view accepts the sync. The dialog finishes when the sync ends.
        dialog.findViewById(Utils.getResourceIdByName("R.id.sync_hint_update")).performClick();
        assertTrue(ConnectedRobot.await(dialog::isFinishing));
        assertEquals(dialog.getString(Utils.getResourceIdByName("R.string.txt_sync_update_success")),
                ShadowToast.getTextOfLatestToast());
        // the finished screen goes, as the system ends it
        screen.pause().stop().destroy();
    }

    @Test
    public void defaultSyncSendsTheLocalFilesTheRobotLacks() throws Exception {
        app = new ConnectedRobot(RobotEnum.C0.getValue());
        // False selects the default, local-folder sync.
        QTInterface.isOpenFileSync(false);
        byte[] held = {4, 5, 6};
        app.robot.files.put("hello_cn.mp3", held);
        app.connect("02.08.00.60");
        // the firmware offer is declined first: no media sync runs while it shows
        View later = app.awaitDialogView("R.id.id_btn_cancel");
        assertNotNull(later);
        later.performClick();

        // the phone's default media of version 1, as VersionUpdator names it for a robot that has none
        DownLoadPath.setJsonFileName(app.app, "c0", "cn", "1");
        // The audio folder DownLoadPath gives after the name set above.
        File folder = new File(DownLoadPath.getDownLoadAudio(app.app));
        folder.mkdirs();
        for (String name : new String[]{"hello_cn.mp3", "dance_en.mp3"}) {
            Files.copy(new File("stubs/update/media/files/" + name).toPath(), new File(folder, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The argument matches the type, language and version given to setJsonFileName.
        ScanQRAsyncTask.getAsyncTask().syncLocalMediaFile("c0_cn_1");

        final Intent[] offer = new Intent[1];
        assertTrue(ConnectedRobot.await(() -> (offer[0] = app.startedActivity(FragmentDialogActivity.class)) != null));
        // No click here: the test only waits for the dialog to finish.
        final FragmentDialogActivity dialog = Robolectric.buildActivity(FragmentDialogActivity.class, offer[0]).setup().get();
        assertTrue(ConnectedRobot.await(dialog::isFinishing));
        assertEquals(dialog.getString(Utils.getResourceIdByName("R.string.txt_sync_update_success")),
                ShadowToast.getTextOfLatestToast());

        assertArrayEquals(served("files/dance_en.mp3"), app.robot.files.get("dance_en.mp3"));
        // dance_en.mp3 arrives from the folder, while the robot's own hello_cn.mp3 keeps its
        // bytes.
        assertArrayEquals(held, app.robot.files.get("hello_cn.mp3"));
        assertTrue(app.robot.received("udp9999 00/54"));
    }

    @Test
    public void defaultSyncWithNoLocalFilesReportsItFailed() throws Exception {
        app = new ConnectedRobot(RobotEnum.C0.getValue());
        QTInterface.isOpenFileSync(false);
        app.connect("02.08.00.60");
        app.awaitDialogView("R.id.id_btn_cancel").performClick();

        // the default media folder is there but holds no files
        DownLoadPath.setJsonFileName(app.app, "c0", "cn", "1");
        File folder = new File(DownLoadPath.getDownLoadAudio(app.app));
        folder.mkdirs();
        // Clears files an earlier test may have left, so the folder is truly empty.
        for (File f : folder.listFiles()) {
            f.delete();
        }
        ScanQRAsyncTask.getAsyncTask().syncLocalMediaFile("c0_cn_1");

        final Intent[] offer = new Intent[1];
        assertTrue(ConnectedRobot.await(() -> (offer[0] = app.startedActivity(FragmentDialogActivity.class)) != null));
        final FragmentDialogActivity dialog = Robolectric.buildActivity(FragmentDialogActivity.class, offer[0]).setup().get();
        assertTrue(ConnectedRobot.await(dialog::isFinishing));
        // An empty folder ends with the failure toast.
        assertEquals(dialog.getString(Utils.getResourceIdByName("R.string.txt_sync_update_failed")),
                ShadowToast.getTextOfLatestToast());
    }
}
