/*
 * Lets a dialog tell its owner that reconnecting was cancelled.
 */
package com.dalmelia.apdemo.interfaced;

/**
 * Interface of dialog event callback
 *
 * */
public interface DialogEventCallback {
    void onCancelReconnect();
}
