/*
 * Checks DatabaseHelper's "appstore" database: an upgrade from a version-2 schema that a throwaway
 * SQLiteOpenHelper writes, and lookups and deletes by file name. Each test constructs a
 * DatabaseHelper with the application context and then uses the static add, query, update and
 * delete calls.
 */
package com.dalmelia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalmelia.entity.ApkStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * This URL is passed to add as its 11th argument and read back as the row's filename.
     */
    private static final String URL = "http://file.store.example:81/file/apk/org.example.store.bughunt.zip";

    /** A store of version 2 (no filename, robot_type, version_code) is brought up to date and keeps its rows. */
    @Test
    public void upgradeFromVersion2KeepsRowsAndTakesNewDownloads() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.deleteDatabase("appstore"); // the application's start opened the current one
        // The version-2 helper creates the old table without the filename, robot_type and
        // version_code columns and inserts one row; its onUpgrade is empty because the file is
        // brand new.
        SQLiteOpenHelper old = new SQLiteOpenHelper(ctx, "appstore", null, 2) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table apk_status(_id integer primary key autoincrement, uuid varchar(50), "
                        + "apkname varchar(50), type varchar(50), design varchar(50), status varchar(20), "
                        + "version varchar(20), packagename varchar(50), robotversion varchar(50), "
                        + "appname varchar(50), icon varchar(50), use_model varchar(50))");
                db.execSQL("insert into apk_status(apkname, packagename, version) values (?, ?, ?)",
                        new Object[] {"old.apk", "org.example.old", "0.9"});
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening writes the version-2 file and closing releases it, so DatabaseHelper then opens
        // the same file and upgrades it.
        old.getWritableDatabase();
        old.close();

        new DatabaseHelper(ctx);
        // The row written under version 2 is still readable after the upgrade.
        assertEquals("0.9", DatabaseHelper.query("old.apk").getVersion());
        // The last three arguments come back as filename, robot_type and version_code, so the new
        // columns exist and take values.
        DatabaseHelper.add("SKU1017", "org.example.store.bughunt.zip", "1", "1", null, "1.0", "icon",
                "org.example.store.bughunt", "Bug Hunt", "0", URL, "1", "27");
        ApkStatus row = DatabaseHelper.query("org.example.store.bughunt.zip");
        assertEquals(URL, row.getFilename());
        assertEquals("1", row.getRobot_type());
        assertEquals("27", row.getVersion_code());
        assertEquals("Bug Hunt", DatabaseHelper.querypackagename("org.example.store.bughunt").getAppName());
    }

    /** Rows are found and removed by the file name; the other files of the package stay listed. */
    @Test
    public void deleteByFileNameLeavesTheOtherVersions() {
        new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Two rows for the same package, told apart by file name and version; the next line gives
        // a-2.apk status "2".
        DatabaseHelper.add("S", "a-1.apk", "1", "2", null, "1", null, "org.example.a", "A", "0", "u1", "0", "1");
        DatabaseHelper.add("S", "a-2.apk", "1", "2", null, "2", null, "org.example.a", "A", "0", "u2", "0", "2");
        DatabaseHelper.updateStatus("a-2.apk", "2");

        // delete returns the number of rows removed: here 1, since only a-1.apk matches.
        assertEquals(1, DatabaseHelper.delete("a-1.apk"));
        assertNull(DatabaseHelper.query("a-1.apk"));
        assertEquals("2", DatabaseHelper.query("a-2.apk").getStatus());
        // queryFileName lists the file names still stored for the package, so only a-2.apk is
        // left.
        assertEquals(Arrays.asList("a-2.apk"), DatabaseHelper.queryFileName("org.example.a"));
    }
}
