package com.dalmelia.appUpdate.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalmelia.apdemo.util.PathUtils;

import java.io.File;

/**
 * Hands a downloaded update to the system's package installer.
 */
public class UpdateAppDownLoadUtils {

    /**
     * @param fileName the apk's name under PathUtils.APP_UPGRADE, with its leading "/"
     */
    public static void installApk(Context context, String fileName) {
        File apk = new File(PathUtils.APP_UPGRADE + fileName);
        if (!apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
