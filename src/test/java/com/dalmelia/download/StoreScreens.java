/*
 * Shared helpers for the download tests. startHome starts StoreStub, UpdateStub and DownloadStub,
 * clears the report list, the app's statics and the download folder, picks a menu from
 * catalogue.json and builds MainActivity, and reset undoes the statics after each test. await
 * drives the main looper in step with the wall clock until a condition holds, while the other
 * methods find grid tiles, read catalogue entries, run a download to the end, hold a file response
 * open and press dialog buttons.
 */
package com.dalmelia.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmelia.activity.MainActivity;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.contants.Contants;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.stub.DownloadStub;
import com.dalmelia.stub.StoreStub;
import com.dalmelia.stub.StubServer;
import com.dalmelia.stub.UpdateStub;
import com.dalmelia.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test support: the store's stand-ins, the home screen started as the launcher starts it, waits on the main looper. */
public final class StoreScreens {

    private StoreScreens() {
    }

    /**
     * Routes the store, update and file stand-ins, chooses the first menu of the first robot type that the
     * store serves and starts the home screen as an app that has run before (its download folder is there).
     */
    public static MainActivity startHome() throws Exception {
        StoreStub.start();
        UpdateStub.start();
        DownloadStub.start();
        // The clear is synchronized on the list itself, so it pairs with any other code that locks
        // the same list.
        synchronized (DownloadStub.reports) {
            DownloadStub.reports.clear();
        }
        chooseMenu(0, 0);
        MyApplication.statusMaps.clear();
        MyApplication.download_num_now = "";
        File folder = new File(Contants.FILE_DOWNLOAD_PATH);
        // mkdirs runs first so the folder exists and listFiles gives an array, not null; only the
        // files directly inside are deleted.
        folder.mkdirs();
        for (File f : folder.listFiles()) {
            f.delete();
        }
        // commit writes the preference at once, so the value is stored before the activity is
        // created below.
        RuntimeEnvironment.getApplication().getSharedPreferences("appversion", 0).edit()
                .putInt("versioncode", 24).commit();
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isAlive", "isAlive"))
                .setup().get();
    }

    /** Sets the robot type as the robot type screen stores a tap on a menu: that menu's values as the store serves them. */
    public static void chooseMenu(int robotType, int menu) throws Exception {
        // Reads robot_types[robotType].menu_list[menu]; an index past the end throws a
        // JSONException instead of choosing a menu.
        JSONObject m = catalogue().getJSONArray("robot_types").getJSONObject(robotType)
                .getJSONArray("menu_list").getJSONObject(menu);
        MyApplication.NOW_ROBOT_TYPE_STR = m.getString("name");
        MyApplication.NOW_ROBOT_TYPE = m.getString("category_id");
        MyApplication.NOW_ROBOT_MENU_TYPE = m.getString("use_model");
        MyApplication.NOW_ROBOT_MENU_TYPE_SCAN = m.getString("use_model_scan");
    }

    /** Puts back the app's statics that outlive a test in the shared sandbox (the next app restores them only from its preferences). */
    public static void reset() {
        MyApplication.NOW_ROBOT_TYPE_STR = "";
        MyApplication.NOW_ROBOT_TYPE = "";
        MyApplication.NOW_ROBOT_MENU_TYPE = "";
        MyApplication.NOW_ROBOT_MENU_TYPE_SCAN = "";
        MyApplication.ismainactivity = false;
        MyApplication.statusMaps.clear();
        MyApplication.robotFiles.clear();
        MyApplication.downloadlist.clear();
        MyApplication.downloadlistmap.clear();
        MyApplication.downItem = null;
        MyApplication.downApkStatus = null;
        MyApplication.download_num_now = "";
    }

    /** Runs the main looper with real time until the condition holds (at most 60 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        long last = System.currentTimeMillis();
        // The condition is checked before the looper runs, so one that already holds returns at
        // once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // The looper is advanced by the real time that passed since the last round, for
            // example 20 ms of sleep plus the check, so delayed posts fire about when they would
            // on a device while background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /**
     * catalogue.json is read again on every call, so each lookup sees the file as it is now.
     */
    private static JSONObject catalogue() throws Exception {
        return new JSONObject(new String(
                Files.readAllBytes(new File(StoreStub.DIR, "catalogue.json").toPath()), StandardCharsets.UTF_8));
    }

    /** The home grid's tile showing this app name, or null. */
    public static View tile(MainActivity main, String name) {
        ViewGroup grid = main.findViewById(R.id.gv_content_view);
        // Only the grid's current child views are searched, so a tile that is not among them
        // yields null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView n = grid.getChildAt(i).findViewById(R.id.detail_appname);
            if (n != null && name.equals(n.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The store catalogue's app, as the lists read it (JsonUtils over the server's data_list). */
    public static GameDetailItem item(String packageName) throws Exception {
        JSONArray apps = catalogue().getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("package_name").equals(packageName)) {
                // The entry is wrapped in a one-element array because JsonUtils.getInstance parses
                // a list, and element 0 is that app.
                return JsonUtils.getInstance(GameDetailItem.class, new JSONArray().put(apps.getJSONObject(i))).get(0);
            }
        }
        throw new AssertionError("not in the catalogue: " + packageName);
    }

    /** Starts the download of a catalogue app as a list's download button does, and waits until it is done. */
    public static void download(Activity screen, GameDetailItem item) throws Exception {
        AppIntent.downStart(screen, item, null, null);
        final String url = item.getApk_url();
        // Status 5 is the value taken as finished; a null record means the download has not been
        // registered yet.
        await(() -> org.wlf.filedownloader.FileDownloader.getDownloadFile(url) != null
                && org.wlf.filedownloader.FileDownloader.getDownloadFile(url).getStatus() == 5);
    }

    /** Routes a file so that the file server sends the first bytes of a longer file, then holds the rest until release (20 s at most). */
    public static void stallFile(String path, CountDownLatch release) throws Exception {
        StubServer.route(path, ex -> {
            // Declares 100000 bytes but writes only 1000 and flushes them, so the client sees the
            // download start and then waits for the rest.
            ex.sendResponseHeaders(200, 100000);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            try {
                // Blocks the server's handler until release is counted down or 20 s pass; closing
                // afterwards leaves the body short of its declared length.
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, so the server thread can still
                // see it.
                Thread.currentThread().interrupt();
            }
            ex.close();
        });
    }

    /** Clicks a button of the dialog shown last. */
    public static void clickInLatestDialog(int id) {
        // Works on the dialog shown last; if none was shown or it has no view with this id, the
        // lookup fails with a NullPointerException.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView button = d.findViewById(id);
        button.performClick();
        // Idling runs the work the click posted to the main looper before the caller checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
