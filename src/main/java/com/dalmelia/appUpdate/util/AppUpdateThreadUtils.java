/*
 * Downloads an update APK with the FileDownloader library on a worker thread, tracks progress in
 * an ongoing notification, and starts installation when the file is complete. The constructor
 * registers a status listener and derives the app label and the file name; run then either deletes
 * a stale record and restarts, installs an already finished file, or detects and starts a fresh
 * download. Listener callbacks drive everything after that: preparation builds the notification
 * and finishes the calling activity, progress updates it, and completion or failure cancels it and
 * unregisters the listener. The notification manager and id are static so cancelNotification works
 * without an instance.
 */
package com.dalmelia.appUpdate.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.PathUtils;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.appUpdate.domain.UpdateInfo;
import com.dalmelia.dialogdemo.DownFileThread;
import com.dalmelia.dialogdemo.NotificationReceiver;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class AppUpdateThreadUtils extends DownFileThread {
    Context context = null;
    UpdateInfo updateInfo;
    String appfilename;
    String appName;
    /**
     * Static and therefore shared by all instances; a second update overwrites the manager and id
     * of the first.
     */
    static NotificationManager mNotificationManager;
    static int notifyCode;
    Notification.Builder mBuilder;
    /**
     * Bound to the main looper so installing and finishing the activity run on the UI thread even
     * though update runs on this worker thread; the context must be an Activity or the cast fails.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                UpdateAppDownLoadUtils.installApk(context, appfilename);
                ((Activity) context).finish();
            }
        }
    };
    public AppUpdateThreadUtils(Context context, UpdateInfo updateInfo) {
        // Field initializers, including the listener defined below, run before this body, so the
        // listener is already non-null here.
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
        // Clears the inherited flag that the downloading callback checks to abort.
        interupted = false;
        this.updateInfo = updateInfo;
        this.context = context;
        try {
            String packageName = context.getPackageName();
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            appName = context.getResources().getString(
                    pinfo.applicationInfo.labelRes);
            String apkurl = updateInfo.getApk_url();
            // The substring keeps the leading slash, e.g. a URL ending in "/files/app.apk" gives
            // "/app.apk"; a URL with no slash or a null URL throws here, and only
            // NameNotFoundException is caught.
            appfilename = apkurl.substring(apkurl.lastIndexOf("/"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void run() {
        super.run();
        update();
    }
    private void update() {
        // 文件保存路径
        String mSavePath = PathUtils.APP_UPGRADE;
        LogMgr.d("----下载路径---"+updateInfo.getApk_url());
        final String loadPath = updateInfo.getApk_url();
        final DownloadFileInfo downloadFileInfo=FileDownloader.getDownloadFile(loadPath);
        // For status 8 the old record is deleted first and the download restarts only after
        // deletion succeeds; if deletion fails nothing else happens.
        if (downloadFileInfo!= null && downloadFileInfo.getStatus() == 8) {
            LogMgr.d("----下载路径--1-"+downloadFileInfo.toString());
            FileDownloader.delete(loadPath, false, new OnDeleteDownloadFileListener() {
                @Override
                public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete) {
                }
                @Override
                public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted) {
                    startDownLoad(loadPath, mSavePath);
                }
                @Override
                public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {
                }
            });

        }else if(downloadFileInfo!=null && downloadFileInfo.getStatus() == 5){
            // Status 5 skips downloading and installs the existing file right away through the
            // main-thread handler.
            handler.sendEmptyMessage(1);
            LogMgr.d("----下载路径--2-"+downloadFileInfo.getStatus());
        }else{
            // No record, or any other status, goes straight to detection.
            startDownLoad(loadPath, mSavePath);
        }
    }
    private void startDownLoad(final String loadPath,final String mSavePath) {
        // Detection separates a URL the library has never seen, which is created in the save
        // directory with a null file name, from a known one, which is simply restarted.
        FileDownloader.detect(loadPath,  new OnDetectBigUrlFileListener() {
            @Override
            public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                FileDownloader.createAndStart(loadPath, mSavePath, null);
            }
            @Override
            public void onDetectUrlFileExist(String url) {
                FileDownloader.start(url);
            }
            @Override
            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                // The listener is removed so a later download of this object cannot trigger its
                // callbacks.
                FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
                Toast.makeText(context.getApplicationContext(), failReason.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    private void initNotification() {
        // The current time truncated to int serves as the id for both the notification and the
        // delete intent, so the receiver can tell which notification was dismissed.
        notifyCode = (int) System.currentTimeMillis();
        Intent delIntent = new Intent();
        delIntent.setClass(context, NotificationReceiver.class);
        delIntent.putExtra("id", notifyCode);
        delIntent.setAction("del_action");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, delIntent, 0);
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder is only configured here; nothing is posted until the first setProgress call.
        mBuilder = new Notification.Builder(context);
        mBuilder.setContentTitle(appName)
                .setContentText(context.getResources().getString(Utils.getResourceIdByName("R.string.text_update_lib_down_ing")))
                .setWhen(System.currentTimeMillis()).setOngoing(true)
                .setProgress(100, 0, false).setDeleteIntent(deletePendingIntent)
                .setSmallIcon(Utils.getResourceIdByName("R.drawable.update_lib_ic_launcher"));
        // The context must be an Activity; finishing it does not stop the download, which
        // continues through the listener.
        Activity activity = (Activity) context;
        activity.finish();
    }
    public static void cancelNotification() {
        // The null check makes repeated calls harmless, and after nulling setProgress only logs
        // instead of re-posting.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(notifyCode);
            mNotificationManager = null;
        }
    }
    private void setProgress(int plan) {
        // Both are null until the prepared callback has run, so progress reported before that is
        // only logged.
        if (mBuilder != null && mNotificationManager != null) {
            mBuilder.setProgress(100, plan, false);
            mBuilder.setContentText(context.getResources().getString(Utils.getResourceIdByName("R.string.text_update_lib_down_ing")) + plan + "%");
            mNotificationManager.notify(notifyCode, mBuilder.build());
        } else {
            LogMgr.d("app 升级出现异常->");
        }
    }
    private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            LogMgr.d("down-Url-0->" + downloadFileInfo.getUrl() + "-->" + downloadFileInfo.getStatus());
        }
        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            LogMgr.d("down-Url-1->" + downloadFileInfo.getUrl() + "-->" + downloadFileInfo.getStatus());
        }
        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            // Unlike the failure callback, this and the other callbacks do not check the URL, so
            // any download's events reach them.
            initNotification();
            LogMgr.d("down-Url-2->" + downloadFileInfo.getUrl() + "-->" + downloadFileInfo.getStatus());
        }
        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            // 通知被删除时停止下载
            if (interupted) {
                // Once the flag is set the listener is removed and the update's download is
                // deleted, so no more progress is posted.
                FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
                FileDownloader.delete(updateInfo.getApk_url(), true, null);
                return;
            }
            // 显示下载进度
            int i = getDownLoadProgress(downloadFileInfo);
            setProgress(i);

            LogMgr.d("down-Url-3->" + i + "-->" + downloadFileInfo.getStatus());
        }
        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            // The notification is removed before installing so it does not stay pinned as ongoing.
            AppUpdateThreadUtils.cancelNotification();
            FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
            // Unlike the status-5 path, this installs directly from the listener callback without
            // the handler and does not finish the activity.
            UpdateAppDownLoadUtils.installApk(context, appfilename);
        }
        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            super.onFileDownloadStatusFailed(url, downloadFileInfo, failReason);
            // The listener hears every download; only the update's own failure ends it.
            if (!updateInfo.getApk_url().equals(url)) {
                return;
            }
            AppUpdateThreadUtils.cancelNotification();
            FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
            Toast.makeText(context.getApplicationContext(), failReason.getMessage(), Toast.LENGTH_LONG).show();
        }
    };
    public static int getDownLoadProgress(DownloadFileInfo downloadFileInfo) {
        // Both sizes are converted to MiB with float division, so the units cancel; the cast
        // truncates, so 99.9 gives 99, a zero file size gives NaN and then 0, and a zero size with
        // bytes received gives Infinity and then Integer.MAX_VALUE.
        double downLodedSize = downloadFileInfo.getDownloadedSizeLong() / (float) 1024 / (float) 1024;
        double fileSize = downloadFileInfo.getFileSizeLong() / (float) 1024 / (float) 1024;
        double progress = downLodedSize / fileSize * 100;
        return (int) progress;
    }
}
