/*
 * Callbacks for a TCP connection's lifecycle: start, success or failure with code and text, loss,
 * and keep-alive bytes.
 */
package com.dalmelia.apdemo.interfaced;

/**
 * Tcp Connect state change callback
 *
 */

public interface ConnectStateChangeCallback {
    void onStartConnect();
    void onSuccess(int paramInt, String paramString);
    void onFailure(int paramInt, String paramString);
    void onDiscontinue(int error);
    void onKeepLive(byte[] msg);
}
