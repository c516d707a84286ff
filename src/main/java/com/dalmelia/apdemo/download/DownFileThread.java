/*
 * Runs as a background thread that downloads one file over HTTP into a fixed folder on external
 * storage and reports progress in a status-bar notification with id 1. The constructor builds the
 * target path and posts a 0% notification. run streams the body and refreshes the notification
 * each time the whole percent rises. On a complete download it posts success, cancels the
 * notification and starts the package installer. Other threads can poll isFinished or getApkFile,
 * or stop the loop early with interuptThread.
 */
package com.dalmelia.apdemo.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件
 */

public class DownFileThread extends Thread {
    public static final String TAG = "DownFileThread";

    public Notification notifation;
    public NotificationManager mNotificationManager;
    private String urlStr;
    private String apkName;
    private File apkFile;
    boolean isFinished;
    boolean interupted = false;
    private Context context;
    /**
     * Notification title, chosen in the constructor from substrings of the file name, with a
     * generic default when none matches.
     */
    private String notifyStr;
    public DownFileThread(Context context, String urlStr, String fileName) {

        this.context = context;
        this.urlStr = urlStr;
        this.apkName = fileName;
        notifyStr = "Dalmelia Scratch";
        // The checks run in order, so a name containing more than one marker gets the first
        // matching title.
        if (fileName.indexOf("Krypton") >= 0) {
            notifyStr = "Dalmelia Scratch For Krypton";
        } else if(fileName.indexOf("Oculus") >= 0) {
            notifyStr = "Dalmelia Scratch For Oculus";
        } else if(fileName.indexOf("Boya") >= 0) {
            notifyStr = "Dalmelia Scratch For Boya";
        }
        Log.e("quhw","进入DownFileThread  context = " +context.getClass());
        // Any failure in this block is logged and swallowed, so the constructor does not throw
        // from here.
        try{

            String sdpath = Environment.getExternalStorageDirectory() + "/";
            String mSavePath = sdpath + "Android/data/Dalmelia";
            File file = new File(mSavePath);
            // 判断文件目录是否存在
            if (!file.exists()) {
                file.mkdirs();
            }
            // installApk rebuilds the same folder and name on its own, so the two paths must stay
            // in sync.
            apkFile = new File(mSavePath + "/" + apkName);
            isFinished = false;
            // 创建通知管理器
            mNotificationManager = (NotificationManager) context
                    .getSystemService(context.NOTIFICATION_SERVICE);
            // 创建通知
            notifation = new Notification();
            notifation.tickerText = "i am notifation";
            notifation.icon = android.R.drawable.btn_star;
            notifation.setLatestEventInfo(context, notifyStr, "0%", null);

            notifation.sound = null;
            // 发送通知
            mNotificationManager.notify(1, notifation);
            Log.e("quhw","进入DownFileThread7");
        }catch (Exception e ){
            Log.e("quhw","进入Exception");
            e.printStackTrace();
        }


    }
    public File getApkFile() {
        // Returns null until run has received the full content length, so a non-null result means
        // the download completed.
        return isFinished ? apkFile : null;
    }

    public boolean isFinished() {
        return isFinished;
    }
    public void interuptThread() {
        interupted = true;
    }
    public void run() {
        Log.e("quhw","进入下载1");
        // Without mounted storage, run only logs and returns, and isFinished stays false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {//判断sdcard是否存在并可用（可读 / 写）
            Log.e("quhw","进入下载2");
            InputStream is = null;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            try {
                URL url = new URL(urlStr);//定义网址
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();//获得网络链接 HttpURLConnection 对象
                conn.setConnectTimeout(5000);//设置链接超时多少毫秒
                conn.setReadTimeout(20000);//设置读取内容超时多少毫秒
                is = conn.getInputStream();//定义输入流，读取网络中的文件信息
                fos = new FileOutputStream(apkFile);//定义写入流，为了写到本地中
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                int num = 0;
                int times = 0;
                // Percent per byte. With a 200000-byte body this is 0.0005, so after 2048 bytes
                // total*percent is 1.024 and num becomes 1.
                double percent = 100.0 / conn.getContentLength();
                // interupted is checked once per 1024-byte read, so a stop request takes effect
                // after the current chunk is written.
                while (true && !interupted) {//循环读取
                    len = bis.read(buffer);
                    if (len == -1) {//跳出循环读文件
                        break;
                    }
                    fos.write(buffer, 0, len);//真正写入本地文件
                    total += len;
                    int downLoadPrecent = (int) (total * percent);
                    // Gain since the last whole percent. The notification is reposted only when
                    // the gain is at least 1, which gives about one update per percent instead of
                    // one per chunk.
                    int loadSuppDeftObject = downLoadPrecent - num;
                    num = (int) (total * percent);
                    Log.e("quhw",String.valueOf(num)+"%");

                    // 进度每增加至少1%时更新通知
                    if (loadSuppDeftObject >= 1) {
                        notifation.setLatestEventInfo(context, notifyStr,
                                String.valueOf(num) + "%", null);
                        mNotificationManager.notify(1, notifation);
                    }
                    Log.i("num", percent + "," + total + "," + num);
                    // times only drives a log line every 512 chunks or at 100% and has no effect
                    // on the download.
                    if (times >= 512 || num == 100) {
                        times = 0;
                        Log.i("time", "time");
                    }
                    times++;
                }
                // A stopped or short read leaves total below the content length, so no success
                // notification or install happens and isFinished stays false.
                if (total == conn.getContentLength()) {
                    isFinished = true;
                    // 设置完成通知
                    notifation.setLatestEventInfo(context, notifyStr,
                            "success", null);
                    // 发送通知
                    mNotificationManager.notify(1, notifation);
                    // 取消通知
                    mNotificationManager.cancel(1);
                    installApk();
                    Log.i("quhw","下载完成");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("quhw", "下载异常：" + e);
            } finally {//连接关闭，减少资源占用
                if (bis != null) try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (fos != null) try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (is != null) try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e("quhw","下载失败：sdcard异常");
        }
    }

    private void installApk() {
        String sdpath = Environment.getExternalStorageDirectory() + "/";
        String mSavePath = sdpath + "Android/data/Dalmelia";
        File apkfile = new File(mSavePath, apkName);
        // If the file is missing, nothing is launched and no error is reported.
        if (!apkfile.exists()) {
            return;
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            // NEW_TASK lets the installer activity start even when the stored context is not an
            // activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
