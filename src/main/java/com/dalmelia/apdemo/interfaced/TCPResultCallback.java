/*
 * Result of a TCP request: the raw reply bytes, or a failure message.
 */
package com.dalmelia.apdemo.interfaced;

/**
 * Return result
 */

public interface TCPResultCallback {
    void onSuccess(byte[] paramArrayOfByte);
    void onFailure(String paramString);
}
