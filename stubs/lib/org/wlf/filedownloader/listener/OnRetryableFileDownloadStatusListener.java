/*
 * Replacement for the FileDownloader library's retry-aware status listener (org.wlf.filedownloader, not served
 * by any registry).
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnRetryableFileDownloadStatusListener extends OnFileDownloadStatusListener {

    /** A failed download starts again; retryTimes counts the retries so far, from 1. */
    void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes);
}
