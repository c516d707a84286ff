/*
 * Replacement for the FileDownloader library's url detection listener (org.wlf.filedownloader, not served by
 * any registry); callbacks on the main thread.
 */
package org.wlf.filedownloader.listener;

public interface OnDetectBigUrlFileListener {

    /** The url is not a known download; fileSize is the server's length (-1 when it gives none). */
    void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize);

    /** The url is already a known download (start(url) resumes it). */
    void onDetectUrlFileExist(String url);

    void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason);

    class DetectBigUrlFileFailReason extends Exception {

        public DetectBigUrlFileFailReason(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
