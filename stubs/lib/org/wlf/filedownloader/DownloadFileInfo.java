/*
 * Replacement for the FileDownloader library's download record (org.wlf.filedownloader, not served by any
 * registry): one per url, with the save folder and name, status, sizes and creation time.
 * Status values: 0 unknown, 1 waiting, 2 preparing, 3 prepared, 4 downloading, 5 completed, 6 paused,
 * 7 error, 8 file not exist (a completed file is gone), 9 retrying.
 */
package org.wlf.filedownloader;

import java.io.File;

public class DownloadFileInfo {

    String url;
    String fileDir;
    String fileName;
    volatile int status;
    volatile long fileSize;
    volatile long downloadedSize;
    /** "yyyy-MM-dd HH:mm:ss" */
    String createDatetime;

    DownloadFileInfo() {
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return fileDir + File.separator + fileName;
    }

    public int getStatus() {
        return status;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    @Override
    public String toString() {
        return "DownloadFileInfo{url=" + url + ", file=" + getFilePath() + ", status=" + status
                + ", " + downloadedSize + "/" + fileSize + ", created=" + createDatetime + "}";
    }
}
