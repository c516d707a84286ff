/*
 * Process-wide holder for a download folder and a task limit. The first getInstance call fixes
 * both and creates the folder. Later calls return that same instance, and their arguments have no
 * effect.
 */
package com.example.mylibrary.DownLoadUtils;

import android.content.Context;

import java.io.File;

/**
 * Holder of the download settings: the folder downloads go to and how many run at once.
 * getInstance(context, dir, n) sets them up the first time (creating the folder).
 */
public class DownloadUtil {

    private static DownloadUtil instance;

    private final String downloadDir;
    private final int maxTasks;

    private DownloadUtil(Context context, String downloadDir, int maxTasks) {
        this.downloadDir = downloadDir;
        this.maxTasks = maxTasks;
        // Creates any missing parent folders too; an existing folder is left as it is.
        new File(downloadDir).mkdirs();
    }

    public static synchronized DownloadUtil getInstance(Context context, String downloadDir, int maxTasks) {
        if (instance == null) {
            instance = new DownloadUtil(context, downloadDir, maxTasks);
        }
        return instance;
    }
}
