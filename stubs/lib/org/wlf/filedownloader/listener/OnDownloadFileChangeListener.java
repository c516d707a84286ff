/*
 * Replacement for the FileDownloader library's record change listener (org.wlf.filedownloader, not served by
 * any registry); callbacks on the main thread.
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnDownloadFileChangeListener {

    void onDownloadFileCreated(DownloadFileInfo downloadFileInfo);

    void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type);

    void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo);

    /** What changed in an updated record. */
    enum Type {
        DOWNLOAD_STATUS, DOWNLOADED_SIZE
    }
}
