/*
 * Starts downloads through the FileDownloader library into a given folder under a given file name.
 * `statrLoad` first creates the folder if it is missing. If the library already holds a record for
 * the URL with status 8, it deletes that record and starts over; otherwise it starts at once.
 * `startDownLoad` asks the library to detect the URL: an unknown URL is created and started, a
 * known one is resumed, and a failed detect is only logged. `getDownLoadProgress` turns a download
 * record into a whole-number percentage.
 */
package com.dalmelia.apdemo.sri.util;

import com.dalmelia.apdemo.util.LogMgr;
import com.example.mylibrary.utils.FileUtils;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;

public class DownLoadUtils {

    /**
     * 对象存在，文件已下载，再次开始下载
     */
    public static void statrLoad(final String url, final String finalSaveDirPath, final String name) {
        //这个判断是: 指定一个地址-文件夹，在指定文件夹下创建好文件夹文件后，进行下载；不作这个判断，下载连接地址如果相同，FileDownloader.getDownloadFile(url)则无法直接判断出来该地址文件下载的状态
        if (!FileUtils.isExists(finalSaveDirPath)) {
            FileUtils.mkdirs(finalSaveDirPath);
        }
        // getDownloadFile(url) 对象为空说明之前没下载过，或者下载不成功，都会返回null
        DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(url);
        // Status 8 is the case the code treats as an already-downloaded file. A null record means
        // the URL was never downloaded or the attempt did not succeed.
        if (downloadFileInfo != null && downloadFileInfo.getStatus() == 8) {
            //下载过，再次开始下载走这里
            LogMgr.d("--开始下载--》" + " 一个已下载文件重新开始下载--1-" + finalSaveDirPath + "url-->" + url);
            // The restart happens only in the success callback. If the delete fails or never
            // completes, no download starts and nothing reports it.
            FileDownloader.delete(url, true, new OnDeleteDownloadFileListener() {
                @Override
                public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete) {

                }

                @Override
                public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted) {

                    LogMgr.d("--开始下载--》" + " 一个已下载文件重新开始下载--2-" + finalSaveDirPath + "url-->" + name);
                    startDownLoad(url, finalSaveDirPath, name);
                }

                @Override
                public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {

                }
            });
        } else {
            //全新下载走这里
            LogMgr.d("--开始下载--》" + " 一个新文件开始下载--1-" + finalSaveDirPath + "url-->" + url);
            startDownLoad(url, finalSaveDirPath, name);
        }
    }

    private static void startDownLoad(String url, final String finalSaveDirPath, final String name) {
        FileDownloader.detect(url, new OnDetectBigUrlFileListener() {
            @Override
            public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                LogMgr.d("--开始下载-4-》");
                // The file is saved to the caller's folder and name; the saveDir and fileName
                // proposed by detection are ignored.
                FileDownloader.createAndStart(url, finalSaveDirPath, name);
            }

            @Override
            public void onDetectUrlFileExist(String url) {
                LogMgr.d("--开始下载-5-》");
                // The URL is already known to the library, so the existing task is resumed rather
                // than created again.
                FileDownloader.start(url);
            }

            @Override
            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                // Detection failure is only logged; the caller gets no signal.
                LogMgr.d("--开始下载-6-》" + failReason.getMessage());
            }
        });
    }

    /**
     * 下载进度
     *
     * @param info
     * @return
     */
    public static int getDownLoadProgress(DownloadFileInfo info) {
        // Both sizes are scaled the same way, so the units cancel. For example, 3,145,728 of
        // 12,582,912 bytes gives 3/12·100 = 25. A file size of 0 produces NaN or infinity before
        // the int cast.
        double dLoadSize = (double) (info.getDownloadedSizeLong() / 1024f / 1024f);
        double fileSize = (double) (info.getFileSizeLong() / 1024f / 1024f);
        double progress = (dLoadSize / fileSize) * 100;
        return (int) progress;
    }

}
