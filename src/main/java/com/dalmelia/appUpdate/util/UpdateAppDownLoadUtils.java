/*
 * Builds a view intent for a downloaded apk and starts it so that the package installer opens; a
 * missing file does nothing.
 */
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
     * 安装下载的apk
     * @param fileName the apk's name in the update folder (PathUtils.APP_UPGRADE), with its leading "/"
     */
    public static void installApk(Context context, String fileName) {
        // Plain concatenation, so fileName must bring its own leading separator.
        File apkfile = new File(PathUtils.APP_UPGRADE + fileName);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        // Needed because the context may not be an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
