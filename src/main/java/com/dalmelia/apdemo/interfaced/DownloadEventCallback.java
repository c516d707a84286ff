/*
 * Listener for DownLoadTask: start, rising percentages, the saved path on success, or one of two
 * error codes.
 */
package com.dalmelia.apdemo.interfaced;

/**
 * Interface of download event callback
 */
public interface DownloadEventCallback {
    int DWON_EVENT_ERROR = 4401;
    int DWON_EVENT_CRC_ERROR = 4402;

    void onProgress(int percent);
    void onError(int errorcode);
    void onStart();
    void onSuccess(String filepath);
}
